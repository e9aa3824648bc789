/*
 * Describes a resource by name, type, URL and an extra parameter string. It converts to JSON for
 * the BaseModel hooks and to a map for add requests, and conversion errors are logged under NET
 * and swallowed.
 */
package com.daldelor.mobilecrm.model.common;

import com.daldelor.raf.model.BaseModel;
import com.daldelor.raf.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Resource extends BaseModel {
	private long id;//编号
	private String resName;//资源名称
	private String resType;//资源类型
	private String resUrl;//资源URL
	private String params;//参数
	
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// tid is not read here, so id keeps its current value, which is 0 on a new instance. Only
		// keys present in the object overwrite fields.
		try {
			if (jsonObj.has("resName")) {
				resName = jsonObj.getString("resName");
			}
			if (jsonObj.has("resType")) {
				resType = jsonObj.getString("resType");
			}
			if (jsonObj.has("resUrl")) {
				resUrl = jsonObj.getString("resUrl");
			}
			if (jsonObj.has("params")) {
				params = jsonObj.getString("params");
			}
		} catch (Exception e) {
			LogUtil.e("NET", Resource.class.getName(), e.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", getId());
			jsonObj.put("resName", getResName());
			jsonObj.put("resType", getResType());
			jsonObj.put("resUrl", getResUrl());
			jsonObj.put("params", getParams());
		} catch (Exception e) {
			LogUtil.e("NET", Resource.class.getName(), e.getMessage());
		}
		return jsonObj;
	}
	
	/**
	 * 转换成添加的参数列表
	 * @return
	 */
	public Map<String, Object> toAddMap() {
		// The local map shadows the params field, hence this.params below. id and resUrl are left
		// out of the map, and null fields go in as null values, which HashMap accepts.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("resName", resName);
		params.put("resType", resType);
		params.put("params", this.params);
		return params;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
	
}
