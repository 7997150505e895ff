/*
 * Web dictionary that needs no local data: load does nothing, and find returns a mobile search URL
 * built from the query (encoded by Common.trueUrlToUrl) as its content.
 */
package com.branetix.sudic.dic;

import com.branetix.sudic.common.Common;

public class BaiduWebDic extends CommonDic {

    public BaiduWebDic(String name, int id) {
        super(name, id);
        this.is_web_ = true;
    }

    @Override
    public FindResult find(String word) {
        String web = "http://m.baidu.com/s?word=" + Common.trueUrlToUrl(word);
        FindResult fr = new FindResult();
        fr.content = web;
        fr.word = word;
        return fr;
    }

    @Override
    public int load(String data_path) {
        return Common.su_ok;
    }
}
