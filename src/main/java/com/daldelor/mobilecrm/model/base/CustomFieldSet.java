/*
 * Maps one custom field set between a server JSON reply, the local custom_field_set table and the
 * parameter maps used to create or update it on the server. fromJsonObject fills the fields from a
 * reply. toAddMap builds the create parameters, and toEditMap reuses that map and adds tid.
 * toJsonObject returns an empty object, so this model leaves the app only through the two maps.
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
 * 自定义字段集
 */
@DatabaseTable(tableName = "custom_field_set")
public class CustomFieldSet extends BaseDaoModel {
	/**
	 * 自定义字段集主键ID
	 */
	@DatabaseField(columnName = "tid", id = true)
	private long id;

	/**
	 * 公司ID
	 */
	@DatabaseField(columnName = "company_id")
	private long companyId;

	/**
	 * 字段集编码
	 */
	@DatabaseField(columnName = "fieldset_code")
	private String fieldsetCode;

	/**
	 * 字段集名称
	 */
	@DatabaseField(columnName = "fieldset_name")
	private String fieldsetName;

	/**
	 * 字段集描述
	 */
	@DatabaseField(columnName = "description")
	private String description;

	/**
	 * 所属类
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
		try {
			// tid is read with no has() check, so a reply without a readable tid throws at once,
			// before any field changes. Every other key is optional, and a missing key leaves its
			// field as it was.
			id = jsonObj.getLong("tid");
			if (jsonObj.has("companyId"))
				companyId = jsonObj.getLong("companyId");
			if (jsonObj.has("fieldsetCode"))
				fieldsetCode = jsonObj.getString("fieldsetCode");
			if (jsonObj.has("fieldsetName"))
				fieldsetName = jsonObj.getString("fieldsetName");
			if (jsonObj.has("description"))
				description = jsonObj.getString("description");
			if (jsonObj.has("className"))
				className = jsonObj.getString("className");
			if (jsonObj.has("deleteFlag"))
				deleteFlag = jsonObj.getInt("deleteFlag");
		} catch (Exception e) {
			// The error is logged under the NET tag and then rethrown, so the caller sees the
			// parse fail.
			LogUtil.e("NET", CustomFieldSet.class.getName(), e.getMessage());
			throw e;
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		return new JSONObject();
	}

	/**
	 * 新增的时候使用
	 * @return Map<String, Object>
	 */
	public Map<String, Object> toAddMap() {
		// id and deleteFlag are left out, so a new set goes without tid, and a deleteFlag that was
		// set locally is never sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("companyId", companyId);
		params.put("fieldsetCode", fieldsetCode);
		params.put("fieldsetName", fieldsetName);
		params.put("description", description);
		params.put("className", className);
		return params;
	}

	/**
	 * 修改的时候使用
	 * @return Map<String, Object>
	 */
	public Map<String, Object> toEditMap() {
		// For example, a set with id 7 gives the five add keys plus tid=7.
		Map<String, Object> params = toAddMap();
		params.put("tid", id);
		return params;
	}
}
