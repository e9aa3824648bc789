/*
 * Represents a sent SMS record that ORMLite persists in the sms table and that the app fills from
 * server JSON. Each persisted field maps to a snake_case column, with tid as the id column. The
 * class is Serializable so the whole record can be passed around as one value. Only the id travels
 * back out through toJsonObject.
 */
package com.daldelor.mobilecrm.model.common;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName="sms")
public class Sms extends BaseDaoModel implements Serializable {

	private static final long serialVersionUID = 6929438639338819260L;

	/**
	 * id = true makes tid the identity column that ORMLite uses to find, update and delete a row.
	 */
	@DatabaseField(columnName = "tid", id = true)
	private long id;//编号

	@DatabaseField(columnName = "receive")
	private String receive;//收件人

	@DatabaseField(columnName = "content")
	private String content;//内容

	@DatabaseField(columnName = "sent_time")
	private long sentTime;//发送时间

	@DatabaseField(columnName = "template_id")
	private long templateId;//短信模板编号

	@DatabaseField(columnName = "sent_user")
	private long sentUser;// 寄件人
	
	@DatabaseField(columnName = "sms_type")
	private int smsType;//短信类型

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// tid must be present: a missing or non-numeric tid throws, the catch logs it, and the
		// remaining fields stay as they were. The later keys are optional and overwrite a field
		// only when present.
		try {
			id = jsonObj.getLong("tid");
			if (jsonObj.has("receive")) {
				receive = jsonObj.getString("receive");
			}
			if (jsonObj.has("content")) {
				content = jsonObj.getString("content");
			}
			if (jsonObj.has("sentTime")) {
				sentTime = jsonObj.getLong("sentTime");
			}
			if (jsonObj.has("templateId")) {
				templateId = jsonObj.getLong("templateId");
			}
			if (jsonObj.has("sentUser")) {
				sentUser = jsonObj.getLong("sentUser");
			}
			if (jsonObj.has("smsType")) {
				smsType = jsonObj.getInt("smsType");
			}
		} catch (Exception e) {
			LogUtil.e("NET", Sms.class.getName(), e.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			// Only tid is written, and the other fields are not sent.
			jsonObj.put("tid", getId());
		} catch (Exception e) {
			LogUtil.e("NET", Sms.class.getName(), e.getMessage());
		}
		return jsonObj;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getReceive() {
		return receive;
	}

	public void setReceive(String receive) {
		this.receive = receive;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

	public long getSentUser() {
		return sentUser;
	}

	public void setSentUser(long sentUser) {
		this.sentUser = sentUser;
	}

	public int getSmsType() {
		return smsType;
	}

	public void setSmsType(int smsType) {
		this.smsType = smsType;
	}
	

}
