/*
 * Sets a view's background through whichever method the running API level provides.
 */
package com.daldelor.raf.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Drawable工具
 */
public class DrawableUtil {

    /**
     * 设置View的背景，API 16起使用setBackground
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void setBackground(Drawable drawable, View view) {
        // JELLY_BEAN is API 16; older devices get the deprecated setBackgroundDrawable, which the
        // annotations keep lint from flagging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
