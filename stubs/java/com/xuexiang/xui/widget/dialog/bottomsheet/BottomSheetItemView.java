// Stands in for the XUI library's bottom sheet grid item: an icon over its text; the tag carries
// the item's tag.
package com.xuexiang.xui.widget.dialog.bottomsheet;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomSheetItemView extends LinearLayout {
    public BottomSheetItemView(Context context, int icon, CharSequence text) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        ImageView image = new ImageView(context);
        image.setImageResource(icon);
        addView(image);
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextColor(0xFF000000);
        addView(title);
    }
}
