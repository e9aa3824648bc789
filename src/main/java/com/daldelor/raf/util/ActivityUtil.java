/*
 * Static helpers that start an Activity by class from a Context, optionally with intent flags or
 * an extras Bundle, and that read a string resource.
 */
package com.daldelor.raf.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

public class ActivityUtil {

    /**
     * 跳转指定的Activity
     * 
     * @param fromActivity
     * @param toActivity 不带参数
     */
    public static void gotoActivity(Context fromActivity, Class<?> toActivity) {
        // A null context or target class makes the call a silent no-op rather than an exception.
        if (fromActivity != null && toActivity != null) {
            Intent i = new Intent(fromActivity, toActivity);
            fromActivity.startActivity(i);
        }
    }

    public static void gotoActivity(Context fromActivity, Class<?> toActivity, int flags) {
        if (fromActivity != null && toActivity != null) {
            Intent i = new Intent(fromActivity, toActivity);
            // setFlags replaces the intent's flags outright, so pass every flag wanted as one
            // combined value.
            i.setFlags(flags);
            fromActivity.startActivity(i);
        }
    }

    public static String getStringByRid(Context context, int rid) {
        Resources res = context.getResources();
        return res.getString(rid);
    }

    public static void gotoActivity(Context fromActivity, Class<?> toActivity, Bundle extras) {
        if (fromActivity != null && toActivity != null) {
            Intent i = new Intent(fromActivity, toActivity);
            // A null Bundle simply starts the Activity without extras.
            if (extras != null) {
                i.putExtras(extras);
            }
            fromActivity.startActivity(i);
        }
    }
}
