/*
 * Caches the first page of a paged response: when startIndex is 0, the text under "productList" is
 * stored through the inherited cacheDaoHelper under the caller's key. Other pages are ignored.
 */
package com.daldelor.mobilecrm.net.handler.product;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class ProductListResponseHandler extends BaseCrmResponseHandler{
	/**
	 * Cache key used for the saved entry. It stays null with the one-argument constructor.
	 */
	private String key;
	private int startIndex;
	public ProductListResponseHandler(Context context) {
		super(context);
	}
	
	public ProductListResponseHandler(Context context,String key,int startIndex,ISuccessResponseHandler<Object>successhandler,IErrorResponseHandler<String> errorhandler){
		super(context,successhandler,errorhandler);
		this.key = key;
		this.startIndex = startIndex;
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// The startIndex test comes first, so a later page never reaches the cache code even when
		// the response is non-null.
		if(startIndex == 0 && retObj != null){
        	CommonCache commonCache = new CommonCache();
        	commonCache.setKey(key);
        	// Without "productList", the entry is saved with only its key set.
        	if(retObj.has("productList")){
        		commonCache.setValue(retObj.getString("productList"));
        	}
    		if(commonCache != null){
    			cacheDaoHelper.saveCommonCache(commonCache); 
    		}
		}
	}
}
