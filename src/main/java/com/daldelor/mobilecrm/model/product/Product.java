/*
 * Models a product as it arrives from the server, is stored in the local product table and is
 * shown in a contact-style picker. fromJsonObject copies the present JSON keys into fields and
 * expands a comma-separated image list into two parallel URL lists, one compressed and one
 * full-size, through BaseInterfaceManager. toAddMap and toEditMap produce request parameters for
 * creating and updating a product. The Contacts methods map name to the title, derive short pinyin
 * from the name and sort on a pinyin value supplied only through setPinyin.
 */
package com.daldelor.mobilecrm.model.product;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.daldelor.mobilecrm.net.BaseInterfaceManager;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.ui.view.contactsview.Contacts;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PinyinUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：商品相关model
 */
@DatabaseTable(tableName = "product")
public class Product extends BaseDaoModel implements Contacts, Serializable {

    private static final long serialVersionUID = 3506712791482932172L;

    @DatabaseField(columnName = "tid", id = true)
    private long id;//商品id


    @DatabaseField(columnName = "logo_id")
    private long logoId;//Logo id

    @DatabaseField(columnName = "company_id")
    private long companyId;//企业id

    @DatabaseField(columnName = "image_url")
    private String imageUrl;//图片url

    /**
     * Compressed URLs built from "imageUrlSet"; not a database column, so it is null after loading
     * from the database until fromJsonObject sees a non-empty set.
     */
    private List<String> imgList;//图片url 列表

    /**
     * Full-size URLs for the same paths as imgList, in the same order, so index i in both lists
     * refers to one image.
     */
    private List<String> aImgList;//图片url 列表

    @DatabaseField(columnName = "name")
    private String name;//商品名

    @DatabaseField(columnName = "description")
    private String description;//商品描述

    @DatabaseField(columnName = "delete_flag")
    private int deleteFlag;//是否删除

    @DatabaseField(columnName = "product_type")
    private long productType;//所属商品类别

    @DatabaseField(columnName = "last_modify_person")
    private long lastModifyPersonId;//最后编辑人id

    @DatabaseField(columnName = "last_modify_person_name")
    private String lastModifyPersonName;//最后编辑人姓名

    @DatabaseField(columnName = "last_modify_time")
    private long lastModifyTime;//最后编辑时间

    @DatabaseField(columnName = "stocks")
    private int stocks;

    @DatabaseField(columnName = "status")
    private int status;//产品状态

    @DatabaseField(columnName = "media_info_ids")
    private String mediaInfoIds;

    /**
     * Stored as a column but never read from JSON or sent in a request; it changes only through
     * setCount.
     */
    @DatabaseField(columnName = "count")
    private int count;//产品已选数量

    /**
     * Not persisted and not read from JSON; getSortKey and getSortKeyFirst return nothing useful
     * until setPinyin fills it.
     */
    private String pinyin;//名称拼音


