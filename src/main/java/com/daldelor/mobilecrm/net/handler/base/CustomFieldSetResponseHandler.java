/*
 * Parses the customfieldset array of a successful response into CustomFieldSet models, filling
 * each one from its JSON object through fromJsonObject. Error codes go through the base class's
 * logout handling.
 */
package com.daldelor.mobilecrm.net.handler.base;

import android.content.Context;

import com.daldelor.mobilecrm.model.base.CustomFieldSet;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFieldSetResponseHandler extends BaseCrmResponseHandler {

	public CustomFieldSetResponseHandler(Context context) {
		super(context);
	}

	public CustomFieldSetResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// A null response, or one without customfieldset, is skipped. If the key holds something
		// other than an array, getJSONArray throws out of processResult.
		if ((null != retObj) && retObj.has("customfieldset")) {
			JSONArray customfieldset = retObj.getJSONArray("customfieldset");
			List<CustomFieldSet> customFieldSetList = new ArrayList<CustomFieldSet>();
			// Elements keep their array order. Example: two objects produce a two-item list, and a
			// non-object element throws from getJSONObject.
			for (int i = 0; i < customfieldset.length(); i++) {
				CustomFieldSet customFieldSet = new CustomFieldSet();
				JSONObject jsonObject = customfieldset.getJSONObject(i);
				customFieldSet.fromJsonObject(jsonObject);
				customFieldSetList.add(customFieldSet);
			}
			if (null != customFieldSetList && customFieldSetList.size() > 0) {
			}
		}
	}

}
