/*
 * Carries two groups of target figures for one user, a sales group and a return group, each with
 * an id and three int values, and moves them to and from org.json objects. fromJsonObject copies
 * only the keys that are present and catches any exception, so a bad value does not reach the
 * caller. toJsonObject writes all nine fields back under the same key names, so feeding its output
 * to fromJsonObject restores every field.
 */
package com.daldelor.mobilecrm.model.aim;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;

import org.json.JSONObject;

/**
 * 
 * 目标模型对象
 */
public class Aim extends BaseDaoModel {
	
	// 当前用户ID
    private long receiveUserId;
    
    // 销售目标ID
    private  long salesAimTid;
    
    // 销售目标
    private int salesAimValue;
    // 分配目标
    private int salesAimAssignValue;
    // 完成目标
    private int salesAimFinishValue; 
    
    // 退货目标ID
    private  long returnAimTid;
    
    // 退货目标
    private int returnAimValue;
    // 分配目标
    private int returnAimAssignValue;
    // 完成目标
    private int returnAimFinishValue; 
    
	/**
	 * 从json对象初始化内部值
	 */
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// All reads share one try block. If a present key holds a value that getLong or getInt
		// cannot convert, reading stops there: fields already copied keep their new values, later
		// fields keep their old ones, and the caller gets no exception.
		try{
			// Each key is tested with has() first, so a missing key leaves its field unchanged (0
			// on a fresh instance) instead of throwing.
			if(jsonObj.has("receiveUserId"))
	    		receiveUserId = jsonObj.getLong("receiveUserId");//当前用户ID	
	    	if(jsonObj.has("salesAimTid"))
	    		salesAimTid = jsonObj.getLong("salesAimTid");//销售目标ID	
	    	if(jsonObj.has("salesAimValue"))
	    		salesAimValue = jsonObj.getInt("salesAimValue");//销售目标
	    	if(jsonObj.has("salesAimAssignValue"))
	    		salesAimAssignValue = jsonObj.getInt("salesAimAssignValue");//分配目标  	
	    	if(jsonObj.has("salesAimFinishValue"))
	    		salesAimFinishValue = jsonObj.getInt("salesAimFinishValue");//完成目标
	    	if(jsonObj.has("returnAimTid"))
	    		returnAimTid = jsonObj.getLong("returnAimTid");//退货目标ID
	    	if(jsonObj.has("returnAimValue"))
	    		returnAimValue = jsonObj.getInt("returnAimValue");//退货目标
	    	if(jsonObj.has("returnAimAssignValue"))
	    		returnAimAssignValue = jsonObj.getInt("returnAimAssignValue");//分配目标
	    	if(jsonObj.has("returnAimFinishValue"))
	    		returnAimFinishValue = jsonObj.getInt("returnAimFinishValue");//完成目标
		} catch (Exception e) {
			// Only the exception message is logged, under the tag "NET" with this class name; the
			// stack trace is dropped.
			LogUtil.e("NET", Aim.class.getName(), e.getMessage());
		}
	}

	/**
	 * 内部值转换成json对象
	 */
	@Override
	public JSONObject toJsonObject() throws Exception {
		// Fields are written unconditionally, so a value that was never set is sent as 0 rather
		// than left out.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("receiveUserId", receiveUserId);
		jsonObj.put("salesAimTid", salesAimTid);
		jsonObj.put("salesAimValue", salesAimValue);
		jsonObj.put("salesAimAssignValue", salesAimAssignValue);
		jsonObj.put("salesAimFinishValue", salesAimFinishValue);
		// The ids go out as long and the values as int, matching the getLong and getInt reads in
		// fromJsonObject.
		jsonObj.put("returnAimTid", returnAimTid);
		jsonObj.put("returnAimValue", returnAimValue);
		jsonObj.put("returnAimAssignValue", returnAimAssignValue);
		jsonObj.put("returnAimFinishValue", returnAimFinishValue);
		return jsonObj;
	}

	public long getReceiveUserId() {
		return receiveUserId;
	}

	public void setReceiveUserId(long receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

	public long getSalesAimTid() {
		return salesAimTid;
	}

	public void setSalesAimTid(long salesAimTid) {
		this.salesAimTid = salesAimTid;
	}

	public int getSalesAimValue() {
		return salesAimValue;
	}

	public void setSalesAimValue(int salesAimValue) {
		this.salesAimValue = salesAimValue;
	}

	public int getSalesAimAssignValue() {
		return salesAimAssignValue;
	}

	public void setSalesAimAssignValue(int salesAimAssignValue) {
		this.salesAimAssignValue = salesAimAssignValue;
	}

	public int getSalesAimFinishValue() {
		return salesAimFinishValue;
	}

	public void setSalesAimFinishValue(int salesAimFinishValue) {
		this.salesAimFinishValue = salesAimFinishValue;
	}

	public long getReturnAimTid() {
		return returnAimTid;
	}

	public void setReturnAimTid(long returnAimTid) {
		this.returnAimTid = returnAimTid;
	}

	public int getReturnAimValue() {
		return returnAimValue;
	}

	public void setReturnAimValue(int returnAimValue) {
		this.returnAimValue = returnAimValue;
	}

	public int getReturnAimAssignValue() {
		return returnAimAssignValue;
	}

	public void setReturnAimAssignValue(int returnAimAssignValue) {
		this.returnAimAssignValue = returnAimAssignValue;
	}

	public int getReturnAimFinishValue() {
		return returnAimFinishValue;
	}

	public void setReturnAimFinishValue(int returnAimFinishValue) {
		this.returnAimFinishValue = returnAimFinishValue;
	}
	

}
