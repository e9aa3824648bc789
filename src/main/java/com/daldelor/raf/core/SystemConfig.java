package com.daldelor.raf.core;

import android.content.Context;

import com.daldelor.raf.util.SharedPreferencesUtil;

/**
 * Static wrappers over the single preferences file named by TAG; every internal setting key shares
 * that file.
 */
public abstract class SystemConfig {

    /**
     * 系统存的内部参数的文件
     */
    public static final String TAG = "SystemConfig";
    
    /**
     * 存储系统内部配置信息
     * @param context
     * @param key
     * @param value
     */
    public static void setSystemConfig(Context context, String key, String value) {
        SharedPreferencesUtil.putSharePre(context, TAG, key, value);
    }
    
    /**
     * 存储系统内部配置信息
     * @param context
     * @param key
     * @param value
     */
    public static void setSystemConfig(Context context, String key, boolean value) {
        SharedPreferencesUtil.putSharePre(context, TAG, key, value);
    }
    
    /**
     * 存储系统内部配置信息
     * @param context
     * @param key
     * @param value
     */
    public static void setSystemConfig(Context context, String key, int value) {
        SharedPreferencesUtil.putSharePre(context, TAG, key, value);
    }
    
    /**
     * 获取系统内部配置信息
     * @param context
     * @return
     */
    public static String getSystemConfigString(Context context, String key, String defalutValue) {
        return SharedPreferencesUtil.getSharePreStr(context, TAG, key, defalutValue);
    }
    
    /**
     * 获取sharepre保存的参数
     * @param context
     * @param key
     * @return
     */
    public static boolean getSharePreBoolean(Context context, String key) {
        return SharedPreferencesUtil.getSharePreBoolean(context, TAG, key);
    }
    
    /**
     * 获取系统内部配置信息
     * @param context
     * @return
     */
    public static int getSystemConfigInt(Context context, String key, String value, String defalutValue) {
        // Only key is used here; value and defalutValue never reach the lookup, so any default
        // comes from SharedPreferencesUtil.
        return SharedPreferencesUtil.getSharePreInt(context, TAG, key);
    }
    
}
