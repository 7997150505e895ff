/*
 * Robolectric tests for saving pictures to external storage and for the donation screen's copy
 * buttons. Three kinds of picture are saved: a long-pressed page image, a screenshot of the result
 * view, and the donation screen's picture. For the long-press test, servePictures starts a local
 * HTTP server on a free port and passes that port to proxyTo, and stopServer stops the server
 * after each test. longPressPicture sets a fake image hit-test result on the current WebView,
 * fires the long-click listener that longClickListener pulls out by reflection, checks the confirm
 * dialog and presses its positive button. album names the file a saved picture is expected in.
 */
package com.branetix.sudic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.branetix.sudic.ui.DonateActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/**
 * Robolectric's native graphics mode runs real drawing code for views instead of no-op shadows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends AppTest {
    /**
     * Set only by servePictures, so it stays null in tests that serve nothing, which is why
     * stopServer checks it.
     */
    private HttpServer server_;

    @After
    public void stopServer() {
        if (server_ != null) {
            // A delay of 0 stops the server at once, without waiting for exchanges still in
            // progress.
            server_.stop(0);
        }
    }

    /** A local server, reached as the proxy, that serves a PNG for any .png address (with no length for chunked.png). */
    void servePictures() throws Exception {
        final byte[] png;
        // The picture comes from the test classpath; if it is absent, getResourceAsStream returns
        // null and readAllBytes throws a NullPointerException.
        try (InputStream in = PictureTest.class.getResourceAsStream("/picture.png")) {
            png = in.readAllBytes();
        }
        // Port 0 lets the OS pick a free port, and a backlog of 0 means the system default.
        server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server_.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            boolean found = path.endsWith(".png");
            // In HttpServer a length of 0 means a chunked body of any size and -1 means no body.
            // So pic/tian.png gets 200 with png.length, pic/chunked.png gets 200 with no
            // Content-Length, and pic/missing.gif gets 404 with nothing sent.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? (path.endsWith("chunked.png") ? 0 : png.length) : -1);
            OutputStream out = exchange.getResponseBody();
            if (found) {
                out.write(png);
            }
            // Closing the body ends the exchange; it is needed for the 404 case too, or the client
            // would hang.
            out.close();
        });
        server_.start();
        // getAddress reports the port the OS actually bound, not the 0 that was asked for.
        proxyTo(server_.getAddress().getPort());
    }

    static File album(String name) {
        // Saved pictures land in a named folder under external storage; an empty name yields that
        // folder itself, which the screenshot test lists.
        return new File(new File(Environment.getExternalStorageDirectory(), "小素典"), name);
    }

    static void longPressPicture(MainActivity activity, String url) throws Exception {
        WebView wv = currentWebView(activity);
        // The fake hit-test result makes the WebView report an image at url, as a long press on a
        // picture would.
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        longClickListener(wv).onLongClick(wv);
        // The latest dialog is the one the long-press handler has just shown; the cast fails if it
        // is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存圖片到本地", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button starts the download, whose outcome shows up later as a
        // toast that callers wait for.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A long press reaches the view's listener (Robolectric's WebView does not pass it on). */
    static View.OnLongClickListener longClickListener(View view) throws Exception {
        // mListenerInfo is a private field of View that holds its listeners, so this reflection
        // depends on that internal name.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(view);
        // The holder is a nested class, so its field is looked up on the object's runtime class.
        Field listener = listeners.getClass().getDeclaredField("mOnLongClickListener");
        listener.setAccessible(true);
        return (View.OnLongClickListener) listener.get(listeners);
    }

    @Test
    public void longPressedPictureIsDownloadedAndSaved() throws Exception {
        servePictures();
        // Looking a word up first puts a result page in the current WebView, which the long press
        // is aimed at.
        MainActivity activity = MainScreenTest.lookUp(startMain(), "天");

        longPressPicture(activity, "http://img.dictsite.example/pic/tian.png");
        // No toast exists before the first save, so any toast means it finished; the later steps
        // wait for a specific text because the earlier toast stays the latest one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A length above zero shows that bytes were written, not merely that an empty file was
        // created.
        assertTrue(album("tian.png").length() > 0);

        longPressPicture(activity, "http://img.dictsite.example/pic/missing.gif");
        waitFor(() -> "保存失敗".equals(ShadowToast.getTextOfLatestToast()));
        // A 404 must leave no file behind.
        assertFalse(album("missing.gif").exists());

        // With no Content-Length the response has to be read to the end of the stream before the
        // file is complete.
        longPressPicture(activity, "http://img.dictsite.example/pic/chunked.png");
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(album("chunked.png").length() > 0);
    }

    @Test
    public void screenshotOfTheResultIsSavedOrRefusedWithNothingToShoot() throws Exception {
        // The screenshot is only taken with storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = startMain();
        // With zero height the view has nothing to shoot, so the press is refused with the toast
        // checked below.
        currentWebView(activity).setMinimumHeight(0);
        click(activity, R.id.photoBtn);
        assertEquals("只有查詢有結果後才能截圖哦", ShadowToast.getTextOfLatestToast());

        // The page that a lookup loads gives the result view its size; Robolectric draws no page.
        MainScreenTest.lookUp(activity, "天");
        currentWebView(activity).setMinimumWidth(100);
        currentWebView(activity).setMinimumHeight(100);
        click(activity, R.id.photoBtn);
        assertEquals("截圖成功", ShadowToast.getTextOfLatestToast());
        // Exactly one file in the album folder: the single screenshot.
        assertEquals(1, album("").listFiles().length);
    }

    @Test
    public void donateSavesPicturesAndCopiesAccounts() {
        // The donation screen is built on its own; no main activity is needed.
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        // This screen saves into a different folder from album().
        File folder = new File(Environment.getExternalStorageDirectory(), "sudic");
        donate.findViewById(R.id.saveWeixinBtn).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.listFiles().length);

        ClipboardManager clipboard = (ClipboardManager) donate.getSystemService(Context.CLIPBOARD_SERVICE);
        donate.findViewById(R.id.copyGonghangBtn).performClick();
        // Each copy button replaces the primary clip, so the clip is read right after each click.
        assertEquals("6200000000000000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        donate.findViewById(R.id.copyZfbBtn).performClick();
        assertEquals("donate@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已拷貝", ShadowToast.getTextOfLatestToast());
    }
}
