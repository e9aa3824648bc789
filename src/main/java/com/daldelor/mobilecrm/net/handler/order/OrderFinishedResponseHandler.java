/*
 * Caches the first page of a paged response: when the request began at index 0, the text under
 * "contracts" is saved under the caller's key through the inherited cacheDaoHelper. Later pages
 * are not cached. The key and start index are fixed at construction, and processResult only reads
 * them.
 */
package com.daldelor.mobilecrm.net.handler.order;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class OrderFinishedResponseHandler extends BaseCrmResponseHandler{
	/**
	 * Cache key for the saved entry. It stays null when the one-argument constructor is used.
	 */
	private String key;
	private int startIndex;
	public OrderFinishedResponseHandler(Context context) {
		super(context);
	}
	
	public OrderFinishedResponseHandler(Context context,String key,int startIndex,ISuccessResponseHandler<Object> successhandler, 
            IErrorResponseHandler<String> errorhandler) {
		super(context, successhandler, errorhandler);
		this.key = key;
		this.startIndex = startIndex;
		
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// Only a request with startIndex 0 is cached; a request with startIndex 20 skips the whole
		// block.
		if(retObj != null && startIndex==0){
        	CommonCache commonCache = new CommonCache();
        	commonCache.setKey(key);
        	// Without "contracts", the entry is still saved with its key but no value set.
        	if(retObj.has("contracts")){
        		commonCache.setValue(retObj.getString("contracts"));
        	}
    		if(commonCache != null){
    			cacheDaoHelper.saveCommonCache(commonCache); 
    		}

		}
		
		
	}
}
