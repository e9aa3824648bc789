/*
 * Reads one string value from the application's manifest meta-data. It returns null when the key,
 * the meta-data block or the package lookup is missing.
 */
package com.daldelor.raf.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtil {
    public static String getMetaDataByKey(Context context, String key) {
        String ret = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // metaData is null when the manifest declares no meta-data
            if (metaData != null) {
                // Bundle.getString yields null for an absent key or for a non-string value such as
                // an integer.
                ret = metaData.getString(key);
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(LogUtil.MODULE_DATA, "系统异常", e);
        }
        return ret;
    }
}
