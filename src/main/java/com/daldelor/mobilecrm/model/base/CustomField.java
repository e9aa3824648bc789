/*
 * Describes one custom field definition, mapped by ORMLite to the custom_field table with tid as
 * primary key and filled from JSON. fromJsonObject needs "tid" and reads the other keys only when
 * present. toAddMap and toEditMap build parameter maps that differ only in that the edit map also
 * carries "tid". deleteFlag is read and stored but placed in neither map, and toJsonObject returns
 * an empty object.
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
 * 自定义字段信息
 */
@DatabaseTable(tableName = "custom_field")
public class CustomField extends BaseDaoModel {
	/**
	 * 自定义字段信息主键ID
	 */
	@DatabaseField(columnName = "tid", id = true)
	private long id;

	/**
	 * 字段定义ID
	 */
	@DatabaseField(columnName = "fieldset_id")
	private long fieldsetId;

	/**
	 * 字段定义编码
	 */
	@DatabaseField(columnName = "fieldset_code")
	private String fieldsetCode;

	/**
	 * 字段名称
	 */
	@DatabaseField(columnName = "field_name")
	private String fieldName;

	/**
	 * 字段描述
	 */
	@DatabaseField(columnName = "description")
	private String description;

	/**
	 * 字段key
	 */
	@DatabaseField(columnName = "field_code")
	private String fieldCode;

	/**
	 * 字段显示顺序
	 */
	@DatabaseField(columnName = "field_index")
	private int fieldIndex;

	/**
	 * 字段所属类
	 */
	@DatabaseField(columnName = "class_name")
	private String className;

	/**
	 * 删除标志
	 */
	@DatabaseField(columnName = "delete_flag")
	private int deleteFlag;

	/**
	 * 从json对象初始化内部值
	 */
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// One try block covers all reads. A failure at any key stops the remaining reads, keeps
		// what was already copied, and is logged instead of thrown.
		try {
			// Read without has(): a missing or non-numeric "tid" throws here, before any other
			// field is touched. The whole object then keeps its previous values, and only a log
			// entry shows the failure.
			id = jsonObj.getLong("tid");// 自定义字段信息主键ID
			// Optional keys from here on: an absent key leaves its field as it was, which is null
			// for strings and 0 for numbers on a fresh instance.
			if (jsonObj.has("fieldsetId"))
				fieldsetId = jsonObj.getLong("fieldsetId");// 字段定义ID
			if (jsonObj.has("fieldsetCode"))
				fieldsetCode = jsonObj.getString("fieldsetCode");// 字段定义编码
			if (jsonObj.has("fieldName"))
				fieldName = jsonObj.getString("fieldName");// 字段名称
			if (jsonObj.has("description"))
				description = jsonObj.getString("description");// 字段描述
			if (jsonObj.has("fieldCode"))
				fieldCode = jsonObj.getString("fieldCode");// 字段key
			if (jsonObj.has("fieldIndex"))
				fieldIndex = jsonObj.getInt("fieldIndex");// 字段显示顺序
			if (jsonObj.has("className"))
				className = jsonObj.getString("className");// 字段所属类
			if (jsonObj.has("deleteFlag"))
				deleteFlag = jsonObj.getInt("deleteFlag");// 删除标志
		} catch (Exception e) {
			LogUtil.e("NET", CustomField.class.getName(), e.getMessage());
		}
	}

	/**
	 * 返回空的json对象
	 */
	@Override
	public JSONObject toJsonObject() throws Exception {
		// Empty object; no field of this class is serialised to JSON.
		return new JSONObject();
	}

	/**
	 * 新增的时候使用
	 * @return Map<String, Object>
	 */
	public Map<String, Object> toAddMap() {
		// Seven entries and no "tid". A field that was never set is still put, as null for strings
		// (HashMap accepts null values) or as 0 for numbers.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fieldsetId", fieldsetId);
		params.put("fieldsetCode", fieldsetCode);
		params.put("fieldName", fieldName);
		params.put("description", description);
		params.put("fieldCode", fieldCode);
		params.put("fieldIndex", fieldIndex);
		params.put("className", className);
		return params;
	}

	/**
	 * 修改的时候使用
	 * @return Map<String, Object>
	 */
	public Map<String, Object> toEditMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The same seven entries plus "tid" taken from id, which stays 0 unless fromJsonObject or
		// setId has filled it.
		params.put("tid", id);
		params.put("fieldsetId", fieldsetId);
		params.put("fieldsetCode", fieldsetCode);
		params.put("fieldName", fieldName);
		params.put("description", description);
		params.put("fieldCode", fieldCode);
		params.put("fieldIndex", fieldIndex);
		params.put("className", className);
		return params;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFieldsetId() {
		return fieldsetId;
	}

	public void setFieldsetId(long fieldsetId) {
		this.fieldsetId = fieldsetId;
	}

	public String getFieldsetCode() {
		return fieldsetCode;
	}

	public void setFieldsetCode(String fieldsetCode) {
		this.fieldsetCode = fieldsetCode;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
}
