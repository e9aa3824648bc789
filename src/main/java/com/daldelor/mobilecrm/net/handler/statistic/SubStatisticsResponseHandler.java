/*
 * Caches the "subStatics" array, as JSON text, under the constructor's key through cacheDaoHelper.
 * This happens for any non-null response whose timeType is not "0". A response lacking the field
 * makes getJSONArray throw, and the exception leaves processResult before any save.
 */
package com.daldelor.mobilecrm.net.handler.statistic;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubStatisticsResponseHandler extends BaseCrmResponseHandler {
	private Context mContext;
	private String key;
	private String timeType;
	
	public SubStatisticsResponseHandler(Context context) {
		super(context);
	}
	
	public SubStatisticsResponseHandler(Context context,String key,String timeType,ISuccessResponseHandler<Object> successHandler, 
            IErrorResponseHandler<String> errorHandler){
		super(context,successHandler,errorHandler);
		this.key = key;
		this.timeType = timeType;
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// A null timeType passes this test, because "0".equals(null) is false.
		if(retObj != null && !"0".equals(timeType)){
			CommonCache commonCache = new CommonCache();
			commonCache.setKey(key);
			// Unlike the "statics" handler, there is no has() check here, so a missing or
			// non-array field raises JSONException.
			JSONArray organizeStatistics = retObj.getJSONArray("subStatics");
    		commonCache.setValue(organizeStatistics.toString());
    		if(commonCache != null){
    			cacheDaoHelper.saveCommonCache(commonCache); 
    		}
		}
	}
	
}
