/*
 * Represents a customer clue stored in the ORMLite "clue" table and exchanged with the server as
 * JSON. Parsing runs through the two-argument fromJsonObject. It copies each present key into its
 * field and splits the comma-separated imageUrlSet into two index-aligned lists, compressed and
 * full image URLs, built through BaseInterfaceManager with the given Context. toJsonObject,
 * toAddMap and toEditMap each build a fresh object from the current fields for different requests.
 * lastedDay and the two image lists have no DatabaseField, so they exist only in memory.
 */
package com.daldelor.mobilecrm.model.clue;

import android.content.Context;
import android.text.TextUtils;

import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.dao.CrmDbNameGetter;
import com.daldelor.mobilecrm.net.BaseInterfaceManager;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户线索
 */
@DatabaseTable(tableName = "clue")
public class Clue extends BaseDaoModel implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 5373727342035496004L;

    /**
     * 客户线索Id
     */
    @DatabaseField(id = true, columnName = "tid")
    private long id;

    /**
     * 公司Id
     */
    @DatabaseField(columnName = "company_id")
    private long companyId;

    /**
     * 状态(已签收,已放入公海)
     */
    @DatabaseField(columnName = "state")
    private int state;
    /**
     * 内容
     */
    @DatabaseField(columnName = "content")
    private String content;

    /**
     * 来源
     */
    @DatabaseField(columnName = "source")
    private String source;

    /**
     * 是否联系 0否 1是
     */
    @DatabaseField(columnName = "contacted")
    private int contacted;

    /**
     * 结果
     */
    @DatabaseField(columnName = "result")
    private int result;

    /**
     * 备注
     */
    @DatabaseField(columnName = "comment")
    private String comment;

    /**
     * 创建人ID
     */
    @DatabaseField(columnName = "create_user_id")
    private long createUserId;

    /**
     * 创建人姓名
     */
    @DatabaseField(columnName = "create_user_name")
    private String createUserName;

    /**
     * 创建时间
     */
    @DatabaseField(columnName = "create_time")
    private long createTime;

    /**
     * 多张图片url,逗号分隔
     */
    @DatabaseField(columnName = "image_url_set")
    private String imageUrlSet;

    /**
     * 转入公海时间
     */
    @DatabaseField(columnName = "unobtain_lasttime")
    private long unobtainLastTime;

    /**
     * 最后签收时间
     */
    @DatabaseField(columnName = "obtain_lasttime")
    private long obtainLastTime;

    /**
     * 签收操作人Id
     */
    @DatabaseField(columnName = "take_user_id")
    private long takeUserId;

    /**
     * 签收操作人姓名
     */
    @DatabaseField(columnName = "take_user_name")
    private String takeUserName;

    /**
     * 签收时间
     */
    @DatabaseField(columnName = "take_time")
    private long takeTime;

    /**
     * 进入公海剩余天数
     */
    private int lastedDay;

    /**
     * 压缩图片地址列表
     */
    private List<String> imgList;

    /**
     * 原图地址列表
     */
    private List<String> aImgList;

    /**
     * Overrides the BaseDaoModel method by passing a null Context to the two-argument form. That
     * null reaches the BaseInterfaceManager URL calls whenever the JSON holds a non-empty
     * imageUrlSet.
     */
    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        this.fromJsonObject(null, jsonObj);
    }

    public void fromJsonObject(Context context, JSONObject jsonObj) throws Exception {
        // Each key is guarded by has(), so absent keys keep their current values. A present key
        // that cannot be read as the needed type throws, and the catch leaves the fields after it
        // in this order unset.
        try {
            if (jsonObj.has("tid")) {
                id = jsonObj.getLong("tid");
            }
            if (jsonObj.has("companyId")) {
                companyId = jsonObj.getLong("companyId");
            }
            if (jsonObj.has("imageUrlSet")) {
                // The raw comma-separated string is kept as it is so that toEditMap and
                // getResourceIdSet return it. The URL lists below are derived from a second read
                // of the same key.
                imageUrlSet = jsonObj.getString("imageUrlSet");
                String paths = jsonObj.getString("imageUrlSet");
                // An empty value leaves imgList and aImgList as they were, which is null on a
                // fresh object, while imageUrlSet above is still overwritten.
                if (!TextUtils.isEmpty(paths)) {
                    // String.split drops trailing empty pieces but keeps inner ones.
                    // "a.jpg,b.jpg," gives two paths, while "a.jpg,,b.jpg" gives three, and the
                    // empty middle path is passed on to the URL builders.
                    String[] imagePaths = paths.split(",");
                    // Both lists are replaced rather than appended to, so parsing the same clue
                    // again does not duplicate entries.
                    imgList = new ArrayList<String>();
                    aImgList = new ArrayList<String>();
                    // Each path adds one entry to each list in the same step, so index i in
                    // imgList and aImgList refers to the same image. With two paths, both lists
                    // hold two URLs.
                    for (int i = 0; i < imagePaths.length; i++) {
                        imgList.add(BaseInterfaceManager.getRemoteResouceUrlCompressed(context, imagePaths[i]));
                        aImgList.add(BaseInterfaceManager.getRemoteResouceUrl(context, imagePaths[i]));
                    }
                }
            }
            if (jsonObj.has("content")) {
                content = jsonObj.getString("content");
            }
            if (jsonObj.has("source")) {
                source = jsonObj.getString("source");
            }
            if (jsonObj.has("contacted")) {
                contacted = jsonObj.getInt("contacted");
            }
            if (jsonObj.has("result")) {
                result = jsonObj.getInt("result");
            }
            if (jsonObj.has("comment")) {
                comment = jsonObj.getString("comment");
            }
            if (jsonObj.has("createUserId")) {
                createUserId = jsonObj.getLong("createUserId");
            }
            if (jsonObj.has("createUserName")) {
                createUserName = jsonObj.getString("createUserName");
            }
            if (jsonObj.has("createTime")) {
                createTime = jsonObj.getLong("createTime");
            }
            if (jsonObj.has("state")) {
                state = jsonObj.getInt("state");
            }
            if (jsonObj.has("obtainLastTime")) {
                obtainLastTime = jsonObj.getLong("obtainLastTime");
            }
            if (jsonObj.has("unobtainLastTime")) {
                unobtainLastTime = jsonObj.getLong("unobtainLastTime");
            }
            if (jsonObj.has("takeUserId")) {
                takeUserId = jsonObj.getLong("takeUserId");
            }
            if (jsonObj.has("takeUserName")) {
                takeUserName = jsonObj.getString("takeUserName");
            }
            if (jsonObj.has("takeTime")) {
                takeTime = jsonObj.getLong("takeTime");
            }
            // lastedDay is read into memory only, since it has no DatabaseField.
            if (jsonObj.has("lastedDay")) {
                lastedDay = jsonObj.getInt("lastedDay");
            }
        } catch (Exception e) {
            // Errors, including any thrown by the URL builders, go to LogUtil.e and are not
            // rethrown. If a builder throws partway, the lists stay partly filled and the later
            // fields stay unset.
            LogUtil.e("NET", Clue.class.getName(), e.getMessage());
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception {
        final JSONObject jsonObj = new JSONObject();
        try {
            // Only two keys are written: companyId under "eid" and the clue id under "tid".
            jsonObj.put("eid", getCompanyId());
            jsonObj.put("tid", getId());
        } catch (Exception e) {
            LogUtil.e("NET", Clue.class.getName(), e.getMessage());
        }
        return jsonObj;
    }

    /**
     * 转化成新增
     */
    public Map<String, Object> toAddMap() {
        // The creator's id goes out under "userId". An unset createUserId is sent as 0, and unset
        // content as a null value.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", createUserId);
        params.put("companyId", companyId);
        params.put("content", content);
        return params;
    }

    /**
     * 转化成修改
     */
    public Map<String, Object> toEditMap() {
        // Sends the raw imageUrlSet string under "resourceIdset", not the derived URL lists.
        // companyId, state and the take fields are not included.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", id);
        params.put("content", content);
        params.put("resourceIdset", imageUrlSet);
        params.put("contacted", contacted);
        params.put("result", result);
        params.put("comment", comment);
        return params;
    }
    //————————————————————————————————————get/set方法—————————————————————————————————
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getContacted() {
        return contacted;
    }

    public void setContacted(int contacted) {
        this.contacted = contacted;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns imageUrlSet, the raw comma-separated string, under a different name.
     */
    public String getResourceIdSet() {
        return imageUrlSet;
    }

    /**
     * Replaces imageUrlSet only. imgList and aImgList keep the URLs from the last fromJsonObject
     * until it runs again.
     */
    public void setResourceIdSet(String resourceIdSet) {
        this.imageUrlSet = resourceIdSet;
    }

    public long getUnobtainLastTime() {
        return unobtainLastTime;
    }

    public void setUnobtainLastTime(long unobtainLastTime) {
        this.unobtainLastTime = unobtainLastTime;
    }

    /**
     * Returns the compressed-image URLs. This is null on an object for which fromJsonObject has
     * never seen a non-empty imageUrlSet.
     */
    public List<String> getImgList() {
        return imgList;
    }

    /**
     * Returns the full-size URLs, at the same indexes as getImgList and with the same null case.
     */
    public List<String> getFullImgList() {
        return aImgList;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getObtainLastTime() {
        return obtainLastTime;
    }

    public void setObtainLastTime(long obtainLastTime) {
        this.obtainLastTime = obtainLastTime;
    }

    public long getTakeUserId() {
        return takeUserId;
    }

    public void setTakeUserId(long takeUserId) {
        this.takeUserId = takeUserId;
    }

    public String getTakeUserName() {
        return takeUserName;
    }

    public void setTakeUserName(String takeUserName) {
        this.takeUserName = takeUserName;
    }

    public long getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(long takeTime) {
        this.takeTime = takeTime;
    }

    public int getLastedDay() {
        return lastedDay;
    }

    public void setLastedDay(int lastedDay) {
        this.lastedDay = lastedDay;
    }

    /******************** 获取缓存数据库帮助类 *************************/
    private CacheDaoHelper getCacheDaoHelper(Context mContext) {
        return DaoHelperManager.getDaoHelper(mContext, CacheDaoHelper.class,
                new CrmDbNameGetter());
    }

}
