/*
 * Caches the "statics" text of a response under the constructor's key through cacheDaoHelper. This
 * happens unless timeType equals "0", in which case nothing is saved. A response without "statics"
 * is still saved, with only its key set.
 */
package com.daldelor.mobilecrm.net.handler.statistic;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class StatisticsResponseHandler extends BaseCrmResponseHandler{
	private Context mContext;
	private String key;
	private String timeType;
	
	public StatisticsResponseHandler(Context context) {
		super(context);
	}
	
	public StatisticsResponseHandler(Context context,String key,String timeType,ISuccessResponseHandler<Object> successhandler,
            IErrorResponseHandler<String> errorhandler) {
		super(context, successhandler, errorhandler);
		this.key = key;
		this.timeType = timeType;

	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// Writing "0".equals(timeType) keeps this test from throwing when timeType is null; a null
		// timeType therefore counts as not "0" and is cached.
		if(retObj != null && !"0".equals(timeType)){
			CommonCache commonCache = new CommonCache();
			commonCache.setKey(key);
			if(retObj.has("statics")){
				commonCache.setValue(retObj.getString("statics"));
			}
			// This save runs whether or not "statics" was present.
			cacheDaoHelper.saveCommonCache(commonCache); 
		}
	}
}
