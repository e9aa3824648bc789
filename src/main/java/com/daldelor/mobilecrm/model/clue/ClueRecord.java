/*
 * Holds one follow-up record of a clue, mapped to the ORMLite "clue_record" table and filled from
 * server JSON. fromJsonObject needs "tid" and copies the other present keys into fields.
 * toJsonObject sends back only the id, and toAddMap builds the parameters for creating a record.
 * Some fields are stored in columns whose names differ from the field and JSON key, such as
 * opreationTime in "record_time".
 */
package com.daldelor.mobilecrm.model.clue;

import com.daldelor.raf.model.BaseModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户线索-客户线索跟进记录(分配,签收,编辑,放入公海)
 */
@DatabaseTable(tableName = "clue_record")
public class ClueRecord extends BaseModel {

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
     * 操作类型
     */
    @DatabaseField(columnName = "opreation_type")
    private String opreationType;

    /**
     * 操作记录
     */
    @DatabaseField(columnName = "content")
    private String content;

    /**
     * 操作时间
     */
    @DatabaseField(columnName = "record_time")
    private long opreationTime;

    /**
     * 操作人ID
     */
    @DatabaseField(columnName = "opreation_user_id")
    private long opreationUserId;

    /**
     * 操作用户名
     */
    @DatabaseField(columnName = "opreation_user_name")
    private String opreationUserName;

    /**
     * 操作人头像
     */
    @DatabaseField(columnName = "opreation_user_image")
    private String opreationUserImage;

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        try {
            // "tid" is read without has(). A missing or non-numeric tid throws before any other
            // field is read, so the record keeps all its previous values.
            id = jsonObj.getLong("tid");
            // The remaining keys are guarded by has(). A wrong-typed value still throws and stops
            // the parse at that key.
            if (jsonObj.has("clueId")) {
                clueId = jsonObj.getLong("clueId");
            }
            if (jsonObj.has("opreationType")) {
                opreationType = jsonObj.getString("opreationType");
            }
            if (jsonObj.has("content")) {
                content = jsonObj.getString("content");
            }
            // The JSON key "opreationTime" fills the field that ORMLite stores in the
            // "record_time" column.
            if (jsonObj.has("opreationTime")) {
                opreationTime = jsonObj.getLong("opreationTime");
            }
            if (jsonObj.has("opreationUserId")) {
                opreationUserId = jsonObj.getLong("opreationUserId");
            }
            if (jsonObj.has("opreationUserName")) {
                opreationUserName = jsonObj.getString("opreationUserName");
            }
            if (jsonObj.has("opreationUserImage")) {
                opreationUserImage = jsonObj.getString("opreationUserImage");
            }
        } catch (Exception e) {
            // The exception goes to LogUtil.e and is not rethrown. Fields read before the failing
            // key stay set.
            LogUtil.e("NET", ClueRecord.class.getName(), e.getMessage());
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception {
        final JSONObject jsonObj = new JSONObject();
        try {

            // Only the id is written, under "tid". Any exception from put is logged, and the
            // object, possibly empty, is still returned.
            jsonObj.put("tid", getId());
        } catch (Exception e) {
            LogUtil.e("NET", ClueRecord.class.getName(), e.getMessage());
        }
        return jsonObj;
    }

    /**
     * 转化成新增Map
     */
    public Map<String, Object> toAddMap() {
        // Sends the clue id, operation type, time and operator id. The id, content and the
        // operator's name and image are not sent, and unset numbers go out as 0.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("clueId", clueId);
        params.put("opreationType", opreationType);
        params.put("opreationTime", opreationTime);
        params.put("opreationUserId", opreationUserId);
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

    public String getOpreationType() {
        return opreationType;
    }

    public void setOpreationType(String opreationType) {
        this.opreationType = opreationType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getOpreationTime() {
        return opreationTime;
    }

    public void setOpreationTime(long opreationTime) {
        this.opreationTime = opreationTime;
    }

    public long getOpreationUserId() {
        return opreationUserId;
    }

    public void setOpreationUserId(long opreationUserId) {
        this.opreationUserId = opreationUserId;
    }

    public String getOpreationUserName() {
        return opreationUserName;
    }

    public void setOpreationUserName(String opreationUserName) {
        this.opreationUserName = opreationUserName;
    }

    public String getOpreationUserImage() {
        return opreationUserImage;
    }

    public void setOpreationUserImage(String opreationUserImage) {
        this.opreationUserImage = opreationUserImage;
    }

}
