/*
 * Sends the app's customer requests to the server: creating, editing, upgrading, deleting and
 * assigning customers, fetching lists and details, and adding or reading activity records and
 * related ids. Every method follows one path: it builds a parameter map, either by hand or from a
 * model's toAddMap/toEditMap, picks a response handler and passes both to
 * BaseInterfaceManager.post together with the caller's errorHandler. No state is kept between
 * calls, so any method may be called on its own and in any order. Most calls use
 * CommonUpdateToastResponseHandler. The customer list uses CustomerListResponseHandler, and the
 * main-info and detail calls use CustomerResponseHandler, which is also given the customer id.
 */
package com.daldelor.mobilecrm.net;

import android.content.Context;

import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.customer.CustomerVisitDiscuss;
import com.daldelor.mobilecrm.net.handler.CommonUpdateToastResponseHandler;
import com.daldelor.mobilecrm.net.handler.customer.CustomerListResponseHandler;
import com.daldelor.mobilecrm.net.handler.customer.CustomerResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class InterfaceManagerCustomer
{

	// //客户的添加、修改、删除
	/**
	 * 添加客户信息
	 * 
	 * @param context
	 * @param customer 客户对象
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void addCustomerInfo(Context context, Customer customer,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		// A null customer makes the method return before any request is sent, so neither
		// successHandler nor errorHandler is ever called; a caller that waits for a callback gets
		// none.
		if (customer == null)
			return;
		String url = "/customer/add-customer-info";
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		// The body is whatever customer.toAddMap() produces, so the fields sent for a new customer
		// are chosen by the model class, not by this method.
		BaseInterfaceManager.post(context, url, customer.toAddMap(), responseHandler, errorHandler);
	}

	/**
	 * 修改客户信息
	 * 
	 * @param context
	 * @param customer 客户对象
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void updateCustomer(Context context, Customer customer,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		// Same null rule as addCustomerInfo: nothing is posted and no callback fires.
		if (customer == null)
			return;
		String url = "/customer/update-customer-info";
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		// Uses toEditMap instead of toAddMap, so the model decides which fields an update carries,
		// separately from what an add carries.
		BaseInterfaceManager.post(context, url, customer.toEditMap(), responseHandler, errorHandler);
	}

	/**
	 * 升级客户类别
	 * 
	 * @param context
	 * @param userId 用户id
	 * @param customerId 客户id
	 * @param customerType 修改后成为的客户类别
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void upgradeCustomer(Context context, long userId, long customerId, int customerType,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/upgrade-customer";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("customerId", customerId);
		// customerType is the category the customer should have after the call, sent as a plain
		// int with no range check here.
		paramMap.put("customerType", customerType);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 删除客户信息
	 * 
	 * @param context
	 * @param userId 用户id
	 * @param customerId 客户id
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void deleteCustomer(Context context, long userId, long customerId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/delete-customer";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("customerId", customerId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	// //获取客户列表
	/**
	 * 获取客户列表
	 * 
	 * @param context
	 * @param companyId 公司id
	 * @param userId 用户id
	 * @param roleCode 权限(NORMAL普通员工、MANAGER主管、MARKET市场、ADMIN管理员)
	 * @param timeStamp 毫秒数
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getCustomerList(Context context, long companyId, long userId, String roleCode, long timeStamp,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/get-customer-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("companyId", companyId);
		paramMap.put("userId", userId);
		// roleCode is passed through unchecked; the documented values are NORMAL, MANAGER, MARKET
		// and ADMIN.
		paramMap.put("roleCode", roleCode);
		// timeStamp is a millisecond count and is forwarded as a long exactly as the caller gives
		// it.
		paramMap.put("timeStamp", timeStamp);
		// This is the only call here whose reply goes to CustomerListResponseHandler; the caller's
		// successHandler is reached through it.
		CustomerListResponseHandler responseHandler = new CustomerListResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	// //获取“客户信息”主界面信息
	/**
	 * 获取“客户信息”主界面信息
	 * 
	 * @param context
	 * @param userId 用户id
	 * @param customerId 客户id
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getCustomerMainInfo(Context context, long userId, long customerId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/get-customer-main-info";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("customerId", customerId);
		// The handler is given customerId along with the callbacks, so it has the requested id
		// when the reply arrives; getCustomerDetail builds its handler the same way.
		CustomerResponseHandler responseHandler = new CustomerResponseHandler(context, customerId, successHandler, errorHandler);
		// 1000 * 30 = 30000, which reads as 30 seconds if the unit is milliseconds.
		int timeOut = 1000 * 30;
		// Only this method uses the post overload that takes a timeout; every other call here uses
		// the overload without one.
		BaseInterfaceManager.post(context, url, paramMap, timeOut, responseHandler, errorHandler);
	}

	/**
	 * 获取客户详细信息
	 * 
	 * @param context
	 * @param customerId
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getCustomerDetail(Context context, long customerId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/get-customer-info";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("customerId", customerId);
		CustomerResponseHandler responseHandler = new CustomerResponseHandler(context, customerId, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	// //添加活动记录接口
	/**
	 * 添加活动记录接口
	 * 
	 * @param context
	 * @param userId 用户id
	 * @param customerId 客户id
	 * @param content 内容
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param locationTitle 地点简述
	 * @param location 地点，格式如下：(省、市、区-街道详细地址)
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void addCustomerRecord(Context context, long userId, long customerId, String content,
			double longitude, double latitude, String locationTitle, String location,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		// Builds the activity record from loose arguments rather than from a model object, so
		// every field, location included, has to be supplied by the caller.
		String url = "/customer/add-customer-record";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("customerId", customerId);
		paramMap.put("content", content);
		paramMap.put("longitude", longitude);
		paramMap.put("laitude", latitude);
		paramMap.put("locationTitle", locationTitle);
		paramMap.put("location", location);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	// 添加公用活动记录接口
	/**
	 * 添加公用活动记录接口
	 * 
	 * @param context
	 * @param userId 用户id
	 * @param companyId 公司id
	 * @param customerId 客户id
	 * @param ordersId 订单id
	 * @param content 内容
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param locationTitle 地点简述
	 * @param location 地点，格式如下：(省、市、区-街道详细地址)
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void addCommonRecord(Context context, long userId, long companyId, long customerId, long ordersId,
			String content, double longitude, double latitude, String locationTitle, String location,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		// Sends the same fields as addCustomerRecord plus companyId and ordersId, but posts them
		// to the orders-record endpoint instead.
		String url = "/customer/add-customer-orders-record";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("companyId", companyId);
		paramMap.put("customerId", customerId);
		paramMap.put("ordersId", ordersId);
		paramMap.put("content", content);
		paramMap.put("longitude", longitude);
		paramMap.put("laitude", latitude);
		paramMap.put("locationTitle", locationTitle);
		paramMap.put("location", location);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 相关记录列表接口
	 * 
	 * @param context
	 * @param recordIdSet "," 分割的拜访记录ID
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getCustomerRecordList(Context context, String recordIdSet,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/newget-customer-record-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// recordIdSet goes out as one string, for example "12,15,20"; it is not split or checked
		// here, so its format must already match what the server expects.
		paramMap.put("recordIdSet", recordIdSet);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	// //活动记录讨论-add接口
	/**
	 * 活动记录讨论-add接口
	 * 
	 * @param context
	 * @param customerVisitDiscuss
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void addCustomerVisitDiscuss(Context context, CustomerVisitDiscuss customerVisitDiscuss,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		// Null discuss object: the method returns at once, without posting and without any
		// callback.
		if (customerVisitDiscuss == null)
			return;
		String url = "/customer/add-customer-record-discuss";
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		// As with customers, the fields sent come from customerVisitDiscuss.toAddMap().
		BaseInterfaceManager.post(context, url, customerVisitDiscuss.toAddMap(), responseHandler, errorHandler);
	}

	// //根据活动记录ID获取活动记录
	/**
	 * 根据活动记录ID获取活动记录
	 * 
	 * @param context
	 * @param recordId 活动记录id
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getCustomerRecordByRecordId(Context context, long recordId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/get-customer-record-list-by-tid";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The record id is sent under the key "tid", not "recordId", so a new caller or endpoint
		// must use that key.
		paramMap.put("tid", recordId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	// 根据联系人ID获取联系人
	/**
	 * 根据联系人ID获取联系人
	 * 
	 * @param context
	 * @param linkmanIdSet 联系人ID集合
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getCustomerLinkmanList(Context context, String linkmanIdSet,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/get-customer-linkman-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// linkmanIdSet is sent as a single string value; getCustomerChanceList and
		// getCustomerOrdersList send their id sets in the same way under their own keys.
		paramMap.put("linkmanIdSet", linkmanIdSet);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	// 根据商机ID获取商机
	/**
	 * 根据商机ID获取商机
	 * 
	 * @param context
	 * @param chanceIdSet 商机ID集合
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getCustomerChanceList(Context context, String chanceIdSet,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/get-customer-chance-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The map key "chanceIdSet" matches the parameter name, and the request carries it
		// unchanged.
		paramMap.put("chanceIdSet", chanceIdSet);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	// 根据订单ID获取订单
	/**
	 * 根据订单ID获取订单
	 * 
	 * @param context
	 * @param orderIdSet 订单ID集合
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getCustomerOrdersList(Context context, String orderIdSet,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/get-customer-orders-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The key "orderIdSet" differs from the endpoint's "orders" wording; the map key, not the
		// method name, is what the request carries.
		paramMap.put("orderIdSet", orderIdSet);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 分配客户
	 * 
	 * @param context
	 * @param userId
	 * @param customerId
	 * @param managerId
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void dispatchCustomer(Context context, long userId, long customerId, long managerId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/customer/dispatch-customer";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("customerId", customerId);
		// managerId is the user the customer is assigned to, per the method's own doc; userId is
		// the user making the request, and all three ids go out as longs with no checks here.
		paramMap.put("managerId", managerId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}
}
