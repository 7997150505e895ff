/*
 * Inflates a menu resource into the caller's Menu and copies each item's title and id into
 * OptionMenu entries. It hosts an OptionMenuView built from those entries inside a PopupWindow.
 * Taps reach an inner listener, which forwards them to the one given to setOnMenuClickListener and
 * dismisses the window only when that returns true. show opens the window below the anchor.
 */
package com.branetix.sudic.ui.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Vector;

/**
 * A popup list of options under an anchor view. It starts with the entries of the menu resource;
 * setMenuItems replaces them. A pick that the listener handles (returns true) closes the popup.
 */
public class PopupMenuView {
    private OptionMenuView optionMenuView_;
    private PopupWindow popupWindow_;
    private OptionMenuView.OnOptionMenuClickListener listener_;

    public PopupMenuView(Context context, int menuRes, Menu menu) {
        // The given Menu is filled as a side effect; items already in it are copied too, because
        // the loop reads the whole menu.
        new MenuInflater(context).inflate(menuRes, menu);
        List<OptionMenu> menus = new Vector<>();
        for (int i = 0; i < menu.size(); i++) {
            menus.add(new OptionMenu(String.valueOf(menu.getItem(i).getTitle()), menu.getItem(i).getItemId()));
        }

        optionMenuView_ = new OptionMenuView(context);
        optionMenuView_.setOptionMenus(menus);
        optionMenuView_.setOnOptionMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                // With no outer listener, or one returning false, the popup stays open after the
                // tap.
                if (listener_ != null && listener_.onOptionMenuClick(position, menu)) {
                    popupWindow_.dismiss();
                }
                return true;
            }
        });
        // The last argument makes the window focusable; it is sized to its content in both
        // directions.
        popupWindow_ = new PopupWindow(optionMenuView_, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_.setOutsideTouchable(true);
    }

    public void setOrientation(int orientation) {
        optionMenuView_.setOrientation(orientation);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        listener_ = listener;
    }

    public void setMenuItems(List<OptionMenu> menus) {
        optionMenuView_.setOptionMenus(menus);
    }

    public void show(View anchor) {
        popupWindow_.showAsDropDown(anchor);
    }
}
