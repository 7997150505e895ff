/*
 * Holds one character's parsed record; pyList starts empty so LookforWordManager's loader can
 * append readings to it.
 */
package com.branetix.sudic.lookfor;

import java.util.List;
import java.util.Vector;

public class LookforWordInfo { // 查汉字 详情
	public LookforWordInfo() {
		pyList = new Vector<String>();
		ytzList = new Vector<String>();
	}

	public String word = "";
	public String bushou = "";
	public List<String> pyList;
	public String bishun = "";
	public String wubi = "";
	public String cangjie = "";

	public List<String> ytzList;
}
