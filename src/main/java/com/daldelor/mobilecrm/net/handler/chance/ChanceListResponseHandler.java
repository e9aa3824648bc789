/*
 * Caches the first page of a chance list. When the request began at start index 0, the raw
 * "chanceList" JSON text from the response is stored under the handler's cache key through the
 * inherited cacheDaoHelper. Responses for later pages leave the cache alone.
 */
package com.daldelor.mobilecrm.net.handler.chance;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

/**
 * 商机列表请求响应监听器
 */
public class ChanceListResponseHandler extends BaseCrmResponseHandler{
	/** 缓存Key */
	private String key;
	/** 起始下标 */
	private int startIndex;
	/**
	 * Leaves key null and startIndex 0, so any non-null response would be saved under a null key.
	 */
	public ChanceListResponseHandler(Context context) {
		super(context);
	}
	public ChanceListResponseHandler(Context context, String key,
			int startIndex, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.key = key;
		this.startIndex = startIndex;
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// Only the first page is cached, so a request with startIndex 20 writes nothing.
		if (retObj != null
				&& startIndex == 0) {
			CommonCache commonCache = new CommonCache();
			commonCache.setKey(key);
			// A response without "chanceList" still saves an entry for the key, with its value
			// left unset.
			if (retObj.has("chanceList")) {
				commonCache.setValue(retObj.getString("chanceList"));
			}
			if (commonCache != null) {
				cacheDaoHelper.saveCommonCache(commonCache);
			}
		}
	}

}
