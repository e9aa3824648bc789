/*
 * Holds one order (contract) as a row of the orders table, merges server JSON into it and builds
 * the create and update maps, including its payment plans. getBaseMap gathers the shared fields.
 * toAddMap and toEditMap each append planList as a JSONArray built from every OrderPaymentPlan,
 * and edit also adds tid. planList and pinyin are not table columns. planList is set only through
 * setPlanList, and pinyin only through setPinyin, so the list sort key depends on the caller
 * having set it. The Contacts methods show the title and the customer name.
 */
package com.daldelor.mobilecrm.model.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.ui.view.contactsview.Contacts;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PinyinUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单（合同）
 */
@DatabaseTable(tableName = "orders")
public class Order extends BaseDaoModel implements Contacts, Serializable {

    /**
     * A fixed serial id keeps serialized orders readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 8126533915703848521L;

    @DatabaseField(columnName = "tid", id = true)
    private long id;//订单id

    @DatabaseField(columnName = "company_id")
    private long companyId;//企业id

    @DatabaseField(columnName = "title")
    private String title;//订单标题

    @DatabaseField(columnName = "amount")
    private int amount;//金额

    @DatabaseField(columnName = "content")
    private String content;//内容

    @DatabaseField(columnName = "remark")
    private String remark;//备注

    @DatabaseField(columnName = "create_time")
    private long createTime;

    @DatabaseField(columnName = "create_user_id")
    private long createUserId;

    @DatabaseField(columnName = "customer_id")
    private long customerId;

    @DatabaseField(columnName = "customer_name")
    private String customerName;

    @DatabaseField(columnName = "manager_id")
    private long managerId;//跟进人id

    @DatabaseField(columnName = "manager_name")
    private String managerName;

    /**
     * Filled only from replies and never sent in either request map.
     */
    @DatabaseField(columnName = "order_status")
    private int orderStatus;//2已完成 3已终止

    @DatabaseField(columnName = "sign_date")
    private long signDate;//签约时间（秒）

    @DatabaseField(columnName = "product_id_set")
    private String productIdSet;

    @DatabaseField(columnName = "product_name_set")
    private String productNameSet;

    @DatabaseField(columnName = "plan_id_set")
    private String planIdSet;

    @DatabaseField(columnName = "payment_id_set")
    private String paymentIdSet;

    @DatabaseField(columnName = "image_id_set")
    private String imageIdSet;

    /**
     * Filled only from replies, alongside imageIdSet; no request map sends either one.
     */
    @DatabaseField(columnName = "image_id_count")
    private int imageIdCount;

    @DatabaseField(columnName = "record_id_set")
    private String recordIdSet;

    @DatabaseField(columnName = "record_count")
    private int recordCount;

    /**
     * 回款计划, only sent with add and edit.
     */
    private List<OrderPaymentPlan> planList;

    /**
     * Neither persisted nor derived from title in this class. It stays null until setPinyin is
     * called, and getSortKey and getSortKeyFirst read it.
     */
    private String pinyin;

