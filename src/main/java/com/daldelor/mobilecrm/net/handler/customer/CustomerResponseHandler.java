/*
 * Refreshes one customer from a response that is itself the customer's JSON object. It loads the
 * cached customer with the given id, or starts a new Customer when none is cached. It then
 * overlays the response with fromJsonObject and saves the result through cacheDaoHelper.
 */
package com.daldelor.mobilecrm.net.handler.customer;

import android.content.Context;

import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

/**
 * 单个客户请求响应监听器
 */
public class CustomerResponseHandler extends BaseCrmResponseHandler {
	/**
	 * Id of the customer to look up in the cache; it stays 0 with the context-only constructor.
	 */
	private long customerId;

	public CustomerResponseHandler(Context context) {
		super(context);
	}

	public CustomerResponseHandler(Context context, long customerId,
			ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.customerId = customerId;
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if (retObj != null) {
			// Starting from the cached record lets fromJsonObject update that object. A fresh
			// Customer is filled only from the response.
			Customer customer = cacheDaoHelper.getCustomerById(customerId);
			if (customer == null) {
				customer = new Customer();
			}
			customer.fromJsonObject(mContext, retObj);
			cacheDaoHelper.saveCustomer(customer);
		}
	}
}
