/*
 * Wraps android.util.Log so that each message is tagged with a module name and prefixed with its
 * title in brackets. For example, title "load" and content "ok" are logged as "[load]ok". The
 * Throwable forms log the bracketed title together with the stack trace.
 */
package com.daldelor.raf.util;

import android.util.Log;

public class LogUtil {

    public static final String MODULE_UI = "UI";
    public static final String MODULE_DATA = "DATA";
    public static final String MODULE_DATABASE = "DATABASE";
    public static final String MODULE_NET = "NET";
    public static final String MODULE_PUSH = "PUSH";
    public static final String MODULE_UPDATE = "UPDATE";

    /**
     * Evaluated once, when the class loads, from whether the NET tag is loggable at VERBOSE. The
     * field is public and can be reassigned. Only v checks it, so every other level logs
     * regardless of its value.
     */
    public static boolean DEBUG = Log.isLoggable(MODULE_NET, Log.VERBOSE);

    public static void v(String module, String title, String content) {
        if (DEBUG) {
            Log.v(module, "[" + title + "]" + content);
        }
    }

    public static void d(String module, String title, String content) {
        Log.d(module, "[" + title + "]" + content);
    }

    public static void d(String module, String title, Throwable th) {
        Log.d(module, "[" + title + "]", th);
    }

    public static void i(String module, String title, String content) {
        Log.i(module, "[" + title + "]" + content);
    }

    public static void i(String module, String title, Throwable th) {
        Log.i(module, "[" + title + "]", th);
    }

    public static void w(String module, String title, String content) {
        Log.w(module, "[" + title + "]" + content);
    }

    public static void w(String module, String title, Throwable th) {
        Log.w(module, "[" + title + "]", th);
    }

    public static void e(String module, String title, String content) {
        Log.e(module, "[" + title + "]" + content);
    }

    public static void e(String module, String title, Throwable th) {
        Log.e(module, "[" + title + "]", th);
    }

    public static void wtf(String module, String title, String content) {
        Log.wtf(module, "[" + title + "]" + content);
    }

    public static void wtf(String module, String title, Throwable th) {
        Log.wtf(module, "[" + title + "]", th);
    }
}
