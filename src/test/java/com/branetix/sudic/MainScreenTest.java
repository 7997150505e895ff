/*
 * Covers the main screen's own controls end to end. Each test types or clicks, waits out the
 * background lookup with finishSearch, then checks the edit field, the last URL the shown result
 * page loaded, and the dictionary and history managers. restart() clears statics but keeps saved
 * settings, so it shows which choices survive a new process.
 */
package com.branetix.sudic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branetix.sudic.dic.DicManager;
import com.branetix.sudic.dic.FoDicManager;
import com.branetix.sudic.dic.HistoryManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /**
     * Also used by the other test classes to reach a screen that shows a result.
     */
    static MainActivity lookUp(MainActivity activity, String word) throws Exception {
        type(activity, word);
        click(activity, R.id.searchBtn);
        finishSearch(activity);
        return activity;
    }

    static String field(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.toSearchEditText)).getText().toString();
    }

    @Test
    public void swipeMakesTheDictionaryCurrentAndLooksUpThere() throws Exception {
        MainActivity activity = lookUp(startMain(), "天");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Turning the pager counts as choosing that dictionary and reloads the same word there;
        // the second page uses dict=1 in its URL, while the first uses 4.
        finishSearch(activity);
        assertEquals("中文字典", DicManager.Instance().GetCurrDic().get_name());
        assertEquals(pageUrl("天", 1), shownUrl(activity));

        activity = restart();
        // Both the pager position and the manager's current dictionary come back from the saved
        // settings.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("中文字典", DicManager.Instance().GetCurrDic().get_name());
    }

    @Test
    public void switchShowsTheBuddhistSetAndIsRemembered() throws Exception {
        MainActivity activity = lookUp(startMain(), "佛");
        click(activity, R.id.dicSwitchBtn);
        finishSearch(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPagerFo).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viewPager).getVisibility());
        // The Buddhist set's first page uses dict=100 in its URL.
        assertEquals(pageUrl("佛", 100), shownUrl(activity));

        // After the restart the Buddhist set is still the one shown, so the new word is looked up
        // there.
        activity = lookUp(restart(), "空");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPagerFo).getVisibility());
        assertEquals(pageUrl("空", 100), shownUrl(activity));

        click(activity, R.id.dicSwitchBtn);
        finishSearch(activity);
        // Switching back reloads the same word in the general set.
        assertEquals(pageUrl("空", 4), shownUrl(activity));
    }

    @Test
    public void backAndForwardWalkTheLookedUpWords() throws Exception {
        MainActivity activity = startMain();
        lookUp(activity, "甲");
        lookUp(activity, "乙");
        lookUp(activity, "丙");

        // History is walked from the newest word back, and each step looks the word up again.
        click(activity, R.id.preHistoryBtn);
        finishSearch(activity);
        assertEquals("乙", field(activity));
        assertEquals(pageUrl("乙", 4), shownUrl(activity));
        click(activity, R.id.preHistoryBtn);
        finishSearch(activity);
        assertEquals("甲", field(activity));
        // At the oldest word the back button leaves the field unchanged.
        click(activity, R.id.preHistoryBtn);
        finishSearch(activity);
        assertEquals("甲", field(activity));

        // finishSearch joins only the thread started last, so one wait after two forward steps is
        // enough.
        click(activity, R.id.nextHistoryBtn);
        click(activity, R.id.nextHistoryBtn);
        finishSearch(activity);
        assertEquals("丙", field(activity));
        // At the newest word, forward does nothing. The walk has added no entries: each word is
        // still listed once, newest first.
        click(activity, R.id.nextHistoryBtn);
        assertEquals("丙", field(activity));
        assertEquals("[丙, 乙, 甲]", HistoryManager.instance().words_.toString());
    }

    @Test
    public void favorButtonMarksAndUnmarksTheWord() throws Exception {
        MainActivity activity = lookUp(startMain(), "月");
        Button favor = activity.findViewById(R.id.favorBtn);
        assertTrue(favor.isEnabled());

        click(activity, R.id.favorBtn);
        assertTrue(HistoryManager.instance().isWordInFavorite("月"));
        // The label is expected to switch to the marked form here and back on the second click.
        assertEquals("\ue1cf", favor.getText().toString());

        click(activity, R.id.favorBtn);
        assertFalse(HistoryManager.instance().isWordInFavorite("月"));
        assertEquals("\ue1ce", favor.getText().toString());
    }

    @Test
    public void fanjianTogglesModeLabelAndSimplifiedPages() throws Exception {
        MainActivity activity = lookUp(startMain(), "語");
        Button fanjian = activity.findViewById(R.id.fanjianBtn);
        assertEquals("正", fanjian.getText().toString());

        click(activity, R.id.fanjianBtn);
        finishSearch(activity);
        // In simplified mode the label changes and the first general page's URL gains jian=1.
        assertEquals("简", fanjian.getText().toString());
        assertEquals(pageUrl("語", 4) + "&jian=1", shownUrl(activity));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        finishSearch(activity);
        // The second dictionary's page is expected without jian=1, even in simplified mode.
        assertEquals(pageUrl("語", 1), shownUrl(activity));

        click(activity, R.id.fanjianBtn);
        finishSearch(activity);
        assertEquals("正", fanjian.getText().toString());
    }

    @Test
    public void randomLooksUpAnEntryNumberOfTheDictionary() throws Exception {
        MainActivity activity = startMain();
        click(activity, R.id.randomBtn);
        finishSearch(activity);
        // A random pick fills the field with an entry number rather than a word; it must lie
        // within the bounds checked for each set.
        int n = Integer.parseInt(field(activity));
        assertTrue(n >= 1 && n <= 13164);
        assertEquals(pageUrl(String.valueOf(n), 4), shownUrl(activity));
        // The number is recorded in history like a typed word.
        assertEquals(String.valueOf(n), HistoryManager.instance().words_.get(0));

        click(activity, R.id.dicSwitchBtn);
        click(activity, R.id.randomBtn);
        finishSearch(activity);
        n = Integer.parseInt(field(activity));
        assertTrue(n >= 1 && n <= 31586);
        assertEquals(pageUrl(String.valueOf(n), 100), shownUrl(activity));
    }

    @Test
    public void backTwiceWithinASecondLeaves() {
        MainActivity activity = startMain();
        // The first back press only shows the exit prompt and keeps the screen; a second one soon
        // after closes it.
        pressBack(activity);
        assertEquals("再按一次退出程式", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends both key down and key up, as a real press does, since a handler may act on either one.
     */
    static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
