/*
 * A web-backed dictionary: find returns a fixed search URL, with the word passed through
 * Common.trueUrlToUrl, as the result content. load has no file to read and always returns success.
 */
package com.branetix.sudic.dic;

import com.branetix.sudic.common.Common;

public class HydgnzkWecDic extends CommonDic {
	public HydgnzkWecDic(String name, int id){
		super(name, id);
		
		this.is_web_ = true;
	}

	@Override
	public FindResult find(String word) {
		String url = "http://humanum.arts.cuhk.edu.hk/Lexis/lexi-mf/search.php?word=" + Common.trueUrlToUrl(word);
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
