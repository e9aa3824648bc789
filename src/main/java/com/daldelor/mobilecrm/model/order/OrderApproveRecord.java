/*
 * Represents one approval step on an order, stored in order_approve_record keyed by tid. Server
 * JSON enters through fromJsonObject, a new approval leaves through toAddMap as request
 * parameters, and toJsonObject identifies an existing record by its key alone. The request keys do
 * not mirror the JSON keys, so a field renamed on one side has to be checked on the other.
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
 * @Description 合同审核记录
 */
@DatabaseTable(tableName = "order_approve_record")
public class OrderApproveRecord extends BaseDaoModel implements Serializable{

	private static final long serialVersionUID = 3439512690216947014L;
	
	@DatabaseField(columnName = "tid",id=true)
	private long id;
	@DatabaseField(columnName = "order_id")
	private long orderId;  
	@DatabaseField(columnName = "payment_id")
	private long paymentId;  
	@DatabaseField(columnName = "approver_id")
	private long approverId; 
	@DatabaseField(columnName = "approve_time")
	private long approveTime;
	@DatabaseField(columnName = "approve_state")
	private String approveState;
	@DatabaseField(columnName = "remark")
	private String remark;
	@DatabaseField(columnName = "result")
	private int result;

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			// A missing or non-numeric tid throws before any other key is read. The catch logs it
			// and every other field keeps its prior value.
			id = jsonObj.getLong("tid");
			if(jsonObj.has("orderId")) {
				orderId = jsonObj.getLong("orderId");
			}
			if(jsonObj.has("paymentId")) {
				paymentId = jsonObj.getLong("paymentId");
			}
			if(jsonObj.has("approverId")) {
				approverId = jsonObj.getLong("approverId");
			}
			if(jsonObj.has("approveTime")) {
				approveTime = jsonObj.getLong("approveTime");
			}
			if(jsonObj.has("approveState")) {
				approveState = jsonObj.getString("approveState");
			}
			if(jsonObj.has("remark")) {
				remark = jsonObj.getString("remark");
			}
			if(jsonObj.has("result")) {
				// result is read as an int while approveState is a free string, and of the two
				// only result is sent by toAddMap.
				result = jsonObj.getInt("result");
			}
		} catch (Exception e) {
			LogUtil.e("NET", OrderApproveRecord.class.getName(), e.getMessage());
		}
	}

	/**
	 * Parameter names differ from the JSON names: orderId goes out as ordersId and approverId as
	 * userId. approveTime and approveState are not sent, and a null remark stays in the map as a
	 * null entry.
	 */
	public Map<String, Object> toAddMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ordersId", orderId);
		params.put("paymentId", paymentId);
		params.put("userId", approverId);
		params.put("result", result);
		params.put("remark", remark);
		
		return params;
	}

	@Override 
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			// An id of 0, the default before any tid has been read or set, is left out, so such a
			// record serialises to an empty object.
			if(getId()>0) {
				jsonObj.put("tid", getId());
			}
		} catch (Exception e) {
			LogUtil.e("NET", OrderApproveRecord.class.getName(), e.getMessage());
		}
		return jsonObj;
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

	public long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(long paymentId) {
		this.paymentId = paymentId;
	}

	public long getApproverId() {
		return approverId;
	}

	public void setApproverId(long approverId) {
		this.approverId = approverId;
	}

	public long getApproveTime() {
		return approveTime;
	}

	public void setApproveTime(long approveTime) {
		this.approveTime = approveTime;
	}

	public String getApproveState() {
		return approveState;
	}

	public void setApproveState(String approveState) {
		this.approveState = approveState;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
	
	
}
