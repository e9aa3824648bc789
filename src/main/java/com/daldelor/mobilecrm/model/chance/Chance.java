/*
 * Holds one sales opportunity as a row of the chance table, fills it from server JSON and turns it
 * into request maps for create and update. fromJsonObject merges: only keys present in the reply
 * overwrite fields, so a list reply and a detail reply can fill the same object in turn. Numeric
 * keys are read with opt* and the current value as fallback, so a number that cannot be read keeps
 * the old value instead of failing. Parse errors are logged and not rethrown. toEditMap builds on
 * toAddMap, and toJsonObject returns an empty object.
 */
package com.daldelor.mobilecrm.model.chance;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 销售机会
 */
@DatabaseTable(tableName = "chance")
public class Chance extends BaseDaoModel implements Serializable {

    /**
     * A fixed serial id keeps serialized chances readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -4518813040950376172L;

    @DatabaseField(columnName = "tid", id = true)
    private long id;//销售机会id

    @DatabaseField(columnName = "company_id")
    private long companyId;//企业id

    @DatabaseField(columnName = "title")
    private String title;//主题

    @DatabaseField(columnName = "content")
    private String content;//内容

    @DatabaseField(columnName = "amount")
    private int amount;//预计金额

    @DatabaseField(columnName = "remark")
    private String remark;//备注

    @DatabaseField(columnName = "stage")
    private String stage;//销售阶段

    @DatabaseField(columnName = "rate")
    private String rate;//成功率

    /**
     * Filled only from replies and never sent in either request map.
     */
    @DatabaseField(columnName = "state")
    private int state;//0当前 1历史

    @DatabaseField(columnName = "create_user_id")
    private long createUserId;

    @DatabaseField(columnName = "customer_id")
    private long customerId;

    @DatabaseField(columnName = "customer_id_set")
    private String customerIdSet;//所选客户id，格式为：'id,id'

    @DatabaseField(columnName = "clue_id")
    private long clueId;//来源线索id

    @DatabaseField(columnName = "product_id_set")
    private String productIdSet;

    /**
     * recordIdSet and recordCount come only from server replies. Neither request map sends them,
     * and no setter exists for them.
     */
    @DatabaseField(columnName = "record_id_set")
    private String recordIdSet;

    @DatabaseField(columnName = "record_count")
    private int recordCount;

    /**
     * Only keys present in jsonObj overwrite fields, so main-info and detail replies merge into
     * the same chance.
     */
    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        try {
            if (jsonObj.has("tid")) {
                // For example, if tid is present but holds a value that cannot be read as a
                // number, id keeps its previous value rather than throwing.
                id = jsonObj.optLong("tid", id);
            }
            if (jsonObj.has("companyId")) {
                companyId = jsonObj.optLong("companyId", companyId);
            }
            if (jsonObj.has("title")) {
                // String keys use getString, so whatever value the key holds replaces the field
                // once the key is present.
                title = jsonObj.getString("title");
            }
            if (jsonObj.has("content")) {
                content = jsonObj.getString("content");
            }
            if (jsonObj.has("amount")) {
                amount = jsonObj.optInt("amount", amount);
            }
            if (jsonObj.has("remark")) {
                remark = jsonObj.getString("remark");
            }
            if (jsonObj.has("stage")) {
                stage = jsonObj.getString("stage");
            }
            if (jsonObj.has("rate")) {
                rate = jsonObj.getString("rate");
            }
            if (jsonObj.has("state")) {
                state = jsonObj.optInt("state", state);
            }
            if (jsonObj.has("createUserId")) {
                createUserId = jsonObj.optLong("createUserId", createUserId);
            }
            if (jsonObj.has("customerId")) {
                customerId = jsonObj.optLong("customerId", customerId);
            }
            if (jsonObj.has("customerIdSet")) {
                customerIdSet = jsonObj.getString("customerIdSet");
            }
            if (jsonObj.has("clueId")) {
                clueId = jsonObj.optLong("clueId", clueId);
            }
            if (jsonObj.has("productIdSet")) {
                productIdSet = jsonObj.getString("productIdSet");
            }
            if (jsonObj.has("recordIdSet")) {
                recordIdSet = jsonObj.getString("recordIdSet");
            }
            if (jsonObj.has("recordCount")) {
                recordCount = jsonObj.optInt("recordCount", recordCount);
            }
        } catch (Exception e) {
            // Unlike Customer and Order, the exception is swallowed. Fields already assigned keep
            // their new values, and the caller gets a normal return.
            LogUtil.e("NET", Chance.class.getName(), e.getMessage());
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception {
        // Returns an empty object; chances reach the server through toAddMap and toEditMap
        // instead.
        return new JSONObject();
    }

    public Map<String, Object> toAddMap() {
        // id, state, recordIdSet and recordCount are not sent. The long ids are autoboxed, so a
        // clueId or customerId that was never set goes as 0.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("companyId", companyId);
        params.put("title", title);
        params.put("content", content);
        params.put("amount", amount);
        params.put("remark", remark);
        params.put("stage", stage);
        params.put("rate", rate);
        params.put("customerId", customerId);
        params.put("customerIdSet", customerIdSet);
        params.put("productIdSet", productIdSet);
        params.put("clueId", clueId);
        params.put("createUserId", createUserId);
        return params;
    }

    /**
     * Same parameters as toAddMap plus tid.
     */
    public Map<String, Object> toEditMap() {
        // For example, a chance with id 15 gives the twelve add keys plus tid=15, for thirteen
        // entries in all.
        Map<String, Object> params = toAddMap();
        params.put("tid", id);
        return params;
    }

    /**
     * Set only through fromJsonObject, because the class has no setId. A new chance keeps 0 until
     * a reply with tid is parsed.
     */
    public long getId() {
        return id;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getState() {
        return state;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setCustomerIdSet(String customerIdSet) {
        this.customerIdSet = customerIdSet;
    }

    public void setClueId(long clueId) {
        this.clueId = clueId;
    }

    public void setProductIdSet(String productIdSet) {
        this.productIdSet = productIdSet;
    }

    /**
     * Read-only link data from the last parsed reply, or whatever the table row held when this
     * chance was loaded.
     */
    public String getRecordIdSet() {
        return recordIdSet;
    }

    public int getRecordCount() {
        return recordCount;
    }

}
