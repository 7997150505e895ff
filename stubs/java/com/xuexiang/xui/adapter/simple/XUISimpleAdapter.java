// Stands in for the XUI library's simple list adapter: one line of text per entry.
package com.xuexiang.xui.adapter.simple;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class XUISimpleAdapter extends BaseAdapter {
    private final Context context_;
    private final String[] items_;

    private XUISimpleAdapter(Context context, String[] items) {
        context_ = context;
        items_ = items;
    }

    public static XUISimpleAdapter create(Context context, String[] items) {
        return new XUISimpleAdapter(context, items);
    }

    @Override
    public int getCount() {
        return items_.length;
    }

    @Override
    public Object getItem(int position) {
        return items_[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context_);
        tv.setText(items_[position]);
        tv.setTextSize(18);
        tv.setTextColor(0xFF000000);
        tv.setPadding(32, 24, 32, 24);
        return tv;
    }
}
