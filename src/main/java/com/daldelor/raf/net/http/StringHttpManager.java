/*
 * Static entry points that send Volley string requests through a BaseStringHttpManager obtained
 * from BaseHttpManager.getInstance on each call. GET folds the parameter map into the URL and
 * passes no body map, while POST passes the map on unchanged. Both wrap the caller's handlers in
 * the base listeners, so exceptions thrown by a handler are logged and not propagated. The short
 * overloads fix the timeout at 10000 milliseconds.
 */
package com.daldelor.raf.net.http;

import android.content.Context;

import com.android.volley.Request;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.BaseErrorListener;
import com.daldelor.raf.net.http.listener.BaseSuccessListener;
import com.daldelor.raf.util.HttpUtil;

import java.util.Map;

/**
 * 发送String类型数据的Http请求
 * 
 * 以链式回调的方式实现请求，默认请求超时时间为10秒
 * 
 * 请求的结果通过ISuccessResponseHandler来处理，返回原生的字符串数据
 * 请求的错误通过IErrorResponseHandler来处理
 */
public class StringHttpManager {
	
	/**
	 * GET请求，默认超时时间为10秒
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void get(Context context, String url, Map<String, String> params, 
			ISuccessResponseHandler<String> successHandler, IErrorResponseHandler<String> errorHandler){
		get(context, url, params, 10000, successHandler, errorHandler);
	}
	
	/**
	 * timeOut is in milliseconds, as the 10000 default for ten seconds shows.
	 */
	public static void get(Context context, String url, Map<String, String> params, int timeOut,
			ISuccessResponseHandler<String> successHandler, IErrorResponseHandler<String> errorHandler){
		BaseStringHttpManager httpManager = (BaseStringHttpManager) BaseHttpManager.getInstance(BaseStringHttpManager.class);
		// The parameters travel in the URL here, so null is passed for the map.
		httpManager.request(context,
    			Request.Method.GET, 
    			HttpUtil.parseParams(url, params),
    			null, 
    			new BaseSuccessListener<String>(successHandler), 
    			new BaseErrorListener(errorHandler),
    			false,
    			timeOut);
	}
	
	/**
	 * POST请求，默认超时时间为10秒
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void post(Context context, String url, Map<String, Object> params,
			ISuccessResponseHandler<String> successHandler, IErrorResponseHandler<String> errorHandler) {
		// Delegates with the fixed 10000 millisecond timeout.
		post(context, url, params, 10000, successHandler, errorHandler);
    }
	
	public static void post(Context context, String url, Map<String, Object> params, int timeOut,
			ISuccessResponseHandler<String> successHandler, IErrorResponseHandler<String> errorHandler) {
		BaseStringHttpManager httpManager = (BaseStringHttpManager) BaseHttpManager.getInstance(BaseStringHttpManager.class);
		// Unlike GET, the URL is left untouched and the Object-valued map is passed on as it is.
		httpManager.request(context,
    			Request.Method.POST, 
    			url,
    			params, 
    			new BaseSuccessListener<String>(successHandler), 
    			new BaseErrorListener(errorHandler),
    			false,
    			timeOut);
    }
}
