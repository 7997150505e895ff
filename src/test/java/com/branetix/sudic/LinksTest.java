/*
 * Drives a result page's links, its text-selection menu and the screens it leads to, all through
 * the main screen. Links are fed straight to the shown page's WebViewClient, and the test checks
 * the started intents and the static index fields. The selection reply is simulated by calling the
 * page's registered JavaScript interface. The more-results grid and the web page screen are built
 * from intents that Robolectric records but does not run.
 */
package com.branetix.sudic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.branetix.sudic.ui.CommonWebActivity;
import com.branetix.sudic.ui.CustomActionWebView;
import com.branetix.sudic.ui.KxIndexActivity;
import com.branetix.sudic.ui.MoreResultActivity;
import com.branetix.sudic.ui.SwIndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.net.URLEncoder;

public class LinksTest extends AppTest {

    /** A link as the result pages write it: the part after "suto" URL-encoded, with % as y. */
    static String link(String prefix, String text) throws Exception {
        // Percent escapes from URLEncoder have each % turned into y; for example, the text "%"
        // encodes to "%25" and ends up as "y25" after the prefix.
        return "http://www.suto" + prefix + URLEncoder.encode(text, "UTF-8").replace("%", "y") + ".com";
    }

    static boolean follow(MainActivity activity, String url) {
        WebView wv = currentWebView(activity);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Calls the client the activity installed, as WebView would on a navigation; true means
        // the app took the link itself, false lets the page load it.
        boolean handled = client.shouldOverrideUrlLoading(wv, url);
        // Drains the main looper so any work the handler posted has run before the caller checks
        // results.
        idle();
        return handled;
    }

    @Test
    public void linksInAResultLookUpOrOpenTheirScreens() throws Exception {
        MainActivity activity = MainScreenTest.lookUp(startMain(), "天");

        assertTrue(follow(activity, link("", "元")));
        // A plain suto link starts a new lookup on a background thread; the join waits for it
        // before the field and the page are read.
        finishSearch(activity);
        assertEquals("元", MainScreenTest.field(activity));
        assertEquals(pageUrl("元", 4), shownUrl(activity));

        assertTrue(follow(activity, link("kxbu", "子集a上a一")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KxIndexActivity.class.getName(), started.getComponent().getClassName());
        // The "a" letters pass through encoding unchanged and are expected to split the text into
        // three fields, which the index screen reads from statics rather than from the intent.
        assertEquals("子集 上 一", KxIndexActivity.s_ji + " " + KxIndexActivity.s_szx + " " + KxIndexActivity.s_bu);

        assertTrue(follow(activity, link("swji", "一篇上")));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwIndexActivity.class.getName(), started.getComponent().getClassName());
        // With no separator, the whole text is expected in s_ji and s_bu stays empty.
        assertEquals("一篇上|", SwIndexActivity.s_ji + "|" + SwIndexActivity.s_bu);

        // This link is built without the y replacement, so its escapes keep %; the decoded
        // character is expected in the url extra.
        assertTrue(follow(activity, "http://www.sutoyingyinkx" + URLEncoder.encode("天", "UTF-8") + ".com"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.dictsite.example/project/open-chinese-dict?notitle=1&dict=kangxi&word=天",
                started.getStringExtra("url"));

        // Any other address is left to the WebView and starts no screen.
        assertFalse(follow(activity, "https://other.example/page.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectionMenuCopiesOrLooksUpTheSelectedText() throws Exception {
        MainActivity activity = MainScreenTest.lookUp(startMain(), "天");
        CustomActionWebView wv = (CustomActionWebView) currentWebView(activity);
        ActionMode.Callback selection = new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode m) { }
        };
        ActionMode mode = wv.startActionMode(selection, ActionMode.TYPE_FLOATING);
        // The view is expected to replace the caller's menu with its own two items, copy first and
        // then look up.
        assertEquals(2, mode.getMenu().size());
        assertEquals("拷貝", mode.getMenu().getItem(0).getTitle().toString());
        assertEquals("查詢", mode.getMenu().getItem(1).getTitle().toString());

        // The item asks the page for the selection; the page answers through JSInterface.
        mode.getMenu().performIdentifierAction(R.id.copyMenuItem, 0);
        // The script sent to the page carries the item id with a sudic prefix; the page's reply
        // brings the same tag back, which tells copy and lookup apart.
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("\"sudic" + R.id.copyMenuItem + "\""));
        pageAnswers(wv, "天地", "sudic" + R.id.copyMenuItem);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("天地", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        mode = wv.startActionMode(selection, ActionMode.TYPE_FLOATING);
        mode.getMenu().performIdentifierAction(R.id.searchMenuItem, 0);
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("\"sudic" + R.id.searchMenuItem + "\""));
        pageAnswers(wv, "玄黃", "sudic" + R.id.searchMenuItem);
        // The extra idle lets work posted by the reply run before finishSearch looks for a search
        // thread to join.
        idle();
        finishSearch(activity);
        assertEquals(pageUrl("玄黃", 4), shownUrl(activity));
    }

    /**
     * Looks up the object the activity registered as JSInterface and calls its callback(text,
     * type) by reflection, as the page's script would; setAccessible allows for a class that is
     * not public.
     */
    static void pageAnswers(WebView wv, String text, String type) throws Exception {
        Object js = shadowOf(wv).getJavascriptInterface("JSInterface");
        Method callback = js.getClass().getMethod("callback", String.class, String.class);
        callback.setAccessible(true);
        callback.invoke(js, text, type);
    }

    @Test
    public void moreResultsListTheWordsAndATapLooksOneUp() throws Exception {
        MainActivity activity = MainScreenTest.lookUp(startMain(), "天");
        // The words are added by hand after the lookup, so the grid's count does not depend on
        // what the data returns for this word.
        activity.last_find_result_.moreWords.add("天下");
        activity.last_find_result_.moreWords.add("天地");
        click(activity, R.id.moreResultBtn);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreResultActivity.class.getName(), started.getComponent().getClassName());

        // The screen reads its words through Common.activity_, so the main screen must still be
        // alive when this is built.
        MoreResultActivity more = Robolectric.buildActivity(MoreResultActivity.class, started).setup().get();
        GridView grid = more.findViewById(R.id.contentGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Index 1 is the second word added, so the tap should close the grid screen and look that
        // word up on the main screen.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(more.isFinishing());
        finishSearch(activity);
        assertEquals(pageUrl("天地", 4), shownUrl(activity));
    }

    @Test
    public void webPageScreenLoadsItsAddressAndCloses() {
        Intent intent = new Intent().putExtra("url", "http://www.dictsite.example/project/shilv/index.html");
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        WebView wv = web.findViewById(R.id.contentWebView);
        assertEquals("http://www.dictsite.example/project/shilv/index.html", shadowOf(wv).getLastLoadedUrl());
        web.findViewById(R.id.backBtn).performClick();
        assertTrue(web.isFinishing());
    }
}
