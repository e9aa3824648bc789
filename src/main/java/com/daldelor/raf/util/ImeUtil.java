/*
 * Hides or shows the soft keyboard through InputMethodManager, using a view's window token to
 * identify the window.
 */
package com.daldelor.raf.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ImeUtil {

    /**
     * 隐藏输入法
     * 
     * @param activity 调用隐藏输入法的Activity
     */
    public static void hideIme(Activity activity) {
        InputMethodManager imm = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Nothing happens when no view has focus, because hiding the keyboard needs a window
        // token.
        if (imm.isActive()) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void hideIme(Context context, View targetView) {
        InputMethodManager imm = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
        // A null target view is ignored instead of causing a failure.
        if (imm.isActive() && targetView != null) {
            imm.hideSoftInputFromWindow(targetView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示输入法
     * 
     * @param editText
     */
    public static void showSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests an ordinary, non-forced show for this EditText.
        imm.showSoftInput(editText, 0);
    }
}
