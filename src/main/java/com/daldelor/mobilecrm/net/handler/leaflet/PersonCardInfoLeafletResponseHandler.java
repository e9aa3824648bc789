/*
 * Caches a whole card-leaflet response. The entire JSON object is serialized with toString and
 * stored under the handler's key through cacheDaoHelper. There is no paging here: every non-null
 * response is written.
 */
package com.daldelor.mobilecrm.net.handler.leaflet;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

/**
 * 名片传单请求响应监听器
 */
public class PersonCardInfoLeafletResponseHandler extends BaseCrmResponseHandler{
	/** 缓存Key */
	private String key;
	/**
	 * Leaves key null, so processResult would save under a null key.
	 */
	public PersonCardInfoLeafletResponseHandler(Context context) {
		super(context);
	}
	public PersonCardInfoLeafletResponseHandler(Context context, String key,
			ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.key = key;
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// retObj is declared as JSONObject, so the instanceof test holds for every non-null value,
		// and the check works as a null check.
		if (retObj != null
				&& retObj instanceof JSONObject) {
			JSONObject jsonObject = retObj;
			CommonCache commonCache = new CommonCache();
			commonCache.setKey(key);
			// Stores the full response text, including every field, rather than one extracted
			// list.
			commonCache.setValue(jsonObject.toString());
			cacheDaoHelper.saveCommonCache(commonCache);
		}
	}

}
