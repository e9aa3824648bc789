package com.daldelor.raf.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class CacheUtil {

    /**
     * 缓存路径
     */
    public static final String CACHE_FILE_NAME = "CacheFiles";

    /**
     * 用于缓存升级文件
     */
    public static final String UPDATE_FILE_DIR = "update_file";

    /**
     * 用于缓存日志
     */
    public static final String CRASH_LOG_DIR = "crash_log";

    /**
     * 最小存储空间为10M
     */
    public static final long REQUIRED_MIN_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * This method calls {@link Context#getExternalCacheDir()}.
     * 
     * @param mContext - Application context.
     * @return An absolute path to the external cache directory, or null if external storage is not mounted.
     */

    public static String getExternalCacheDir(Context mContext) {
        // Stays null when external storage is not mounted, and callers check for that.
        String fileName = null;
        // Check the external storage card is present or mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File dir = mContext.getExternalCacheDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            fileName = dir.getAbsolutePath();
        }
        return fileName;
    }

    /**
     * This method calls {@link Context#getExternalCacheDir()} and appends a sub directory.
     * 
     * @param mContext - Application context.
     * @param dirName - sub directory
     * @return An absolute path to the sub directory of the external cache directory.
     */
    public static String getExternalCacheDir(Context mContext, String dirName) {
        String fileName = getExternalCacheDir(mContext);
        // Only a non-empty base gets the sub directory appended; otherwise null passes through.
        if (!TextUtils.isEmpty(fileName)) {
            fileName = new StringBuilder(fileName).append("/").append(dirName).toString();
        }
        return fileName;
    }

    /**
     * Checks whether the available external storage space exceeds the required minimum cache size.
     * 
     * @return true if there is enough space, false otherwise.
     */
    public static boolean isHasEnoughCacheSpace() {

        long size = getExternalSDCardAvailableBlocks();
        // Strictly greater than 10 MiB (10,485,760 bytes), measured on the external storage root
        // rather than the cache directory.
        return size > REQUIRED_MIN_CACHE_SIZE;
    }

    /**
     * 获取缓存大小
     * 
     * @param mContext
     * @return
     */
    public static long getCacheSize(Context mContext) {
        long cacheSize = 0;
        String cacheString = getExternalCacheDir(mContext);
        if (!TextUtils.isEmpty(cacheString)) {
            File cache = new File(cacheString);
            if (cache.exists()) {
                cacheSize = FileUtil.getFileSize(cache);
            }
        }
        return cacheSize;
    }

    /**
     * 清空缓存数据
     */
    public static void clearCache(Context mContext) {
        String cacheString = getExternalCacheDir(mContext);
        if (!TextUtils.isEmpty(cacheString)) {
            File cache = new File(cacheString);
            if (cache.exists()) {
                // deleteFile removes files only, so the cache root and its sub directories remain.
                FileUtil.deleteFile(cache);
            }
        }
    }

    public static File createFile(Context context, String path, String name) {
        String folderPath = CacheUtil.getExternalCacheDir(context, path);
        if (folderPath == null) {
            return null;
        }
        File folder = new File(folderPath);
        // Only the folder is created; the returned File is a path and nothing is written to disk.
        folder.mkdirs();
        File file = new File(folder, name); // newly created empty file
        return file;
    }

    @SuppressLint("NewApi")
    public static long getExternalSDCardAvailableBlocks() {

        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        // The long getters exist from API 18; older releases use the int ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Rounds the byte count down to whole KiB, e.g. 2,560 bytes becomes 2 * 1024 = 2,048.
        return (availableBlocks * blockSize / 1024) * 1024; // Byte size;
    }
}
