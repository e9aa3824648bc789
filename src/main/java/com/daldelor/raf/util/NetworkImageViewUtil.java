/*
 * Serves images through a Volley ImageLoader whose cache checks an in-memory LruCache first, then
 * a DiskLruCache on external storage, and only then lets Volley fetch from the network. All state
 * is static and built lazily on first use. getImageLoader creates the memory cache, the request
 * queue and the loader, and only then can the ImageCache callbacks run, because getBitmapFromCache
 * reads mLruCache without a null check. getImageCacheSize can open the disk cache on its own. The
 * disk tier is optional: if it cannot be opened, lookups and stores use memory only.
 */
package com.daldelor.raf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 网络图片缓存框架
 * 缓存设计：内存(LruCache) => 磁盘(DiskCache) => 网络的方式存储图片
 */
public class NetworkImageViewUtil {
    //内存缓存最大为10M
    public static final int MAX_MEMORY_CACHE_SIZE = 10 * 1024 * 1024;
    //磁盘缓存取值为100M
    public static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;

    /**
     * Stays null when storage is short or opening fails. Every disk method checks for null and
     * then skips the disk tier.
     */
    private static DiskLruCache mDiskLruCache = null;

    /**
     * Created only in getImageLoader.
     */
    private static LruCache<String, Bitmap> mLruCache;

    /**
     * Built once and then returned on every later call, whatever Context is passed.
     */
    private static ImageLoader mLoader;

    private static RequestQueue queue;

    /**
     * <p>返回图片缓存大小<br>
     * @param context
     * @return
     */
    public static long getImageCacheSize(Context context){
        // If opening failed before, each call tries again and may show the low-storage toast
        // again.
        if(mDiskLruCache == null){
            initDiskLruCache(context);
        }
        // DiskLruCache.size() counts the bytes stored on disk. Without a disk cache this reports
        // 0.
        return mDiskLruCache == null ? 0 : mDiskLruCache.size();
    }

    public static ImageLoader getImageLoader(Context context){
        if(mLoader != null){
            return mLoader;
        }
        if(mDiskLruCache == null){
            initDiskLruCache(context);
        }
        if(mLruCache == null){
            // maxSize is in bytes because sizeOf returns byte counts. A 500x500 ARGB_8888 bitmap
            // is 1,000,000 bytes, so about ten such images fit in the 10,485,760-byte limit.
            mLruCache = new LruCache<String, Bitmap>(MAX_MEMORY_CACHE_SIZE) {
                // 按字节数计算缓存占用
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
        if(queue == null){
            // The queue is built with the Context of the first call.
            queue = Volley.newRequestQueue(context);
        }
        // Volley asks getBitmap before it issues a request and calls putBitmap once a download has
        // decoded.
        mLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            /**
             * Retrieves an image for the given url.
             *
             * @param url The url of the requested image.
             * @return The bitmap saved in cache, or null if not in cache.
             */
            @Override
            public Bitmap getBitmap(String url) {
                return getBitmapFromCache(url);
            }

            /**
             * Puts an image into the cache.
             *
             * @param url    cache key.
             * @param bitmap The bitmap to cache.
             */
            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                // Memory goes first, so the next lookup for this key needs no disk read or decode.
                mLruCache.put(url, bitmap);
                putBitmapToDiskCache(url, bitmap);
            }
        });
        return mLoader;
    }

    private static Bitmap getBitmapFromCache(String url){
        // On a memory miss, a disk hit is copied back into memory, so repeated lookups skip
        // decoding the file.
        Bitmap bitmap = mLruCache.get(url);
        if(bitmap == null){
            bitmap = getBitmapFromDiskCache(url);
            if(bitmap != null){
                mLruCache.put(url, bitmap);
            }
        }
        return bitmap;
    }
    /**
     * <p>初始化磁盘缓存工具，设定存储空间大小作为缓存的最大值<br>
     * @param context
     */
    private static void initDiskLruCache(Context context){
        //空间不够

        if(!CacheUtil.isHasEnoughCacheSpace()){
            // No disk cache is created here, so mDiskLruCache keeps its null.
            ToastUtil.msgShow(context,"手机的存储空间不够，请及时清理！",Toast.LENGTH_LONG);
        }else {
            try {
                File diskCacheDir = new File(CacheUtil.getExternalCacheDir(context, "CacheFiles"));   //CacheFiles为缓存目录名
                // The app version code is passed as the cache version, and DiskLruCache clears
                // entries written under a different version. The value count of 1 means each entry
                // has one stream, index 0.
                mDiskLruCache = DiskLruCache.open(diskCacheDir, AppUtil.getMobileVerCode(context), 1, MAX_DISK_CACHE_SIZE);
            } catch (Exception e) {
                // The exception is only logged. The field stays null and the disk tier is skipped.
                LogUtil.e("DATA", "缓存创建失败", e);
            }
        }

    }

    /**
     * <p>向磁盘内缓存文件<br>
     * @param url
     * @param bitmap
     */
    private static void putBitmapToDiskCache(String url, Bitmap bitmap){
        if(mDiskLruCache != null){
            // getBitmapFromDiskCache must map the url through the same call, or it will never find
            // this entry.
            String key = CodeUtil.hashKeyForDisk(url);   //使用url的hash值为键
            try{
                DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                OutputStream os = editor.newOutputStream(0);
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();
                // The commit makes the entry readable, and the flush writes the journal at once.
                editor.commit();
                mDiskLruCache.flush();  //立即同步缓存
            }catch (IOException e){
                LogUtil.e("DATA", "缓存失败", e);
            }

        }
    }

    /**
     * <p>从磁盘缓存中获取图片<br>
     * @param url
     * @return
     */
    private static Bitmap getBitmapFromDiskCache(String url){
        if(mDiskLruCache == null){
            return null;
        }
        Bitmap bitmap = null;
        String key = CodeUtil.hashKeyForDisk(url);
        try{
            // This returns null when the key has no committed entry, and the method then returns
            // null.
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
            if(snapshot != null){
                InputStream is = snapshot.getInputStream(0);    //参数是值的索引
                // decodeStream returns null for bytes it cannot decode, so the caller treats the
                // lookup as a miss.
                bitmap = BitmapFactory.decodeStream(is);
                snapshot.close();
            }
        }catch (IOException e){
            LogUtil.e("DATA", "缓存失败", e);
        }
        return bitmap;
    }

}
