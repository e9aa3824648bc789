/*
 * Produces the lowercase hex MD5 of UTF-8 text, and uses that same digest as the disk-cache key
 * for a url.
 */
package com.daldelor.raf.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码工具
 */
public class CodeUtil {

    /**
     * UTF-8文本的MD5，32位小写十六进制
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes into 0-255, and %02x pads each to two
                // digits, so the 16-byte digest always becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a MessageDigest algorithm every Java platform must provide, so this path is
            // not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 磁盘缓存的key：url的MD5，只含[a-z0-9]
     */
    public static String hashKeyForDisk(String url) {
        return md5(url);
    }
}
