/*
 * Models one installment of an order's payment plan, stored in order_payment_plan keyed by tid.
 * Server JSON fills it through fromJsonObject, and outgoing data is built per change:
 * toAddJsonObject for a new installment and toEditJsonObject for a changed one, where operation
 * carries one of the OPT_ codes.
 */
package com.daldelor.mobilecrm.model.order;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @Description 订单收款计划
 */
@DatabaseTable(tableName = "order_payment_plan")
public class OrderPaymentPlan extends BaseDaoModel implements Serializable{
	
	private static final long serialVersionUID = 3439512690216947014L;
	
	@DatabaseField(columnName = "tid",id=true)
	private long id;
	@DatabaseField(columnName = "order_id")
	private long orderId;  
	@DatabaseField(columnName = "issue")
	private String issue;  
	@DatabaseField(columnName = "plan_date")
	private long planDate; 
	@DatabaseField(columnName = "amount")
	private float amount;
	@DatabaseField(columnName = "status")
	private String status;
	@DatabaseField(columnName = "comment")
	private String remark;
	
	/**
	 * operation has no DatabaseField and is not read from JSON, so it stays 0 after loading until
	 * setOperation stores a code such as 1, 2 or 3.
	 */
	private int operation;
	
	public static final int OPT_ADD_NEW = 1;
	public static final int OPT_EDIT = 2;
	public static final int OPT_DELETE = 3;

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			// A missing tid throws before anything else is read, and the error is logged while the
			// plan keeps its earlier values.
			id = jsonObj.getLong("tid");
			if(jsonObj.has("orderId")) {
				orderId = jsonObj.getLong("orderId");
			}
			if(jsonObj.has("issue")) {
				issue = jsonObj.getString("issue");
			}
			if(jsonObj.has("planDate")) {
				planDate = jsonObj.getLong("planDate");
			}
			if(jsonObj.has("amount")) {
				// The value is narrowed from double to float, so large amounts lose their last
				// digits.
				amount = (float) jsonObj.getDouble("amount");
			}
			if(jsonObj.has("status")) {
				status = jsonObj.getString("status");
			}
			// The remark comes from the remark key here, whereas OrderPaymentInfo reads its remark
			// from comment.
			if(jsonObj.has("remark")) {
				remark = jsonObj.getString("remark");
			}
		} catch (Exception e) {
			LogUtil.e("NET", OrderPaymentPlan.class.getName(), e.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		return new JSONObject();
	}
	/**
	 * A new installment carries only planDate and amount. orderId, issue, status, remark and the
	 * id are not sent.
	 */
	public JSONObject toAddJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("planDate", getPlanDate());
			jsonObj.put("amount", getAmount());
		} catch (Exception e) {
			LogUtil.e("NET", OrderPaymentPlan.class.getName(), e.getMessage());
		}
		return jsonObj;
	}
	public JSONObject toEditJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			// The edit form adds tid and the operation code to the add fields, and a plan whose
			// operation was never set sends 0.
			jsonObj.put("tid", getId());
			jsonObj.put("planDate", getPlanDate());
			jsonObj.put("amount", getAmount());
			jsonObj.put("operation", getOperation());
		} catch (Exception e) {
			LogUtil.e("NET", OrderPaymentPlan.class.getName(), e.getMessage());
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

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public long getPlanDate() {
		return planDate;
	}

	public void setPlanDate(long planDate) {
		this.planDate = planDate;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}
	
}
