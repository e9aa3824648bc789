/*
 * Holds one approval record for a leaflet as an ORMLite row in the leaflet_approve table, filled
 * from server JSON by fromJsonObject and reduced to its id by toJsonObject. userName and userId
 * are neither columns nor read from JSON, so they hold values only when set through their setters.
 */
package com.daldelor.mobilecrm.model.leaflet;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 宣传页审批类
 * */
@DatabaseTable(tableName = "leaflet_approve")
public class LeafletApprove extends BaseDaoModel implements Serializable{

	private static final long serialVersionUID = 6929438639338819260L;
	
	/**	审批ID	*/
	@DatabaseField(id = true , columnName = "tid")
	private long id;
	/** 宣传页ID	*/
	@DatabaseField(columnName = "leaflet_id")
	private long leafletId;
	/**	提交时间	*/
	@DatabaseField(columnName = "submit_time")
	private long submitTime;
	/**	审批时间	*/
	@DatabaseField(columnName = "approve_time")
	private long approveTime;
	/**	审批人	*/
	@DatabaseField(columnName = "approve_person")
	private long approvePerson;
	/**	状态	*/
	@DatabaseField(columnName = "status")
	private int status;
	/**	意见	*/
	@DatabaseField(columnName = "opinion")
	private String opinion;
	/** 用户名  */
	private String userName;
	/** 用户ID	*/
	private long userId;

	/**
	 * tid is read with no has check, so a missing or non-numeric tid throws before any other field
	 * is set. The remaining keys are copied only when present, and absent ones keep their previous
	 * values.
	 */
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			id = jsonObj.getLong("tid");
			if(jsonObj.has("leafletId")){
				leafletId = jsonObj.getLong("leafletId");
			}
			if(jsonObj.has("submitTime")){
				submitTime = jsonObj.getLong("submitTime");
			}
			if(jsonObj.has("approveTime")){
				approveTime = jsonObj.getLong("approveTime");
			}
			if(jsonObj.has("approvePerson")){
				approvePerson = jsonObj.getLong("approvePerson");
			}
			if(jsonObj.has("status")){
				status = jsonObj.getInt("status");
			}
			if(jsonObj.has("opinion")){
				opinion = jsonObj.getString("opinion");
			}
		} catch (Exception e) {
			// Parse errors are logged and rethrown, so callers can tell a partial parse
			// from a full one.
			LogUtil.e("NET", LeafletApprove.class.getName(), e.getMessage()); 
			throw e;
		}
	}

	/**
	 * Only the id goes out, under the key tid, which is the same key fromJsonObject requires.
	 */
	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", getId());
		} catch (Exception e) {
			LogUtil.e("NET", LeafletApprove.class.getName(), e.getMessage()); 
		}
		return jsonObj;
	}

	/**
	 * The id is stored in the tid column and read from and written to the JSON key tid, not id.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getLeafletId() {
		return leafletId;
	}

	public void setLeafletId(long leafletId) {
		this.leafletId = leafletId;
	}

	public long getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}

	public long getApproveTime() {
		return approveTime;
	}

	public void setApproveTime(long approveTime) {
		this.approveTime = approveTime;
	}

	public long getApprovePerson() {
		return approvePerson;
	}

	public void setApprovePerson(long approvePerson) {
		this.approvePerson = approvePerson;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	/**
	 * Nothing in this class loads or persists userName or userId; a fresh or
	 * deserialized-from-JSON object has null and 0 here.
	 */
	public String getUserName() {
		return userName;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
