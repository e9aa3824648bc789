/*
 * Fills a SalesRecordRelation from the top-level response object through its fromJsonObject. This
 * happens only when the response is non-null. No cache entry is written, and nothing is passed on
 * to other code here.
 */
package com.daldelor.mobilecrm.net.handler.record;

import android.content.Context;

import com.daldelor.mobilecrm.model.record.SalesRecordRelation;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class SalesRecordRelationResponseHandler extends BaseCrmResponseHandler {

	public SalesRecordRelationResponseHandler(Context context) {
		super(context);
	}

	public SalesRecordRelationResponseHandler(Context context,
			ISuccessResponseHandler<Object> successhandler,
			IErrorResponseHandler<String> errorhandler) {
		super(context, successhandler, errorhandler);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if(retObj != null){
			SalesRecordRelation salesRecordRelation = new SalesRecordRelation();
			// The whole response is handed over rather than a nested field, so the model reads its
			// fields from the top level.
			salesRecordRelation.fromJsonObject(retObj);
		}

	}
}
