package crmserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import crmserver.CrmServer.Req;

import static crmserver.BaseApi.byIds;
import static crmserver.BaseApi.ids;
import static crmserver.BaseApi.notice;
import static crmserver.BaseApi.salesLog;
import static crmserver.BaseApi.sorted;
import static crmserver.BaseApi.tidOnly;
import static crmserver.BaseApi.userName;
import static crmserver.BaseApi.with;
import static crmserver.CrmServer.map;
import static crmserver.Store.lng;

/**
 * Customers (store customer_info; managerId is the owner, parentId the business customer a personal one
 * belongs to) and the visit/follow-up records: one store customer_visit_record for customer, chance and
 * order records (the app uploads the photos of all of them under that classType), with their
 * discussions in record_discuss. A record's customerId, chanceId and ordersId put it in those lists.
 */
public class CustomerApi {
    private final CrmServer s;
    private final Store customers, records;

    CustomerApi(CrmServer s) {
        this.s = s;
        customers = s.store("customer_info");
        records = s.store("customer_visit_record");

        s.on("/customer/add-customer-info", this::addCustomer);
        s.on("/customer/update-customer-info", r -> tidOnly(customers.update(r.lng("tid"), r.fields("tid", "userId"))));
        s.on("/customer/upgrade-customer", r -> tidOnly(customers.update(r.lng("customerId"), map("customerType", r.lng("customerType")))));
        s.on("/customer/delete-customer", this::deleteCustomer);
        s.on("/customer/dispatch-customer", this::dispatchCustomer);
        s.on("/customer/get-customer-list", this::getCustomerList);
        s.on("/customer/get-customer-main-info", r -> customerOut(customers.need(r.lng("customerId"))));
        s.on("/customer/get-customer-info", r -> customerOut(customers.need(r.lng("customerId"))));
        s.on("/customer/get-customer-linkman-list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> c : byIds(customers, r.str("linkmanIdSet"))) l.add(customerOut(c));
            return map("customerList", l);
        });
        s.on("/customer/get-customer-chance-list", r -> map("chanceList", byIds(s.store("chance"), r.str("chanceIdSet"))));
        s.on("/customer/get-customer-orders-list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> o : byIds(s.store("orders_info"), r.str("orderIdSet"))) {
                Map<String, Object> c = customers.get(lng(o.get("customerId")));
                l.add(with(o, "customerName", c == null ? null : c.get("name")));
            }
            return map("ordersList", l);
        });
        s.on("/customer/add-customer-record", this::addCustomerRecord);
        s.on("/customer/add-customer-orders-record", this::addCustomerRecord);
        s.on("/customer/newget-customer-record-list", r -> recordList(s, r.str("recordIdSet")));
        s.on("/customer/get-customer-record-list-by-tid", r -> recordOut(s, records.need(r.lng("tid"))));
        s.on("/customer/add-customer-record-discuss", r -> tidOnly(addDiscuss(s, r, r.lng("customerVisitId"), "customerVisitRecord")));
    }

    private Map<String, Object> customerOut(Map<String, Object> c) {
        Object id = c.get("tid");
        List<Map<String, Object>> recs = sorted(records.where("customerId", id), "tid", "asc");
        List<Map<String, Object>> orders = sorted(s.store("orders_info").where("customerId", id), "tid", "asc");
        List<Map<String, Object>> linkmen = sorted(customers.where("parentId", id), "tid", "asc");
        List<Map<String, Object>> chances = sorted(s.store("chance").find(ch -> lng(ch.get("deleteFlag")) == 0
                && ("," + Store.str(ch.get("customerIdSet")) + ",").contains("," + id + ",")), "tid", "asc");
        Map<String, Object> parent = customers.get(lng(c.get("parentId")));
        return with(c, "managerName", userName(s, c.get("managerId")), "parentName", parent == null ? c.get("parentName") : parent.get("name"),
                "recordIdSet", ids(recs), "recordCount", recs.size(), "orderIdSet", ids(orders), "orderCount", orders.size(),
                "linkmanIdSet", ids(linkmen), "linkmanCount", linkmen.size(), "chanceIdSet", ids(chances), "chanceCount", chances.size());
    }

    private Map<String, Object> addCustomer(Req r) {
        Map<String, Object> c = customers.add(with(r.fields("userId"), "managerId", r.lng("createUserId"), "createTime", Store.now()));
        salesLog(s, r.lng("createUserId"), "customer_info", c.get("tid"), c.get("name"), "新增了客户", map());
        return tidOnly(c);
    }

    /** Deletes the customer with the personal customers and the orders that belong to it. */
    private Map<String, Object> deleteCustomer(Req r) {
        long id = r.lng("customerId");
        for (Map<String, Object> c : customers.where("parentId", id)) customers.delete(lng(c.get("tid")));
        for (Map<String, Object> o : s.store("orders_info").where("customerId", id)) s.store("orders_info").delete(lng(o.get("tid")));
        return tidOnly(customers.delete(id));
    }

    /** Hands the customer, with its personal customers, to managerId. */
    private Map<String, Object> dispatchCustomer(Req r) {
        long id = r.lng("customerId");
        for (Map<String, Object> c : customers.where("parentId", id)) customers.update(lng(c.get("tid")), map("managerId", r.lng("managerId")));
        return tidOnly(customers.update(id, map("managerId", r.lng("managerId"))));
    }

    /** Customers changed since timeStamp, deleted ones included: the whole company's for a boss, his team's for a manager, else one's own. */
    private Map<String, Object> getCustomerList(Req r) {
        String role = r.str("roleCode");
        Set<Long> owners = "role_boss".equals(role) ? null : "role_manager".equals(role) ? StatisticApi.team(s, r.lng("userId")) : Collections.singleton(r.lng("userId"));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> c : customers.changedSince(r.lng("companyId"), r.lng("timeStamp"))) {
            if (owners == null || owners.contains(lng(c.get("managerId")))) l.add(customerOut(c));
        }
        return map("customerList", l);
    }

    private Map<String, Object> addCustomerRecord(Req r) {
        Map<String, Object> c = customers.need(r.lng("customerId"));
        return tidOnly(addRecord(s, r.lng("userId"), r.fields("userId"), "customer_info", c.get("tid"), c.get("name")));
    }

    // ---- records, shared with the chance (and order) paths ----------------------------------

    /** A record by the user, and its sales-log entry linking to classType/classPk, named name. */
    static Map<String, Object> addRecord(CrmServer s, long userId, Map<String, Object> fields, String classType, Object classPk, Object name) {
        Map<String, Object> rec = s.store("customer_visit_record").add(with(fields, "recordUserId", userId, "recordTime", Store.now()));
        salesLog(s, userId, classType, classPk, name, rec.get("content"), rec);
        return rec;
    }

    static Map<String, Object> recordOut(CrmServer s, Map<String, Object> rec) {
        List<Object> discussList = new ArrayList<>();
        for (Map<String, Object> d : sorted(s.store("record_discuss").where("recordId", rec.get("tid")), "tid", "asc")) {
            discussList.add(with(d, "discussantName", userName(s, d.get("discussantId")), "replyerName", userName(s, d.get("replyerId"))));
        }
        Map<String, Object> u = s.store("sys_user").get(lng(rec.get("recordUserId")));
        return with(rec, "recordUserName", userName(s, rec.get("recordUserId")), "recordUserImage", u == null ? null : u.get("imageUrl"), "discussList", discussList);
    }

    /** recordList: the records of a comma-separated id set, oldest first as the app's id sets run. */
    static Map<String, Object> recordList(CrmServer s, String idSet) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> rec : byIds(s.store("customer_visit_record"), idSet)) l.add(recordOut(s, rec));
        return map("recordList", l);
    }

    /** A comment on a record (a reply when replyerId is set); the record's author and the one replied to get a notice of noticeType. */
    static Map<String, Object> addDiscuss(CrmServer s, Req r, long recordId, String noticeType) {
        Map<String, Object> rec = s.store("customer_visit_record").need(recordId);
        Map<String, Object> d = s.store("record_discuss").add(with(r.fields("userId", "companyId"), "recordId", recordId, "inputTime", Store.now()));
        long me = r.lng("discussantId"), author = lng(rec.get("recordUserId"));
        notice(s, me, author, noticeType, recordId, userName(s, me) + " 评论了您的记录：" + r.str("content"));
        if (r.lng("replyerId") != author) notice(s, me, r.lng("replyerId"), noticeType, recordId, userName(s, me) + " 回复了您：" + r.str("content"));
        return d;
    }
}
