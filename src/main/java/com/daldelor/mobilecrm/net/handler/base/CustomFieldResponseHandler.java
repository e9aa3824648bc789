/*
 * Parses the customfield array of a successful response into CustomField models, one per element,
 * using each model's fromJsonObject. Error codes go through the base class's logout handling.
 */
package com.daldelor.mobilecrm.net.handler.base;

import android.content.Context;

import com.daldelor.mobilecrm.model.base.CustomField;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFieldResponseHandler extends BaseCrmResponseHandler {

	public CustomFieldResponseHandler(Context context) {
		super(context);
	}

	public CustomFieldResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// A null response, or one lacking customfield, is skipped without error. If customfield is
		// present but not an array, getJSONArray throws and the exception leaves processResult.
		if (null != retObj && retObj.has("customfield")) {
			JSONArray customfield = retObj.getJSONArray("customfield");
			List<CustomField> customFieldList = new ArrayList<CustomField>();
			// Example: an array of three objects yields a three-item list in the same order. A
			// non-object element makes getJSONObject throw, which stops the loop.
			for (int i = 0; i < customfield.length(); i++) {
				CustomField customField = new CustomField();
				JSONObject jsonObject = customfield.getJSONObject(i);
				customField.fromJsonObject(jsonObject);
				customFieldList.add(customField);
			}
			if (null != customFieldList && customFieldList.size() > 0) {
			}
		}
	}

}
