/*
 * Caches the first page of a clue list. A non-null response for start index 0 has its "clueList"
 * field stored as raw JSON text under the given key through the inherited cacheDaoHelper.
 * Responses for later pages are passed over without writing anything.
 */
package com.daldelor.mobilecrm.net.handler.clue;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

/**
 * 线索列表请求响应监听器
 */
public class ClueListResponseHandler extends BaseCrmResponseHandler{
	/** 缓存Key */
	private String key;
	/** 起始下标 */
	private int startIndex;
	/**
	 * Leaves key null and startIndex 0, so a non-null response would be cached under a null key.
	 */
	public ClueListResponseHandler(Context context) {
		super(context);
	}
	public ClueListResponseHandler(Context context, String key,
			int startIndex, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.key = key;
		this.startIndex = startIndex;
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if (retObj != null) {
			// startIndex 0 marks the first page, and only that page is kept. A request starting at
			// 10 leaves the cached entry as it was.
			if (retObj != null
					&& startIndex == 0) {
				CommonCache commonCache = new CommonCache();
				commonCache.setKey(key);
				// If "clueList" is absent, an entry is still saved for the key, with no value set.
				if (retObj.has("clueList")) {
					commonCache.setValue(retObj.getString("clueList"));
				}
				if (commonCache != null) {
					cacheDaoHelper.saveCommonCache(commonCache);
				}
			}
			
		}
	}

}
