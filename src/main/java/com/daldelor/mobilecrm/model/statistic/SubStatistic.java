/*
 * A per-user statistics model whose "statics" key holds a JSON array serialized as text.
 * fromJsonObject stores the user id, name and that raw text. getSubSalesStaticList then parses the
 * text into Satistic items on demand. getSubSalesStaticListDirectly returns the last list parsed
 * or set, without parsing.
 */
package com.daldelor.mobilecrm.model.statistic;

import com.daldelor.raf.model.BaseModel;
import com.daldelor.raf.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubStatistic extends BaseModel {

	private long userId;
	private String username;
	/**
	 * Raw JSON array text, parsed lazily; nothing is parsed when fromJsonObject runs.
	 */
	private String statics;
	private List<Satistic> salesStaticList;
	
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// Any read failure is logged rather than thrown, so keys after the failing one are left
		// unread and the object stays partly filled.
		try {
			if (jsonObj.has("uid")) {
				this.userId = jsonObj.getLong("uid");
			}
			if (jsonObj.has("username")) {
				this.username = jsonObj.getString("username");
			}
			if (jsonObj.has("statics")) {
				this.statics = jsonObj.getString("statics");
			}
		} catch (Exception e) {
			LogUtil.e("NET", SubStatistic.class.getName(), e.getMessage());
		}
		
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		return new JSONObject();
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSubSalesStatics() {
		return statics;
	}

	public void setSubSalesStatics(String subSalesStatics) {
		this.statics = subSalesStatics;
	}
	
	public void setSubSalesStaticList(List<Satistic> subSalesStaticList) {
		salesStaticList = subSalesStaticList;
	}

	/**
	 * Each call with non-empty statics reparses the text and replaces salesStaticList, discarding
	 * any list given to setSubSalesStaticList. With null or empty statics it returns the stored
	 * list unchanged, which is null if none was set. Malformed text throws from the JSONArray
	 * constructor.
	 */
	public List<Satistic> getSubSalesStaticList() throws Exception {
		if (statics != null && !"".equals(statics)) {
			JSONArray itemArray = new JSONArray(statics);
			if (itemArray != null) {
				salesStaticList = new ArrayList<Satistic>();
				for (int i = 0; i < itemArray.length(); i++) {
					Satistic salesStatic = new Satistic();
					JSONObject jsonObject;
					jsonObject = itemArray.getJSONObject(i);
					salesStatic.fromJsonObject(jsonObject);
					salesStaticList.add(salesStatic);
				}
			}
		}
		return salesStaticList;
	}
	
	/**
	 * Returns the cached list without touching statics, so it is null until a list is set or
	 * parsed.
	 */
	public List<Satistic> getSubSalesStaticListDirectly() throws Exception {
		return salesStaticList;
	}

	
}
