/*
 * Caches the messageCenterList field of a response under a caller-supplied key, but only for the
 * first page, which is identified by startIndex 0.
 */
package com.daldelor.mobilecrm.net.handler.base;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class MessageCenterListResponseHandler extends BaseCrmResponseHandler {
	private String key;
	/**
	 * Offset of the requested page. It is compared with 0 to decide whether to cache.
	 */
	private int startIndex;

	public MessageCenterListResponseHandler(Context context) {
		super(context);
	}

	public MessageCenterListResponseHandler(Context context, String key, int startIndex, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.key = key;
		this.startIndex = startIndex;
	}
	
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// Example: startIndex 0 stores the list, while startIndex 20 stores nothing, so later
		// pages never overwrite the cached entry.
		if (null != retObj && null != retObj && startIndex == 0) {
			CommonCache commonCache = new CommonCache();
			commonCache.setKey(key);
			// If messageCenterList is absent, the entry is still saved under the key with no value
			// set.
			if (retObj.has("messageCenterList")) {
				commonCache.setValue(retObj.getString("messageCenterList"));
			}
			if (null != commonCache) {
				cacheDaoHelper.saveCommonCache(commonCache);
			}
		}
	}

}
