/*
 * Caches a user's leaflet list response as a single JSON string. Every non-null response is
 * serialized whole with toString and saved under the given key through cacheDaoHelper. There is no
 * start index, so each response is written.
 */
package com.daldelor.mobilecrm.net.handler.leaflet;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

/**
 * 传单列表请求响应监听器
 */
public class UserLeafletListResponseHandler extends BaseCrmResponseHandler{
	/** 缓存Key */
	private String key;
	/**
	 * Leaves key null, so a non-null response would be stored under a null key.
	 */
	public UserLeafletListResponseHandler(Context context) {
		super(context);
	}
	public UserLeafletListResponseHandler(Context context, String key,
			ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.key = key;
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// Because the parameter type is already JSONObject, the instanceof test only excludes
		// null.
		if (retObj != null
				&& retObj instanceof JSONObject) {
			JSONObject jsonObject = retObj;
			CommonCache commonCache = new CommonCache();
			commonCache.setKey(key);
			// The whole object is kept as text, not just a list field as the paged list handlers
			// store.
			commonCache.setValue(jsonObject.toString());
			cacheDaoHelper.saveCommonCache(commonCache);
		}
	}

}
