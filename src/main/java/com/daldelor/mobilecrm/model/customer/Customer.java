/*
 * Holds one customer, either enterprise or personal as chosen by customerFlag, as a row of the
 * customer table. fromJsonObject merges server JSON into it, toAddMap and toEditMap send it to the
 * server, and the Contacts methods show it in lists. When a name is parsed, its pinyin is stored
 * in the same step, and that stored pinyin then serves as the list sort key and section letter.
 * The contacts column holds a JSON array that only setContacts writes. getContactList parses it on
 * each call. The list label managerUserName is kept only in memory and is set by the caller.
 */
package com.daldelor.mobilecrm.model.customer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.daldelor.mobilecrm.model.common.ContactInfo;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户（customerFlag 1企业客户 2个人客户）
 */
@DatabaseTable(tableName = "customer")
public class Customer extends BaseDaoModel implements Contacts, Serializable {

    /**
     * A fixed serial id keeps serialized customers readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -6213964287036510387L;

    @DatabaseField(columnName = "tid", id = true)
    private long id;//客户id

    @DatabaseField(columnName = "company_id")
    private long companyId;//企业id

    @DatabaseField(columnName = "create_user_id")
    private long createUserId;//创建人id

    /**
     * customerFlag also picks the list subtitle in getSubTitle: the value 2 shows job, and any
     * other value shows mainLinkmanName.
     */
    @DatabaseField(columnName = "customer_flag")
    private int customerFlag;//1企业客户 2个人客户

    @DatabaseField(columnName = "customer_type")
    private int customerType;//客户类型

    @DatabaseField(columnName = "name")
    private String name;//客户名称

    @DatabaseField(columnName = "main_linkman_name")
    private String mainLinkmanName;//主联系人

    @DatabaseField(columnName = "job")
    private String job;//职位

    @DatabaseField(columnName = "main_linkman_phone")
    private String mainLinkmanPhone;//手机

    @DatabaseField(columnName = "main_linkman_zuoji")
    private String mainLinkmanZuoji;//座机

    @DatabaseField(columnName = "main_linkman_qq")
    private String mainLinkmanQq;

    @DatabaseField(columnName = "main_linkman_weixin")
    private String mainLinkmanWeixin;

    @DatabaseField(columnName = "main_linkman_email")
    private String mainLinkmanEmail;

    @DatabaseField(columnName = "address")
    private String address;

    @DatabaseField(columnName = "province")
    private String province;

    @DatabaseField(columnName = "city")
    private String city;

    @DatabaseField(columnName = "area")
    private String area;

    @DatabaseField(columnName = "business")
    private String business;//行业

    @DatabaseField(columnName = "scale")
    private String scale;//规模

    @DatabaseField(columnName = "level")
    private String level;//级别

    @DatabaseField(columnName = "content")
    private String content;//备注

    @DatabaseField(columnName = "gender")
    private int gender;//0女 1男

    @DatabaseField(columnName = "birthday")
    private long birthday;

    @DatabaseField(columnName = "education")
    private String education;

    @DatabaseField(columnName = "school")
    private String school;

    /**
     * Sent in both request maps; for an enterprise customer it stays 0 unless set.
     */
    @DatabaseField(columnName = "parent_id")
    private long parentId;//所属企业客户id

    @DatabaseField(columnName = "parent_name")
    private String parentName;//所属企业客户名称

    @DatabaseField(columnName = "manager_id")
    private long managerId;//跟进人id

    @DatabaseField(columnName = "manager_name")
    private String managerName;//跟进人姓名

    @DatabaseField(columnName = "image_url")
    private String imageUrl;//Logo路径

    @DatabaseField(columnName = "record_id_set")
    private String recordIdSet;

    @DatabaseField(columnName = "record_count")
    private int recordCount;

    @DatabaseField(columnName = "order_id_set")
    private String orderIdSet;

    @DatabaseField(columnName = "order_count")
    private int orderCount;

    @DatabaseField(columnName = "linkman_id_set")
    private String linkmanIdSet;

    @DatabaseField(columnName = "linkman_count")
    private int linkmanCount;

    /**
     * fromJsonObject never reads this column; it changes only through setContacts, and the table
     * keeps whatever was stored last.
     */
    @DatabaseField(columnName = "contacts")
    private String contacts;//联系方式列表json

    /**
     * pinyin of name, filled whenever name is parsed, so cached rows sort by it.
     */
    @DatabaseField(columnName = "pinyin")
    private String pinyin;

