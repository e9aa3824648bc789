/*
 * Reads four long counters from a JSON object: a sales count and target, and a return count and
 * target. The mapping runs one way only. Unlike the other models in this set, fromJsonObject has
 * no try/catch, so a present key with an unconvertible value throws to the caller, and fields read
 * before it stay updated.
 */
package com.daldelor.mobilecrm.model.aim;

import com.daldelor.raf.model.BaseModel;

import org.json.JSONObject;

/**
 * 
 * 统计销售与退货的销售的目标
 */
public class AimSatistic extends BaseModel {
	
	// 销售数目
    private long salesCount;
    // 销售总数目标
    private long salesAim;
    // 退货数目
    private long returnCount;
    // 退货总数目标
    private long returnAim;
    /**
	 * 从json对象初始化内部值
	 */
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// An absent key leaves the field at its previous value, which is 0 on a fresh instance.
		if(jsonObj.has("salesCount"))
			salesCount = jsonObj.getLong("salesCount");//销售数目 	
    	if(jsonObj.has("salesAim"))
    		salesAim = jsonObj.getLong("salesAim");//销售总数目标
    	if(jsonObj.has("returnCount"))
    		returnCount = jsonObj.getLong("returnCount");//退货数目 
    	if(jsonObj.has("returnAim"))
    		returnAim = jsonObj.getLong("returnAim");//退货总数目标

	}

	/**
	 * 返回空的json对象
	 */
	@Override
	public JSONObject toJsonObject() throws Exception {
		// Always empty: none of the four counters is serialised.
		return new JSONObject();
	}
	public long getSalesCount() {
		return salesCount;
	}
	public void setSalesCount(long salesCount) {
		this.salesCount = salesCount;
	}
	public long getSalesAim() {
		return salesAim;
	}
	public void setSalesAim(long salesAim) {
		this.salesAim = salesAim;
	}
	public long getReturnCount() {
		return returnCount;
	}
	public void setReturnCount(long returnCount) {
		this.returnCount = returnCount;
	}
	public long getReturnAim() {
		return returnAim;
	}
	public void setReturnAim(long returnAim) {
		this.returnAim = returnAim;
	}
	

}
