/*
 * Robolectric tests for the settings screen: hiding dictionaries with the list's switches,
 * changing the font zoom, and refusing to leave when every dictionary is hidden. The first three
 * tests open the settings activity over a main screen that has already looked up a word. Each of
 * them changes a setting, leaves by the back button or the back key, then calls finishSearch so
 * the main screen's redone lookup settles before its pages and shown URL are checked. toggle
 * builds a row through the adapter and flips its switch, and click performs a click and then
 * idles.
 */
package com.branetix.sudic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branetix.sudic.common.Common;
import com.branetix.sudic.dic.DicManager;
import com.branetix.sudic.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTest {

    /** Flips the switch of the dictionary in the given row of the settings list. */
    static View toggle(SettingActivity settings, int row) {
        ListView list = settings.findViewById(R.id.dicListView);
        // A null convertView makes the adapter build a fresh row bound to that position.
        View item = list.getAdapter().getView(row, null, list);
        Switch sw = item.findViewById(R.id.settingDicSwitch);
        // Flipping always changes the state, so the switch's change listener always fires.
        sw.setChecked(!sw.isChecked());
        // The row is returned so the caller can read the label the change updated.
        return item;
    }

    @Test
    public void hidingADictionaryRebuildsThePagesAndLooksUpAgain() throws Exception {
        MainActivity activity = MainScreenTest.lookUp(startMain(), "山");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = toggle(settings, 1);
        assertEquals("已隱藏", ((TextView) row.findViewById(R.id.showTextView)).getText().toString());
        click(settings.findViewById(R.id.backBtn));
        assertTrue(settings.isFinishing());
        finishSearch(activity);

        ViewPager pager = activity.findViewById(R.id.viewPager);
        // One page fewer than the 15 dictionaries shown at start in StartAndSearchTest.
        assertEquals(14, pager.getAdapter().getCount());
        // The lookup is redone on the same page position as before the change.
        assertEquals(pageUrl("山", 4), shownUrl(activity));
        // Moving to page 1 makes that page's dictionary current and looks the word up in it.
        pager.setCurrentItem(1);
        finishSearch(activity);
        assertEquals("國語辭典·詞", DicManager.Instance().GetCurrDic().get_name());
    }

    @Test
    public void hidingTheShownDictionaryMovesToTheFirstShownOne() throws Exception {
        MainActivity activity = MainScreenTest.lookUp(startMain(), "山");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Row 0 holds the dictionary whose page is being shown.
        toggle(settings, 0);
        click(settings.findViewById(R.id.backBtn));
        finishSearch(activity);
        assertEquals("中文字典", DicManager.Instance().GetCurrDic().get_name());
        // After the move the shown page is page 1.
        assertEquals(pageUrl("山", 1), shownUrl(activity));
    }

    @Test
    public void zoomIsStoredAndTheWordLookedUpAtTheNewScale() throws Exception {
        MainActivity activity = MainScreenTest.lookUp(startMain(), "水");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SeekBar bar = settings.findViewById(R.id.demoFontSeekBar);
        // The listener is then called by hand with fromUser true, as a drag would report it.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        // Progress 50 gives a stored zoom of 150, which the demo page receives as its level.
        assertEquals(150, Common.getZoom());
        assertTrue(shadowOf(settings.<android.webkit.WebView>findViewById(R.id.demoFontWebView))
                .getLastLoadDataWithBaseURL().data.contains("var level = 150;"));

        // Leaving by the back key rather than the back button must also finish the screen.
        settings.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        finishSearch(activity);
        // The redone lookup carries the new zoom: scale=100 in the URL becomes scale=150.
        assertEquals(pageUrl("水", 4).replace("scale=100", "scale=150"), shownUrl(activity));
    }

    @Test
    public void leavingWithNoDictionaryShownIsRefused() {
        startMain();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each row is flipped once, for as many rows as dics_ holds.
        for (int i = 0; i < DicManager.Instance().dics_.size(); i++) {
            toggle(settings, i);
        }
        click(settings.findViewById(R.id.backBtn));
        assertEquals("必須顯示至少一個字典！", ShadowToast.getTextOfLatestToast());
        // The screen stays open until at least one dictionary is shown.
        assertFalse(settings.isFinishing());
    }

    /**
     * Idling after the click lets work posted to the main looper run before the test checks
     * anything.
     */
    static void click(View v) {
        v.performClick();
        idle();
    }
}
