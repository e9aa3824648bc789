/*
 * Caches the first page of a colleague list. For start index 0, the response's "colleagueList"
 * field is saved as JSON text under the caller's key through cacheDaoHelper. Pages fetched with a
 * later start index are not written.
 */
package com.daldelor.mobilecrm.net.handler.colleague;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

/**
 * 同事列表请求响应监听器
 */
public class ColleagueListResponseHandler extends BaseCrmResponseHandler{
	/** 缓存Key */
	private String key;
	/** 起始下标 */
	private int startIndex;
	/**
	 * With this constructor the key stays null and startIndex 0, so processResult would save a
	 * non-null response under a null key.
	 */
	public ColleagueListResponseHandler(Context context) {
		super(context);
	}
	public ColleagueListResponseHandler(Context context, String key,
			int startIndex, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.key = key;
		this.startIndex = startIndex;
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if (retObj != null) {
			// Later pages, for example startIndex 15, skip the cache entirely, so the cache holds
			// only page one.
			if (retObj != null
					&& startIndex == 0) {
				CommonCache commonCache = new CommonCache();
				commonCache.setKey(key);
				// When "colleagueList" is missing, a new entry is saved with its value unset.
				if (retObj.has("colleagueList")) {
					commonCache.setValue(retObj.getString("colleagueList"));
				}
				if (commonCache != null) {
					cacheDaoHelper.saveCommonCache(commonCache);
				}
			}
			
		}
	}

}
