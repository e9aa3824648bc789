/*
 * Decodes image files at a reduced power-of-two sample size and produces grey-scale copies of
 * bitmaps.
 */
package com.daldelor.raf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.File;

/**
 * 图片处理
 */
public class BitmapUtil {

    /**
     * 按需要的宽高缩小采样解码图片，采样率取2的幂
     */
    public static Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into opts; no pixels are allocated and the
        // returned bitmap is null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int inSampleSize = 1;
        // Doubles while the next halving still meets both requested sizes; 4000x3000 for 1000x1000
        // passes at 1 (2000x1500), then fails at 2 (1000x750 is short in height), so the sample
        // size is 2.
        while (opts.outWidth / (inSampleSize * 2) >= reqWidth && opts.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    /**
     * 返回图片的灰度副本
     */
    public static Bitmap grey(Bitmap bitmap) {
        Bitmap greyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 makes the filter draw each pixel as its luminance into the new ARGB_8888
        // bitmap; the source bitmap is left unchanged.
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(greyBitmap).drawBitmap(bitmap, 0, 0, paint);
        return greyBitmap;
    }
}