    /**
     * Delegates with a null Context, which is passed on to BaseInterfaceManager when image URLs
     * are built.
     */
    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        fromJsonObject(null, jsonObj);
    }

    /**
     * Every key is optional, so a partial JSON updates only the fields it contains and keeps the
     * rest.
     */
    public void fromJsonObject(Context context, JSONObject jsonObj) throws Exception {
        try {
            if (jsonObj.has("tid")) {
                id = jsonObj.getLong("tid");
            }
            if (jsonObj.has("name")) {
                name = jsonObj.getString("name");
            }
            if (jsonObj.has("logoId")) {
                logoId = jsonObj.getLong("logoId");
            }
            if (jsonObj.has("imageUrl")) {
                imageUrl = jsonObj.getString("imageUrl");
            }
            // The server key "intro" maps to description, and toAddMap and toEditMap send it back
            // under "intro".
            if (jsonObj.has("intro")) {
                description = jsonObj.getString("intro");
            }
            if (jsonObj.has("productType")) {
                productType = jsonObj.getLong("productType");
            }
            if (jsonObj.has("lastModifyPerson")) {
                lastModifyPersonId = jsonObj.getLong("lastModifyPerson");
            }
            if (jsonObj.has("lastModifyPersonName")) {
                lastModifyPersonName = jsonObj.getString("lastModifyPersonName");
            }
            if (jsonObj.has("lastModifyTime")) {
                lastModifyTime = jsonObj.getLong("lastModifyTime");
            }
            if (jsonObj.has("stocks")) {
                stocks = jsonObj.getInt("stocks");
            }
            if (jsonObj.has("companyId")) {
                companyId = jsonObj.getLong("companyId");
            }
            if (jsonObj.has("status")) {
                status = jsonObj.getInt("status");
            }
            if (jsonObj.has("deleteFlag")) {
                deleteFlag = jsonObj.getInt("deleteFlag");
            }
            // An empty "imageUrlSet" leaves both lists unchanged rather than clearing them.
            if (jsonObj.has("imageUrlSet")) {
                String paths = jsonObj.getString("imageUrlSet");
                if (!TextUtils.isEmpty(paths)) {
                    // For "a.jpg,b.jpg" the split gives two paths, so each list ends with two
                    // entries; the lists are replaced, not appended to, on each non-empty set.
                    String[] imagePaths = paths.split(",");
                    imgList = new ArrayList<String>();
                    aImgList = new ArrayList<String>();
                    for (int i = 0; i < imagePaths.length; i++) {
                        imgList.add(BaseInterfaceManager.getRemoteResouceUrlCompressed(context, imagePaths[i]));
                        aImgList.add(BaseInterfaceManager.getRemoteResouceUrl(context, imagePaths[i]));
                    }
                }
            }

        } catch (Exception e) {
            // Any parse error is logged and swallowed, leaving the fields assigned before the
            // failing key in place.
            LogUtil.e("NET", Product.class.getName(), e.getMessage());
        }
    }

    /**
     * toJsonObject, toAddJsonObject and toEditJsonObject each return a new empty object; requests
     * are built with toAddMap and toEditMap.
     */
    @Override
    public JSONObject toJsonObject() throws Exception {
        return new JSONObject();
    }

    public JSONObject toAddJsonObject() throws Exception {
        return new JSONObject();
    }

    public JSONObject toEditJsonObject() throws Exception {
        return new JSONObject();
    }

    /**
     * Create parameters carry no "tid"; the editor's id goes out under "userId", taken from
     * lastModifyPersonId.
     */
    public Map<String, Object> toAddMap() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("intro", description);
        params.put("companyId", companyId);
        params.put("userId", lastModifyPersonId);
        params.put("stocks", stocks);
        return params;
    }

    /**
     * Same keys as toAddMap plus "tid", which identifies the product to update.
     */
    public Map<String, Object> toEditMap() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", id);
        params.put("name", name);
        params.put("intro", description);
        params.put("companyId", companyId);
        params.put("userId", lastModifyPersonId);
        params.put("stocks", stocks);
        return params;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    /**
     * Always 0; setCategoryId stores nothing, and productType holds the category read from JSON.
     */
    public long getCategoryId() {
        return 0;
    }

    public void setCategoryId(long categoryId) {
    }

    /**
     * Prefers the first compressed URL from imageUrlSet; without that list it compresses the
     * single imageUrl field instead.
     */
    public String getImageUrl(Context context) {
        if (imgList != null && !imgList.isEmpty()) {
            return imgList.get(0);
        }
        return BaseInterfaceManager.getRemoteResouceUrlCompressed(context, imageUrl);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the list itself, or null when no image set was parsed.
     */
    public List<String> getImageUrlCompressedList() {
        return imgList;
    }

    public List<String> getImageUrlList() {
        return aImgList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public long getLogoId() {
        return logoId;
    }

    public void setLogoId(long logoId) {
        this.logoId = logoId;
    }

    public long getProductType() {
        return productType;
    }

    public void setProductType(long productType) {
        this.productType = productType;
    }

    public long getLastModifyPersonId() {
        return lastModifyPersonId;
    }

    public void setLastModifyPersonId(long lastModifyPersonId) {
        this.lastModifyPersonId = lastModifyPersonId;
    }

    public String getLastModifyPersonName() {
        return lastModifyPersonName;
    }

    public void setLastModifyPersonName(String lastModifyPersonName) {
        this.lastModifyPersonName = lastModifyPersonName;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public int getStocks() {
        return stocks;
    }

    public void setStocks(int stocks) {
        this.stocks = stocks;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMediaInfoIds() {
        return mediaInfoIds;
    }

    public void setMediaInfoIds(String mediaInfoIds) {
        this.mediaInfoIds = mediaInfoIds;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Title and name are the same field, so setTitle renames the product.
     */
    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public void setTitle(String title) {
        name = title;
    }

    /**
     * Subtitle, phone, picture and both subtitle pinyin getters return null, and their setters
     * store nothing.
     */
    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public void setSubTitle(String subTitle) {
    }

    @Override
    public String getPinyin() {
        return pinyin;
    }

    @Override
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public String getPhoneNumber() {
        return null;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
    }

    @Override
    public Drawable getPicture() {
        return null;
    }

    @Override
    public void setPicture(Drawable picture) {
    }

    /**
     * Uses the same rule as getImageUrl, so the picker shows the first compressed image.
     */
    @Override
    public String getPicUrl(Context context) {
        return getImageUrl(context);
    }

    @Override
    public void setPicUrl(String picUrl) {
    }

    /**
     * Computed from name on each call, unlike getPinyin, which returns the stored field.
     */
    @Override
    public String getShortPinyin() {
        return PinyinUtils.getFirstSpell(name);
    }

    @Override
    public String getSubTitlePinyin() {
        return null;
    }

    @Override
    public String getSubTitleShortPinyin() {
        return null;
    }

    @Override
    public String getSutTitle2() {
        return null;
    }

    @Override
    public String getSortKey() {

        return pinyin;
    }

    /**
     * Takes the first letter of pinyin in upper case using the device locale, so "shouji" gives
     * "S"; a null or empty pinyin gives "".
     */
    @Override
    public String getSortKeyFirst() {
        String ret = "";
        if (!TextUtils.isEmpty(pinyin)) {
            ret = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
        }
        return ret;
    }

}
