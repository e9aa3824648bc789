/*
 * Holds one stored value of a custom field. It is tied to the field by fieldId and to an owning
 * record by className plus classPk, and is kept in the custom_field_value table keyed by tid. It
 * is filled from JSON with "tid" mandatory and the other keys optional, and is turned into
 * parameter maps for add and edit; toJsonObject yields an empty object.
 */
package com.daldelor.mobilecrm.model.base;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 字段值信息
 */
@DatabaseTable(tableName = "custom_field_value")
public class CustomFieldValue extends BaseDaoModel {
	/**
	 * 字段值信息主键ID
	 */
	@DatabaseField(columnName = "tid", id = true)
	private long id;

	/**
	 * 字段信息ID
	 */
	@DatabaseField(columnName = "field_id")
	private long fieldId;

	/**
	 * 值
	 */
	@DatabaseField(columnName = "value")
	private String value;

	/**
	 * 字段所属类
	 */
	@DatabaseField(columnName = "class_name")
	private String className;

	/**
	 * 字段所属对象ID
	 */
	@DatabaseField(columnName = "class_pk")
	private long classPk;

	/**
	 * 从json对象初始化内部值
	 */
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			// No has() check: a missing or non-numeric "tid" throws into the catch below before
			// any other field is read, so the object stays unchanged.
			id = jsonObj.getLong("tid");// 字段值信息主键ID
			// An absent key keeps the previous value, which is null or 0 on a fresh instance.
			if(jsonObj.has("fieldId"))
				fieldId = jsonObj.getLong("fieldId");// 字段信息ID
			if(jsonObj.has("value"))
				value = jsonObj.getString("value");// 值
			if(jsonObj.has("className"))
				className = jsonObj.getString("className");// 字段所属类
			if(jsonObj.has("classPk"))
				classPk = jsonObj.getLong("classPk");// 字段所属对象ID
		} catch (Exception e) {
			LogUtil.e("NET", CustomFieldValue.class.getName(), e.getMessage());
		}
	}

	/**
	 * 返回空的json对象
	 */
	@Override
	public JSONObject toJsonObject() throws Exception {
		return new JSONObject();
	}

	/**
	 * 新增的时候使用
	 * @return Map<String, Object>
	 */
	public Map<String, Object> toAddMap() {
		// Four entries without "tid"; unset fields go in as null or 0.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fieldId", fieldId);
		params.put("value", value);
		params.put("className", className);
		params.put("classPk", classPk);
		return params;
	}

	/**
	 * 修改的时候使用
	 * @return Map<String, Object>
	 */
	public Map<String, Object> toEditMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The add-map entries plus "tid", which is 0 if id was never set.
		params.put("tid", id);
		params.put("fieldId", fieldId);
		params.put("value", value);
		params.put("className", className);
		params.put("classPk", classPk);
		return params;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public long getClassPk() {
		return classPk;
	}

	public void setClassPk(long classPk) {
		this.classPk = classPk;
	}
}
