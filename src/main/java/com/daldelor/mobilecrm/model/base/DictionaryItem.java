/*
 * Models one entry of a data dictionary, stored in dictionary_item keyed by tid and linked to its
 * header through dictId and dictCode. It is filled from JSON with "tid" mandatory and other keys
 * optional, and turned into add and edit parameter maps; toJsonObject returns an empty object. The
 * dictId column has two accessor pairs, getDictionaryId/setDictionaryId and getDictId/setDictId,
 * which read and write the same field. timeStamp and deleteFlag are read from JSON but kept out of
 * both maps.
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
 * 数据字典子表
 */
@DatabaseTable(tableName = "dictionary_item")
public class DictionaryItem extends BaseDaoModel {
	/**
	 * 数据字典子表主键ID
	 */
	@DatabaseField(columnName = "tid", id = true)
	private long id;

	/**
	 * 数据字典主表ID
	 */
	@DatabaseField(columnName = "dict_id")
	private long dictId;

	/**
	 * 字典编码
	 */
	@DatabaseField(columnName = "dict_code")
	private String dictCode;

	/**
	 * 字典项名称
	 */
	@DatabaseField(columnName = "item_name")
	private String itemName;

	/**
	 * 字典项值
	 */
	@DatabaseField(columnName = "item_value")
	private String itemValue;

	/**
	 * 字典项参数
	 */
	@DatabaseField(columnName = "item_param")
	private String itemParam;

	/**
	 * 字典项显示顺序
	 */
	@DatabaseField(columnName = "item_index")
	private int itemIndex;

	/**
	 * 公司ID
	 */
	@DatabaseField(columnName = "company_id")
	private long companyId;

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
		// One try covers all reads: the first unconvertible value ends reading, keeps earlier
		// assignments and is only logged.
		try {
			// Read without has(): a missing or non-numeric "tid" throws here, so no field of the
			// object changes.
			id = jsonObj.getLong("tid");// 数据字典子表主键ID
			// Optional keys; each absent one leaves its field as it was, which is null or 0 on a
			// fresh instance.
			if (jsonObj.has("companyId"))
				companyId = jsonObj.getLong("companyId");// 公司ID
			if (jsonObj.has("dictId"))
				dictId = jsonObj.getLong("dictId");// 数据字典主表ID
			if (jsonObj.has("dictCode"))
				dictCode = jsonObj.getString("dictCode");// 字典编码
			if (jsonObj.has("itemName"))
				itemName = jsonObj.getString("itemName");// 字典项名称
			if (jsonObj.has("itemValue"))
				itemValue = jsonObj.getString("itemValue");// 字典项值
			if (jsonObj.has("itemParam"))
				itemParam = jsonObj.getString("itemParam");// 字典项参数
			if (jsonObj.has("itemIndex"))
				itemIndex = jsonObj.getInt("itemIndex");// 字典项显示顺序
			if (jsonObj.has("timeStamp"))
				timeStamp = jsonObj.getLong("timeStamp");// 时间戳
			if (jsonObj.has("deleteFlag"))
				deleteFlag = jsonObj.getInt("deleteFlag");// 删除标志
		} catch (Exception e) {
			LogUtil.e("NET", DictionaryItem.class.getName(), e.getMessage());
		}
	}

	/**
	 * 返回空的json对象
	 */
	@Override
	public JSONObject toJsonObject() throws Exception {
		// Empty; no field is serialised.
		return new JSONObject();
	}

	/**
	 * 新增的时候使用
	 * @return Map<String, Object>
	 */
	public Map<String, Object> toAddMap() {
		// Seven entries and no "tid". Primitive fields are autoboxed, so an itemIndex of 3 is
		// stored as Integer 3 and companyId as a Long. Unset string fields go in as null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("companyId", companyId);
		params.put("dictId", dictId);
		params.put("dictCode", dictCode);
		params.put("itemName", itemName);
		params.put("itemValue", itemValue);
		params.put("itemParam", itemParam);
		params.put("itemIndex", itemIndex);
		return params;
	}

	/**
	 * 修改的时候使用
	 * @return Map<String, Object>
	 */
	public Map<String, Object> toEditMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		// "tid" from id, then the same seven entries as toAddMap.
		params.put("tid", id);
		params.put("companyId", companyId);
		params.put("dictId", dictId);
		params.put("dictCode", dictCode);
		params.put("itemName", itemName);
		params.put("itemValue", itemValue);
		params.put("itemParam", itemParam);
		params.put("itemIndex", itemIndex);
		return params;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Same field as getDictId: both return dictId, so a value set through either setter is seen by
	 * both getters.
	 */
	public long getDictionaryId() {
		return dictId;
	}

	/**
	 * Writes dictId, exactly as setDictId does.
	 */
	public void setDictionaryId(long dictionaryId) {
		this.dictId = dictionaryId;
	}

	public String getDictCode() {
		return dictCode;
	}

	public void setDictCode(String dictCode) {
		this.dictCode = dictCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public String getItemParam() {
		return itemParam;
	}

	public void setItemParam(String itemParam) {
		this.itemParam = itemParam;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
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

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	/**
	 * Twin of getDictionaryId, reading the same dictId field.
	 */
	public long getDictId() {
		return dictId;
	}

	public void setDictId(long dictId) {
		this.dictId = dictId;
	}

}
