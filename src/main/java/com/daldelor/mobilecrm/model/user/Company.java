/*
 * Maps a company record between three forms: an ORMLite row in the company table, the JSON the
 * server returns, and the parameter maps built for add and edit requests. Parsing merges into the
 * existing object key by key, logs any failure and rethrows it. toEditMap builds on toAddMap, so
 * both requests use the same field names and differ only by tid. Logo addresses are built from the
 * stored image path through BaseInterfaceManager.
 */
package com.daldelor.mobilecrm.model.user;

import android.content.Context;

import com.daldelor.mobilecrm.net.BaseInterfaceManager;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 企业
 */
@DatabaseTable(tableName = "company")
public class Company extends BaseDaoModel {

    /**
     * With id = true, the database does not generate this key. It must come from the tid key or
     * from setId before the row is stored; otherwise the default 0 is used as the key.
     */
    @DatabaseField(columnName = "tid", id = true)
    private long id;//企业id

    @DatabaseField(columnName = "company_name")
    private String companyName;//企业名称

    @DatabaseField(columnName = "telphone")
    private String telphone;//手机

    @DatabaseField(columnName = "zuoji")
    private String zuoji;//座机

    @DatabaseField(columnName = "qq")
    private String qq;

    @DatabaseField(columnName = "weixin")
    private String weixin;

    @DatabaseField(columnName = "email")
    private String email;

    @DatabaseField(columnName = "website")
    private String website;//网址

    @DatabaseField(columnName = "address")
    private String address;//地址

    @DatabaseField(columnName = "description")
    private String description;//简介

    @DatabaseField(columnName = "image_url")
    private String imageUrl;//Logo路径

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        // Delegates with a null Context. The two-argument parser never reads the context, so null
        // is accepted.
        fromJsonObject(null, jsonObj);
    }

    /**
     * Only keys present in jsonObj overwrite fields.
     */
    public void fromJsonObject(Context context, JSONObject jsonObj) throws Exception {
        // Each key is checked with has(), so an absent key leaves the field's earlier value.
        // getLong and getString still throw when a present value cannot be coerced, for example
        // "tid":"abc".
        try {
            if (jsonObj.has("tid")) {
                id = jsonObj.getLong("tid");
            }
            if (jsonObj.has("companyName")) {
                companyName = jsonObj.getString("companyName");
            }
            if (jsonObj.has("telphone")) {
                telphone = jsonObj.getString("telphone");
            }
            if (jsonObj.has("zuoji")) {
                zuoji = jsonObj.getString("zuoji");
            }
            if (jsonObj.has("qq")) {
                qq = jsonObj.getString("qq");
            }
            if (jsonObj.has("weixin")) {
                weixin = jsonObj.getString("weixin");
            }
            if (jsonObj.has("email")) {
                email = jsonObj.getString("email");
            }
            if (jsonObj.has("website")) {
                website = jsonObj.getString("website");
            }
            if (jsonObj.has("address")) {
                address = jsonObj.getString("address");
            }
            if (jsonObj.has("description")) {
                description = jsonObj.getString("description");
            }
            if (jsonObj.has("imageUrl")) {
                imageUrl = jsonObj.getString("imageUrl");
            }
        } catch (Exception e) {
            // Logs under the NET tag and rethrows, so the caller sees the failure. Fields assigned
            // before the failing key keep their new values.
            LogUtil.e("NET", Company.class.getName(), e.getMessage());
            throw e;
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception {
        return new JSONObject();
    }

    /**
     * Holds the editable contact fields under their JSON key names. Neither the logo path nor tid
     * is included, and null fields are stored as null entries, which HashMap permits.
     */
    public Map<String, Object> toAddMap() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("companyName", companyName);
        params.put("telphone", telphone);
        params.put("zuoji", zuoji);
        params.put("qq", qq);
        params.put("weixin", weixin);
        params.put("email", email);
        params.put("website", website);
        params.put("address", address);
        params.put("description", description);
        return params;
    }

    /**
     * Same parameters as toAddMap plus tid.
     */
    public Map<String, Object> toEditMap() {
        // Starts from the fresh map that toAddMap returns, so adding tid never touches another
        // request's map. The long id is boxed to a Long.
        Map<String, Object> params = toAddMap();
        params.put("tid", id);
        return params;
    }

    /**
     * Resolves the stored logo path into a full address through BaseInterfaceManager. The
     * compressed variant below does the same for a reduced image.
     */
    public String getLogoSrc(Context context) {
        return BaseInterfaceManager.getRemoteResouceUrl(context, imageUrl);
    }

    public String getLogoCompressedSrc(Context context) {
        return BaseInterfaceManager.getRemoteResouceUrlCompressed(context, imageUrl);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getZuoji() {
        return zuoji;
    }

    public void setZuoji(String zuoji) {
        this.zuoji = zuoji;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