    /**
     * Filled only from replies and exposed through getDeleteFlag; neither request map sends it.
     */
    @DatabaseField(columnName = "delete_flag")
    private int deleteFlag;

    /**
     * Written only by fromJsonObject and persisted; nothing in this class reads it back.
     */
    @DatabaseField(columnName = "time_stamp")
    private long timeStamp;

    /**
     * List label set by the list screens (e.g. "跟进人：..."), shown as the second subtitle.
     */
    private String managerUserName;

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        // Delegates with a null context. The two-argument body never reads context, so both
        // overloads parse the same way.
        fromJsonObject(null, jsonObj);
    }

    /**
     * Only keys present in jsonObj overwrite fields, so parsing into a cached customer merges.
     */
    public void fromJsonObject(Context context, JSONObject jsonObj) throws Exception {
        try {
            if (jsonObj.has("tid")) {
                // getLong and getInt throw when a present value cannot be read as a number. The
                // catch below logs and rethrows, and fields assigned before the failing key keep
                // their new values.
                id = jsonObj.getLong("tid");
            }
            if (jsonObj.has("companyId")) {
                companyId = jsonObj.getLong("companyId");
            }
            if (jsonObj.has("createUserId")) {
                createUserId = jsonObj.getLong("createUserId");
            }
            if (jsonObj.has("customerFlag")) {
                customerFlag = jsonObj.getInt("customerFlag");
            }
            if (jsonObj.has("customerType")) {
                customerType = jsonObj.getInt("customerType");
            }
            if (jsonObj.has("name")) {
                name = jsonObj.getString("name");
                // pinyin is recomputed only here. setName and setTitle change name without
                // touching pinyin, so a name edited locally keeps its old sort key until a reply
                // that contains name is parsed.
                pinyin = PinyinUtils.getPingYin(name);
            }
            if (jsonObj.has("mainLinkmanName")) {
                mainLinkmanName = jsonObj.getString("mainLinkmanName");
            }
            if (jsonObj.has("job")) {
                job = jsonObj.getString("job");
            }
            if (jsonObj.has("mainLinkmanPhone")) {
                mainLinkmanPhone = jsonObj.getString("mainLinkmanPhone");
            }
            if (jsonObj.has("mainLinkmanZuoji")) {
                mainLinkmanZuoji = jsonObj.getString("mainLinkmanZuoji");
            }
            if (jsonObj.has("mainLinkmanQq")) {
                mainLinkmanQq = jsonObj.getString("mainLinkmanQq");
            }
            if (jsonObj.has("mainLinkmanWeixin")) {
                mainLinkmanWeixin = jsonObj.getString("mainLinkmanWeixin");
            }
            if (jsonObj.has("mainLinkmanEmail")) {
                mainLinkmanEmail = jsonObj.getString("mainLinkmanEmail");
            }
            if (jsonObj.has("address")) {
                address = jsonObj.getString("address");
            }
            if (jsonObj.has("province")) {
                province = jsonObj.getString("province");
            }
            if (jsonObj.has("city")) {
                city = jsonObj.getString("city");
            }
            if (jsonObj.has("area")) {
                area = jsonObj.getString("area");
            }
            if (jsonObj.has("business")) {
                business = jsonObj.getString("business");
            }
            if (jsonObj.has("scale")) {
                scale = jsonObj.getString("scale");
            }
            if (jsonObj.has("level")) {
                level = jsonObj.getString("level");
            }
            if (jsonObj.has("content")) {
                content = jsonObj.getString("content");
            }
            if (jsonObj.has("gender")) {
                gender = jsonObj.getInt("gender");
            }
            if (jsonObj.has("birthday")) {
                birthday = jsonObj.getLong("birthday");
            }
            if (jsonObj.has("education")) {
                education = jsonObj.getString("education");
            }
            if (jsonObj.has("school")) {
                school = jsonObj.getString("school");
            }
            if (jsonObj.has("parentId")) {
                parentId = jsonObj.getLong("parentId");
            }
            if (jsonObj.has("parentName")) {
                parentName = jsonObj.getString("parentName");
            }
            if (jsonObj.has("managerId")) {
                managerId = jsonObj.getLong("managerId");
            }
            if (jsonObj.has("managerName")) {
                managerName = jsonObj.getString("managerName");
            }
            if (jsonObj.has("imageUrl")) {
                imageUrl = jsonObj.getString("imageUrl");
            }
            if (jsonObj.has("recordIdSet")) {
                recordIdSet = jsonObj.getString("recordIdSet");
            }
            if (jsonObj.has("recordCount")) {
                recordCount = jsonObj.getInt("recordCount");
            }
            if (jsonObj.has("orderIdSet")) {
                orderIdSet = jsonObj.getString("orderIdSet");
            }
            if (jsonObj.has("orderCount")) {
                orderCount = jsonObj.getInt("orderCount");
            }
            if (jsonObj.has("linkmanIdSet")) {
                linkmanIdSet = jsonObj.getString("linkmanIdSet");
            }
            if (jsonObj.has("linkmanCount")) {
                linkmanCount = jsonObj.getInt("linkmanCount");
            }
            if (jsonObj.has("deleteFlag")) {
                deleteFlag = jsonObj.getInt("deleteFlag");
            }
            if (jsonObj.has("timeStamp")) {
                timeStamp = jsonObj.getLong("timeStamp");
            }
        } catch (Exception e) {
            // Logged under the NET tag and rethrown, so callers such as the one-argument overload
            // pass the failure on.
            LogUtil.e("NET", Customer.class.getName(), e.getMessage());
            throw e;
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception {
        // Returns an empty object; customers reach the server only through the two maps below.
        return new JSONObject();
    }

    public Map<String, Object> toAddMap() {
        // Fourteen base keys. Region, business, scale, level, personal details and parentName go
        // only with edit, and managerId, deleteFlag and the id sets are never sent.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("createUserId", createUserId);
        params.put("companyId", companyId);
        params.put("customerFlag", customerFlag);
        params.put("customerType", customerType);
        params.put("name", name);
        params.put("mainLinkmanName", mainLinkmanName);
        params.put("job", job);
        params.put("mainLinkmanPhone", mainLinkmanPhone);
        params.put("mainLinkmanZuoji", mainLinkmanZuoji);
        params.put("mainLinkmanQq", mainLinkmanQq);
        params.put("mainLinkmanWeixin", mainLinkmanWeixin);
        params.put("mainLinkmanEmail", mainLinkmanEmail);
        params.put("address", address);
        params.put("parentId", parentId);
        return params;
    }

    /**
     * The add parameters plus tid and the fields only the edit screens fill.
     */
    public Map<String, Object> toEditMap() {
        // For example, a customer with id 42 gives the fourteen add keys, plus tid=42, plus twelve
        // edit-only keys, for twenty-seven entries.
        Map<String, Object> params = toAddMap();
        params.put("tid", id);
        params.put("parentName", parentName);
        params.put("province", province);
        params.put("city", city);
        params.put("area", area);
        params.put("business", business);
        params.put("scale", scale);
        params.put("level", level);
        params.put("content", content);
        params.put("gender", gender);
        params.put("birthday", birthday);
        params.put("education", education);
        params.put("school", school);
        return params;
    }

    /**
     * 联系方式列表，parsed from the cached contacts json; empty when none is cached.
     */
    public List<ContactInfo> getContactList() {
        // A new list is built on each call, so changes made to the returned list are not stored
        // back into contacts.
        List<ContactInfo> list = new ArrayList<ContactInfo>();
        try {
            // A null or empty contacts string skips parsing and returns the empty list.
            if (!TextUtils.isEmpty(contacts)) {
                JSONArray array = new JSONArray(contacts);
                for (int i = 0; i < array.length(); i++) {
                    ContactInfo contactInfo = new ContactInfo();
                    // The catch wraps the whole loop. If the array or one element fails to parse,
                    // the entries before it are kept, the rest are dropped, and the error is only
                    // logged.
                    contactInfo.fromJsonObject(array.getJSONObject(i));
                    list.add(contactInfo);
                }
            }
        } catch (Exception e) {
            LogUtil.e("NET", Customer.class.getName(), e.getMessage());
        }
        return list;
    }

    public String getLogoSrc(Context context) {
        // The remote URL is built by BaseInterfaceManager from imageUrl, which is filled only by
        // fromJsonObject.
        return BaseInterfaceManager.getRemoteResouceUrl(context, imageUrl);
    }

    public String getLogoCompressedSrc(Context context) {
        // The compressed variant is the one getPicUrl hands to the contact list.
        return BaseInterfaceManager.getRemoteResouceUrlCompressed(context, imageUrl);
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Also used by the Contacts interface. It writes the primary key directly, so calling it on a
     * cached customer changes which row a later save updates.
     */
    @Override
    public void setId(long id) {
        this.id = id;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public int getCustomerFlag() {
        return customerFlag;
    }

    public void setCustomerFlag(int customerFlag) {
        this.customerFlag = customerFlag;
    }

    public int getCustomerType() {
        return customerType;
    }

    public void setCustomerType(int customerType) {
        this.customerType = customerType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainLinkmanName() {
        return mainLinkmanName;
    }

    public void setMainLinkmanName(String mainLinkmanName) {
        this.mainLinkmanName = mainLinkmanName;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getMainLinkmanPhone() {
        return mainLinkmanPhone;
    }

    public void setMainLinkmanPhone(String mainLinkmanPhone) {
        this.mainLinkmanPhone = mainLinkmanPhone;
    }

    public String getMainLinkmanZuoji() {
        return mainLinkmanZuoji;
    }

    public void setMainLinkmanZuoji(String mainLinkmanZuoji) {
        this.mainLinkmanZuoji = mainLinkmanZuoji;
    }

    public String getMainLinkmanQq() {
        return mainLinkmanQq;
    }

    public void setMainLinkmanQq(String mainLinkmanQq) {
        this.mainLinkmanQq = mainLinkmanQq;
    }

    public String getMainLinkmanWeixin() {
        return mainLinkmanWeixin;
    }

    public void setMainLinkmanWeixin(String mainLinkmanWeixin) {
        this.mainLinkmanWeixin = mainLinkmanWeixin;
    }

    public String getMainLinkmanEmail() {
        return mainLinkmanEmail;
    }

    public void setMainLinkmanEmail(String mainLinkmanEmail) {
        this.mainLinkmanEmail = mainLinkmanEmail;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public long getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerUserName(String managerUserName) {
        this.managerUserName = managerUserName;
    }

    public String getRecordIdSet() {
        return recordIdSet;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public String getOrderIdSet() {
        return orderIdSet;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public String getLinkmanIdSet() {
        return linkmanIdSet;
    }

    public int getLinkmanCount() {
        return linkmanCount;
    }

    /**
     * The only writer of the contacts column. The value must be a JSON array string for
     * getContactList to return entries.
     */
    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    /**
     * Contacts mapping: title is the name; subtitle is the main linkman of an enterprise customer
     * or the job of a personal one; the second subtitle is the list label.
     */
    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public void setTitle(String title) {
        // Writes name only. pinyin, and with it the sort key, stay as they were.
        name = title;
    }

    @Override
    public String getSubTitle() {
        // For example, customerFlag 2 (personal) shows the job, while 1, or an unset 0, shows the
        // main linkman's name.
        return customerFlag == 2 ? job : mainLinkmanName;
    }

    /**
     * Ignored, because the subtitle is always derived from customerFlag.
     */
    @Override
    public void setSubTitle(String subTitle) {
    }

    @Override
    public String getSutTitle2() {
        // null until setManagerUserName has been called on this instance.
        return managerUserName;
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
        // The main linkman's mobile number serves as the customer's phone in contact lists, and
        // setPhoneNumber writes back to it.
        return mainLinkmanPhone;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mainLinkmanPhone = phoneNumber;
    }

    @Override
    public Drawable getPicture() {
        // No local drawable is kept, and setPicture ignores its argument. Lists get the image
        // through getPicUrl.
        return null;
    }

    @Override
    public void setPicture(Drawable picture) {
    }

    @Override
    public String getPicUrl(Context context) {
        // Points at the compressed logo derived from imageUrl, so list images use the smaller
        // resource.
        return getLogoCompressedSrc(context);
    }

    @Override
    public void setPicUrl(String picUrl) {
    }

    @Override
    public String getShortPinyin() {
        // Computed from name on every call, so unlike getSortKey it follows a name changed through
        // setName.
        return PinyinUtils.getFirstSpell(name);
    }

    @Override
    public String getSubTitlePinyin() {
        // Subtitles get no pinyin, so searching by pinyin matches only the name.
        return null;
    }

    @Override
    public String getSubTitleShortPinyin() {
        return null;
    }

    @Override
    public String getSortKey() {
        // The stored pinyin of name, set when a reply with name is parsed or through setPinyin.
        return pinyin;
    }

    @Override
    public String getSortKeyFirst() {
        String ret = "";
        if (!TextUtils.isEmpty(pinyin)) {
            // For example, pinyin "zhangsan" gives "Z". A null or empty pinyin returns "" instead
            // of throwing on substring.
            ret = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
        }
        return ret;
    }

}
