/*
 * Saves every non-null response as a single cache entry: the whole JSON object's text goes through
 * the inherited cacheDaoHelper under the key given at construction. Unlike the paged handlers,
 * there is no start-index check.
 */
package com.daldelor.mobilecrm.net.handler.record;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class UserPerformanceResponseHandler  extends BaseCrmResponseHandler{
	private Context mContext;
	/**
	 * Cache key. It is null when the one-argument constructor is used.
	 */
	private String key;
	public UserPerformanceResponseHandler(Context context) {
		super(context);
	}
	public UserPerformanceResponseHandler(Context context,String key,ISuccessResponseHandler<Object> successHandler, 
            IErrorResponseHandler<String> errorHandler) {
		super(context,successHandler,errorHandler);
		this.key = key;
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if (retObj != null) {
			
			CommonCache commonCache = new CommonCache();
			commonCache.setKey(key);
			// The full response is stored as text via toString, rather than one field from it.
			commonCache.setValue(retObj.toString());
			if(commonCache != null){
				cacheDaoHelper.saveCommonCache(commonCache);
			}

		}
	
	}

}
