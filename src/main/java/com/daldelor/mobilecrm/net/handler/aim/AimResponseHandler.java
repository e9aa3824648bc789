/*
 * Stores the aimList field of a successful response in the common cache, under the key the caller
 * supplied, so it can be looked up later by that key.
 */
package com.daldelor.mobilecrm.net.handler.aim;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class AimResponseHandler extends BaseCrmResponseHandler {
	/**
	 * Cache key for the stored entry; it stays null when the Context-only constructor is used.
	 */
	private String key;

	public AimResponseHandler(Context context) {
		super(context);
	}

	public AimResponseHandler(Context context, String key, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.key = key;
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if (null != retObj) {
			CommonCache commonCache = new CommonCache();
			commonCache.setKey(key);
			// If aimList is absent, the entry is still saved under the key, just with no value
			// set.
			if (retObj.has("aimList")) {
				commonCache.setValue(retObj.getString("aimList"));
			}
			if (null != commonCache) {
				cacheDaoHelper.saveCommonCache(commonCache);
			}
		}
	}

}
