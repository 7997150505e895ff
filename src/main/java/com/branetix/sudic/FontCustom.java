package com.branetix.sudic;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The CJK font shipped in the assets (font/dic.ttf), the same face the result pages use.
 */
public class FontCustom {
    private static Typeface s_cjkFont;

    public static Typeface setCjkFont(Context context) {
        if (s_cjkFont == null) {
            s_cjkFont = Typeface.createFromAsset(context.getAssets(), "font/dic.ttf");
        }
        return s_cjkFont;
    }
}
