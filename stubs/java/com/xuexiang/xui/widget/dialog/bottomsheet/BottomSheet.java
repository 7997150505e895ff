// Stands in for the XUI library's bottom sheet: a dialog at the bottom of the screen holding a
// grid of items in two lines.
package com.xuexiang.xui.widget.dialog.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public class BottomSheet extends Dialog {
    public BottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class BottomGridSheetBuilder {
        public static final int FIRST_LINE = 0;
        public static final int SECOND_LINE = 1;

        public interface OnSheetItemClickListener {
            void onClick(BottomSheet dialog, BottomSheetItemView itemView);
        }

        private final Context context_;
        private final LinearLayout[] lines_ = new LinearLayout[2];
        private OnSheetItemClickListener listener_;

        public BottomGridSheetBuilder(Context context) {
            context_ = context;
            for (int i = 0; i < lines_.length; i++) {
                lines_[i] = new LinearLayout(context);
            }
        }

        public BottomGridSheetBuilder addItem(int icon, CharSequence text, Object tag, int line) {
            BottomSheetItemView item = new BottomSheetItemView(context_, icon, text);
            item.setTag(tag);
            lines_[line].addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return this;
        }

        public BottomGridSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            listener_ = listener;
            return this;
        }

        public BottomSheet build() {
            final BottomSheet sheet = new BottomSheet(context_);
            LinearLayout root = new LinearLayout(context_);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xFFFFFFFF);
            for (LinearLayout line : lines_) {
                for (int i = 0; i < line.getChildCount(); i++) {
                    final BottomSheetItemView item = (BottomSheetItemView) line.getChildAt(i);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener_ != null) {
                                listener_.onClick(sheet, item);
                            }
                        }
                    });
                }
                root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            sheet.setContentView(root);
            Window window = sheet.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return sheet;
        }
    }
}
