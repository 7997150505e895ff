/*
 * Tests the code lookup screen, a pager whose five pages, in the tests' order, look characters up
 * by 五筆, 拼音, 筆順, 筆劃數 and 倉頡 code. open builds the screen and polls LookforWordManager until it
 * reports loaded. turnTo changes pages through the menu popup. page finds the view of the page
 * shown by matching its title label, since the pager's child order need not follow page positions.
 * The tests type into a page's fields, press its quick-input buttons and read its result grid.
 * They also check the stroke counter, the reverse lookup panel, and the page and results kept when
 * the screen is opened again.
 */
package com.branetix.sudic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branetix.sudic.AppTest;
import com.branetix.sudic.MainActivity;
import com.branetix.sudic.R;
import com.branetix.sudic.lookfor.LookforWordManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LookforWordTest extends AppTest {

    static LookforWordActivity open() throws Exception {
        LookforWordActivity activity = Robolectric.buildActivity(LookforWordActivity.class).setup().get();
        // Waits at most 100 polls of 50 ms, about five seconds, and does not fail on timeout,
        // leaving a slow load to the later assertions.
        for (int i = 0; i < 100 && !LookforWordManager.instance().isLoaded(); i++) {
            Thread.sleep(50);
        }
        idle();
        return activity;
    }

    /** The view of the page that is shown. */
    static View page(LookforWordActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // pageInfos is indexed by pager position, and its keys are the titles that the page views
        // display.
        String title = LookforWordPageAdapter.pageInfos.get(pager.getCurrentItem()).getKey();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.titleLabel)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + title);
    }

    static void type(View page, int field, String text) {
        EditText edit = page.findViewById(field);
        // Focus is moved before the text is set because the quick buttons write into whichever
        // field has focus, as the tests below show.
        edit.requestFocus();
        edit.setText(text);
    }

    static String shown(View page) {
        return gridText((GridView) page.findViewById(R.id.lookforGridView));
    }

    static void quick(View page, String text) {
        LinearLayout row = page.findViewById(R.id.lookforQuickButtonParentLayout);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((Button) row.getChildAt(i)).getText().toString().equals(text)) {
                row.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no quick button " + text);
    }

    static void turnTo(LookforWordActivity activity, int position) {
        activity.findViewById(R.id.lookforMenuBtn).performClick();
        // The popup Robolectric saw last is the menu. Its content's children are taken as entries
        // in page order, so position is also the page index.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(position).performClick();
        idle();
    }

    @Test
    public void eachPageTurnsACodeIntoCharactersFewestStrokesFirst() throws Exception {
        LookforWordActivity activity = open();
        // Each pair is a code and the grid it should give on the page at that index, with fewer
        // strokes first. For example, d on the 五筆 page gives 三 and 大 (3 strokes), 太 (4), then 在
        // (6).
        String[][] codes = {{"d", "三大太在"}, {"tian", "天田"}, {"113", "天夫元"}, {"3", "三大口山土上下女子小"},
                {"m", "一二三下天王不元"}};
        for (int i = 0; i < codes.length; i++) {
            turnTo(activity, i);
            assertEquals(i, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
            View page = page(activity);
            type(page, R.id.codeToSearchEditView, codes[i][0]);
            // The code is the failure message, so a failing case names its page's input.
            assertEquals(codes[i][0], codes[i][1], shown(page));
        }
    }

    @Test
    public void strokeCounterAndPrefixNarrowTheList() throws Exception {
        LookforWordActivity activity = open();
        turnTo(activity, 0);
        View page = page(activity);
        type(page, R.id.codeToSearchEditView, "d");
        TextView strokes = page.findViewById(R.id.bihuaTextView);
        // The counter starts at the fewest strokes among the matches, 3 here, and minus does not
        // take it lower.
        assertEquals("3劃", strokes.getText().toString());
        page.findViewById(R.id.minusBihuaBtn).performClick();
        assertEquals("3劃", strokes.getText().toString());
        page.findViewById(R.id.addBihuaBtn).performClick();
        assertEquals("4劃", strokes.getText().toString());
        assertEquals("太在", shown(page));
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.addBihuaBtn).performClick();
        }
        // 4 plus three presses would be 7, but the counter stops at 6, the most strokes among the
        // matches (在).
        assertEquals("6劃", strokes.getText().toString());
        assertEquals("在", shown(page));
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.minusBihuaBtn).performClick();
        }
        // Going back down to 3 shows every match again.
        assertEquals("三大太在", shown(page));

        // A stroke glyph typed on this page goes to the stroke-order prefix.
        page.findViewById(R.id.preBihuaEditView).requestFocus();
        quick(page, "一");
        quick(page, "丿");
        assertEquals("一丿", ((EditText) page.findViewById(R.id.preBihuaEditView)).getText().toString());
        // The prefix 一丿 drops 三 and leaves the three matches that begin with those strokes.
        assertEquals("大太在", shown(page));

        // On the stroke-order page glyphs and digits go to the code field.
        turnTo(activity, 2);
        page = page(activity);
        quick(page, "一");
        quick(page, "1");
        quick(page, "丿");
        assertEquals("一1丿", ((EditText) page.findViewById(R.id.codeToSearchEditView)).getText().toString());
        // The mixed input 一1丿 is expected to match the same list as 113 in the first test.
        assertEquals("天夫元", shown(page));
    }

    @Test
    public void quickInputWithNoFieldFocusedGoesToThePrefixOrCodeField() throws Exception {
        LookforWordActivity activity = open();
        // The wubi page puts a glyph into the prefix, the stroke-order page a digit into the code.
        Object[][] cases = {{0, "一", R.id.preBihuaEditView}, {2, "1", R.id.codeToSearchEditView}};
        for (Object[] c : cases) {
            turnTo(activity, (int) c[0]);
            View page = page(activity);
            // Moving focus to the menu button leaves no field on the page focused, which the next
            // line checks.
            activity.findViewById(R.id.lookforMenuBtn).requestFocus();
            assertNull(page.findFocus());
            quick(page, (String) c[1]);
            assertEquals(c[1], ((EditText) page.findViewById((int) c[2])).getText().toString());
        }
    }

    @Test
    public void reversePanelTurnsACharacterIntoItsCode() throws Exception {
        LookforWordActivity activity = open();
        // Expected reverse results for 天, one per page in page order.
        String[] expected = {"五筆: gdi", "拼音: tian1", "筆順: 1134", "筆劃數: 4", "倉頡: mk"};
        for (int i = 0; i < expected.length; i++) {
            turnTo(activity, i);
            View page = page(activity);
            page.findViewById(R.id.reverseLookforBtn).performClick();
            assertEquals(View.VISIBLE, page.findViewById(R.id.reverseRootLayout).getVisibility());
            type(page, R.id.wordToSearchEditView, "天");
            TextView result = page.findViewById(R.id.lookforReverseResultTextView);
            assertEquals(expected[i], result.getText().toString());
            type(page, R.id.wordToSearchEditView, "龍");
            // 龍 is expected to give the not-found message on every page.
            assertEquals("未搜尋到結果", result.getText().toString());
            page.findViewById(R.id.backLookforBtn).performClick();
            // Back hides the panel as INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, page.findViewById(R.id.reverseRootLayout).getVisibility());
        }
    }

    @Test
    public void lastPageAndResultsComeBackAndATapLooksTheCharacterUp() throws Exception {
        MainActivity main = startMain();
        LookforWordActivity activity = open();
        turnTo(activity, 1);
        type(page(activity), R.id.codeToSearchEditView, "shan");
        // Closing the screen after typing shan on page 1 sets up the check that both are restored
        // on the next open.
        activity.finish();

        activity = open();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        View page = page(activity);
        assertEquals("山上", shown(page));
        GridView grid = page.findViewById(R.id.lookforGridView);
        // Position 0 of 山上 is 山, so the main screen is then expected to show 山's page.
        grid.performItemClick(grid, 0, 0);
        assertTrue(activity.isFinishing());
        finishSearch(main);
        assertEquals(pageUrl("山", 4), shownUrl(main));
    }
}
