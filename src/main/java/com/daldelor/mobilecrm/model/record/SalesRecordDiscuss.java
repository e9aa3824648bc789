/*
 * Holds one discussion entry attached to a visit record. SalesRecord builds it from each element
 * of its "discussList" array and then sets its position in that array. The timeline reads the
 * names, position and an HTML-formatted reply line through the TimeLineContentDiscuss methods.
 * Only the id is written back to JSON.
 */
package com.daldelor.mobilecrm.model.record;

import android.text.TextUtils;

import com.daldelor.mobilecrm.model.order.OrderRecordDiscuss;
import com.daldelor.raf.model.BaseModel;
import com.daldelor.raf.ui.view.timeline.TimeLineContentDiscuss;
import com.daldelor.raf.util.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class SalesRecordDiscuss extends BaseModel implements Serializable, TimeLineContentDiscuss {

	private static final long serialVersionUID = 5407576060359437005L;
	
	
	private long tid;
	/**
	 * Id of the parent visit, with classType naming the JSON key it came from ("ordersVisitId" or
	 * "customerVisitId").
	 */
	private long classPK;
	private String classType;
	private String content;
	private long discussantId;
	private String discussantName;
	private long replyerId;
	private String replyerName;
	/**
	 * Index within the parent's discussion array, set by the parent record rather than read from
	 * JSON.
	 */
	private int position;


	public long getTid() {
		return tid;
	}


	public void setTid(long tid) {
		this.tid = tid;
	}


	public long getClassPK() {
		return classPK;
	}


	public void setClassPK(long classPK) {
		this.classPK = classPK;
	}


	public String getClassType() {
		return classType;
	}


	public void setClassType(String classType) {
		this.classType = classType;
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


	public void setDiscussantName(String discussantName) {
		this.discussantName = discussantName;
	}


	public long getReplyerId() {
		return replyerId;
	}


	public void setReplyerId(long replyerId) {
		this.replyerId = replyerId;
	}


	public String getReplyerName() {
		return replyerName;
	}


	public void setReplyerName(String replyerName) {
		this.replyerName = replyerName;
	}
	
	public int getPosition() {
		return position;
	}


	public void setPosition(int position) {
		this.position = position;
	}


	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try{
			// "tid" is required: if it is missing, the catch logs the error and no other key is
			// read.
			tid = jsonObj.getLong("tid");
			if (jsonObj.has("ordersVisitId")) {
				classPK = jsonObj.getLong("ordersVisitId");
				classType = "ordersVisitId";
			}
			// Checked after "ordersVisitId", so when both keys are present the customer visit id
			// and type win.
			if (jsonObj.has("customerVisitId")) {
				classPK = jsonObj.getLong("customerVisitId");
				classType = "customerVisitId";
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
				replyerId = jsonObj.getLong("replyerId");
			}
			if (jsonObj.has("replyerName")) {
				replyerName = jsonObj.getString("replyerName");
			}
		} catch (Exception e){
			LogUtil.e("NET", OrderRecordDiscuss.class.getName(), e.getMessage());
		}
	}


	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
    	// Only "tid" is written, so every other field is lost in a round trip.
    	try{
    		jsonObj.put("tid", getTid());
    	}catch (Exception e){
    		LogUtil.e("NET", OrderRecordDiscuss.class.getName(), e.getMessage());
    	}
    	return jsonObj;
	}


	@Override
	public String getSendUserName() {
		return this.discussantName;
	}


	@Override
	public String getReplyUserName() {
		return this.replyerName;
	}


	@Override
	public int getDiscussPostion() {
		return this.position;
	}


	@Override
	public String getReplyContent() {
		// Builds markup for an HTML-aware text view, with names colored. For discussant "A",
		// replyer "B" and content "ok" the result is "<font color='#0479FC'>A</font> 回复 <font
		// color='#0479FC'>B</font> : ok".
		StringBuffer contentBuffer = new StringBuffer();
		contentBuffer.append("<font color='#0479FC'>");
		contentBuffer.append(this.discussantName);
		contentBuffer.append("</font>");
		// Without a replyer the reply clause is left out, giving "<font …>A</font> : ok".
		if (!TextUtils.isEmpty(this.replyerName)) {
			contentBuffer.append(" 回复 ");
			contentBuffer.append("<font color='#0479FC'>");
			contentBuffer.append(this.replyerName);
			contentBuffer.append("</font>");
		}
		contentBuffer.append(" : ");
		contentBuffer.append(this.content);
		
		return contentBuffer.toString();
	}
}
