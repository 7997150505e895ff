package com.branetix.sudic;

import android.app.Application;

import com.branetix.sudic.dic.DicManager;
import com.branetix.sudic.dic.FoDicManager;
import com.branetix.sudic.dic.HistoryManager;

/**
 * The application object: other classes reach the app context through getInstance(). Its start
 * loads the two dictionary sets and the history, which MainActivity reads at once.
 */
public class SudicApplication extends Application {
    private static SudicApplication s_instance;

    public static SudicApplication getInstance() {
        return s_instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        s_instance = this;

        DicManager.Instance().Load();
        FoDicManager.Instance().Load();
        HistoryManager.instance().load();
    }
}
