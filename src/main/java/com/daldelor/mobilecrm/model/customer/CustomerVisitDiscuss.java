/*
 * Models one discussion reply attached to a customer visit record. Server JSON fills it, toAddMap
 * builds the parameters for adding a new reply, and toJsonObject sends only the id. Only id,
 * discussantId and replyeId carry ORMLite column annotations. colleageItemPos and disDiscussIndex
 * are never read from or written to JSON, so they hold only what callers set.
 */
package com.daldelor.mobilecrm.model.customer;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户拜访讨论记录
 * 
 */
public class CustomerVisitDiscuss extends BaseDaoModel implements Serializable {
	private static final long serialVersionUID = -8120466111387256563L;

	@DatabaseField(columnName = "tid", id = true)
	private long id;//编号

	private long customerVisitId;//客户拜访记录编号

	private String content;//内容

	@DatabaseField(columnName = "discussant_id")
	private long discussantId;//讨论人编号
	private String discussantName;//讨论人名称

	/**
	 * The field is named replyeId, but its JSON key is replyerId, both when parsed and when added.
	 * The matching name key is replyerName, which is stored in replyName.
	 */
	@DatabaseField(columnName = "replyer_id")
	private long replyeId;//回复人编号
	private String replyName;//回复人名称
	
	private int colleageItemPos;//各自的位置
	private int disDiscussIndex;//拜访信息中讨论记录索引
	
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// tid is required: without it the catch logs the error and no other field is set.
		try {
			id = jsonObj.getLong("tid");
			if (jsonObj.has("customerVisitId")) {
				customerVisitId = jsonObj.getLong("customerVisitId");
			}
			if (jsonObj.has("content")) {
				content = jsonObj.getString("content");
			}
			if (jsonObj.has("discussantId")) {
				discussantId = jsonObj.getLong("discussantId");
			}
			if (jsonObj.has("discussantName")) {
				discussantName = jsonObj.getString("discussantName");
			}
			if (jsonObj.has("replyerId")) {
				replyeId = jsonObj.getLong("replyerId");
			}
			if (jsonObj.has("replyerName")) {
				replyName = jsonObj.getString("replyerName");
			}
		} catch (Exception e) {
			LogUtil.e("NET", CustomerVisitDiscuss.class.getName(), e.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", getId());
		} catch (Exception e) {
			LogUtil.e("NET", CustomerVisitDiscuss.class.getName(), e.getMessage());
		}
		return jsonObj;
	}
	
	/**
	 * 转换成添加的参数列表
	 * @return
	 */
	public Map<String, Object> toAddMap() {
		// The long ids are boxed into the map. id, the two names and the two position fields are
		// left out, and a reply target that was never set goes in as 0.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customerVisitId", customerVisitId);
		params.put("content", content);
		params.put("discussantId", discussantId);
		params.put("replyerId", replyeId);
		return params;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomerVisitId() {
		return customerVisitId;
	}

	public void setCustomerVisitId(long customerVisitId) {
		this.customerVisitId = customerVisitId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
