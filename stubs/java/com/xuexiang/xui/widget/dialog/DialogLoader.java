// Stands in for the XUI library's dialog loader: builds and shows its input dialog.
package com.xuexiang.xui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.strategy.InputInfo;

public class DialogLoader {
    private static DialogLoader s_instance;

    public static DialogLoader getInstance() {
        if (s_instance == null) {
            s_instance = new DialogLoader();
        }
        return s_instance;
    }

    public MaterialDialog showInputDialog(Context context, int icon, String title, String content,
                                          InputInfo inputInfo, final MaterialDialog.InputCallback callback,
                                          String positive, final DialogInterface.OnClickListener positiveListener,
                                          String negative, DialogInterface.OnClickListener negativeListener) {
        final MaterialDialog dialog = new MaterialDialog(context, icon, title, content, inputInfo.getInputType());
        dialog.addButton(negative, DialogInterface.BUTTON_NEGATIVE, negativeListener);
        dialog.addButton(positive, DialogInterface.BUTTON_POSITIVE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    callback.onInput(dialog, dialog.getInputEditText().getText());
                }
                if (positiveListener != null) {
                    positiveListener.onClick(d, which);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
