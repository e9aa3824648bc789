/*
 * Holds one reply to a clue, mapped to the ORMLite "clue_responce" table and moved to and from
 * server JSON. fromJsonObject needs "tid" and copies the other present keys into fields.
 * toJsonObject writes back the id, clue id, content, replier id and time, while toAddMap builds
 * the three parameters of a new reply. Some fields are stored in columns named differently, such
 * as content in "record_content" and responseUserId in "responser_id".
 */
package com.daldelor.mobilecrm.model.clue;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户线索回复实体类
 */
@DatabaseTable(tableName = "clue_responce")
public class ClueResponse extends BaseDaoModel implements Serializable {
    /**
     * 序列化
     */
    private static final long serialVersionUID = -4003627817125856720L;

    /**
     * tid
     */
    @DatabaseField(id = true, columnName = "tid")
    private long id;

    /**
     * 客户线索Id
     */
    @DatabaseField(columnName = "clue_id")
    private long clueId;

    /**
     * 回复内容
     */
    @DatabaseField(columnName = "record_content")
    private String content;

    /**
     * 回复人Id
     */
    @DatabaseField(columnName = "responser_id")
    private long responseUserId;

    /**
     * 回复时间
     */
    @DatabaseField(columnName = "response_time")
    private long responseTime;

    /**
     * 图片Url
     */
    @DatabaseField(columnName = "image_url")
    private String imageUrl;

    /**
     * 回复人昵称
     */
    @DatabaseField(columnName = "response_user_name")
    private String responseUserName;

    /**
     * 回复人头像
     */
    @DatabaseField(columnName = "response_user_image")
    private String responseUserImage;

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        try {
            // "tid" is read without has(). A missing or non-numeric tid throws before any other
            // field is read, so the reply keeps all its previous values.
            id = jsonObj.getLong("tid");
            if (jsonObj.has("clueId")) {
                clueId = jsonObj.getLong("clueId");
            }
            // The JSON key "content" fills the field that ORMLite stores in the "record_content"
            // column.
            if (jsonObj.has("content")) {
                content = jsonObj.getString("content");
            }
            if (jsonObj.has("responseUserId")) {
                responseUserId = jsonObj.getLong("responseUserId");
            }
            if (jsonObj.has("responseTime")) {
                responseTime = jsonObj.getLong("responseTime");
            }
            // imageUrl is stored as given. Unlike Clue, no URL conversion through
            // BaseInterfaceManager happens here.
            if (jsonObj.has("imageUrl")) {
                imageUrl = jsonObj.getString("imageUrl");
            }
            if (jsonObj.has("responseUserName")) {
                responseUserName = jsonObj.getString("responseUserName");
            }
            if (jsonObj.has("responseUserImage")) {
                responseUserImage = jsonObj.getString("responseUserImage");
            }
        } catch (Exception e) {
            // The exception goes to LogUtil.e and is not rethrown. Fields read before the failing
            // key stay set, and later ones keep their old values.
            LogUtil.e("NET", ClueResponse.class.getName(), e.getMessage());
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception {
        final JSONObject jsonObj = new JSONObject();
        try {
            // Writes five keys and leaves out imageUrl and the replier's name and image. On
            // Android, putting a null content removes the key instead of writing a null value.
            jsonObj.put("tid", getId());
            jsonObj.put("clueId", getClueId());
            jsonObj.put("content", getContent());
            jsonObj.put("responseUserId", getResponseUserId());
            jsonObj.put("responseTime", getResponseTime());
        } catch (Exception e) {
            LogUtil.e("NET", ClueResponse.class.getName(), e.getMessage());
        }
        return jsonObj;
    }

    /**
     * 转化成新增Map
     */
    public Map<String, Object> toAddMap() {
        // A new reply sends only clue id, content and replier id. id and responseTime are not
        // sent, and an unset replier id goes out as 0.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("clueId", clueId);
        params.put("content", content);
        params.put("responseUserId", responseUserId);
        return params;
    }

    //————————————————————————————————————get/set方法—————————————————————————————————
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getClueId() {
        return clueId;
    }

    public void setClueId(long clueId) {
        this.clueId = clueId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getResponseUserId() {
        return responseUserId;
    }

    /**
     * Despite the parameter name, this sets responseUserId, the field stored in the "responser_id"
     * column.
     */
    public void setResponseUserId(long responserId) {
        this.responseUserId = responserId;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getResponseUserName() {
        return responseUserName;
    }

    public void setResponseUserName(String responseUserName) {
        this.responseUserName = responseUserName;
    }

    public String getResponseUserImage() {
        return responseUserImage;
    }

    public void setResponseUserImage(String responseUserImage) {
        this.responseUserImage = responseUserImage;
    }

}
