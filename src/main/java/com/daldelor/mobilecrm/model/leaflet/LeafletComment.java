/*
 * Holds one comment on a leaflet as an ORMLite row in leaflet_comment, loaded from server JSON by
 * fromJsonObject and sent back as parameter maps by toAddMap and toEditMap. leafletId, shareId and
 * parentId are plain long ids, sent as 0 when unset. commentTime is read from JSON but left out of
 * both maps, and toJsonObject carries only the id.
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
 *	宣传页评论类
 * */
@DatabaseTable(tableName = "leaflet_comment")
public class LeafletComment extends BaseDaoModel implements Serializable{

	private static final long serialVersionUID = 6929438639338819260L;
	
	/**	评论ID	*/
	@DatabaseField(id = true , columnName = "tid")
	private long id;
	/**	宣传页id	*/
	@DatabaseField(columnName = "leaflet_id")
	private long leafletId;
	/**	宣传页分享ID	*/
	@DatabaseField(columnName = "share_id")
	private long shareId;
	/**	内容	*/
	@DatabaseField(columnName = "comment")
	private String comment;
	/**	评论渠道	*/
	@DatabaseField(columnName = "operate_channel")
	private String operateChannel;
	/**	评论者	*/
	@DatabaseField(columnName = "comment_person")
	private String commentPerson ;
	/**	联系方式	*/
	@DatabaseField(columnName = "contact_way")
	private String contactWay;
	/**	操作类型	*/
	@DatabaseField(columnName = "operation_type")
	private String operationType;
	/**	父评论ID	*/
	@DatabaseField(columnName = "parent_id")
	private long parentId;
	/**	评论时间	*/
	@DatabaseField(columnName = "comment_time")
	private long commentTime;

	/**
	 * tid is read without a has check. If it is missing or not a number, the error is logged and
	 * rethrown to the caller. The other keys overwrite a field only when present.
	 */
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			// A failure here stops the parse before any other field is updated, so the object
			// keeps all its previous values.
			id = jsonObj.getLong("tid");
			if(jsonObj.has("leafletId")){
				leafletId = jsonObj.getLong("leafletId");
			}
			if(jsonObj.has("shareId")){
				shareId = jsonObj.getLong("shareId");
			}
			if (jsonObj.has("comment")) {
				comment = jsonObj.getString("comment");
			}
			if(jsonObj.has("commentTime")){
				commentTime = jsonObj.getLong("commentTime");
			}
			if (jsonObj.has("operateChannel")) {
				operateChannel = jsonObj.getString("operateChannel");
			}
			if(jsonObj.has("commentPerson")){
				commentPerson = jsonObj.getString("commentPerson");
			}
			if (jsonObj.has("contactWay")) {
				contactWay = jsonObj.getString("contactWay");
			}
			if(jsonObj.has("operationType")){
				operationType = jsonObj.getString("operationType");
			}
			if(jsonObj.has("parentId")){
				parentId = jsonObj.getLong("parentId");
			}
		} catch (Exception e) {
			// Parse errors are logged and rethrown, so the caller knows the comment is incomplete.
			LogUtil.e("NET", LeafletComment.class.getName(), e.getMessage()); 
			throw e;
		}
	}

	/**
	 * Only the id is written, under tid, the same key fromJsonObject requires.
	 */
	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", getId());
		} catch (Exception e) {
			LogUtil.e("NET", LeafletComment.class.getName(), e.getMessage()); 
		}
		return jsonObj;
	}

	/**
	 * The create parameters carry no tid. operationType goes out under the key operateType, while
	 * fromJsonObject reads it from operationType, so the two keys differ and each has to be
	 * changed on its own. The boxed long fields are sent as 0 when unset, and unset strings go in
	 * as null values.
	 */
	public Map<String,Object> toAddMap(){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("leafletId",leafletId);
		params.put("shareId",shareId);
		params.put("comment",comment);
		params.put("operateChannel",operateChannel);
		params.put("commentPerson",commentPerson);
		params.put("contactWay",contactWay);
		// The request key is operateType even though the field and the parsed JSON key are
		// operationType.
		params.put("operateType",operationType);
		params.put("parentId",parentId);
		return params;
	}

	/**
	 * Uses the same keys as toAddMap plus tid, taken from id, which names the comment to edit; an
	 * unset id is sent as 0.
	 */
	public Map<String,Object> toEditMap(){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("tid",id);
		params.put("leafletId",leafletId);
		params.put("shareId",shareId);
		params.put("comment",comment);
		params.put("operateChannel",operateChannel);
		params.put("commentPerson",commentPerson);
		params.put("contactWay",contactWay);
		params.put("operateType",operationType);
		params.put("parentId",parentId);
		return params;
	}

	/**
	 * Backs the tid column, the tid JSON key and the tid entry of toEditMap.
	 */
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

	public long getShareId() {
		return shareId;
	}

	public void setShareId(long shareId) {
		this.shareId = shareId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getOperateChannel() {
		return operateChannel;
	}

	public void setOperateChannel(String operateChannel) {
		this.operateChannel = operateChannel;
	}

	public String getCommentPerson() {
		return commentPerson;
	}

	public void setCommentPerson(String commentPerson) {
		this.commentPerson = commentPerson;
	}

	public String getContactWay() {
		return contactWay;
	}

	public void setContactWay(String contactWay) {
		this.contactWay = contactWay;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/**
	 * commentTime is only read from JSON or set here; neither parameter map sends it.
	 */
	public long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}
	
}
