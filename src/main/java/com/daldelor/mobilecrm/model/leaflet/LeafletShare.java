/*
 * Holds one share of a leaflet as a row of the leaflet_share table keyed by tid, filled from
 * server JSON and turned back into request data. fromJsonObject copies whichever keys are present,
 * toAddMap builds the parameters for creating a share, toEditPariseNumberMap the parameters for
 * updating its count, and toJsonObject carries only the key.
 */
package com.daldelor.mobilecrm.model.leaflet;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 宣传单分享实体
 */
@DatabaseTable(tableName = "leaflet_share")
public class LeafletShare extends BaseDaoModel implements Serializable{
	
	private static final long serialVersionUID = 6929438639338819260L;
	
	/**
	 * tid is the primary key column, and the JSON side uses the same name for it.
	 */
	@DatabaseField(columnName = "tid",id=true)
	private long id;
	@DatabaseField(columnName = "leaflet_id")
	private long leafletId;//宣传单Id
	@DatabaseField(columnName = "user_id")
	private long userId;//用户Id
	@DatabaseField(columnName = "channel")
	private String channel;//分享渠道
	@DatabaseField(columnName = "share_time")
	private long shareTime;//分享时间
	@DatabaseField(columnName = "parise_number")
	private long pariseNumber;//点赞数

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			// tid is read first and without a has() check, so if it is missing or not numeric,
			// getLong throws. The catch below logs it, no other field is read, and the object
			// keeps its earlier values.
			id = jsonObj.getLong("tid");
			// Each optional key is copied only when present, so an absent key leaves the field as
			// it was, which is 0 or null on a fresh instance.
			if(jsonObj.has("leafletId")) {
				leafletId = jsonObj.getLong("leafletId");
			}
			if(jsonObj.has("userId")) {
				userId = jsonObj.getLong("userId");
			}
			if(jsonObj.has("channel")) {
				channel = jsonObj.getString("channel");
			}
			if(jsonObj.has("shareTime")) {
				shareTime = jsonObj.getLong("shareTime");
			}
			if(jsonObj.has("pariseNumber")) {
				pariseNumber = jsonObj.getLong("pariseNumber");
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so callers get no exception from this method
			// despite its throws clause.
			LogUtil.e("NET", LeafletShare.class.getName(), e.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", getId());
		} catch (Exception e) {
			LogUtil.e("NET", LeafletShare.class.getName(), e.getMessage());
		}
		return jsonObj;
	}

	/**
	 * Only the leaflet and channel go into the create parameters, and id, user, time and count are
	 * left out. A null channel stays in the HashMap as a null entry.
	 */
	public Map<String, Object> toAddMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("leafletId", leafletId);
		params.put("channel", channel);
		return params;
	}
	public Map<String, Object> toEditPariseNumberMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", id);
		params.put("pariseNumber", pariseNumber);
		return params;
	}
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getLeafletId() {
		return leafletId;
	}

	public void setLeafletId(long leafletId) {
		this.leafletId = leafletId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public long getShareTime() {
		return shareTime;
	}

	public void setShareTime(long shareTime) {
		this.shareTime = shareTime;
	}

	public long getPariseNumber() {
		return pariseNumber;
	}

	public void setPariseNumber(long pariseNumber) {
		this.pariseNumber = pariseNumber;
	}
}
