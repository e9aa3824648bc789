/*
 * Holds one comment on a contact-record entry, with its commenter, the person being replied to and
 * where it sits in a list. Only id, discussantId and replyeId are mapped to database columns.
 * fromJsonObject fills the fields from server JSON and toAddMap builds the parameters used to post
 * a new comment. The list position and reply index are kept only in memory and change only through
 * their setters.
 */
package com.daldelor.mobilecrm.model.order;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：联系统计记录评论实体类
 */
public class OrderRecordDiscuss extends BaseDaoModel implements Serializable {

    private static final long serialVersionUID = -4569250525372449270L;

    /**
     * Primary key column, read from the required JSON key "tid" and the only value toJsonObject
     * writes back.
     */
    @DatabaseField(columnName = "tid", id = true)
    private long id;//评论ID

    private long ordersVisitId;//被评论的联系统计记录Id

    private String content;//评论内容

    @DatabaseField(columnName = "discussant_id")
    private long discussantId;//评论人Id

    private String discussantName;//评论人名称

    /**
     * Read from and sent under the JSON key "replyerId", although the field is spelled replyeId.
     */
    @DatabaseField(columnName = "replyer_id")
    private long replyeId;//被回复人Id

    /**
     * Read from JSON key "replyerName", not persisted, and not included in toAddMap.
     */
    private String replyName;//被回复人名称

    /**
     * Neither read from JSON nor persisted; it keeps its default 0 until setColleageItemPos is
     * called.
     */
    private int colleageItemPos;//评论内容 item 在 listView 中的位置

    private int disDiscussIndex;//同一个评论可能会回复多人至于是回复谁记录是回复的好友的评论所引用数组的索引

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        // "tid" is read with no has() check, so a missing key throws before any other field is
        // set; the catch only logs it, and the object keeps its previous values. A failure on a
        // later key leaves the earlier fields already assigned.
        try {

            id = jsonObj.getLong("tid");
            if (jsonObj.has("ordersVisitId")) {
                ordersVisitId = jsonObj.getLong("ordersVisitId");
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
            LogUtil.e("NET", OrderRecordDiscuss.class.getName(), e.getMessage());
        }
    }

    /**
     * Writes only "tid"; content, commenter and reply fields are left out, so this JSON cannot
     * rebuild the full comment through fromJsonObject.
     */
    @Override
    public JSONObject toJsonObject() throws Exception {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("tid", getId());
        } catch (Exception e) {
            LogUtil.e("NET", OrderRecordDiscuss.class.getName(), e.getMessage());
        }
        return jsonObj;
    }

    /**
     * Builds the fields needed to create a comment: the record id, the text and the two user ids,
     * boxed as Long. The id and both names are left out, and a null content is still put as a null
     * value.
     */
    public Map<String, Object> toAddMap() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ordersVisitId", ordersVisitId);
        params.put("content", content);
        params.put("discussantId", discussantId);//评论人Id
        params.put("replyerId", replyeId);//被回复人Id
        return params;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrdersVisitId() {
        return ordersVisitId;
    }

    public void setOrdersVisitId(long ordersVisitId) {
        this.ordersVisitId = ordersVisitId;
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
