/*
 * Turns one cached JSON text into app model objects. The DaoCache wraps a CommonCache, and each
 * getter reads its current string through getValue() and parses it the way that getter expects: a
 * top-level array (one model per element), a single object, or an object with named arrays. Each
 * getter returns null when the string is null or empty. It throws if the text is not the expected
 * shape. The getters change no state, so the caller must choose the getter whose expected shape
 * matches whatever text is in the cache at that moment.
 */
package com.daldelor.mobilecrm.model;

import android.content.Context;

import com.daldelor.mobilecrm.model.aim.Aim;
import com.daldelor.mobilecrm.model.aim.AimSatistic;
import com.daldelor.mobilecrm.model.base.MessageCenterNotice;
import com.daldelor.mobilecrm.model.chance.Chance;
import com.daldelor.mobilecrm.model.clue.Clue;
import com.daldelor.mobilecrm.model.colleague.Colleague;
import com.daldelor.mobilecrm.model.colleague.Notice;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.model.leaflet.UserLeafletCount;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.model.record.SalesLog;
import com.daldelor.mobilecrm.model.record.UserPerformance;
import com.daldelor.mobilecrm.model.statistic.Satistic;
import com.daldelor.mobilecrm.model.statistic.SubStatistic;
import com.daldelor.mobilecrm.model.todo.ToDo;
import com.daldelor.raf.model.CommonCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads only. The class never writes to the CommonCache; it only interprets whatever value that
 * cache currently returns.
 */
public class DaoCache {
    /**
     * Key names for the cached data sets. No method here reads these constants; the getters decide
     * how to parse the text by which getter is called, not by a key.
     */
    public static final String TOTAL_SALES_STATISTIC = "totalSalesSatistic";
    public static final String AIM_LIST = "aimList";
    public static final String AIM_STATISTIC = "aimSatistic";
    public static final String LEAFLET_LIST = "leafletList";
    public static final String LEAFLET_LIST_APPROVE = "leafletListApprove";
    public static final String COLLEAGUE_LIST = "colleagueList";
    public static final String ORDER_LIST_HISTORY = "orderListHistory";
    public static final String ORDER_LIST_ORDER_BY_AMOUNT = "orderListOrderByAmount";
    public static final String ORDER_LIST_ORDER_BY_CREATE_TIME = "orderListOrderByCreateTime";
    public static final String PRODUCT_LIST = "productList";
    public static final String CHANCE_LIST_ORDER_BY_STAGE = "chanceListOrderByStage";
    public static final String CHANCE_LIST_ORDER_BY_CREATE_TIME = "chanceListOrderByCreateTime";
    public static final String CHANCE_LIST_HISTORY_ORDER_BY_STAGE = "chanceListHistoryOrderByStage";
    public static final String CHANCE_LIST_HISTORY_ORDER_BY_CREATE_TIME = "chanceListHistoryOrderByCreateTime";
    public static final String TODO_LIST = "toDoList";
    public static final String TODO_LIST_HISTORY_ORDER_BY_CREATE_TIME = "toDoListHistoryOrderByCreateTime";
    public static final String TODO_LIST_HISTORY_ORDER_BY_FINISH_TIME = "toDoListHistoryOrderByFinishTime";
    public static final String TODO_SEND_LIST = "toDoSendList";
    public static final String TODO_SEND_LIST_HISTORY_ORDER_BY_CREATE_TIME = "toDoSendListHistoryOrderByCreateTime";
    public static final String TODO_SEND_LIST_HISTORY_ORDER_BY_FINISH_TIME = "toDoSendListHistoryOrderByFinishTime";
    public static final String CLUE_LIST_COMMON = "clueListCommon";
    public static final String CLUE_LIST_COMMON_HISTORY = "clueListCommonHistory";
    public static final String CLUE_LIST_OBTAIN = "clueListObtain";
    public static final String CLUE_LIST_OBTAIN_HISTORY = "clueListObtainHistory";
    public static final String CLUE_LIST_SHARE = "clueListShare";
    public static final String CLUE_LIST_SHARE_HISTORY = "clueListShareHistory";
    public static final String SALES_LOG_LIST = "salesLogList";
    public static final String SALES_LOG_SUB_LIST = "salesLogSubList";
    public static final String LEAFLET_PERSON_CARD_INFO = "personCardInfoLeaflet";
    public static final String USER_LEAFLET_COUNT = "userLeafletCount";
    public static final String PUBLICITY_MATERIAL_LIST = "publicityMaterialList";
    public static final String MESSAGE_CENTER_LIST = "messageCenterList";
    public static final String USER_PERFORMANCE = "userPerformance";

    /**
     * Never null after construction, so getValue() can call it without a null check.
     */
    private CommonCache commonCache;
    private Context mContext;

