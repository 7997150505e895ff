/*
 * Dictionary served by an HTML page bundled in the app's assets. find returns a URL carrying the
 * encoded word, the page index dictIndex_ and the current zoom as scale, and load does nothing.
 * The constructor marks it loaded, and get_word_count reports the fixed count passed in, since
 * words_ stays empty.
 */
package com.branetix.sudic.dic;

import com.branetix.sudic.common.Common;

public class CommonSudicWebDic extends CommonDic {
    /**
     * Page index sent as the dict parameter, separate from the id kept by CommonDic.
     */
    int dictIndex_;
    int wordCount_;
    boolean canChangeToSimple_ = false;

    public CommonSudicWebDic(String name, int id, int dictIndex, int wordCount, boolean canChangeToSimple) {
        super(name, id);
        this.is_web_ = true;
        dictIndex_ = dictIndex;
        is_load_ = true;
        is_loading_ = false;
        wordCount_ = wordCount;
        canChangeToSimple_ = canChangeToSimple;
    }

    @Override
    public FindResult find(String word) {
        int zoom = Common.getZoom();
        String sWeb = String.format("file:///android_asset/sudicfront/single.html?inapp=1&word=%s&dict=%d&scale=%d",
                Common.trueUrlToUrl(word), dictIndex_, zoom);
        // jian=1 is appended only when the constructor allowed it and Common.isFanMode() is false.
        if ( canChangeToSimple_ && !Common.isFanMode() ) {
            sWeb += "&jian=1";
        }
        FindResult fr = new FindResult();
        fr.content = sWeb;
        fr.word = word;
        return fr;
    }

    @Override
    public int load(String data_path) {
        return Common.su_ok;
    }

    @Override
    public int get_word_count() {
        return wordCount_;
    }

}
