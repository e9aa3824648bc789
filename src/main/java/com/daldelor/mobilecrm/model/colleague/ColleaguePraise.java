/*
 * Holds one like on a colleague-circle post, stored through ORMLite in the colleague_praise table.
 * fromJsonObject reads the id, post id, liking user's id and name from JSON, toAddMap sends the
 * same four values for the like request, and toJsonObject writes only the id.
 */
package com.daldelor.mobilecrm.model.colleague;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同事圈日志点赞
 */
@DatabaseTable(tableName = "colleague_praise")
public class ColleaguePraise extends BaseDaoModel implements Serializable {

	private static final long serialVersionUID = 6929438639338819260L;


	@DatabaseField(columnName = "tid", id = true)
	private long id;

	@DatabaseField(columnName = "colleague_info_id")
	private long colleagueInfoId;
	@DatabaseField(columnName = "praise_user_id")
	private long praiseUserId;
	/**
	 * Not a table column; it comes from the JSON key praiseName or the setter.
	 */
	private String  praiseUserName;

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// Fields are read in order within one try; a failure is logged and leaves the later fields
		// unchanged.
		try {
			if (jsonObj.has("tid")) {
				this.id =jsonObj.getLong("tid");
			}

     		if (jsonObj.has("colleagueInfoId")) {
				this.colleagueInfoId = jsonObj.getLong("colleagueInfoId");
			}
     		// The incoming key is praiseUserIds, but it must hold one number. A value that getLong
     		// cannot convert, such as "3,5", throws, and praiseUserName is then not read.
     		if (jsonObj.has("praiseUserIds")) {
				this.praiseUserId = jsonObj.getLong("praiseUserIds");
			}
			if (jsonObj.has("praiseName")) {
				this.praiseUserName = jsonObj.getString("praiseName");
			}
		} catch (Exception ex) {
			LogUtil.e("NET", ColleaguePraise.class.getName(), ex.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("tid", this.getId());
		} catch (Exception ex) {
			LogUtil.e("NET", ColleaguePraise.class.getName(), ex.getMessage());
		}
		return jsonObj;
	}

	/**
	 * 同事圈点赞接口填什么
	 * @return
	 */
	public Map<String, Object> toAddMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Unlike the comment and post maps, this one includes tid. The user id goes out under
		// praiseUserId, not the praiseUserIds key that fromJsonObject reads.
		params.put("tid", this.id);
		params.put("colleagueInfoId", this.colleagueInfoId);
		params.put("praiseUserId", this.praiseUserId);
		params.put("praiseName", this.praiseUserName);

		return params;
	}


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public long getColleagueInfoId() {
		return colleagueInfoId;
	}


	public void setColleagueInfoId(long colleagueInfoId) {
		this.colleagueInfoId = colleagueInfoId;
	}


	public long getPraiseUserId() {
		return praiseUserId;
	}


	public void setPraiseUserId(long praiseUserId) {
		this.praiseUserId = praiseUserId;
	}


	public String getPraiseUserName() {
		return praiseUserName;
	}


	public void setPraiseUserName(String praiseUserName) {
		this.praiseUserName = praiseUserName;
	}
}
