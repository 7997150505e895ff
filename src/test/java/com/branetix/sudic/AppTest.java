package com.branetix.sudic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branetix.sudic.common.Common;
import com.branetix.sudic.dic.DicManager;
import com.branetix.sudic.dic.FoDicManager;
import com.branetix.sudic.dic.HistoryManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.Map;

/** Base of the app's tests: starts the main screen as the launcher does and drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The app keeps its state in statics; each test starts from a fresh process state. */
    @After
    public void resetProcessState() throws Exception {
        setStatic(Common.class, "s_the_cfg", null);
        setStatic(Common.class, "s_the_cfg_editor", null);
        ((Map<?, ?>) getStatic(Common.class, "s_commonCmdObserver")).clear();
        Common.activity_ = null;
        Common.isAdActivated = false;
        Common.canLoadSameUrl_ = false;
        setStatic(DicManager.class, "self_", null);
        setStatic(FoDicManager.class, "self_", null);
        setStatic(HistoryManager.class, "self_", null);
        proxyTo(0);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Ends the process state and starts the app again on the same saved settings. */
    public MainActivity restart() throws Exception {
        resetProcessState();
        SudicApplication.getInstance().onCreate();
        return startMain();
    }

    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the running lookup to end and its result to reach the screen. */
    public static void finishSearch(MainActivity activity) throws InterruptedException {
        if (activity.searchThread_ != null) {
            activity.searchThread_.join(10000);
        }
        idle();
    }

    public static void type(MainActivity activity, String word) {
        TextView field = activity.findViewById(R.id.toSearchEditText);
        field.requestFocus();
        field.setText(word);
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The result page of the pager that is shown, at its current item. */
    public static WebView currentWebView(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        if (pager.getVisibility() != View.VISIBLE) {
            pager = activity.findViewById(R.id.viewPagerFo);
        }
        String name = pager.getId() == R.id.viewPager
                ? DicManager.Instance().shownDics_.get(pager.getCurrentItem()).get_name()
                : FoDicManager.Instance().shownDics_.get(pager.getCurrentItem()).get_name();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.titleLabel)).getText().toString())) {
                return page.findViewById(R.id.contentWebView);
            }
        }
        throw new AssertionError("no page for " + name);
    }

    public static String shownUrl(MainActivity activity) {
        return shadowOf(currentWebView(activity)).getLastLoadedUrl();
    }

    /** Runs the main looper until the condition holds (work of other threads posts to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Points the app's HTTP requests at a proxy on this machine; port 0 clears it, HTTPS's too. */
    public static void proxyTo(int port) {
        if (port == 0) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        } else {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    /** The entries a grid shows, joined. */
    public static String gridText(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            sb.append(grid.getAdapter().getItem(i));
        }
        return sb.toString();
    }

    public static String pageUrl(String word, int dict) {
        return "file:///android_asset/sudicfront/single.html?inapp=1&word=" + URLEncoder.encode(word, StandardCharsets.UTF_8)
                + "&dict=" + dict + "&scale=100";
    }
}
