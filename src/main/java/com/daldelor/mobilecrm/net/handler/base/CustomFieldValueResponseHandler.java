/*
 * Parses the customfieldvalue array of a successful response into CustomFieldValue models, each
 * filled from its JSON object by fromJsonObject. Error codes go through the base class's logout
 * handling.
 */
package com.daldelor.mobilecrm.net.handler.base;

import android.content.Context;

import com.daldelor.mobilecrm.model.base.CustomFieldValue;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFieldValueResponseHandler extends BaseCrmResponseHandler {

	public CustomFieldValueResponseHandler(Context context) {
		super(context);
	}

	public CustomFieldValueResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// A null response, or one lacking customfieldvalue, is skipped quietly. A value that is
		// not a JSON array makes getJSONArray throw out of this method.
		if (null != retObj && retObj.has("customfieldvalue")) {
			JSONArray customfieldvalue = retObj.getJSONArray("customfieldvalue");
			List<CustomFieldValue> customFieldValueList = new ArrayList<CustomFieldValue>();
			// Example: an array of four objects gives four models in the same order. Any element
			// that is not an object makes getJSONObject throw.
			for (int i = 0; i < customfieldvalue.length(); i++) {
				CustomFieldValue customFieldValue = new CustomFieldValue();
				JSONObject jsonObject = customfieldvalue.getJSONObject(i);
				customFieldValue.fromJsonObject(jsonObject);
				customFieldValueList.add(customFieldValue);
			}
			if (null != customFieldValueList && customFieldValueList.size() > 0) {
			}
		}
	}

}
