/*
 * Wraps AlertDialog.Builder for the held Context. It offers a confirm dialog with an optional
 * title and cancel button, and list dialogs that either pass the picked index to a listener or
 * write the picked item into a TextView. The TextView form builds its own listener and hands off
 * to the index form.
 */
package com.daldelor.raf.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * AlertDialog的封装类
 */
public class AlertDialogUtil {

    private Context mContext;

    public AlertDialogUtil(Context context) {
        mContext = context;
    }

    /**
     * 确认对话框，取消按钮文字为null时不显示取消按钮
     */
    public void showDialog(String title, String message, String positiveText, String negativeText,
            DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        // Only null hides the cancel button; an empty string still adds one, unlike the title,
        // which is skipped when null or empty.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.show();
    }

    /**
     * 列表选择对话框，which为所选项的下标
     */
    public void showDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(mContext).setTitle(title).setItems(items, listener).show();
    }

    /**
     * 列表选择对话框，所选项的文字写入target
     */
    public void showDialog(String title, final String[] items, final TextView target) {
        showDialog(title, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row in items, the same array passed to
                // setItems, so it falls inside the array.
                target.setText(items[which]);
            }
        });
    }
}
