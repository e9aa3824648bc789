/*
 * Turns Chinese text into lowercase, toneless pinyin, either as whole syllables or as first
 * letters, one char at a time through toPinyin. Characters for which pinyin4j gives no reading are
 * copied through as they are.
 */
package com.daldelor.raf.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），小写、不带声调，非汉字原样保留
 */
public class PinyinUtils {

    /**
     * 全拼，如“张三a”为“zhangsana”
     */
    public static String getPingYin(String text) {
        StringBuilder sb = new StringBuilder();
        // Iterates over chars, so a character outside the BMP arrives as two surrogates, each
        // copied unchanged.
        for (char c : text.toCharArray()) {
            String pinyin = toPinyin(c);
            sb.append(pinyin != null ? pinyin : String.valueOf(c));
        }
        return sb.toString();
    }

    /**
     * 首字母，如“张三a”为“zsa”
     */
    public static String getFirstSpell(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = toPinyin(c);
            // For a character with several readings, only the first reading's initial is used.
            sb.append(pinyin != null ? pinyin.charAt(0) : c);
        }
        return sb.toString();
    }

    /**
     * 汉字的第一个读音，非汉字返回null
     */
    private static String toPinyin(char c) {
        // A new format object is built for each character, with the same settings every time.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 becomes lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // pinyin4j returns null for characters it has no reading for, and the callers then
            // keep the char itself.
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            LogUtil.e("DATA", "拼音转换失败", e);
        }
        return null;
    }
}
