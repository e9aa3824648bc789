/*
 * Formats and parses dates with SimpleDateFormat in the default locale. dateToString normalises
 * its long input to milliseconds through the SECONDS_LIMIT test before formatting, while
 * millisecondsToString formats its input as is. Parsing returns null, or 0 in the divisor form, on
 * failure, and showFriendlyTime turns an age into a relative Chinese label.
 */
package com.daldelor.raf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 *
 * The long times passed to dateToString come as server seconds (birthday, createTime, ...) or as
 * milliseconds (plan and due dates saved from strToDate(..).getTime()); values below 10^11 are
 * taken as seconds (10^11 ms is March 1973, 10^11 s is after the year 5000).
 */
public class DateUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    private static final long SECONDS_LIMIT = 100000000000L;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * month从1开始，返回yyyy-MM-dd
     */
    public static String dateToString(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so the result is midnight of that day instead of
        // carrying over the current hour.
        calendar.clear();
        // Calendar months are 0-based; month 3 becomes index 2, which is March.
        calendar.set(year, month - 1, day);
        return millisecondsToString(calendar.getTimeInMillis(), DEFAULT_PATTERN);
    }

    /**
     * 当前时间按pattern格式化
     */
    public static String dateToString(String pattern) {
        return millisecondsToString(System.currentTimeMillis(), pattern);
    }

    public static String dateToString(long time) {
        return dateToString(time, DEFAULT_PATTERN);
    }

    public static String dateToString(long time, String pattern) {
        // 1500000000 is below the limit and becomes 1500000000000 ms; a value already in
        // milliseconds, such as 1500000000000, passes through unchanged.
        return millisecondsToString(time < SECONDS_LIMIT ? time * 1000L : time, pattern);
    }

    /**
     * time为0（未设置）时返回defaultValue
     */
    public static String dateToString(long time, String pattern, String defaultValue) {
        // Only exactly 0 counts as unset; negative values are still formatted.
        if (time == 0) {
            return defaultValue;
        }
        return dateToString(time, pattern);
    }

    public static String millisecondsToString(long milliseconds, String pattern) {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between callers.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * 按pattern解析，解析失败返回null
     */
    public static Date strToDate(String str, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按pattern解析后的毫秒数除以divisor，如divisor为1000时得到秒；解析失败（如未填写）返回0
     */
    public static long strToDate(String str, String pattern, long divisor) {
        Date date = strToDate(str, pattern);
        // Integer division truncates: 1500000000999 ms with divisor 1000 gives 1500000000.
        return date == null ? 0 : date.getTime() / divisor;
    }

    /**
     * 友好时间：刚刚、x分钟前、x小时前、x天前，超过30天显示日期
     */
    public static String showFriendlyTime(long milliseconds) {
        // A time in the future gives a negative diff and lands in the first branch.
        long diff = System.currentTimeMillis() - milliseconds;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Counts are floored; a diff of 150 minutes is past an hour and under a day, so it
            // reads 2小时前.
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return millisecondsToString(milliseconds, DEFAULT_PATTERN);
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份，从1开始
     */
    public static int getMonth() {
        // Calendar.MONTH is 0-based, hence the +1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
}
