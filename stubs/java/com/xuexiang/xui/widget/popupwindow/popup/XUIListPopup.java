// Stands in for the XUI library's list popup: a list of the adapter's entries under an anchor.
package com.xuexiang.xui.widget.popupwindow.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class XUIListPopup<T extends BaseAdapter> {
    private final Context context_;
    private final T adapter_;
    private boolean hasDivider_;
    private PopupWindow popupWindow_;

    public XUIListPopup(Context context, T adapter) {
        context_ = context;
        adapter_ = adapter;
    }

    public void setHasDivider(boolean hasDivider) {
        hasDivider_ = hasDivider;
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(context_);
        listView.setAdapter(adapter_);
        listView.setOnItemClickListener(listener);
        listView.setBackgroundColor(0xFFFFFFFF);
        if (!hasDivider_) {
            listView.setDivider(null);
        }
        popupWindow_ = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_.setOutsideTouchable(true);
        listView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        if (listView.getMeasuredHeight() > maxHeight) {
            popupWindow_.setHeight(maxHeight);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow_.setOnDismissListener(listener);
    }

    // This popup has no animation and always opens below its anchor, so the animation style and
    // the preferred direction are accepted and not used.
    public void setAnimStyle(int animStyle) {
    }

    public void setPreferredDirection(int direction) {
    }

    public void show(View anchor) {
        popupWindow_.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow_.dismiss();
    }
}
