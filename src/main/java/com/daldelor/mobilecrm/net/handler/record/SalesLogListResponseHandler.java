/*
 * Caches the first page of a paged response: when startIndex is 0, the text under "salesLogList"
 * is saved under the constructor's key through the inherited cacheDaoHelper. Responses for later
 * pages, and null responses, skip caching entirely.
 */
package com.daldelor.mobilecrm.net.handler.record;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class SalesLogListResponseHandler extends BaseCrmResponseHandler{
	private String key;
	/**
	 * Offset of the requested page. Only 0 triggers caching in processResult.
	 */
	private int startIndex;
	private String selectUserIds;
	public SalesLogListResponseHandler(Context context) {
		super(context);
	}
	public SalesLogListResponseHandler(Context context,String key,int startIndex,String selectUserIds,
			ISuccessResponseHandler<Object> successhandler,
            IErrorResponseHandler<String> errorhandler) {
		super(context, successhandler, errorhandler);
		this.key = key;
		this.startIndex = startIndex;
		this.selectUserIds = selectUserIds;
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// For example, startIndex 0 with a non-null response saves an entry, and startIndex 10
		// saves nothing.
		if(retObj != null && startIndex==0 ){
        	CommonCache commonCache = new CommonCache();
        	commonCache.setKey(key);
        	// If "salesLogList" is absent, the key is still saved, with no value assigned.
        	if(retObj.has("salesLogList")){
        		commonCache.setValue(retObj.getString("salesLogList"));
        	}
    		if(commonCache != null){
    			cacheDaoHelper.saveCommonCache(commonCache); 
    		}

		}
		
	}

}
