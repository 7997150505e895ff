/*
 * Robolectric tests of the app's web API calls: the version check at start-up with its upgrade
 * dialog, the check of a saved remove-ads code, and the about screen's links, copy buttons and
 * code activation. serve starts ApiServer twice, as a plain HTTP server and as a TLS socket, with
 * a version document built from its arguments. It routes HTTP through proxyTo and HTTPS through
 * the https.proxyHost and https.proxyPort system properties, then clears the recorded requests.
 * stopServer closes both servers after each test. Tests wait on ApiServer.s_requests, or on a
 * dialog or toast, because replies are handled asynchronously.
 */
package com.branetix.sudic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.branetix.sudic.common.Common;
import com.branetix.sudic.ui.AboutActivity;
import com.branetix.sudic.ui.CommonWebActivity;
import com.sun.net.httpserver.HttpServer;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class WebApiTest extends AppTest {
    /**
     * server_ and tunnel_ are set together in serve, so stopServer checks only server_ before
     * closing both.
     */
    private HttpServer server_;
    private ServerSocket tunnel_;

    /** Starts the web API stand-in, plain and over TLS, with the given version file and routes the app to it. */
    void serve(String version, boolean force) throws Exception {
        // isForce is written as a bare JSON boolean; version and url are strings.
        String versionJson = "{\"version\": \"" + version + "\", \"isForce\": " + force
                + ", \"url\": \"http://www.dictsite.example/download.html\"}";
        server_ = ApiServer.start(0, versionJson);
        // The TLS side serves the same version document with the keystore at that path, resolved
        // against the working directory.
        tunnel_ = ApiServer.startTls(0, versionJson, "stubs/server/apiserver.p12");
        proxyTo(server_.getAddress().getPort());
        // The JDK's HTTPS connections read these properties, so https requests go to the tunnel
        // port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel_.getLocalPort()));
        // s_requests is static and outlives each server, so it is cleared to make index 0 this
        // test's first request.
        ApiServer.s_requests.clear();
    }

    @After
    public void stopServer() throws Exception {
        if (server_ != null) {
            server_.stop(0);
            tunnel_.close();
        }
    }

    static void waitForRequests(int count) throws Exception {
        // A request is recorded before its reply is handled, so the sleep gives the app time to
        // act on the reply, and idle then runs the UI work it posted.
        waitFor(() -> ApiServer.s_requests.size() >= count);
        Thread.sleep(300);
        idle();
    }

    @Test
    public void newerServerVersionAsksToUpgrade() throws Exception {
        serve("1.0.1", false);
        startMain();
        // 1.0.1 counts as newer, while 1.0.0 and 0.9.9 do not, as the tests below check.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("升級到 1.0.1", shadowOf(dialog).getMessage().toString());
        assertEquals("否", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Each recorded request is the method, a space and the full URL; the version URL carries a
        // time query parameter.
        assertTrue(ApiServer.s_requests.get(0).startsWith("GET https://wwww.dictsite.example/dict/config/version.json?time="));
    }

    @Test
    public void forcedUpgradeOffersNoWayOut() throws Exception {
        serve("2.0", true);
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("升級到 2.0", shadowOf(dialog).getMessage().toString());
        // A forced upgrade hides the negative button, leaving no way to decline.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void equalOrOlderVersionOrNoServerChangesNothing() throws Exception {
        for (String version : new String[] {"1.0.0", "0.9.9"}) {
            serve(version, false);
            startMain();
            // Waiting for the version request proves the check ran before the absence of a dialog
            // is asserted.
            waitForRequests(1);
            assertNull(ShadowDialog.getLatestDialog());
            // stopServer leaves server_ set, so after the loop it still names the last, stopped
            // server.
            stopServer();
        }
        // The app is pointed at the stopped server's port, where nothing answers, so the version
        // check cannot connect.
        proxyTo(server_.getAddress().getPort());
        MainActivity activity = startMain();
        // No request can be recorded here, so a fixed sleep stands in for waiting.
        Thread.sleep(500);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // A failed check must neither show a dialog nor close the app.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savedRemoveAdsCodeIsCheckedAndRefused() throws Exception {
        serve("1.0.0", false);
        // The code and the flag are set before start-up so that the start-up check sees an
        // activated code.
        Common.getCfgWriter().putString(Common.AD_ACTIVATED_CODE, "CODE1").commit();
        Common.isAdActivated = true;
        startMain();
        // Two requests are expected: the version check and the code check.
        waitForRequests(2);
        // The whole list is searched, so the order of the two requests does not matter.
        assertTrue(ApiServer.s_requests.toString().contains("GET http://wwww.dictsite.example/api/invite-code/isvalid?code=CODE1&devid="));
        // The server refuses the code, so the flag is cleared.
        assertFalse(Common.isAdActivated);
    }

    @Test
    public void aboutScreenOpensPrivacyCopiesAndTriesARemoveAdsCode() throws Exception {
        serve("1.0.0", false);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.userPrivateBtn).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://privacy.example/policy.html", started.getStringExtra("url"));

        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each pair is a copy button and the field whose text it copies.
        int[][] copies = {{R.id.copyQQGroupBtn, R.id.qqgroupEditText}, {R.id.copyWebBtn, R.id.webEditText}};
        for (int[] copy : copies) {
            about.findViewById(copy[0]).performClick();
            assertEquals(((EditText) about.findViewById(copy[1])).getText().toString(),
                    clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("已拷貝", ShadowToast.getTextOfLatestToast());
        }

        about.findViewById(R.id.removeAdBtn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("CODE2");
        // The dialog's buttons are found by their text in its decor view.
        button(dialog.getWindow().getDecorView(), "去廣告").performClick();
        waitFor(() -> "清潔碼無效".equals(ShadowToast.getTextOfLatestToast()));
        // A POST is recorded with its form body after the URL.
        assertTrue(ApiServer.s_requests.get(0).startsWith("POST http://api.example/api/invite-code/activate code=CODE2&devid="));
        // After a refusal the dialog stays open, and neither the flag nor the stored code is set.
        assertTrue(dialog.isShowing());
        assertFalse(Common.isAdActivated);
        assertEquals("", Common.getCfg().getString(Common.AD_ACTIVATED_CODE, ""));

        button(dialog.getWindow().getDecorView(), "取消").performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search returning the first Button with exactly that text in child order, or null
     * if none matches.
     */
    static Button button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
