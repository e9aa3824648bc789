/*
 * Links a user to a customer, with the time of assignment and a validity flag. It converts to and
 * from JSON for the BaseModel hooks, logging any JSON error under NET and swallowing it.
 */
package com.daldelor.mobilecrm.model.customer;

import com.daldelor.raf.model.BaseModel;
import com.daldelor.raf.util.LogUtil;

import org.json.JSONObject;

/**
 * 客户执行人
 */
public class CustomerExecutor extends BaseModel {

	private long id;//编号
	private long userId;//用户编号
	private long customerId;//客户编号
	private long distributeTime;//分配时间
	private int effectiveFlag;//是否有效
	
	/**
	 * The method is declared to throw, yet the try below catches every Exception, so callers only
	 * see failures in the log.
	 */
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			// A missing tid ends the parse at once and leaves the other fields unchanged.
			id = jsonObj.getLong("tid");
			if (jsonObj.has("userId")) {
				userId = jsonObj.getLong("userId");
			}
			if (jsonObj.has("customerId")) {
				customerId = jsonObj.getLong("customerId");
			}
			if (jsonObj.has("distributeTime")) {
				distributeTime = jsonObj.getLong("distributeTime");
			}
			if (jsonObj.has("effectiveFlag")) {
				effectiveFlag = jsonObj.getInt("effectiveFlag");
			}
		} catch (Exception e) {
			LogUtil.e("NET", CustomerExecutor.class.getName(), e.getMessage());
		}
	}
	
	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			// tid is not written. effectiveFlag goes out under the key effective, although
			// fromJsonObject reads it from effectiveFlag.
			jsonObj.put("userId", getUserId());
			jsonObj.put("customerId", getCustomerId());
			jsonObj.put("distributeTime", getDistributeTime());
			jsonObj.put("effective", getEffectiveFlag());
		} catch (Exception e) {
			LogUtil.e("NET", CustomerExecutor.class.getName(), e.getMessage());
		}
		return jsonObj;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public long getDistributeTime() {
		return distributeTime;
	}

	public void setDistributeTime(long distributeTime) {
		this.distributeTime = distributeTime;
	}

	public int getEffectiveFlag() {
		return effectiveFlag;
	}

	public void setEffectiveFlag(int effectiveFlag) {
		this.effectiveFlag = effectiveFlag;
	}
	
	
}
