/*
 * Holds one contact entry that is tied to another entity by classType and classPk, and converts it
 * to and from org.json objects through the BaseModel hooks. fromJsonObject fills the fields from a
 * server object, and toJsonObject builds an outgoing one. Both methods log JSON errors under the
 * NET tag and swallow them, so a caller gets a partly filled object or partly built JSON rather
 * than an exception.
 */
package com.daldelor.mobilecrm.model.common;

import com.daldelor.raf.model.BaseModel;
import com.daldelor.raf.util.LogUtil;

import org.json.JSONObject;

/**
 * 联系方式信息
 * 
 *
 */
public class ContactInfo extends BaseModel {
	private long id;//编号
	private String itemCode;//联系方式编号
	private String itemName;//联系方式名称
	private String value;//联系方式值
	private long classPk;//相关实体类编号
	private String classType;//相关实体类型
	private int operation;//操作
	private int sort;//排序
	
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// Any exception in here is logged and dropped, including the one a null jsonObj causes.
		// Fields read before the failure keep their new values, and the rest keep whatever they
		// held.
		try {
			// tid is read without a has check. If it is absent, getLong throws, nothing below
			// runs, and only id may have changed.
			id = jsonObj.getLong("tid");
			if (jsonObj.has("itemCode")) {
				itemCode = jsonObj.getString("itemCode");
			}
			if (jsonObj.has("itemName")) {
				itemName = jsonObj.getString("itemName");
			}
			if (jsonObj.has("value")) {
				value = jsonObj.getString("value");
			}
			if (jsonObj.has("classPk")) {
				classPk = jsonObj.getLong("classPk");
			}
			if (jsonObj.has("classType")) {
				classType = jsonObj.getString("classType");
			}
			if (jsonObj.has("opt")) {
				operation = jsonObj.getInt("opt");
			}
			if (jsonObj.has("sort")) {
				sort = jsonObj.getInt("sort");
			}
		} catch (Exception e) {
			LogUtil.e("NET", ContactInfo.class.getName(), e.getMessage());
		}
	}
	
	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", getId());
			jsonObj.put("itemCode", getItemCode());
			jsonObj.put("value", getValue());
			jsonObj.put("classType", getClassType());
			jsonObj.put("classPk", getClassPk());
			// The operation field is written under the key operation, while fromJsonObject reads
			// it from opt. itemName and sort are not written at all.
			jsonObj.put("operation", getOperation());
		} catch (Exception e) {
			LogUtil.e("NET", ContactInfo.class.getName(), e.getMessage());
		}
		return jsonObj;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getClassPk() {
		return classPk;
	}

	public void setClassPk(long classPk) {
		this.classPk = classPk;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
	
}
