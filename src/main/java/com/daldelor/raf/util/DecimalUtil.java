/*
 * Scales amounts and counts into 万 (ten thousand) or 亿 (hundred million) units and formats them
 * with thousands separators and at most two decimals.
 */
package com.daldelor.raf.util;

import java.text.DecimalFormat;

public class DecimalUtil {

    public static double parseTenThousand(double before) {
        return before / 10000;
    }

    public static double parseHundredMillion(double before) {
        return before / 100000000;
    }

    public static String[] formatAmount(double src) {
        String[] ret = new String[2];

        String unit = "元";
        double amount = src;
        // Values above 99,999,999 switch to 亿, and values above 9,999 switch to 万. Example: 123456
        // becomes 12.3456, shown as "12.35" with "万元", while 9999 stays "9,999" with "元".
        if (amount > 99999999) {
            amount = parseHundredMillion(amount);
            unit = "亿元";
        } else if (amount > 9999) {
            amount = parseTenThousand(amount);
            unit = "万元";
        }

        ret[0] = new DecimalFormat("###,##0.##").format(amount);

        ret[1] = unit;

        return ret;

    }

    public static String[] formatNumber(int src, String srcUnit) {
        String[] ret = new String[2];
        String unit = srcUnit;
        double amount = src;
        if (amount > 99999999) {
            amount = parseHundredMillion(amount);
            // The prefix goes before the caller's unit, so 25000 with "人" gives "2.5" and "万人".
            unit = "亿" + unit;
        } else if (amount > 9999) {
            amount = parseTenThousand(amount);
            unit = "万" + unit;
        }

        ret[0] = new DecimalFormat("###,##0.##").format(amount);

        ret[1] = unit;

        return ret;

    }

    public static String formatNumber(int src) {
        // No decimals; 1234567 gives "1,234,567".
        DecimalFormat df = new DecimalFormat("###,##0");
        return df.format(src);
    }

}
