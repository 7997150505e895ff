// Stand-in for the app's advertising service, which is not rebuilt here: it shows no ads.
package com.branetix.sudic.ad;

import android.app.Activity;

public class AdMgr {
    private static AdMgr s_instance;

    public static AdMgr getInstance() {
        if (s_instance == null) {
            s_instance = new AdMgr();
        }
        return s_instance;
    }

    public void init(Activity activity) {
    }

    public void showSplash(Activity activity) {
    }
}
