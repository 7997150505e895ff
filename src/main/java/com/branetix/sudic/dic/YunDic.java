/*
 * A web dictionary with no local data. find returns a lookup URL, with the word run through
 * Common.trueUrlToUrl, as the content, and load always succeeds.
 */
package com.branetix.sudic.dic;

import com.branetix.sudic.common.Common;

public class YunDic extends CommonDic {
	public YunDic(String name, int id){
		super(name, id);
		
		this.is_web_ = true;
	}

	@Override
	public FindResult find(String word) {
		String url = "http://ytenx.org/zim?dzih=" + Common.trueUrlToUrl(word) + "&dzyen=1&jtkb=1&jtdt=1";
		FindResult rst = new FindResult();
		rst.content = url;
		rst.word = word;
		
		return rst;		
	}

	@Override
	public int load(String file_name) {
		return Common.su_ok;
	}

}
