package com.daldelor.raf.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences数据存储执行类
 *
 */
public class SharedPreferencesUtil {

    /**
     * <p>读取whichSp文件中field为名称的字符值<br>
     * <p>若该文件不存在，则创建一个，返回""
     * @param mContext
     * @param whichSp
     * @param field
     * @return
     */
    public static String getSharePreStr(Context mContext, String whichSp,
                                        String field) {
        // A null context gives null here, but a missing key gives "", so callers must handle both.
        if (mContext == null)
            return null;

        // getSharedPreferences creates the named file on first use. MODE_PRIVATE keeps it readable
        // only by this app.
        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);

        // getString throws ClassCastException if the stored value under this name is not a String.
        return preference.getString(field, "");
    }

    /**
     * <p>读取whichSp文件中field为名称的字符值<br>
     * <p>默认值为defaultValue
     * @param mContext
     * @param whichSp
     * @param field
     * @param defaultValue
     * @return
     */
    public static String getSharePreStr(Context mContext, String whichSp,
                                        String field, String defaultValue) {
        if (mContext == null)
            return null;

        SharedPreferences userPre = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);

        return userPre.getString(field, defaultValue);
    }

    /**
     * 从whichSp中获取int value
     * @param mContext
     * @param whichSp
     * @param field
     * @return
     */
    public static int getSharePreInt(Context mContext, String whichSp, String field) {
        // A null context and a missing key both return 0, which cannot be told apart from a stored
        // 0.
        if (mContext == null)
            return 0;

        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);

        return preference.getInt(field, 0);
    }

    /**
     * 从whichSp中提取boolean类型的值
     *
     * @param mContext
     * @param whichSp
     * @param field
     * @return
     */
    public static boolean getSharePreBoolean(Context mContext, String whichSp, String field) {

        // A null context and a missing key both return false.
        if (mContext == null) {
            return false;
        }

        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);

        return preference.getBoolean(field, false);
    }

    /**
     * <p>从whichSp中提取long类型的值<br>
     * @param mContext
     * @param whichSp
     * @param field
     * @return
     */
    public static long getSharePreLong(Context mContext, String whichSp, String field) {

        if (mContext == null) {
            return 0;
        }

        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);

        return preference.getLong(field, 0);
    }

    /**
     * <p>改变whichSp文件中field为名称的字符串<br>
     * @param mContext
     * @param whichSp
     * @param field
     * @param value
     */
    public static void putSharePre(Context mContext, String whichSp, String field, String value) {
        if (mContext == null)
            return;

        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);

        // commit writes synchronously, so the value is stored by the time this returns.
        preference.edit().putString(field, value).commit();
    }

    /**
     * <p>改变whichSp文件中field为名称的int值<br>
     * @param mContext
     * @param whichSp
     * @param field
     * @param value
     */
    public static void putSharePre(Context mContext, String whichSp, String field, int value) {
        if (mContext == null)
            return;

        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);

        preference.edit().putInt(field, value).commit();
    }

    /**
     * <p>改变whichSp文件中field为名称的boolean值<br>
     * @param mContext
     * @param whichSp
     * @param field
     * @param value
     */
    public static void putSharePre(Context mContext, String whichSp, String field, boolean value) {
        if (mContext == null)
            return;

        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);

        preference.edit().putBoolean(field, value).commit();
    }

    /**
     * 在whichSp中储存long型的值
     * @param mContext
     * @param whichSp
     * @param field
     * @param value
     */
    public static void putSharePre(Context mContext, String whichSp, String field, long value) {
        if (mContext == null)
            return;

        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);

        preference.edit().putLong(field, value).commit();
    }

    /**
     * <p>Checks whether the preferences contains a preference.<br>
     *
     * @param mContext
     * @param whichSp
     * @param field The name of the preference to check.
     * @return Returns true if the preference exists in the preferences,
     *         otherwise false.
     */
    public static boolean contains(Context mContext, String whichSp, String field) {
        if (mContext == null)
            return false;

        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);

        return preference.contains(field);
    }

    /**
     * <p>Retrieve a String value from the preferences,以指定分隔符分隔，并以list返回<br>
     *
     * @param mContext
     * @param whichSp
     * @param field The name of the preference to retrieve.
     * @return Returns the split values if the preference exists, or null. Throws
     *         ClassCastException if there is a preference with this name that
     *         is not a String.
     */
    public static List<String> getSharePreStrList(Context mContext,
                                                  String whichSp, String field, final String Separator) {
        // Returns null for a null context or a missing key. It returns an empty list when the
        // stored text holds only separators.
        List<String> strList = null;
        if (mContext == null)
            return strList;

        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);
        String str = preference.getString(field, null);
        if (str != null) {
            strList = new ArrayList<String>();
            // split treats Separator as a regular expression, so "|" or "." must be escaped. Empty
            // pieces are skipped: "a,b," with "," gives [a, b].
            for (String s : str.split(Separator)) {
                if (!TextUtils.isEmpty(s)) {
                    strList.add(s);
                }
            }
        }

        return strList;
    }

    /**
     * <p>以指定分隔符分隔，保存list<String><br>
     *
     * @param mContext
     * @param whichSp
     * @param field the key to change its value.
     * @param value the value to to be saved and separate it.
     */
    public static void putSharePreStrList(Context mContext,String whichSp, String field, List<String> value, final String Separator) {
        // A null or empty list leaves the stored value unchanged, so this method cannot clear a
        // key.
        if (mContext == null || value == null || value.isEmpty())
            return;

        SharedPreferences preference = mContext.getSharedPreferences(whichSp,
                Context.MODE_PRIVATE);
        StringBuffer sb = new StringBuffer();
        for (String str : value) {
            // Each item is followed by the separator, so [a, b] with "," is stored as "a,b,". On
            // reading, items that contain the separator come back split, and empty items
            // disappear.
            sb.append(str).append(Separator);
        }

        preference.edit().putString(field, sb.toString()).commit();
    }
}
