/*
 * Caches the first page of notices under a key. Unlike the list handlers, it first loads any
 * existing entry for the key through cacheDaoHelper. It creates a new entry only when none exists,
 * then writes the "notices" JSON text into that entry and saves it. Later pages are ignored.
 */
package com.daldelor.mobilecrm.net.handler.colleague;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

/**
 * 消息列表请求响应监听器
 */
public class NoticeResponseHandler extends BaseCrmResponseHandler{
	/** 缓存Key */
	private String key;
	/** 起始下标 */
	private int startIndex;
	/**
	 * Leaves key null and startIndex 0, so the cache lookup and save would use a null key.
	 */
	public NoticeResponseHandler(Context context) {
		super(context);
	}
	public NoticeResponseHandler(Context context, String key,
			int startIndex, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.key = key;
		this.startIndex = startIndex;
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if (retObj != null
				&& startIndex == 0) {
			// Because the existing entry is loaded first, a response lacking "notices" saves the
			// entry again with its previous value rather than an unset one.
			CommonCache commonCache = cacheDaoHelper.getCommonCacheByKey(key);
			if (commonCache == null){
				commonCache = new CommonCache();
				commonCache.setKey(key);
			}
			if (retObj.has("notices")) {
				commonCache.setValue(retObj.getString("notices"));
			}
			if (commonCache != null) {
				cacheDaoHelper.saveCommonCache(commonCache);
			}
		}
	}

}
