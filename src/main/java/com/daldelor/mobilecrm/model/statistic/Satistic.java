/*
 * A statistic item model filled from a server JSON object: fromJsonObject copies the itemName,
 * itemCode, sort and count keys into fields, and getters expose them, with the value defaulting to
 * "0".
 */
package com.daldelor.mobilecrm.model.statistic;

import com.daldelor.raf.model.BaseModel;

import org.json.JSONObject;

public class Satistic extends BaseModel {

	private String name;
	private String code;
	private int sort;
	private String value;
	
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		if (jsonObj.has("itemName")) {
			this.name = jsonObj.getString("itemName");
		}
		if (jsonObj.has("itemCode")) {
			this.code = jsonObj.getString("itemCode");
		}
		if (jsonObj.has("sort")) {
			this.sort = jsonObj.getInt("sort");
		}
		if (jsonObj.has("count")) {
			this.value = jsonObj.getString("count");
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		return new JSONObject();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getValue() {
		// A null value, from a missing "count", is reported as "0" so callers can display it
		// without a null check.
		return value==null?"0":value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	

}
