/*
 * Tests the Kangxi and Shuowen radical index screens, steering each through static fields set
 * before it is built. s_ji picks a section, s_bu a radical, and, on the Kangxi screen only, s_szx
 * a part of the section. open builds a screen and waits for that class's static loading thread
 * before the grid is read. A title reports the place and a count, as "section 共N部" for a radical
 * list or "section radical 共N字" for a character list. Tapping a radical shows its characters.
 * Tapping a character is expected to finish the screen and have the main screen show its page.
 */
package com.branetix.sudic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetix.sudic.AppTest;
import com.branetix.sudic.MainActivity;
import com.branetix.sudic.R;
import com.branetix.sudic.jibu.WordLibMgr;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;

public class IndexTest extends AppTest {

    static <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Each screen class holds its own static loading thread. A null thread is skipped, since
        // there is nothing to wait for.
        Thread loading = screen == KxIndexActivity.class ? KxIndexActivity.s_loadThread_ : SwIndexActivity.s_loadThread_;
        if (loading != null) {
            // join gives up after 10,000 ms without failing, so a load that runs over shows up as
            // a failed assertion, not a hang.
            loading.join(10000);
        }
        idle();
        return activity;
    }

    /**
     * Every child of the row is cast to Button. The first one whose text matches exactly is
     * clicked, and the test fails if none matches.
     */
    static void press(Activity activity, int parent, String text) {
        LinearLayout row = activity.findViewById(parent);
        for (int i = 0; i < row.getChildCount(); i++) {
            Button b = (Button) row.getChildAt(i);
            if (b.getText().toString().equals(text)) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.jibuTitleLabel)).getText().toString();
    }

    static String shown(Activity activity) {
        return gridText((GridView) activity.findViewById(R.id.contentGridView));
    }

    /**
     * Matches against the adapter's items rather than the grid's child views, so items that are
     * not laid out can still be tapped. The index is passed as both the position and the id.
     */
    static void tap(Activity activity, String text) {
        GridView grid = activity.findViewById(R.id.contentGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i).equals(text)) {
                grid.performItemClick(grid, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    public void kangxiIndexListsRadicalsThenCharactersAndLooksOneUp() throws Exception {
        MainActivity main = startMain();
        // Empty strings clear any place an earlier test left in these shared static fields, so the
        // screen opens with nothing chosen.
        KxIndexActivity.s_ji = "";
        KxIndexActivity.s_bu = "";
        KxIndexActivity.s_szx = "";
        KxIndexActivity kx = open(KxIndexActivity.class);
        press(kx, R.id.kxJiParentLayout, "子集");
        // Picking a section alone leaves the title empty. The up button then gives part 上 of 子集,
        // whose 8 radicals are listed.
        assertEquals("", title(kx));
        kx.findViewById(R.id.kxUpBtn).performClick();
        assertEquals("子集上 共8部", title(kx));
        assertEquals("一丨丶丿乙亅二亠", shown(kx));

        tap(kx, "二");
        assertEquals("子集上 二部 共6字", title(kx));
        assertEquals("二于云五井亞", shown(kx));
        // A radical tap only moves to its characters; the screen closes on the character tap
        // below.
        assertFalse(kx.isFinishing());
        tap(kx, "五");
        assertTrue(kx.isFinishing());
        finishSearch(main);
        assertEquals(pageUrl("五", 4), shownUrl(main));
    }

    @Test
    public void kangxiIndexOpenedFromALinkStartsAtThePlace() throws Exception {
        startMain();
        KxIndexActivity.s_ji = "丑集";
        KxIndexActivity.s_szx = "中";
        KxIndexActivity.s_bu = "大";
        KxIndexActivity kx = open(KxIndexActivity.class);
        assertEquals("丑集中 大部 共7字", title(kx));
        assertEquals("大天太夫央失夷", shown(kx));

        // With the radical cleared, the same place opens at its radical list instead, of which 大
        // is the last of 5.
        KxIndexActivity.s_bu = "";
        kx = open(KxIndexActivity.class);
        assertEquals("丑集中 共5部", title(kx));
        assertEquals("囗土士夕大", shown(kx));
    }

    @Test
    public void shuowenIndexListsRadicalsThenCharactersAndLooksOneUp() throws Exception {
        MainActivity main = startMain();
        SwIndexActivity.s_ji = "";
        SwIndexActivity.s_bu = "";
        SwIndexActivity sw = open(SwIndexActivity.class);
        // Shuowen sections such as 二篇上 already name their part, so there is no part field to
        // clear.
        press(sw, R.id.kxJiParentLayout, "二篇上");
        assertEquals("二篇上 共4部", title(sw));
        assertEquals("小八牛口", shown(sw));
        tap(sw, "牛");
        assertEquals("二篇上 牛 共3字", title(sw));
        tap(sw, "物");
        assertTrue(sw.isFinishing());
        finishSearch(main);
        assertEquals(pageUrl("物", 4), shownUrl(main));

        // Giving both a section and a radical opens straight at that radical's characters.
        SwIndexActivity.s_ji = "一篇上";
        SwIndexActivity.s_bu = "一";
        sw = open(SwIndexActivity.class);
        assertEquals("一篇上 一 共5字", title(sw));
        assertEquals("一元天丕吏", shown(sw));
    }

    @Test
    public void shuowenScreenOpenedAgainWhileTheIndexLoadsIsSetUp() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // The word library is replaced by one whose load waits on the latch. The load started for
        // the first screen is therefore still running while that screen is destroyed and a second
        // one is set up.
        SwIndexActivity.s_wordLib = new WordLibMgr("說文·綱目") {
            @Override
            public void load() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                // After release the real load runs, so the assertions see real data.
                super.load();
            }
        };
        SwIndexActivity.s_ji = "二篇上";
        SwIndexActivity.s_bu = "";
        Robolectric.buildActivity(SwIndexActivity.class).setup().pause().stop().destroy();
        SwIndexActivity sw = Robolectric.buildActivity(SwIndexActivity.class).setup().get();
        // Only now does the load go ahead. The second screen, created while it was held, is
        // expected to show the section's radicals once it ends.
        release.countDown();
        SwIndexActivity.s_loadThread_.join(10000);
        idle();
        assertEquals("二篇上 共4部", title(sw));
        assertEquals("小八牛口", shown(sw));
    }
}
