/*
 * Records one payment received for an order, stored in order_payment_info keyed by tid. Data comes
 * in from server JSON through fromJsonObject and goes out in two shapes: toJsonObject for an
 * existing payment and toAddMap for creating one. The three paths name the same fields
 * differently, so each key change has to be traced through all of them.
 */
package com.daldelor.mobilecrm.model.order;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 订单收款信息实体
 */
@DatabaseTable(tableName = "order_payment_info")
public class OrderPaymentInfo  extends BaseDaoModel implements Serializable{

	private static final long serialVersionUID = -1792163279738817719L;
	@DatabaseField(columnName = "tid",id=true)
	private long id;
	@DatabaseField(columnName = "order_id")
	private long orderId;//订单Id
	/**
	 * The list of plan ids is held as one string exactly as received, and it is not split or
	 * checked here.
	 */
	@DatabaseField(columnName = "payment_plan_id_set")
	private String paymentPlanIdSet;//收款计划Id列表
	@DatabaseField(columnName = "amount")
	private float amount;//收款金额
	@DatabaseField(columnName = "pay_date")
	private long payDate;//收款日期
	@DatabaseField(columnName = "pay_way")
	private String payWay;//收款方式
	@DatabaseField(columnName = "collection_user_id")
	private long collectionUserId;//收款经手人Id
	@DatabaseField(columnName = "invoice_status")
	private String invoiceStatus;//发票开具情况
	/**
	 * remark lives in the comment column and is read from the comment key, but toAddMap sends it
	 * as remark.
	 */
	@DatabaseField(columnName = "comment")
	private String remark;//备注

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			// An exception at any key stops the read there. Earlier fields keep the values just
			// set, later ones keep their old values, and the error is only logged.
			id = jsonObj.getLong("tid");
			if(jsonObj.has("orderId")) {
				orderId = jsonObj.getLong("orderId");
			}
			if(jsonObj.has("paymentPlanIdSet")) {
				paymentPlanIdSet = jsonObj.getString("paymentPlanIdSet");
			}
			if(jsonObj.has("amount")) {
				// The number is read as a double and narrowed to float, which keeps about seven
				// significant digits: 1234567.89 is stored as 1234567.875.
				amount = (float) jsonObj.getDouble("amount");
			}
			if(jsonObj.has("payDate")) {
				payDate = jsonObj.getLong("payDate");
			}
			if(jsonObj.has("payWay")) {
				payWay = jsonObj.getString("payWay");
			}
			if(jsonObj.has("collectionUserId")) {
				collectionUserId = jsonObj.getLong("collectionUserId");
			}
			if(jsonObj.has("invoiceStatus")) {
				invoiceStatus = jsonObj.getString("invoiceStatus");
			}
			if(jsonObj.has("comment")) {
				remark = jsonObj.getString("comment");
			}
		} catch (Exception e) {
			LogUtil.e("NET", OrderPaymentInfo.class.getName(), e.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", getId());
			// orderId goes out under contractId here, not under orderId as read, nor under
			// ordersId as in toAddMap. paymentPlanIdSet is not included.
			jsonObj.put("contractId", getOrderId());
			// The float widens to double, and a NaN or infinite amount makes put throw, so the
			// object returned then holds only tid and contractId.
			jsonObj.put("amount", getAmount());
			jsonObj.put("payDate", getPayDate());
			jsonObj.put("payWay", getPayWay());
			jsonObj.put("collectionUserId", getCollectionUserId());
			jsonObj.put("invoiceStatus", getInvoiceStatus());
			jsonObj.put("comment", getRemark());
		} catch (Exception e) {
			LogUtil.e("NET", OrderPaymentInfo.class.getName(), e.getMessage());
		}
		return jsonObj;
	}

	public Map<String, Object> toAddMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Keys follow the create request: ordersId for the order, userId for the handler and
		// remark for the comment. id is not sent.
		params.put("ordersId", orderId);
		params.put("paymentPlanIdSet", paymentPlanIdSet);
		params.put("amount", amount);
		params.put("payDate",payDate);
		params.put("payWay", payWay);
		params.put("invoiceStatus", invoiceStatus);
		params.put("userId", collectionUserId);
		params.put("remark", remark);
		
		return params;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public long getPayDate() {
		return payDate;
	}

	public void setPayDate(long payDate) {
		this.payDate = payDate;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public long getCollectionUserId() {
		return collectionUserId;
	}

	public void setCollectionUserId(long collectionUserId) {
		this.collectionUserId = collectionUserId;
	}

	public String getPaymentPlanIdSet() {
		return paymentPlanIdSet;
	}

	public void setPaymentPlanIdSet(String paymentPlanIdSet) {
		this.paymentPlanIdSet = paymentPlanIdSet;
	}

	public String getInvoiceStatus() {
		return invoiceStatus;
	}

	public void setInvoiceStatus(String invoiceStatus) {
		this.invoiceStatus = invoiceStatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
