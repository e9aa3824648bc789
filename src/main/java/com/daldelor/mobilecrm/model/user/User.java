/*
 * Represents a CRM user in four roles: an ORMLite row in the user table, the target of server JSON
 * parsing, the source of request payloads for single and batch add, edit and role changes, and a
 * Contacts entry for a contacts list view. The logged-in user is also copied to and from the
 * user_config SharedPreferences by a matching pair of static methods. Parsing merges key by key
 * and logs errors without rethrowing them. Fields without DatabaseField (password, pinyin,
 * subTitle, operation, serial) are not stored in the table but do travel with Java serialization.
 */
package com.daldelor.mobilecrm.model.user;

import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户
 */
@DatabaseTable(tableName = "user")
public class User extends BaseDaoModel implements Contacts, Serializable {

    /**
     * Keeps serialized User instances readable after the class changes. Changing this value makes
     * older serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = -2861471025913315526L;

    /**
     * Because id = true, ORMLite does not generate this key. It comes from the tid JSON key or
     * from the cache, and 0 means no user.
     */
    @DatabaseField(columnName = "tid", id = true)
    private long id;//用户id

    @DatabaseField(columnName = "company_id")
    private long companyId;//企业id

    @DatabaseField(columnName = "account")
    private String account;//账号

    @DatabaseField(columnName = "user_name")
    private String userName;//姓名

    @DatabaseField(columnName = "telphone")
    private String telphone;//手机

    @DatabaseField(columnName = "zuoji")
    private String zuoji;//座机

    @DatabaseField(columnName = "email")
    private String email;

    @DatabaseField(columnName = "qq")
    private String qq;

    @DatabaseField(columnName = "weixin")
    private String weixin;

    @DatabaseField(columnName = "job_title")
    private String jobTitle;//职位

    @DatabaseField(columnName = "department")
    private String department;//部门

    @DatabaseField(columnName = "sex")
    private int sex;//性别 0女 1男

    @DatabaseField(columnName = "birthday")
    private long birthday;//生日

    @DatabaseField(columnName = "role_code")
    private String roleCode;//角色

    @DatabaseField(columnName = "leader_id")
    private long leaderId;//上级id

    @DatabaseField(columnName = "status")
    private int status;//0未激活 1正常 2、3已删除 5已到期

    @DatabaseField(columnName = "is_admin")
    private int isAdmin;//是否管理员

    @DatabaseField(columnName = "image_url")
    private String imageUrl;//头像路径

    /**
     * Set only through setContacts. The JSON parser reads no contacts key, so this column changes
     * only when callers assign it.
     */
    @DatabaseField(columnName = "contacts")
    private String contacts;//联系方式列表json

    @DatabaseField(columnName = "delete_flag")
    private int deleteFlag;

    @DatabaseField(columnName = "time_stamp")
    private long timeStamp;

    /**
     * password is kept only in the "user_config" preferences of the logged-in user, never in the
     * user table.
     */
    private String password;

    /**
     * Sort key for the contacts list, filled by setPinyin. getSortKey and getSortKeyFirst read it,
     * so it has to be set before sorting.
     */
    private String pinyin;

    private String subTitle;

    /**
     * operation and serial are sent only in the batch JSON payloads and are never stored in the
     * table.
     */
    private int operation;//批量操作类型

