/*
 * Caches the first page of a paged response: when startIndex is 0, the text under "ordersList" is
 * saved through the inherited cacheDaoHelper under the key given at construction. Responses for
 * any other start index are passed over.
 */
package com.daldelor.mobilecrm.net.handler.order;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class OrderListResponseHandler extends BaseCrmResponseHandler{

	private String key;
	private int startIndex;
	public OrderListResponseHandler(Context context) {
		super(context);
	}
	public OrderListResponseHandler(Context context,String key,int startIndex,
			ISuccessResponseHandler<Object> successhandler,
            IErrorResponseHandler<String> errorhandler) {
		super(context, successhandler, errorhandler);
		this.key = key;
		this.startIndex = startIndex;
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// A null response or a start index other than 0 leaves the cache untouched.
		if(retObj != null && startIndex==0 ){
        	CommonCache commonCache = new CommonCache();
        	commonCache.setKey(key);
        	// getString gives the value as text, so an array is stored as its JSON string.
        	if(retObj.has("ordersList")){
        		commonCache.setValue(retObj.getString("ordersList"));
        	}
    		if(commonCache != null){
    			cacheDaoHelper.saveCommonCache(commonCache); 
    		}

		}
		
	}

}