    public DaoCache(Context context, CommonCache commonCache) {
        // A null cache is replaced with a fresh CommonCache. The getters then read that empty
        // instance's value instead of failing on a null field.
        if (commonCache != null) {
            this.commonCache = commonCache;
        } else {
            this.commonCache = new CommonCache();
        }
        mContext = context;
    }

    /**
     * The single source text for every getter below. Each getter calls it up to three times and
     * parses whatever string it returns.
     */
    public String getValue() {
        return commonCache.getValue();
    }

    /**
     * Parses the cached text as a JSON array and builds one Chance per element, in array order.
     * For example, "[{...},{...}]" gives a list of two, and "[]" gives an empty list, not null. A
     * null or empty string gives null, and an object such as "{}" makes the JSONArray constructor
     * throw.
     */
    public List<Chance> getChanceList() throws Exception {
        List<Chance> chanceList = null;

        // Null and empty are both treated as "nothing cached". Only this case returns null; any
        // parsed array, even an empty one, returns a list.
        if (getValue() != null) {

            // The empty string is checked before parsing, because new JSONArray("") would throw
            // instead of returning null.
            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    chanceList = new ArrayList<Chance>();

                    // getJSONObject throws if an element is not an object. One bad element aborts
                    // the whole call, and no partial list is returned.
                    for (int i = 0; i < array.length(); i++) {
                        Chance chance = new Chance();
                        JSONObject jsonObject = array.getJSONObject(i);
                        chance.fromJsonObject(jsonObject);

                        chanceList.add(chance);
                    }
                }
            }
        }

        return chanceList;
    }

    /**
     * Same array-to-list parsing as getChanceList, but each Clue also receives mContext while it
     * reads its fields.
     */
    public List<Clue> getClueList() throws Exception {
        List<Clue> clueList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    clueList = new ArrayList<Clue>();

                    for (int i = 0; i < array.length(); i++) {
                        Clue clue = new Clue();
                        JSONObject jsonObject = array.getJSONObject(i);
                        clue.fromJsonObject(mContext, jsonObject);

                        clueList.add(clue);
                    }
                }
            }
        }

        return clueList;
    }

    /**
     * Array-to-list parsing for colleagues. Like getClueList, it hands mContext to each element's
     * fromJsonObject.
     */
    public List<Colleague> getColleagueList() throws Exception {
        List<Colleague> colleagueList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    colleagueList = new ArrayList<Colleague>();

                    for (int i = 0; i < array.length(); i++) {
                        Colleague colleague = new Colleague();
                        JSONObject jsonObject = array.getJSONObject(i);
                        colleague.fromJsonObject(mContext, jsonObject);

                        colleagueList.add(colleague);
                    }
                }
            }
        }

        return colleagueList;
    }

    /**
     * Array-to-list parsing for orders. No Context is passed, so Order reads only the JSON object.
     */
    public List<Order> getOrderList() throws Exception {
        List<Order> orderList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    orderList = new ArrayList<Order>();

                    for (int i = 0; i < array.length(); i++) {
                        Order order = new Order();
                        JSONObject jsonObject = array.getJSONObject(i);
                        order.fromJsonObject(jsonObject);

                        orderList.add(order);
                    }
                }
            }
        }

        return orderList;
    }

    /**
     * Array-to-list parsing for products, with mContext passed to each Product.
     */
    public List<Product> getProductList() throws Exception {
        List<Product> productList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    productList = new ArrayList<Product>();

                    for (int i = 0; i < array.length(); i++) {
                        Product product = new Product();
                        JSONObject jsonObject = array.getJSONObject(i);
                        product.fromJsonObject(mContext, jsonObject);

                        productList.add(product);
                    }
                }
            }
        }

        return productList;
    }

    /**
     * Array-to-list parsing for leaflets, without a Context.
     */
    public List<Leaflet> getLeafletList() throws Exception {
        List<Leaflet> leafletList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    leafletList = new ArrayList<Leaflet>();

                    for (int i = 0; i < array.length(); i++) {
                        Leaflet leaflet = new Leaflet();
                        JSONObject jsonObject = array.getJSONObject(i);
                        leaflet.fromJsonObject(jsonObject);

                        leafletList.add(leaflet);
                    }
                }
            }
        }

        return leafletList;
    }

    /**
     * Unlike the list getters above, this expects a single JSON object, not an array. It wraps
     * that one parsed UserLeafletCount in a list, so a non-empty value always gives a list of
     * exactly one element.
     */
    public List<UserLeafletCount> getUserLeafletList() throws Exception {

        List<UserLeafletCount> userLeafletCount = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {

                // The list is created before parsing. If the JSONObject constructor throws, the
                // exception propagates and no list is returned.
                userLeafletCount = new ArrayList<UserLeafletCount>();

                JSONObject jsonObject = new JSONObject(getValue());
                UserLeafletCount leafletcount = new UserLeafletCount();
                leafletcount.fromJsonObject(jsonObject);

                userLeafletCount.add(leafletcount);

            }
        }

        return userLeafletCount;
    }

    public List<ToDo> getTodoList() throws Exception {
        List<ToDo> toDoList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    toDoList = new ArrayList<ToDo>();

                    for (int i = 0; i < array.length(); i++) {
                        ToDo toDo = new ToDo();
                        JSONObject jsonObject = array.getJSONObject(i);
                        toDo.fromJsonObject(mContext, jsonObject);

                        toDoList.add(toDo);
                    }
                }
            }
        }

        return toDoList;
    }


    /**
     * Array-to-list parsing for sales log entries, without a Context.
     */
    public List<SalesLog> getSalesLogList() throws Exception {
        List<SalesLog> salesLogList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    salesLogList = new ArrayList<SalesLog>();

                    for (int i = 0; i < array.length(); i++) {
                        SalesLog salesLog = new SalesLog();
                        JSONObject jsonObject = array.getJSONObject(i);
                        salesLog.fromJsonObject(jsonObject);

                        salesLogList.add(salesLog);
                    }
                }
            }
        }

        return salesLogList;
    }

    /**
     * Array-to-list parsing for notices, without a Context.
     */
    public List<Notice> getNoticeList() throws Exception {
        List<Notice> noticeList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    noticeList = new ArrayList<Notice>();

                    for (int i = 0; i < array.length(); i++) {
                        Notice notice = new Notice();
                        JSONObject jsonObject = array.getJSONObject(i);
                        notice.fromJsonObject(jsonObject);

                        noticeList.add(notice);
                    }
                }
            }
        }

        return noticeList;
    }

    /**
     * Expects one JSON object and returns a single AimSatistic, not a list. It returns null for a
     * null or empty string.
     */
    public AimSatistic getAimSatistic() throws Exception {
        AimSatistic salesStatic = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONObject jsonObject = new JSONObject(getValue());
                salesStatic = new AimSatistic();
                salesStatic.fromJsonObject(jsonObject);
            }
        }

        return salesStatic;
    }

    /**
     * Array-to-list parsing for aims, without a Context.
     */
    public List<Aim> getAimList() throws Exception {
        List<Aim> aimList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    aimList = new ArrayList<Aim>();

                    for (int i = 0; i < array.length(); i++) {
                        Aim aim = new Aim();
                        JSONObject jsonObject = array.getJSONObject(i);
                        aim.fromJsonObject(jsonObject);

                        aimList.add(aim);
                    }
                }
            }
        }

        return aimList;
    }


    /**
     * Expects a JSON object holding several arrays and returns only the one under "customer". For
     * example, {"customer":[{..}],"orders":[]} gives one Satistic here, and the orders getter
     * gives an empty list from the same text.
     */
    public List<Satistic> getPersonalTotalSalesStaticCustomerList() throws Exception {
        List<Satistic> salesStaticsCustomer = null;

        if (getValue() != null) {
            if (!"".equals(getValue())) {
                // Allocated before the lookup. A present but empty "customer" array therefore
                // yields an empty list, while a null or empty string yields null.
                salesStaticsCustomer = new ArrayList<Satistic>();
                JSONObject jsonObject = new JSONObject(getValue());

                // get throws JSONException when "customer" is absent. The cast throws
                // ClassCastException when the value is not an array, so the key must hold an
                // array.
                JSONArray array = (JSONArray) jsonObject.get("customer");
                for (int i = 0; i < array.length(); i++) {
                    Satistic salesStatic = new Satistic();
                    JSONObject json = array.getJSONObject(i);
                    salesStatic.fromJsonObject(json);
                    salesStaticsCustomer.add(salesStatic);
                }
            }
        }

        return salesStaticsCustomer;
    }

    /**
     * Reads the "orders" array from the same object shape as the customer getter. A missing
     * "orders" key throws instead of returning null.
     */
    public List<Satistic> getPersonalTotalSalesStaticOdersList() throws Exception {
        List<Satistic> salesStaticsOders = null;

        if (getValue() != null) {
            if (!"".equals(getValue())) {
                salesStaticsOders = new ArrayList<Satistic>();
                JSONObject jsonObject = new JSONObject(getValue());

                JSONArray array = (JSONArray) jsonObject.get("orders");
                for (int i = 0; i < array.length(); i++) {
                    Satistic salesStatic = new Satistic();
                    JSONObject json = array.getJSONObject(i);
                    salesStatic.fromJsonObject(json);
                    salesStaticsOders.add(salesStatic);
                }
            }
        }

        return salesStaticsOders;
    }


    /**
     * Reads the "clue" array from the shared statistics object. For example,
     * {"customer":[],"orders":[]} makes this call throw, because "clue" is absent.
     */
    public List<Satistic> getPersonalTotalSalesStaticClueList() throws Exception {
        List<Satistic> salesStaticsClues = null;

        if (getValue() != null) {
            if (!"".equals(getValue())) {
                salesStaticsClues = new ArrayList<Satistic>();
                JSONObject jsonObject = new JSONObject(getValue());

                JSONArray array = (JSONArray) jsonObject.get("clue");
                for (int i = 0; i < array.length(); i++) {
                    Satistic salesStatic = new Satistic();
                    JSONObject json = array.getJSONObject(i);
                    salesStatic.fromJsonObject(json);
                    salesStaticsClues.add(salesStatic);
                }
            }
        }

        return salesStaticsClues;
    }

    /**
     * Reads the "leaflet" array the same way as the other three statistics getters. Only the key
     * differs, so all four can parse one cached value.
     */
    public List<Satistic> getPersonalTotalSalesStaticLeafletList() throws Exception {
        List<Satistic> salesStaticsClues = null;

        if (getValue() != null) {
            if (!"".equals(getValue())) {
                salesStaticsClues = new ArrayList<Satistic>();
                JSONObject jsonObject = new JSONObject(getValue());

                JSONArray array = (JSONArray) jsonObject.get("leaflet");
                for (int i = 0; i < array.length(); i++) {
                    Satistic salesStatic = new Satistic();
                    JSONObject json = array.getJSONObject(i);
                    salesStatic.fromJsonObject(json);
                    salesStaticsClues.add(salesStatic);
                }
            }
        }

        return salesStaticsClues;
    }

    /**
     * Parses the whole cached text as one Leaflet object. getLeafletList, by contrast, expects an
     * array of them.
     */
    public Leaflet getPersonCardInfoLeaflet() throws Exception {
        Leaflet personCardInfoLeaflet = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                personCardInfoLeaflet = new Leaflet();
                JSONObject jsonObject = new JSONObject(getValue());
                personCardInfoLeaflet.fromJsonObject(jsonObject);
            }
        }

        return personCardInfoLeaflet;
    }

    /**
     * Unlike the statistics getters, this returns null instead of throwing when the "subStatics"
     * key is missing. It returns a list only when that key holds array text.
     */
    public List<SubStatistic> getSubSalesStaticList() throws Exception {
        List<SubStatistic> subSalesStaticList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONObject jsonObject = new JSONObject(getValue());
                if (jsonObject != null) {
                    // The has check is what makes a missing key return null, not an exception.
                    if (jsonObject.has("subStatics")) {
                        // getString yields the value as text. If the value is stored as a JSON
                        // array, its JSON text is returned and parsed again below.
                        String subTargets = jsonObject.getString("subStatics");
                        if (subTargets != null) {
                            if (!"".equals(subTargets)) {
                                // An empty string is skipped above, because parsing "" as an array
                                // would throw. Non-array text here throws.
                                JSONArray array = new JSONArray(subTargets);
                                if (array != null) {

                                    subSalesStaticList = new ArrayList<SubStatistic>();

                                    for (int i = 0; i < array.length(); i++) {
                                        SubStatistic salesStatic = new SubStatistic();
                                        JSONObject jsonObj = array.getJSONObject(i);
                                        salesStatic.fromJsonObject(jsonObj);

                                        subSalesStaticList.add(salesStatic);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return subSalesStaticList;
    }

    /**
     * Array-to-list parsing for message-center notices, with mContext passed to each element.
     */
    public List<MessageCenterNotice> getMessageCenterNoticeList() throws Exception {
        List<MessageCenterNotice> messageCenterNoticeList = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                JSONArray array = new JSONArray(getValue());
                if (array != null) {

                    messageCenterNoticeList = new ArrayList<MessageCenterNotice>();

                    for (int i = 0; i < array.length(); i++) {
                        MessageCenterNotice messageCenterNotice = new MessageCenterNotice();
                        JSONObject jsonObject = array.getJSONObject(i);
                        messageCenterNotice.fromJsonObject(mContext, jsonObject);

                        messageCenterNoticeList.add(messageCenterNotice);
                    }
                }
            }
        }

        return messageCenterNoticeList;
    }

    /**
     * Expects one JSON object and returns a single UserPerformance. It returns null for a null or
     * empty string and throws on text that is not an object.
     */
    public UserPerformance getUserPerformance() throws Exception {
        UserPerformance userPerformance = null;

        if (getValue() != null) {

            if (!"".equals(getValue())) {
                userPerformance = new UserPerformance();
                JSONObject jsonObject = new JSONObject(getValue());
                userPerformance.fromJsonObject(jsonObject);
            }
        }
        return userPerformance;
    }

}
