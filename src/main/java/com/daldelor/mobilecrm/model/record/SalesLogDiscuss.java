/*
 * Represents one comment on a follow-up record, stored in the sales_log_discuss table through
 * ORMLite and parsed from server JSON. Fields map one to one onto columns; toJsonObject sends back
 * only the tid key.
 */
package com.daldelor.mobilecrm.model.record;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "sales_log_discuss")
public class SalesLogDiscuss extends BaseDaoModel implements Serializable{
	private static final long serialVersionUID = 6929438639338819260L;
	/**
	 * Primary key, filled from the JSON key tid.
	 */
	@DatabaseField(columnName = "tid", id = true)
	private long id;
	@DatabaseField(columnName = "log_id")
	private long logId;			//跟进记录id
	@DatabaseField(columnName = "discuss_id")
	private long discussId;		//评论人id
	@DatabaseField(columnName = "discuss_content")
	private String discussContent;	//评论内容
	/**
	 * Stored as received; unlike SalesLog.getTime, no conversion to milliseconds happens in this
	 * class.
	 */
	@DatabaseField(columnName = "input_time")
	private long inputTime;		//评论时间
	@DatabaseField(columnName = "parent_id")
	private long parentId;		//回复人id
	
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try{
			// tid has no has() guard, so a missing key throws here, is logged under NET, and
			// leaves every other field at its prior value.
			id = jsonObj.getLong("tid");
			if(jsonObj.has("logId")) logId = jsonObj.getLong("logId");
			if(jsonObj.has("discussId")) discussId = jsonObj.getLong("discussId");
			if(jsonObj.has("discussContent"))discussContent = jsonObj.getString("discussContent");
			if(jsonObj.has("inputTime")) inputTime = jsonObj.getLong("inputTime");
			if(jsonObj.has("parentId")) parentId = jsonObj.getLong("parentId");
		}catch (Exception e) {
			LogUtil.e("NET", SalesLogDiscuss.class.getName(), e.getMessage());
		}
		
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try{
			// Only the id is written; the comment text, log id and other fields are not included
			// in the output.
			jsonObj.put("tid", getId());
		}catch (Exception e) {
			LogUtil.e("NET", SalesLogDiscuss.class.getName(), e.getMessage());
		}
		return jsonObj;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getLogId() {
		return logId;
	}

	public void setLogId(long logId) {
		this.logId = logId;
	}

	public long getDiscussId() {
		return discussId;
	}

	public void setDiscussId(long discussId) {
		this.discussId = discussId;
	}

	public String getDiscussContent() {
		return discussContent;
	}

	public void setDiscussContent(String discussContent) {
		this.discussContent = discussContent;
	}

	public long getInputTime() {
		return inputTime;
	}

	public void setInputTime(long inputTime) {
		this.inputTime = inputTime;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

}
