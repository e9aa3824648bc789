/*
 * Static POST helpers that send a Map<String, Object> through the request method of the
 * BaseHttpManager singleton, requested as BaseRafHttpManager. Caching is off, and the timeout
 * defaults to SOCKET_TIMEOUT_DEFAULT, 10000 ms, unless the caller gives one. The success handler
 * is wrapped in BaseSuccessListener and the error handler in BaseErrorListener.
 */
package com.daldelor.raf.net.http;

import android.content.Context;

import com.android.volley.Request;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.RafJSONObjectResponseHandler;
import com.daldelor.raf.net.http.listener.BaseErrorListener;
import com.daldelor.raf.net.http.listener.BaseSuccessListener;

import java.util.Map;

/**
 * <p><b>功能说明：</b>网络请求管理类<p>
 * 
 */
public class RafHttpManager{
    
    public static void post(Context context, String url, Map<String, Object> params, RafJSONObjectResponseHandler successHandler,IErrorResponseHandler<String> errorHandler){
        post(context, url, params, BaseHttpManager.SOCKET_TIMEOUT_DEFAULT, successHandler, errorHandler);
    }
    
    public static void post(Context context, String url, Map<String, Object> params, int timeout, RafJSONObjectResponseHandler successHandler,IErrorResponseHandler<String> errorHandler){
        BaseHttpManager.getInstance(BaseRafHttpManager.class).request(context, Request.Method.POST, url, params, new BaseSuccessListener<>(successHandler), new BaseErrorListener(errorHandler), false, timeout);
    }
}
