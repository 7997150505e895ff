/*
 * Robolectric tests of the main screen's start-up state and of word lookup. They cover lookups by
 * the search button and by the keyboard's search action, blank input being ignored, and a late
 * result from an earlier lookup not replacing a newer one. They also check dp scaling in
 * Common.dip2px and the clear control at the end of the field. Each lookup is settled with
 * finishSearch before the shown URL and the history list are checked.
 */
package com.branetix.sudic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.branetix.sudic.common.Common;
import com.branetix.sudic.dic.DicManager;
import com.branetix.sudic.dic.HistoryManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class StartAndSearchTest extends AppTest {

    @Test
    public void startsAndLooksWordsUpByButtonAndKeyboard() throws Exception {
        MainActivity activity = startMain();
        assertEquals("漢語大詞典·詞", DicManager.Instance().GetCurrDic().get_name());
        assertEquals(15, DicManager.Instance().shownDics_.size());
        // Favouriting stays disabled until a word has been looked up.
        assertFalse(activity.findViewById(R.id.favorBtn).isEnabled());

        type(activity, "天");
        click(activity, R.id.searchBtn);
        finishSearch(activity);
        assertEquals(pageUrl("天", 4), shownUrl(activity));
        // The newest word goes to index 0 of the history.
        assertEquals("天", HistoryManager.instance().words_.get(0));

        // The next lookup goes by the keyboard: onEditorAction with IME_ACTION_SEARCH stands in
        // for the search key.
        type(activity, "地");
        ((TextView) activity.findViewById(R.id.toSearchEditText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        finishSearch(activity);
        assertEquals(pageUrl("地", 4), shownUrl(activity));
        assertEquals("地", HistoryManager.instance().words_.get(0));

        MainActivity.SearchThread last = activity.searchThread_;
        // Blank input starts no new search thread and adds nothing to history, which keeps its 2
        // words.
        type(activity, "  ");
        click(activity, R.id.searchBtn);
        assertSame(last, activity.searchThread_);
        assertEquals(pageUrl("地", 4), shownUrl(activity));
        assertEquals(2, HistoryManager.instance().words_.size());
    }

    @Test
    public void aLateResultOfAnEarlierLookupIsNotShown() throws Exception {
        MainActivity activity = MainScreenTest.lookUp(startMain(), "天");
        MainActivity.SearchThread earlier = activity.searchThread_;
        MainScreenTest.lookUp(activity, "地");
        // The earlier lookup's result arrives only now.
        earlier.run();
        idle();
        assertEquals(pageUrl("地", 4), shownUrl(activity));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpSizesGrowWithTheScreenDensity() {
        // xxhdpi has a density of 3.0, so 30 dp gives 90 px.
        assertEquals(90, Common.dip2px(30));
    }

    @Test
    public void clearControlAtTheEndOfTheFieldEmptiesIt() {
        MainActivity activity = startMain();
        TextView field = activity.findViewById(R.id.toSearchEditText);
        // Index 2 is the right-hand drawable, the clear control, which appears only once there is
        // text.
        assertNull(field.getCompoundDrawables()[2]);
        type(activity, "天地");
        assertNotNull(field.getCompoundDrawables()[2]);
        // A touch 5 px from the left edge misses the control and leaves the text.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("天地", field.getText().toString());
        // A touch 5 px from the right edge lands on the control, which empties the field and hides
        // itself.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 5, 5, 0));
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);
    }
}
