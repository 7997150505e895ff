package com.branetix.sudic.dic;

import com.branetix.sudic.common.Common;

public class GxdsWecDic extends CommonDic {

    public GxdsWecDic(String name, int id) {
        super(name, id);
        this.is_web_ = true;
    }

    @Override
    public FindResult find(String word) {
        // The query is URL-encoded into the URL, and content holds that URL rather than entry
        // text.
        String web = "http://www.guoxuedashi.net/zidian/so.php?sokeyzi=" + Common.trueUrlToUrl(word) + "&kz=1";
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
