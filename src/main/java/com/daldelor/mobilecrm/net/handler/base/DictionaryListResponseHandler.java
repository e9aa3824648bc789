/*
 * Parses the diction array into Dictionary models and saves the whole list in one call to the
 * cache DAO helper. Error codes go through the base class's logout handling.
 */
package com.daldelor.mobilecrm.net.handler.base;

import android.content.Context;

import com.daldelor.mobilecrm.model.base.Dictionary;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictionaryListResponseHandler extends BaseCrmResponseHandler {

	public DictionaryListResponseHandler(Context context) {
		super(context);
	}

	public DictionaryListResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// A null response, or one without diction, is skipped. A non-array diction value makes
		// getJSONArray throw.
		if (null != retObj && retObj.has("diction")) {
			JSONArray dicts = retObj.getJSONArray("diction");
			List<Dictionary> dictionaryList = new ArrayList<Dictionary>();
			for (int i = 0; i < dicts.length(); i++) {
				Dictionary dictionary = new Dictionary();
				JSONObject jsonObject = dicts.getJSONObject(i);
				dictionary.fromJsonObject(jsonObject);
				dictionaryList.add(dictionary);
			}
			// Example: three objects are saved together in one call, while an empty array writes
			// nothing.
			if (null != dictionaryList && dictionaryList.size() > 0) {
				cacheDaoHelper.saveDictionaryList(dictionaryList);
			}
		}
	}

}