    private int serial;//批量添加序号

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        // Passes a null Context, which the parser below never reads.
        fromJsonObject(null, jsonObj);
    }

    /**
     * Only keys present in jsonObj overwrite fields, so parsing into a cached user merges.
     */
    public void fromJsonObject(Context context, JSONObject jsonObj) throws Exception {
        // The password key is parsed here as well, so a parsed user can carry it on to
        // saveUserToCache.
        try {
            if (jsonObj.has("tid")) {
                id = jsonObj.getLong("tid");
            }
            if (jsonObj.has("companyId")) {
                companyId = jsonObj.getLong("companyId");
            }
            if (jsonObj.has("account")) {
                account = jsonObj.getString("account");
            }
            if (jsonObj.has("userName")) {
                userName = jsonObj.getString("userName");
            }
            if (jsonObj.has("telphone")) {
                telphone = jsonObj.getString("telphone");
            }
            if (jsonObj.has("zuoji")) {
                zuoji = jsonObj.getString("zuoji");
            }
            if (jsonObj.has("email")) {
                email = jsonObj.getString("email");
            }
            if (jsonObj.has("qq")) {
                qq = jsonObj.getString("qq");
            }
            if (jsonObj.has("weixin")) {
                weixin = jsonObj.getString("weixin");
            }
            if (jsonObj.has("jobTitle")) {
                jobTitle = jsonObj.getString("jobTitle");
            }
            if (jsonObj.has("department")) {
                department = jsonObj.getString("department");
            }
            if (jsonObj.has("sex")) {
                sex = jsonObj.getInt("sex");
            }
            if (jsonObj.has("birthday")) {
                birthday = jsonObj.getLong("birthday");
            }
            if (jsonObj.has("roleCode")) {
                roleCode = jsonObj.getString("roleCode");
            }
            if (jsonObj.has("leaderId")) {
                leaderId = jsonObj.getLong("leaderId");
            }
            if (jsonObj.has("status")) {
                status = jsonObj.getInt("status");
            }
            if (jsonObj.has("isAdmin")) {
                isAdmin = jsonObj.getInt("isAdmin");
            }
            if (jsonObj.has("imageUrl")) {
                imageUrl = jsonObj.getString("imageUrl");
            }
            if (jsonObj.has("password")) {
                password = jsonObj.getString("password");
            }
            if (jsonObj.has("deleteFlag")) {
                deleteFlag = jsonObj.getInt("deleteFlag");
            }
            if (jsonObj.has("timeStamp")) {
                timeStamp = jsonObj.getLong("timeStamp");
            }
        } catch (Exception e) {
            // Errors are logged under the NET tag and swallowed, unlike in Company. Fields read
            // before the failing key keep their new values, later fields keep their old ones, and
            // the caller gets no exception even though the signature declares one.
            LogUtil.e("NET", User.class.getName(), e.getMessage());
        }
    }

    /**
     * 批量添加/删除用户时的单个用户
     */
    @Override
    public JSONObject toJsonObject() throws Exception {
        // Writes the fields needed for a batch add or delete, plus serial and operation, which
        // callers set with setSerial and setOperation before each item is built. A null String
        // field drops its key, because JSONObject.put with a null value removes the mapping.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("tid", id);
        jsonObj.put("companyId", companyId);
        jsonObj.put("userName", userName);
        jsonObj.put("telphone", telphone);
        jsonObj.put("roleCode", roleCode);
        jsonObj.put("leaderId", leaderId);
        jsonObj.put("serial", serial);
        jsonObj.put("operation", operation);
        return jsonObj;
    }

    /**
     * 批量设置用户角色/上级时的单个用户
     */
    public JSONObject toSetRoleJsonObject() throws Exception {
        // A smaller payload for role or leader changes that carries only tid, roleCode, leaderId
        // and operation. A null roleCode drops that key.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("tid", id);
        jsonObj.put("roleCode", roleCode);
        jsonObj.put("leaderId", leaderId);
        jsonObj.put("operation", operation);
        return jsonObj;
    }

    public Map<String, Object> toAddMap() {
        // Fields for creating a single user, with no tid. Null Strings are kept as null entries in
        // the HashMap.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("companyId", companyId);
        params.put("userName", userName);
        params.put("telphone", telphone);
        params.put("roleCode", roleCode);
        params.put("leaderId", leaderId);
        return params;
    }

    public Map<String, Object> toEditMap() {
        // Profile fields for an edit request keyed by tid. companyId, roleCode, leaderId, status
        // and imageUrl are not included in this map.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", id);
        params.put("account", account);
        params.put("telphone", telphone);
        params.put("zuoji", zuoji);
        params.put("qq", qq);
        params.put("weixin", weixin);
        params.put("email", email);
        params.put("userName", userName);
        params.put("jobTitle", jobTitle);
        params.put("department", department);
        params.put("sex", sex);
        params.put("birthday", birthday);
        return params;
    }

    /**
     * 保存当前登录用户到缓存。The password entry written at login is kept unless the user carries
     * one.
     */
    public static void saveUserToCache(Context mContext, User user) {
        // This method and getUserFromCache use the same file name and keys, so a key renamed here
        // must also be renamed there. MODE_PRIVATE limits the file to this app.
        SharedPreferences sp = mContext.getSharedPreferences("user_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("tid", user.id);
        editor.putLong("companyId", user.companyId);
        editor.putString("account", user.account);
        editor.putString("userName", user.userName);
        editor.putString("telphone", user.telphone);
        editor.putString("zuoji", user.zuoji);
        editor.putString("email", user.email);
        editor.putString("qq", user.qq);
        editor.putString("weixin", user.weixin);
        editor.putString("jobTitle", user.jobTitle);
        editor.putString("department", user.department);
        editor.putInt("sex", user.sex);
        editor.putLong("birthday", user.birthday);
        editor.putString("roleCode", user.roleCode);
        editor.putLong("leaderId", user.leaderId);
        editor.putInt("status", user.status);
        editor.putInt("isAdmin", user.isAdmin);
        editor.putString("imageUrl", user.imageUrl);
        if (!TextUtils.isEmpty(user.password)) {
            editor.putString("password", user.password);
        }
        // commit writes synchronously and returns once the data is stored, so a getUserFromCache
        // call right after it sees the new values. It blocks the calling thread on disk I/O.
        editor.commit();
    }

    /**
     * 从缓存获取当前登录用户。Nothing cached gives a user with id 0.
     */
    public static User getUserFromCache(Context mContext) {
        // Strings default to empty rather than null, and numbers default to 0. contacts,
        // deleteFlag and timeStamp are not cached and stay at their field defaults.
        SharedPreferences sp = mContext.getSharedPreferences("user_config", Context.MODE_PRIVATE);
        User user = new User();
        user.id = sp.getLong("tid", 0);
        user.companyId = sp.getLong("companyId", 0);
        user.account = sp.getString("account", "");
        user.userName = sp.getString("userName", "");
        user.telphone = sp.getString("telphone", "");
        user.zuoji = sp.getString("zuoji", "");
        user.email = sp.getString("email", "");
        user.qq = sp.getString("qq", "");
        user.weixin = sp.getString("weixin", "");
        user.jobTitle = sp.getString("jobTitle", "");
        user.department = sp.getString("department", "");
        user.sex = sp.getInt("sex", 0);
        user.birthday = sp.getLong("birthday", 0);
        user.roleCode = sp.getString("roleCode", "");
        user.leaderId = sp.getLong("leaderId", 0);
        user.status = sp.getInt("status", 0);
        user.isAdmin = sp.getInt("isAdmin", 0);
        user.imageUrl = sp.getString("imageUrl", "");
        user.password = sp.getString("password", "");
        return user;
    }

    /**
     * Turns the stored image path into a full address through BaseInterfaceManager. getPicUrl uses
     * the compressed form instead.
     */
    public String getPhotoSrc(Context context) {
        return BaseInterfaceManager.getRemoteResouceUrl(context, imageUrl);
    }

    public String getPhotoCompressedSrc(Context context) {
        return BaseInterfaceManager.getRemoteResouceUrlCompressed(context, imageUrl);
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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public long getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(long leaderId) {
        this.leaderId = leaderId;
    }

    public int getStatus() {
        return status;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public String getPassword() {
        return password;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    /**
     * Contacts mapping: the title is the user name and the phone number is the mobile number.
     */
    @Override
    public String getTitle() {
        return userName;
    }

    @Override
    public void setTitle(String title) {
        // Renaming through the Contacts interface changes userName, so toEditMap and the cache
        // carry the new name.
        userName = title;
    }

    @Override
    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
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
        return telphone;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        // Writes telphone, so the change reaches toAddMap, toEditMap and toJsonObject.
        telphone = phoneNumber;
    }

    @Override
    public Drawable getPicture() {
        // No Drawable is held: getPicture returns null and setPicture ignores its argument. The
        // image address comes from getPicUrl.
        return null;
    }

    @Override
    public void setPicture(Drawable picture) {
    }

    @Override
    public String getPicUrl(Context context) {
        // The address is always derived from imageUrl, so a value passed to setPicUrl is dropped.
        return getPhotoCompressedSrc(context);
    }

    @Override
    public void setPicUrl(String picUrl) {
    }

    @Override
    public String getShortPinyin() {
        // Computed from userName through PinyinUtils on every call, unlike getSortKey, which
        // returns the stored pinyin field.
        return PinyinUtils.getFirstSpell(userName);
    }

    @Override
    public String getSubTitlePinyin() {
        // Subtitle pinyin, short subtitle pinyin and the second subtitle are not provided; each of
        // these methods returns null.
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

    @Override
    public String getSortKeyFirst() {
        // Returns the first letter of pinyin in upper case, for example "zhangsan" gives "Z". Null
        // or empty pinyin gives "".
        String ret = "";
        if (!TextUtils.isEmpty(pinyin)) {
            ret = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
        }
        return ret;
    }

}
