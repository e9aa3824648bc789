/*
 * Caches the whole successful response, serialised with toString, as one common-cache entry under
 * the caller-supplied key.
 */
package com.daldelor.mobilecrm.net.handler.aim;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class AimStatisticResponseHandler extends BaseCrmResponseHandler {

	private String key;
	
	public AimStatisticResponseHandler(Context context) {
		super(context);
	}
	public AimStatisticResponseHandler(Context context, String key, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.key = key;
	}
	
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if (retObj != null) {
			CommonCache cache = new CommonCache();
			cache.setKey(key);
			// Unlike AimResponseHandler, no single field is picked out: the full JSON text of
			// retObj becomes the value, so readers of this entry must parse the object themselves.
			cache.setValue(retObj.toString());
			cacheDaoHelper.saveCommonCache(cache);
		}
	}

}