    /**
     * Only keys present in jsonObj overwrite fields, so main-info and detail replies merge into
     * the same order.
     */
    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        try {
            if (jsonObj.has("tid")) {
                // getLong, getInt and getString throw when a present value has the wrong type. The
                // catch logs and rethrows, and fields assigned before the failing key keep their
                // new values.
                id = jsonObj.getLong("tid");
            }
            if (jsonObj.has("companyId")) {
                companyId = jsonObj.getLong("companyId");
            }
            if (jsonObj.has("title")) {
                title = jsonObj.getString("title");
            }
            if (jsonObj.has("amount")) {
                amount = jsonObj.getInt("amount");
            }
            if (jsonObj.has("content")) {
                content = jsonObj.getString("content");
            }
            if (jsonObj.has("remark")) {
                remark = jsonObj.getString("remark");
            }
            if (jsonObj.has("createTime")) {
                createTime = jsonObj.getLong("createTime");
            }
            if (jsonObj.has("createUserId")) {
                createUserId = jsonObj.getLong("createUserId");
            }
            if (jsonObj.has("customerId")) {
                customerId = jsonObj.getLong("customerId");
            }
            if (jsonObj.has("customerName")) {
                customerName = jsonObj.getString("customerName");
            }
            if (jsonObj.has("managerId")) {
                managerId = jsonObj.getLong("managerId");
            }
            if (jsonObj.has("managerName")) {
                managerName = jsonObj.getString("managerName");
            }
            if (jsonObj.has("orderStatus")) {
                orderStatus = jsonObj.getInt("orderStatus");
            }
            if (jsonObj.has("signDate")) {
                signDate = jsonObj.getLong("signDate");
            }
            if (jsonObj.has("productIdSet")) {
                productIdSet = jsonObj.getString("productIdSet");
            }
            if (jsonObj.has("productNameSet")) {
                productNameSet = jsonObj.getString("productNameSet");
            }
            if (jsonObj.has("planIdSet")) {
                planIdSet = jsonObj.getString("planIdSet");
            }
            if (jsonObj.has("paymentIdSet")) {
                paymentIdSet = jsonObj.getString("paymentIdSet");
            }
            if (jsonObj.has("imageIdSet")) {
                imageIdSet = jsonObj.getString("imageIdSet");
            }
            if (jsonObj.has("imageIdCount")) {
                imageIdCount = jsonObj.getInt("imageIdCount");
            }
            if (jsonObj.has("recordIdSet")) {
                recordIdSet = jsonObj.getString("recordIdSet");
            }
            if (jsonObj.has("recordCount")) {
                recordCount = jsonObj.getInt("recordCount");
            }
        } catch (Exception e) {
            // Logged under the NET tag and rethrown, so the caller sees the failed parse.
            LogUtil.e("NET", Order.class.getName(), e.getMessage());
            throw e;
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception {
        // Returns an empty object; orders reach the server only through the maps below.
        return new JSONObject();
    }

    /**
     * 新增订单；planList goes as an array of {planDate, amount}.
     */
    public Map<String, Object> toAddMap() {
        Map<String, Object> params = getBaseMap();
        // The array is always put, so a null planList is sent as an empty planList array rather
        // than left out.
        JSONArray plans = new JSONArray();
        try {
            if (planList != null) {
                for (OrderPaymentPlan plan : planList) {
                    // The catch sits outside the loop. If one plan throws, the plans already added
                    // are still sent and the rest are dropped, with the error only logged.
                    plans.put(plan.toAddJsonObject());
                }
            }
        } catch (Exception e) {
            LogUtil.e("NET", Order.class.getName(), e.getMessage());
        }
        params.put("planList", plans);
        return params;
    }

    /**
     * 修改订单；tid plus the add fields, planList as {tid, planDate, amount, operation}.
     */
    public Map<String, Object> toEditMap() {
        Map<String, Object> params = getBaseMap();
        // For example, an order with id 88 and two plans gives the nine base keys, tid=88 and a
        // planList of two edit objects, for eleven entries.
        params.put("tid", id);
        JSONArray plans = new JSONArray();
        try {
            if (planList != null) {
                for (OrderPaymentPlan plan : planList) {
                    // The edit form of each plan goes here; the add path uses toAddJsonObject
                    // instead.
                    plans.put(plan.toEditJsonObject());
                }
            }
        } catch (Exception e) {
            LogUtil.e("NET", Order.class.getName(), e.getMessage());
        }
        params.put("planList", plans);
        return params;
    }

    private Map<String, Object> getBaseMap() {
        // Nine shared keys. orderStatus, managerId, customerName and the server-side id sets are
        // never sent.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("createUserId", createUserId);
        params.put("companyId", companyId);
        params.put("title", title);
        params.put("amount", amount);
        params.put("content", content);
        params.put("remark", remark);
        params.put("customerId", customerId);
        params.put("productIdSet", productIdSet);
        params.put("signDate", signDate);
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

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreateTime() {
        return createTime;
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

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public long getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setSignDate(long signDate) {
        this.signDate = signDate;
    }

    public String getProductIdSet() {
        return productIdSet;
    }

    public void setProductIdSet(String productIdSet) {
        this.productIdSet = productIdSet;
    }

    public String getProductNameSet() {
        return productNameSet;
    }

    public String getPlanIdSet() {
        return planIdSet;
    }

    public String getPaymentIdSet() {
        return paymentIdSet;
    }

    public String getImageIdSet() {
        return imageIdSet;
    }

    public int getImageIdCount() {
        return imageIdCount;
    }

    public String getRecordIdSet() {
        return recordIdSet;
    }

    public int getRecordCount() {
        return recordCount;
    }

    /**
     * The list is stored by reference, not copied, so changes made to it before toAddMap or
     * toEditMap are included in the request.
     */
    public void setPlanList(List<OrderPaymentPlan> planList) {
        this.planList = planList;
    }

    /**
     * Contacts mapping: title is the order title, subtitle the customer name.
     */
    @Override
    public String getSubTitle() {
        // The customer name, as last parsed or set, sits under the order title in contact lists.
        return customerName;
    }

    @Override
    public void setSubTitle(String subTitle) {
    }

    @Override
    public String getSutTitle2() {
        // Orders have no second subtitle, phone or picture; those getters return null and the
        // matching setters ignore their argument.
        return null;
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

    @Override
    public String getPicUrl(Context context) {
        return null;
    }

    @Override
    public void setPicUrl(String picUrl) {
    }

    @Override
    public String getShortPinyin() {
        // Computed from title on every call, independent of the stored pinyin.
        return PinyinUtils.getFirstSpell(title);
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
    public String getSortKey() {
        // null unless setPinyin has been called, since nothing here derives pinyin from title.
        return pinyin;
    }

    @Override
    public String getSortKeyFirst() {
        String ret = "";
        if (!TextUtils.isEmpty(pinyin)) {
            // For example, pinyin "hetong" gives "H". A null or empty pinyin returns "".
            ret = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
        }
        return ret;
    }

}
