/*
 * Builds a name-to-string map of the app's version name and code, plus each field declared on
 * android.os.Build, such as MODEL or MANUFACTURER.
 */
package com.daldelor.raf.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 应用版本（versionName、versionCode）及android.os.Build中的设备字段
     */
    public static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("versionName", AppUtil.getMobileVerName(context));
        infos.put("versionCode", String.valueOf(AppUtil.getMobileVerCode(context)));
        // getDeclaredFields includes non-public fields, hence setAccessible; get(null) reads
        // static values, and a field that fails is logged and skipped while the rest are still
        // collected.
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), String.valueOf(field.get(null)));
            } catch (Exception e) {
                LogUtil.e("DATA", "设备信息获取失败", e);
            }
        }
        return infos;
    }
}
