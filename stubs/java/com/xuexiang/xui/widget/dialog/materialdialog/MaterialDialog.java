// Stands in for the XUI library's material dialog, as its input dialog: an icon and title, a
// message, an input field and two buttons. The buttons report to their listeners and leave closing
// the dialog to them.
package com.xuexiang.xui.widget.dialog.materialdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog extends Dialog {
    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private final EditText inputEditText_;
    private final LinearLayout buttons_;

    public MaterialDialog(Context context, int icon, String title, String content, int inputType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 24);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        root.addView(titleView);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        root.addView(contentView);
        inputEditText_ = new EditText(context);
        inputEditText_.setInputType(inputType);
        root.addView(inputEditText_);
        buttons_ = new LinearLayout(context);
        root.addView(buttons_);
        setContentView(root);
    }

    /**
     * Pressing one of these buttons only calls its listener and never closes the dialog, unlike
     * the library's dialog, which by default closes itself after a button press.
     */
    public void addButton(String text, final int which, final DialogInterface.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(MaterialDialog.this, which);
                }
            }
        });
        buttons_.addView(button);
    }

    public EditText getInputEditText() {
        return inputEditText_;
    }
}
