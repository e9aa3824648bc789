/*
 * Turns a response's "customerList" array into Customer objects. Each element is parsed with
 * fromJsonObject, using the handler's context. All parsed customers are then written to the cache
 * in one saveCustomerList call. Unlike the other handlers, its full constructor passes an extra
 * true argument to the base constructor.
 */
package com.daldelor.mobilecrm.net.handler.customer;

import android.content.Context;

import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户列表请求响应监听器
 */
public class CustomerListResponseHandler extends BaseCrmResponseHandler{
	public CustomerListResponseHandler(Context context) {
		super(context);
	}
	
	public CustomerListResponseHandler(Context context,
			ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		// Passes true as a fourth argument to BaseCrmResponseHandler, which the other handlers do
		// not.
		super(context, successHandler, errorHandler, true);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if (retObj != null && retObj.has("customerList")) {
			JSONArray customers = retObj.getJSONArray("customerList");
			List<Customer> customerList = new ArrayList<Customer>();
			// Each array element must be a JSON object. Otherwise getJSONObject throws a
			// JSONException, which leaves processResult before anything is saved.
			for (int i = 0; i < customers.length(); ++i) {
				Customer customer = new Customer();
				JSONObject jsonObject = customers.getJSONObject(i);
				customer.fromJsonObject(mContext, jsonObject);
				customerList.add(customer);
			}
			// An empty array, as in "customerList": [], skips the save, so previously cached
			// customers remain as they were.
			if (customerList != null && customerList.size() > 0) {
				cacheDaoHelper.saveCustomerList(customerList);
			}
			
		}
	}

}
