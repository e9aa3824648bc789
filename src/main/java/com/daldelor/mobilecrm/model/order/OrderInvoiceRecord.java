/*
 * Describes one invoice issued against a payment, with no table mapping. fromJsonObject and
 * toJsonObject use the same key for every field, so a record read from the server can be written
 * back in the same shape.
 */
package com.daldelor.mobilecrm.model.order;

import com.daldelor.raf.model.BaseModel;
import com.daldelor.raf.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 订单发票记录
 */
public class OrderInvoiceRecord extends BaseModel {

	private long id;
	private long paymentId;//收款Id
	/**
	 * amount is an int, so fromJsonObject keeps only the whole part of a fractional value: 99.5
	 * arrives as 99.
	 */
	private int amount;//开票金额
	private long invoiceDate;//开票时间
	private String invoiceType;//发票类型
	private String content;//发票内容
	private String invoiceNum;//发票号
	private long dealUserId;//开票经手人Id
	private String comment;//备注
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			// A missing tid aborts the read before any other field is set, and the exception is
			// logged, not rethrown.
			id = jsonObj.getLong("tid");
			if(jsonObj.has("paymentId")) {
				paymentId = jsonObj.getLong("paymentId");
			}
			if(jsonObj.has("amount")) {
				amount = jsonObj.getInt("amount");
			}
			if(jsonObj.has("invoiceDate")) {
				invoiceDate = jsonObj.getLong("invoiceDate");
			}
			if(jsonObj.has("invoiceType")) {
				invoiceType = jsonObj.getString("invoiceType");
			}
			if(jsonObj.has("content")) {
				content = jsonObj.getString("content");
			}
			if(jsonObj.has("invoiceNum")) {
				invoiceNum = jsonObj.getString("invoiceNum");
			}
			if(jsonObj.has("dealUserId")) {
				dealUserId=jsonObj.getLong("dealUserId");
			}
			if(jsonObj.has("comment")) {
				comment = jsonObj.getString("comment");
			}
		} catch (Exception e) {
			LogUtil.e("NET", OrderInvoiceRecord.class.getName(), e.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			// The numeric fields are always written, so a record that was never read from the
			// server goes out with tid 0 and dealUserId 0.
			jsonObj.put("tid", getId());
			jsonObj.put("paymentId", getPaymentId());
			jsonObj.put("amount", getAmount());
			jsonObj.put("invoiceDate", getInvoiceDate());
			// org.json drops a key when put is given null, so a null invoiceType, content,
			// invoiceNum or comment is absent from the result instead of being written as null.
			jsonObj.put("invoiceType", getInvoiceType());
			jsonObj.put("content", getContent());
			jsonObj.put("invoiceNum", getInvoiceNum());
			jsonObj.put("dealUserId", getDealUserId());
			jsonObj.put("comment", getComment());
		} catch (Exception e) {
			// If a put fails, the keys written before it remain and the partial object is still
			// returned.
			LogUtil.e("NET", OrderInvoiceRecord.class.getName(), e.getMessage());
		}
		return jsonObj;
	}

	public Map<String, Object> toAddMap() {
		Map<String, Object> params = new HashMap<String, Object>();

		
		return params;
	}
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(long paymentId) {
		this.paymentId = paymentId;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public long getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(long invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public String getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInvoiceNum() {
		return invoiceNum;
	}

	public void setInvoiceNum(String invoiceNum) {
		this.invoiceNum = invoiceNum;
	}

	public long getDealUserId() {
		return dealUserId;
	}

	public void setDealUserId(long dealUserId) {
		this.dealUserId = dealUserId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
