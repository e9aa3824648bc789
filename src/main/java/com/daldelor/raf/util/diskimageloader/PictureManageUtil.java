/*
 * Prepares photos for use. It reads the EXIF rotation angle, rotates a bitmap by that angle,
 * decodes a file at a power-of-two sample size bounded by a maximum size, and writes a bitmap as
 * JPEG into a cache file. The angle from getCameraPhotoOrientation is in the form rotateBitmap
 * takes.
 */
package com.daldelor.raf.util.diskimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.daldelor.raf.util.CacheUtil;
import com.daldelor.raf.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的旋转、缩小与压缩
 */
public class PictureManageUtil {

    /**
     * 照片EXIF中记录的旋转角度：0、90、180或270
     */
    public static int getCameraPhotoOrientation(String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // A missing tag defaults to ORIENTATION_NORMAL; mirrored and other orientations fall
            // through the switch and also give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file is logged and treated as not rotated.
            LogUtil.e("DATA", "图片信息读取失败", e);
        }
        return rotate;
    }

    /**
     * 按角度旋转图片，角度为0时返回原图
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter=true smooths the rotated pixels; the result is a new bitmap with width and height
        // swapped for 90 and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩小采样解码图片，使长边不超过max(maxWidth, maxHeight)、短边不超过min(maxWidth, maxHeight)
     */
    public static Bitmap getimage(String srcPath, float maxWidth, float maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        // Matching long side to long limit and short side to short limit makes the check
        // independent of orientation, so a portrait photo is not judged against a landscape box.
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        int shortSide = Math.min(opts.outWidth, opts.outHeight);
        // With 4000x3000 and limits 1280x720: 4000/1280=3.125, 3000/720≈4.17, and ceil gives 5.
        int scale = (int) Math.ceil(Math.max(longSide / Math.max(maxWidth, maxHeight),
                shortSide / Math.min(maxWidth, maxHeight)));
        int sampleSize = 1;
        // Rounds up to a power of two because the decoder uses powers of two; scale 5 becomes 8,
        // decoding 4000x3000 to 500x375.
        while (sampleSize < scale) {
            sampleSize <<= 1;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(srcPath, opts);
    }

    /**
     * 按质量压缩为JPEG，存到外部缓存目录dirName下的fileName，返回文件路径
     */
    public static String compressBitmapByQuality(Context context, Bitmap bitmap, int quality, String dirName,
            String fileName) throws IOException {
        File file = CacheUtil.createFile(context, dirName, fileName);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        return file.getAbsolutePath();
    }
}
