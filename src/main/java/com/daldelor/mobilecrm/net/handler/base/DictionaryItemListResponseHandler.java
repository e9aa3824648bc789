/*
 * Parses the diction array into DictionaryItem models and saves them in one call to the cache DAO
 * helper. It reads the same diction key as DictionaryListResponseHandler, so the handler a request
 * uses decides which model type gets saved.
 */
package com.daldelor.mobilecrm.net.handler.base;

import android.content.Context;

import com.daldelor.mobilecrm.model.base.DictionaryItem;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictionaryItemListResponseHandler extends BaseCrmResponseHandler {
	public DictionaryItemListResponseHandler(Context context) {
		super(context);
	}

	public DictionaryItemListResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// A null response, or one without diction, is skipped. A non-array value makes
		// getJSONArray throw.
		if (null != retObj && retObj.has("diction")) {
			JSONArray dictItems = retObj.getJSONArray("diction");
			List<DictionaryItem> dictionaryItems = new ArrayList<DictionaryItem>();
			for (int i = 0; i < dictItems.length(); i++) {
				DictionaryItem dictionaryItem = new DictionaryItem();
				dictionaryItem.fromJsonObject(dictItems.getJSONObject(i));
				dictionaryItems.add(dictionaryItem);
			}
			// An empty array leads to no call on the helper, so nothing is written for a response
			// with zero items.
			if (null != dictionaryItems && dictionaryItems.size() > 0) {
				cacheDaoHelper.saveDictionaryItemList(dictionaryItems);
			}
		}
	}
}
