/*
 * Saves the whole non-null response as text in one cache entry, under the key given at
 * construction, through the inherited cacheDaoHelper. There is no paging or time-type condition.
 */
package com.daldelor.mobilecrm.net.handler.statistic;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class TotalSalesStatisticsResponseHandler extends BaseCrmResponseHandler {
	private Context mContext;
	/**
	 * Cache key. It is null when the one-argument constructor is used.
	 */
	private String key;
	public TotalSalesStatisticsResponseHandler(Context context) {
		super(context);
	}
	public TotalSalesStatisticsResponseHandler(Context context,String key,ISuccessResponseHandler<Object> successHandler, 
            IErrorResponseHandler<String> errorHandler) {
		super(context,successHandler,errorHandler);
		this.key = key;
		
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if(retObj != null){
			CommonCache commonCache = new CommonCache();
			// Setting the value before the key has no effect on the result, since both are set
			// before the save.
			commonCache.setValue(retObj.toString());
			commonCache.setKey(key);
			if(commonCache != null){
				cacheDaoHelper.saveCommonCache(commonCache);

			}
		}

	}
}
