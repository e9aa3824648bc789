/*
 * Strips emoji from an EditText's input with an extra InputFilter, and can tie a send button's
 * enabled state to whether the field has text. The filter walks the inserted text by code point
 * and rebuilds it without the characters isEmoji matches. The watcher updates the button after
 * every change.
 */
package com.daldelor.raf.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 输入框工具
 */
public class EditTextUtil {

    /**
     * 禁止输入表情符号：加在已有的InputFilter之后，去掉输入中的表情字符。
     * sendButton不为null时，随输入框是否为空禁用/启用；showTip为true时过滤掉表情后提示用户。
     */
    public static void noEmojEdit(final Context context, EditText editText, final Button sendButton, final boolean showTip) {
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                boolean removed = false;
                int i = start;
                while (i < end) {
                    // Walking by code point, not char, tests and drops a surrogate pair as one
                    // unit, so no half pair is left behind.
                    int codePoint = Character.codePointAt(source, i);
                    if (isEmoji(codePoint)) {
                        removed = true;
                    } else {
                        sb.appendCodePoint(codePoint);
                    }
                    i += Character.charCount(codePoint);
                }
                if (!removed) {
                    // Returning null tells the framework to keep the source unchanged, so no toast
                    // is shown and nothing is rebuilt when no emoji was found.
                    return null;
                }
                if (showTip) {
                    ToastUtil.msgShow(context, "不支持输入表情", Toast.LENGTH_SHORT);
                }
                // The replacement is a plain String, so styling spans on the inserted text are
                // dropped when an emoji was removed.
                return sb.toString();
            }
        };
        // Appends to the existing filters, such as a length limit, instead of replacing them; the
        // emoji filter runs last.
        InputFilter[] oldFilters = editText.getFilters();
        InputFilter[] filters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, filters, 0, oldFilters.length);
        filters[oldFilters.length] = emojiFilter;
        editText.setFilters(filters);

        if (sendButton != null) {
            // Sets the initial state, because the watcher fires only on later changes.
            sendButton.setEnabled(!TextUtils.isEmpty(editText.getText()));
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    sendButton.setEnabled(s.length() > 0);
                }
            });
        }
    }

    /**
     * 补充平面字符（多数表情）及杂项符号、装饰符号、变体选择符、零宽连接符
     */
    private static boolean isEmoji(int codePoint) {
        return Character.isSupplementaryCodePoint(codePoint)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }
}
