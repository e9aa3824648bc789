/*
 * Holds one message-center notice read from server JSON, with a numeric receive flag, a string
 * type tag and the key of a related record. Both fromJsonObject overloads end in the two-argument
 * one, which copies each present key into its field and does not read the Context argument.
 * Constants give the receive-flag values and the known type tags. Plain getters and setters expose
 * all ten fields.
 */
package com.daldelor.mobilecrm.model.base;

import android.content.Context;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息中心实体
 */
public class MessageCenterNotice extends BaseDaoModel implements Serializable {
    /**
     * 序列化
     */
    private static final long serialVersionUID = -6119358007407832092L;

    /**
     * 未签收
     */
    public static final int STATUS_UNRECEIVER = 0;

    /**
     * 已签收
     */
    public static final int STATUS_RECEIVER = 1;

    /**
     * 消息类型 同事注册信息
     */
    public static final String TYPE_COLLEAGUE_INFO = "colleagueInfo";

    /**
     * 消息类型 客户拜访记录
     */
    public static final String TYPE_CUSTOMER_VISIT_RECORD = "customerVisitRecord";

    /**
     * 消息类型 订单拜访记录
     */
    public static final String TYPE_ORDERS_VISIT_RECORD = "ordersVisitRecord";

    /**
     * tid
     */
    private long id;

    /**
     * 公司Id
     */
    private long companyId;

    /**
     * 接收人ID
     */
    private long receiverId;

    /**
     * 发送者ID
     */
    private long sendId;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 接受者表示 0未接收 1已接收
     */
    private int receiverFlag;

    /**
     * 关联主键ID
     */
    private long classPk;

    /**
     * 消息类型
     */
    private String classType;

    /**
     * 是否删除
     */
    private int deleteFlag;

    /**
     * Overrides the BaseDaoModel method by passing a null Context to the two-argument form, so
     * both entry points parse the same way.
     */
    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        this.fromJsonObject(null, jsonObj);
    }
    
    /**
     * Json转对象
     *
     * @param context
     * @param jsonObj
     * @throws Exception
     */
    public void fromJsonObject(Context context, JSONObject jsonObj) throws Exception {
        // Every key is checked with has() first, so a missing key keeps the field's current value,
        // which is 0 or null on a fresh object. A key that is present but cannot be read as the
        // needed type throws. The catch then ends the parse, so fields earlier in this order are
        // set and later ones are not.
        try {
            // The server names the id "tid", not "id".
            if (jsonObj.has("tid")) {
                id = jsonObj.getLong("tid");
            }
            if (jsonObj.has("companyId")) {
                companyId = jsonObj.getLong("companyId");
            }
            if (jsonObj.has("receiverId")) {
                receiverId = jsonObj.getLong("receiverId");
            }
            if (jsonObj.has("sendId")) {
                sendId = jsonObj.getLong("sendId");
            }
            if (jsonObj.has("content")) {
                content = jsonObj.getString("content");
            }
            if (jsonObj.has("createTime")) {
                createTime = jsonObj.getLong("createTime");
            }
            // The values follow STATUS_UNRECEIVER (0) and STATUS_RECEIVER (1), matching the 0/1
            // meaning in the field comment.
            if (jsonObj.has("receiverFlag")) {
                receiverFlag = jsonObj.getInt("receiverFlag");
            }
            // classPk holds the related primary key and is read apart from classType, so either
            // one can be set while the other stays 0 or null.
            if (jsonObj.has("classPk")) {
                classPk = jsonObj.getLong("classPk");
            }
            // classType carries the type tag, for example TYPE_CUSTOMER_VISIT_RECORD's
            // "customerVisitRecord". A value outside the three constants is stored as given.
            if (jsonObj.has("classType")) {
                classType = jsonObj.getString("classType");
            }
            if (jsonObj.has("deleteFlag")) {
                deleteFlag = jsonObj.getInt("deleteFlag");
            }
        } catch (Exception e) {
            // The exception is not rethrown, so callers see no failure and get a partly filled
            // object. Only its message goes to LogUtil.e under the "NET" tag.
            LogUtil.e("NET", MessageCenterNotice.class.getName(), e.getMessage());
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception {
        return new JSONObject();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public long getSendId() {
        return sendId;
    }

    public void setSendId(long sendId) {
        this.sendId = sendId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getReceiverFlag() {
        return receiverFlag;
    }

    public void setReceiverFlag(int receiverFlag) {
        this.receiverFlag = receiverFlag;
    }

    public long getClassPk() {
        return classPk;
    }

    public void setClassPk(long classPk) {
        this.classPk = classPk;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

}
