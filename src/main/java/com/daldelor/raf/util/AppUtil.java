/*
 * Reads the installed package's version code and name from PackageManager, compares a server
 * version code against the installed one, and starts the system installer for a downloaded APK.
 * Lookup failures are logged under the UPDATE tag and fall back to 0 or an empty string.
 */
package com.daldelor.raf.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 应用版本及安装
 */
public class AppUtil {

    /**
     * 当前安装的版本编码，取不到时为0
     */
    public static int getMobileVerCode(Context context) {
        int verCode = 0;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("UPDATE", "版本获取失败", e);
        }
        return verCode;
    }

    /**
     * 当前安装的版本名称，取不到时为空串
     */
    public static String getMobileVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("UPDATE", "版本获取失败", e);
        }
        return verName;
    }

    /**
     * 服务器版本编码大于当前版本编码时返回true
     */
    public static boolean compareVersion(Context context, int serverVerCode) {
        // A failed lookup yields 0, so any positive server code then counts as newer; with server
        // 5 and installed 5 the result is false.
        return serverVerCode > getMobileVerCode(context);
    }

    /**
     * 安装下载的apk
     */
    public static void update(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // The context passed in may not be an Activity, and starting an activity from a
        // non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
