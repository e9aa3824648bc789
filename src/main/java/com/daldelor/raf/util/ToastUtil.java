package com.daldelor.raf.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast的封装类
 *
 */
public class ToastUtil {
	
    /**
     * 显示Toast，内容为空时不显示
     * @param context
     * @param strMsgContent 为需要显示的内容
     * @param length 为Toast显示的时间，为Toast.LENGTH_SHORT或LENGTH_LONG
     */
    public static void msgShow(final Context context, final String strMsgContent, final int length){
        // Null or empty messages are dropped without showing anything.
        if(!TextUtils.isEmpty(strMsgContent)){
            Toast.makeText(context, strMsgContent, length).show();
        }
    }

    public static void msgShowInThread(final Context context, final String strMsgContent, final int length){
        new Thread(){

            @Override
            public void run() {
                // A new thread has no Looper and Toast needs one. loop() then blocks until the
                // toast has had its time, and the thread ends.
                Looper.prepare();
                Toast.makeText(context, strMsgContent, length).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, length == Toast.LENGTH_LONG ? 3500 : 2000);
                Looper.loop();
            }

        }.start();
    }

}
