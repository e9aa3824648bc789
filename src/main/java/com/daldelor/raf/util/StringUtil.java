package com.daldelor.raf.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 通过字符串获取各工具类方法
 *
 */
public class StringUtil {
    /**
     * <p>用于字母排序界面的根据首字母分类，用于排序<br>
     *
     * @param sortKeyString
     * @return
     */
    public static String getFirstSortKeyCharp(String sortKeyString) {
        String firstCharp = "#";
        if (!TextUtils.isEmpty(sortKeyString)) {
            // Only the first character counts, upper-cased with the root locale. Anything
            // outside A-Z, such as digits or Chinese, becomes "#": "apple" gives "A", "9x" gives
            // "#".
            firstCharp = sortKeyString.substring(0, 1).toUpperCase(
                    Locale.ROOT);
            if (!firstCharp.matches("[A-Z]")) {
                firstCharp = "#";
            }
        }
        return firstCharp;
    }
    /**
     * <p>用于字母排序界面的根据首字母分类，用于界面的显示<br>
     *
     * @param sortKeyString
     * @return
     */
    public static String getSortKeyCharp(String sortKeyString) {
        if (TextUtils.isEmpty(sortKeyString)
                || !sortKeyString.substring(0, 1).toUpperCase(
                Locale.ROOT).matches("[A-Z]")) {
            return "#";
        }
        // A string that starts with a letter is returned whole, not just its first letter.
        return sortKeyString;
    }
}
