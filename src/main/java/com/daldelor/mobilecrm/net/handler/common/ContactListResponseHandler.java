/*
 * Stores a contact list on the record that owns it. The raw "contactList" JSON text goes onto a
 * cached User when classType is "sys_user". It goes onto a cached Customer when classType is
 * "customer_info". In either case the record with id classPk is loaded through cacheDaoHelper,
 * updated and saved back. Any other class type, or a response without "contactList", changes
 * nothing.
 */
package com.daldelor.mobilecrm.net.handler.common;

import android.content.Context;

import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

/**
 * 联系人列表请求响应监听器
 */
public class ContactListResponseHandler extends BaseCrmResponseHandler{
	/**对应分类Id*/
	private long classPk;
	/**对应分类*/
	private String classType;
	/**
	 * Leaves classType null, so processResult matches neither branch and stores nothing.
	 */
	public ContactListResponseHandler(Context context) {
		super(context);
	}
	public ContactListResponseHandler(Context context, long classPk,
			String classType, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
		this.classPk = classPk;
		this.classType = classType;
	}
	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// retObj must be non-null here, since it is used directly.
		if (retObj.has("contactList")) {
			String contacts = retObj.getString("contactList");
			if ("sys_user".equals(classType)) {
				// Requires that a user with id classPk is already cached, because the returned
				// object is used directly.
				User user = cacheDaoHelper.getUserAccountById(classPk);
				user.setContacts(contacts);
				cacheDaoHelper.saveUserAccount(user);
			} else if ("customer_info".equals(classType)) {
				// Example: classType "customer_info" with classPk 42 replaces the contacts of
				// cached customer 42. The customer must already be cached.
				Customer customer = cacheDaoHelper.getCustomerById(classPk);
				customer.setContacts(contacts);
				cacheDaoHelper.saveCustomer(customer);
			}
		}
	}

}
