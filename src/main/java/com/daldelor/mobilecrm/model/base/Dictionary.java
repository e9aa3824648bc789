/*
 * Models a data dictionary header row, stored in the dictionary table keyed by tid and filled from
 * JSON with "tid" mandatory. Unlike the other base models here, toJsonObject produces content:
 * name, code, type, remark and deleteFlag, but not tid, companyId or timeStamp. toAddMap and
 * toEditMap carry companyId and the four text fields, and the edit map adds "tid"; neither map
 * carries timeStamp or deleteFlag.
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
 * 数据字典主表
 */
@DatabaseTable(tableName = "dictionary")
public class Dictionary extends BaseDaoModel {
	/**
	 * 数据字典主表主键ID
	 */

	@DatabaseField(columnName = "tid", id = true)
	private long id;

	/**
	 * 公司ID
	 */
	@DatabaseField(columnName = "company_id")
	private long companyId;

	/**
	 * 字典名称
	 */
	@DatabaseField(columnName = "dict_name")
	private String dictName;

	/**
	 * 字典编码
	 */
	@DatabaseField(columnName = "dict_code")
	private String dictCode;

	/**
	 * 字典类型
	 */
	@DatabaseField(columnName = "dict_type")
	private String dictType;

	/**
	 * 字典描述
	 */
	@DatabaseField(columnName = "remark")
	private String remark;

	/**
	 * 时间戳
	 */
	@DatabaseField(columnName = "time_stamp")
	private long timeStamp;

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
		// A failure at any key ends the reads at that point and is logged, not thrown; fields read
		// before it keep their new values.
		try {
			// Mandatory: a missing or non-numeric "tid" throws before anything else is assigned.
			id = jsonObj.getLong("tid");// 数据字典主表主键ID
			// Optional keys; an absent one leaves its field unchanged.
			if (jsonObj.has("companyId"))
				companyId = jsonObj.getLong("companyId");// 公司ID
			if (jsonObj.has("dictName"))
				dictName = jsonObj.getString("dictName");// 字典名称
			if (jsonObj.has("dictCode"))
				dictCode = jsonObj.getString("dictCode");// 字典编码
			if (jsonObj.has("dictType"))
				dictType = jsonObj.getString("dictType");// 字典类型
			if (jsonObj.has("remark"))
				remark = jsonObj.getString("remark");// 字典描述
			if (jsonObj.has("timeStamp"))
				timeStamp = jsonObj.getLong("timeStamp");// 时间戳
			if (jsonObj.has("deleteFlag"))
				deleteFlag = jsonObj.getInt("deleteFlag");// 删除标志
		} catch (Exception e) {
			LogUtil.e("NET", Dictionary.class.getName(), e.getMessage());
		}
	}

	/**
	 * 内部值转换成json对象
	 */
	@Override
	public JSONObject toJsonObject() throws Exception {
		// In org.json, put with a null value removes the key. So a dictName, dictCode, dictType or
		// remark that is still null is left out of the result rather than sent as null. deleteFlag
		// is an int and is always present.
		JSONObject jsonObj = new JSONObject();
		// A failed put is logged, and the object is returned with the keys written up to that
		// point.
		try {
			// 字典名称
			jsonObj.put("dictName", this.getDictName());
			// 字典代码
			jsonObj.put("dictCode", this.getDictCode());
			// 字典类型
			jsonObj.put("dictType", this.getDictType());
			// 备注
			jsonObj.put("remark", this.getRemark());
			// 数据删除标记
			jsonObj.put("deleteFlag", this.getDeleteFlag());
		} catch (Exception e) {
			LogUtil.e("NET", Dictionary.class.getName(), e.getMessage());
		}
		return jsonObj;
	}

	

	/**
	 * 新增的时候使用
	 * @return Map<String, Object>
	 */
	public Map<String, Object> toAddMap() {
		// Five entries and no "tid"; timeStamp and deleteFlag are not sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("companyId", companyId);
		params.put("dictName", dictName);
		params.put("dictCode", dictCode);
		params.put("dictType", dictType);
		params.put("remark", remark);
		return params;
	}

	/**
	 * 修改的时候使用
	 * @return Map<String, Object>
	 */
	public Map<String, Object> toEditMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Edit map: "tid" from id, then the same five entries as toAddMap.
		params.put("tid", id);
		params.put("companyId", companyId);
		params.put("dictName", dictName);
		params.put("dictCode", dictCode);
		params.put("dictType", dictType);
		params.put("remark", remark);
		return params;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public String getDictCode() {
		return dictCode;
	}

	public void setDictCode(String dictCode) {
		this.dictCode = dictCode;
	}

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
}
