/*
 * Static entry points that build Volley GET and POST requests, give each one attempt with a
 * timeout and caching off through initRequest, and add them to the request queue of the shared
 * BaseHttpManager singleton, requested as BaseRafHttpManager. The handler-based overloads wrap the
 * caller's ISuccessResponseHandler and IErrorResponseHandler in BaseSuccessListener and
 * BaseErrorListener, while the Response.Listener overloads hand the raw response string straight
 * to the caller. The overloads without a timeout delegate with SOCKET_TIMEOUT. Query parameters go
 * through HttpUtil.parseParams, and JSONObject parameters are first flattened to a string map by
 * parseParams.
 */
package com.daldelor.raf.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.daldelor.raf.net.http.BaseHttpManager;
import com.daldelor.raf.net.http.BaseRafHttpManager;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.BaseErrorListener;
import com.daldelor.raf.net.http.listener.BaseSuccessListener;
import com.daldelor.raf.util.HttpUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支持GET和POST方式的请求发送管理
 */
public class HttpManager {
    /**
     * Default per-request timeout in milliseconds: 30 * 1000 = 30000, i.e. 30 s.
     */
    private static final int SOCKET_TIMEOUT = 30 * 1000;
    
    
    /**
     * rest方式的HTTP GET发送, 默认连接超时时间：30s
     */
    public static void getByRest(Context context, String url, JSONObject paramsObj, ISuccessResponseHandler<String> successHandler,IErrorResponseHandler<String> errorHandler) {
        getByRest(context, url, paramsObj, SOCKET_TIMEOUT, successHandler, errorHandler);
    }
    
    /**
     * rest方式的HTTP GET发送
     */
    public static void getByRest(Context context, String url, JSONObject paramsObj, int timeout,ISuccessResponseHandler<String> successHandler,IErrorResponseHandler<String> errorHandler) {
        // Volley writes no body for GET, so paramsObj is appended to the URL as query parameters.
        String requestUrl = paramsObj == null ? url : parseParams(url, paramsObj);
        // The null body is cast to JSONObject so the compiler can pick between the
        // JsonObjectRequest constructors that take a JSONObject body and a String body. The reply
        // is parsed as a JSON object before BaseSuccessListener sees it.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, (JSONObject) null, new BaseSuccessListener(successHandler), new BaseErrorListener(errorHandler));
        initRequest(request, false, timeout);
        BaseHttpManager.getInstance(BaseRafHttpManager.class).addToRequestQueue(context, request);
    }
    
    /**
     * HTTP GET发送, 默认连接超时时间：30s
     */
    public static void get(Context context, String url, Map<String, String> params, ISuccessResponseHandler<String> successHandler,IErrorResponseHandler<String> errorHandler) {
        get(context, url, params, SOCKET_TIMEOUT, successHandler, errorHandler);
    }
    
    /**
     * HTTP GET发送
     */
    public static void get(Context context, String url, Map<String, String> params, int timeout, ISuccessResponseHandler<String> successHandler,IErrorResponseHandler<String> errorHandler) {
        // StringJsonObjectRequest returns params from getParams, the map Volley form-encodes as a
        // request body. It parses the reply into a JSONObject.
        StringJsonObjectRequest request = new StringJsonObjectRequest(Request.Method.GET, url, params, new BaseSuccessListener(successHandler), new BaseErrorListener(errorHandler));
        initRequest(request, false, timeout); 
        BaseHttpManager.getInstance(BaseRafHttpManager.class).addToRequestQueue(context, request);
    }
    
    /**
     * 直接调用Volley框架结果，参数拼接到URL上
     */
    public static void get(Context context, String url, Map<String, String> params, Response.Listener<String> successHandler,IErrorResponseHandler<String> errorHandler) {
        // The caller's listener receives the raw response string. The params are appended to the
        // URL by HttpUtil.parseParams.
        StringRequest request = new StringRequest(Request.Method.GET, HttpUtil.parseParams(url, params), successHandler, new BaseErrorListener(errorHandler));
        initRequest(request, false, SOCKET_TIMEOUT); 
        BaseHttpManager.getInstance(BaseRafHttpManager.class).addToRequestQueue(context, request);
    }
    
    /**
     * 直接调用Volley框架结果，自行设置超时时间
     */
    public static void get(Context context, String url, Map<String, String> params, int timeout, Response.Listener<String> successHandler,IErrorResponseHandler<String> errorHandler) {
        StringRequest request = new StringRequest(Request.Method.GET, HttpUtil.parseParams(url, params), successHandler, new BaseErrorListener(errorHandler));
        initRequest(request, false, timeout);
        BaseHttpManager.getInstance(BaseRafHttpManager.class).addToRequestQueue(context, request);
    }
    
    /**
     * HTTP POST发送, 默认连接超时时间：30s
     */
    public static void post(Context context, String url, Map<String, String> params, ISuccessResponseHandler<String> successHandler,IErrorResponseHandler<String> errorHandler) {
        post(context, url, params, SOCKET_TIMEOUT, successHandler, errorHandler);
    }
    
    /**
     * HTTP POST发送
     */
    public static void post(Context context, String url, Map<String, String> params, int timeout,ISuccessResponseHandler<String> successHandler,IErrorResponseHandler<String> errorHandler) {
        // This is the same request type as the GET overload; here Volley sends params form-encoded
        // in the POST body.
        StringJsonObjectRequest request = new StringJsonObjectRequest(Request.Method.POST, url, params, new BaseSuccessListener(successHandler), new BaseErrorListener(errorHandler));
        initRequest(request, false, timeout);
        BaseHttpManager.getInstance(BaseRafHttpManager.class).addToRequestQueue(context, request);
    }
    
    /**
     * 设置缓存策略和超时策略
     */
    private static void initRequest(Request<?> request, boolean shouldCache,int timeout) {
        // Every caller in this class passes false, so no request here is served from Volley's
        // cache.
        request.setShouldCache(shouldCache);
        // DefaultRetryPolicy(timeout, 0, 0) gives one attempt with the given timeout in
        // milliseconds, no retries and no backoff. With the default, a slow server fails after
        // 30000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(timeout, 0, 0);    
        request.setRetryPolicy(retryPolicy);
    }
    
    /**
     * 将JSONObject参数拼接到URL
     */
    private static String parseParams(String url, JSONObject paramsObj){
        // A LinkedHashMap keeps keys in the order the JSONObject iterator yields them, so the
        // query string follows that order. optString turns every value into text: numbers and
        // booleans become their string form, and nested objects or arrays become their JSON text.
        Map<String, String> params = new LinkedHashMap<String, String>();
        Iterator<String> keys = paramsObj.keys();
        while(keys.hasNext()){
            String key = keys.next();
            params.put(key, paramsObj.optString(key));
        }
        return HttpUtil.parseParams(url, params);
    }
}
