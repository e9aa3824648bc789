/*
 * Holds one process-wide manager, created by reflection from the first subclass asked for,
 * together with a Volley RequestQueue built on first use. request stores the cache and timeout
 * settings on the instance and asks the subclass's getRequest for a concrete Request. initRequest
 * then applies those settings and the request is queued. cancelAll drops every request in the
 * queue, and subclasses decide the request type and its encoding.
 */
package com.daldelor.raf.net.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.daldelor.raf.util.LogUtil;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * <p><b>功能说明：</b>基础的Http请求头管理，依赖android volley<p>
 * 
 */
public abstract class BaseHttpManager {
    
    /**
     * Http管理单例
     */
    private static BaseHttpManager httpManager;
    
    /**
     * shouldCache and timeout are instance state read by initRequest. request overwrites both
     * before each build, so values from the setters last only until the next request call.
     */
    protected boolean shouldCache = false;

    protected static final int SOCKET_TIMEOUT_DEFAULT = 10000;
    
    protected int timeout = SOCKET_TIMEOUT_DEFAULT;
    
    /**
     * Volley请求队列
     */
    private RequestQueue mRequestQueue;
    
    /**
     * Only the first successful call constructs an instance; later calls return that instance
     * whatever class they pass. setAccessible lets a non-public no-argument constructor be used.
     * If construction fails, the error is logged and null is returned.
     */
    public static synchronized <T extends BaseHttpManager> BaseHttpManager getInstance(Class<T> baseHttpManagerClass) {
        try {
            if (httpManager == null) {
                Constructor<T> constructor = baseHttpManagerClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                httpManager = constructor.newInstance();
            }
        } catch (Exception e) {
            LogUtil.e("NET", HttpConsts.ERR_MSG_NETWORK, e);
            httpManager = null;
        }
        return httpManager;
    }

    public RequestQueue getRequestQueue(Context context) {
        // The queue is built from the context of the first call; contexts passed later are
        // ignored.
        if (mRequestQueue == null) {
            mRequestQueue = BaseVolley.newRequestQueue(context);
        }

        return mRequestQueue;
    }
    
    /**
     * Adds the specified request to the request queue.
     * @param <T>
     * @param req
     */
    public <T> void addToRequestQueue(Context context, Request<T> req) {
        getRequestQueue(context).add(req);
    }
    
    public void request(Context context, int method,
            String url, Map<String, Object> params,
            Response.Listener<String> listener, Response.ErrorListener errorListener,boolean shouldCache,int timeout){
        LogUtil.d("NET", "URL", url);
        // If getInstance has never succeeded, nothing is queued and the listeners are never
        // called.
        if (httpManager != null) {
            this.shouldCache = shouldCache;
            this.timeout = timeout;
            httpManager.addToRequestQueue(context, initRequest(method, url, params, listener, errorListener));
        }
    }
    
    /**
     * 获取Volley不同方式的请求，配置缓存策略和超时策略
     */
    private Request<?> initRequest(int method, String url, Map<String, Object> params, Response.Listener<String> listener,Response.ErrorListener errorListener){
        Request<?> request = getRequest(method, url, params, listener, errorListener);
        if(request != null){
            request.setShouldCache(shouldCache);
            // The request gets one attempt with the stored timeout in milliseconds, with no
            // retries and no backoff.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(timeout, 0, 0);    
            request.setRetryPolicy(retryPolicy);
        }
        return request;
    }
    
    protected abstract Request<?> getRequest(int method, String url, Map<String, Object> params, Response.Listener<String> listener,Response.ErrorListener errorListener);
    
    public void cancelAll() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // The filter matches every request, so all queued and in-flight requests are
                    // cancelled.
                    return true;
                }
            });
        }
    }
    
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
