/*
 * Caches the first page of a leaflet list. When startIndex is 0, the "leafletList" field of the
 * response is stored as raw JSON text under the handler's key through cacheDaoHelper. Requests for
 * later pages do not touch the cache.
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
public class LeafletListResponseHandler extends BaseCrmResponseHandler{
	/** 缓存Key */
	private String key;
	/** 起始下标 */
	private int startIndex;
	/**
	 * Leaves key null and startIndex 0, so a non-null response would be cached under a null key.
	 */
	public LeafletListResponseHandler(Context context) {
		super(context);
	}
	public LeafletListResponseHandler(Context context, String key,
			int startIndex, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.key = key;
		this.startIndex = startIndex;
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// Only page one is kept, so a request starting at index 30 writes nothing.
		if (retObj != null
				&& startIndex == 0) {
			CommonCache commonCache = new CommonCache();
			commonCache.setKey(key);
			// A response lacking "leafletList" still saves an entry for the key, with its value
			// unset.
			if (retObj.has("leafletList")) {
				commonCache.setValue(retObj.getString("leafletList"));
			}
			if (commonCache != null) {
				cacheDaoHelper.saveCommonCache(commonCache);
			}
		}
	}

}
