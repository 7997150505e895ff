/*
 * Rebuilds its children as one TextView per OptionMenu on each setOptionMenus call. A tap forwards
 * the entry's index and object to whatever listener is set at that moment. The listener's boolean
 * result is ignored here.
 */
package com.branetix.sudic.ui.menu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row or column of menu entries; a tap reports the entry to the listener.
 */
public class OptionMenuView extends LinearLayout {
    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }

    private OnOptionMenuClickListener listener_;

    public OptionMenuView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        listener_ = listener;
    }

    public void setOptionMenus(final List<OptionMenu> menus) {
        removeAllViews();
        for (int i = 0; i < menus.size(); i++) {
            // Copy of the loop index, since the anonymous listener can only capture an effectively
            // final variable.
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(menus.get(i).getTitle());
            item.setTextSize(18);
            item.setTextColor(0xFF000000);
            item.setPadding(32, 24, 32, 24);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after setOptionMenus still
                    // receives taps; with none set, a tap does nothing.
                    if (listener_ != null) {
                        listener_.onOptionMenuClick(position, menus.get(position));
                    }
                }
            });
            addView(item);
        }
    }
}
