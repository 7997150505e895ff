/*
 * Lets a caller take over links clicked in dictionary pages; returning true means the click was
 * handled.
 */
package com.branetix.sudic.ui;

public interface DicWebLinkClickedListener {
    boolean onWebLinkClicked(String url);
}
