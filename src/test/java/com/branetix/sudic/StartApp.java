package com.branetix.sudic;

import com.branetix.sudic.dic.DicManager;

import org.junit.Test;

/**
 * Starts the app as the launcher does, looks up the word given as -Dword=... through the search
 * button and prints the current dictionary and the page its result view was told to load.
 * Run by the README's start command; left out of the plain test run.
 */
public class StartApp extends AppTest {
    @Test
    public void run() throws Exception {
        MainActivity activity = startMain();
        type(activity, System.getProperty("word", "天"));
        click(activity, R.id.searchBtn);
        finishSearch(activity);
        System.out.println(DicManager.Instance().GetCurrDic().get_name());
        System.out.println(shownUrl(activity));
    }
}
