/*
 * Holds one comment on a colleague-circle post, stored through ORMLite in the colleague_discuss
 * table and built from server JSON, as Colleague does for each element of its comment array.
 * fromJsonObject fills the fields, toAddMap produces the parameters for posting a new comment, and
 * toJsonObject writes only the id. Names and the two position fields are not table columns and
 * exist only in memory.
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
 * 同事圈日志评论
 */
@DatabaseTable(tableName = "colleague_discuss")
public class ColleagueDiscuss extends BaseDaoModel implements Serializable {

	private static final long serialVersionUID = 6929438639338819260L;

	@DatabaseField(columnName = "tid", id = true)
	private long id;//id

	@DatabaseField(columnName = "colleague_info_id")
	private long colleagueInfoId;//同事圈消息id

	@DatabaseField(columnName = "content")
	private String content;//评论内容

	@DatabaseField(columnName = "input_time")
	private long inputTime;//输入时间

	@DatabaseField(columnName = "discussant_id")
	private long discussantId;//评论用户id

	/**
	 * Display names are not stored; they come only from the JSON keys discussantName and
	 * replyerName or from the setters.
	 */
	private String discussantName;//评论用户姓名

	/**
	 * Parsed from replyerId; it is 0 when the key is absent, and toAddMap then sends 0.
	 */
	@DatabaseField(columnName = "replyer_id")
    private long replyeId;//回复用户ID
	private String replyName;//回复用户姓名
	/**
	 * These are neither parsed, stored nor sent; they are set and read only through their setters
	 * and getters.
	 */
	private int colleageItemPos;
    private int disDiscussIndex;

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			// tid is read without a has check, so a missing or non-numeric tid throws. The catch
			// logs it, and none of the other fields are set.
			this.id = jsonObj.getLong("tid");

			if (jsonObj.has("colleagueInfoId")) {
				this.colleagueInfoId = jsonObj.getLong("colleagueInfoId");
			}
			if (jsonObj.has("content")) {
				this.content = jsonObj.getString("content");
			}
			if (jsonObj.has("inputTime")) {
				this.inputTime =jsonObj.getLong("inputTime");
			}
			if (jsonObj.has("discussantId")) {
				this.discussantId =jsonObj.getLong("discussantId");
			}
			if (jsonObj.has("discussantName")) {
				this.discussantName =jsonObj.getString("discussantName");
			}
			if (jsonObj.has("replyerId")) {
				this.replyeId =jsonObj.getLong("replyerId");
			}
			if (jsonObj.has("replyerName")){
				this.replyName = jsonObj.getString("replyerName");
			}
		} catch (Exception ex) {
			LogUtil.e("NET", ColleagueDiscuss.class.getName(), ex.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("tid", this.getId());
		} catch (Exception ex) {
			LogUtil.e("NET", ColleagueDiscuss.class.getName(), ex.getMessage());
		}
		return jsonObj;
	}

	/**
	 * 添加同事圈日志评论接口填什么
	 * @return
	 */
	public  Map<String, Object> toAddMap() {
		// Sends the post id, text, author and reply target; id, input time and names are not
		// included.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("colleagueInfoId", this.colleagueInfoId);
		params.put("content", this.content);
		params.put("discussantId", this.discussantId);
		params.put("replyerId", this.replyeId);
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getInputTime() {
		return inputTime;
	}

	public void setInputTime(long inputTime) {
		this.inputTime = inputTime;
	}

	public long getDiscussantId() {
		return discussantId;
	}

	public void setDiscussantId(long discussantId) {
		this.discussantId = discussantId;
	}

	public String getDiscussantName() {
		return discussantName;
	}

	public void setDiscussantName(String userName) {
		this.discussantName = userName;
	}

	public long getReplyeId() {
		return replyeId;
	}

	public void setReplyeId(long replyeId) {
		this.replyeId = replyeId;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public int getColleageItemPos() {
		return colleageItemPos;
	}

	public void setColleageItemPos(int colleageItemPos) {
		this.colleageItemPos = colleageItemPos;
	}

    public int getDisDiscussIndex() {
        return disDiscussIndex;
    }

    public void setDisDiscussIndex(int disDiscussIndex) {
        this.disDiscussIndex = disDiscussIndex;
    }
}
