/*
 * Turns the "payments" array of a response into OrderPaymentInfo objects inside processResult.
 * Each array element is handed to a fresh object's fromJsonObject and added to a local list in
 * array order. A null response, or one without "payments", does nothing.
 */
package com.daldelor.mobilecrm.net.handler.order;

import android.content.Context;

import com.daldelor.mobilecrm.model.order.OrderPaymentInfo;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderReturnResponseHandler extends BaseCrmResponseHandler {

	public OrderReturnResponseHandler(Context context) {
		super(context);
	}

	public OrderReturnResponseHandler(Context context,
			ISuccessResponseHandler<Object> successhandler,
			IErrorResponseHandler<String> errorhandler) {
		super(context, successhandler, errorhandler);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if (retObj != null) {
			if(retObj.has("payments")){
				if(retObj.has("payments")){
					// getJSONArray throws if "payments" holds something other than an array, and
					// the exception leaves processResult through its throws clause.
					JSONArray paymentsJsonArray = retObj.getJSONArray("payments");
					List<OrderPaymentInfo> orderPaymentArrayList = new ArrayList<OrderPaymentInfo>();
					// An empty array yields an empty list. A non-object element makes
					// getJSONObject throw, which ends the loop.
					for(int j = 0; j < paymentsJsonArray.length(); j++){
						OrderPaymentInfo orderPayment = new OrderPaymentInfo();
						JSONObject jObject = paymentsJsonArray.getJSONObject(j);
						orderPayment.fromJsonObject(jObject);
						orderPaymentArrayList.add(orderPayment);
						}
					if(orderPaymentArrayList != null){
						orderPaymentArrayList.size();
						}
					}
				};
			}

	}
}
