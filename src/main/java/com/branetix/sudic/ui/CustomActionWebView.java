/*
 * Replaces the WebView's text-selection menu with the items of R.menu.webmenu. When an item is
 * tapped, injected script reads the selected text and calls back through the "JSInterface" bridge
 * with the tag "sudic" followed by the item id. onJsCallback recovers the id from that tag and
 * either copies the text to the clipboard or passes it, on the UI thread, to
 * TextGridView.callClickCb. Menu inflation and the thread hand-off both go through the shared
 * Common.activity_, which must be set first.
 */
package com.branetix.sudic.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;
import com.branetix.sudic.ui.gridview.TextGridView;

public class CustomActionWebView extends WebView {

    /**
     * Holds the selection menu currently shown; it is cleared once an item has been handled.
     */
    ActionMode mActionMode;

    public void onJsCallback(String type, String txt){
        // Drops the five-character "sudic" prefix, e.g. "sudic2131" becomes 2131.
        int tagId = Integer.parseInt(type.substring(5));
        if (tagId==R.id.copyMenuItem){
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", txt);
            clipboard.setPrimaryClip(clip);
        }else if (tagId==R.id.searchMenuItem){
            // Bridge calls arrive off the UI thread, so the search result is posted to the
            // activity; the clipboard branch runs directly on the calling thread.
            Common.activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextGridView.callClickCb(txt);
                }
            });

        }
    }

    private class ActionSelectInterface {
        CustomActionWebView mContext;

        /** Instantiate the interface and set the context */
        ActionSelectInterface(CustomActionWebView c) {
            mContext = c;
        }

        @JavascriptInterface
        public void callback(String txt, String type) {
            if (mContext != null) {
                mContext.onJsCallback(type, txt);
            }
        }
    }

    public void linkJSInterface(){
        // link js
        addJavascriptInterface(new ActionSelectInterface(this), "JSInterface");
    }

    /**
     * The bridge is registered in the constructor, before any page loads, so injected script can
     * always find JSInterface.
     */
    public CustomActionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linkJSInterface();
    }


    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Both startActionMode overloads go through resolveActionMode so every selection menu gets
        // the custom items.
        return resolveActionMode(super.startActionMode(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return resolveActionMode(super.startActionMode(callback, type));
    }

    private ActionMode resolveActionMode(ActionMode actionMode) {
        // screen out the case that startActionMode passes null
        if (actionMode != null) {
            final Menu menu = actionMode.getMenu();
            mActionMode = actionMode;
            // add your customized menu button here
            menu.clear();
            Common.activity_.getMenuInflater().inflate(R.menu.webmenu, menu);
            // set onclick listener on the menu buttons
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Encodes the item id in the tag handed to the script, so the reply says
                        // which item was pressed.
                        getSelectedData(String.format("sudic%d", item.getItemId()));
                        // Closes the selection menu after the item has been handled.
                        mActionMode.finish();
                        mActionMode = null;
                        return true;
                    }
                });
            }
        }
        // Also runs when the mode is null, so mActionMode always matches the last value returned.
        mActionMode = actionMode;
        return actionMode;
    }

    /* Uses javascript to retrieve the text the user has selected
     */
    @SuppressLint("NewApi")
    private void getSelectedData(final String insertStr) {
        // Tries three selection APIs in turn; if none exists, txt is undefined when it is passed
        // back.
        String js = "(function getSelectedText() {" +
                "var txt;" +
                "var title = \""+insertStr+"\";" +
                "if (window.getSelection) {" +
                "txt = window.getSelection().toString();" +
                //uses window.document.selection for older versions of IE
                "} else if (window.document.getSelection) {" +
                "txt = window.document.getSelection().toString();" +

                "} else if (window.document.selection) {" +
                "txt = window.document.selection.createRange().text;" +
                "}" +

                "JSInterface.callback(txt,title);" +
                "})()";


        // Uses evaluateJavascript from API 19 on and falls back to loading a javascript: URL on
        // older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            evaluateJavascript("javascript:" + js, null);
        } else {
            loadUrl("javascript:" + js);
        }
    }

    private void selectAll(){
    }
}
