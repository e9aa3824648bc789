package crmserver;

import java.util.ArrayList;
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
import static crmserver.Store.str;

/**
 * Orders (store orders_info; managerId, the creator, is the owner; orderStatus 2 done, 3 stopped, else
 * running) with their payment plans (orders_plan), payments (orders_payment), approvals (orders_approve),
 * attachments (uploads of classType orders_info) and records (customer_visit_record rows with its
 * ordersId, shared with CustomerApi). Payments and approvals keep the keys the app sends (ordersId,
 * userId, remark) and answer also under the keys it reads (orderId, collectionUserId/approverId, comment).
 */
public class OrderApi {
    private final CrmServer s;
    private final Store orders, plans, payments, approvals;

    OrderApi(CrmServer s) {
        this.s = s;
        orders = s.store("orders_info");
        plans = s.store("orders_plan");
        payments = s.store("orders_payment");
        approvals = s.store("orders_approve");

        s.on("/orders/add-orders", this::addOrder);
        s.on("/orders/update-orders", r -> tidOnly(savePlans(orders.update(r.lng("tid"), r.fields("tid", "userId", "planList")), r)));
        s.on("/orders/delete-orders", r -> tidOnly(orders.delete(r.lng("tid"))));
        s.on("/orders/get-orders-list", this::getOrderList);
        s.on("/orders/get-orders-main-info", r -> orderOut(orders.need(r.lng("tid"))));
        s.on("/orders/get-orders-info", r -> orderOut(orders.need(r.lng("tid"))));
        s.on("/orders/process-orders", this::processOrder);
        s.on("/orders/get-orders-plan-list", r -> map("planList", byIds(plans, r.str("planIdSet"))));
        s.on("/orders/add-orders-payment", this::addPayment);
        s.on("/orders/get-orders-payment-list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> p : byIds(payments, r.str("paymentIdSet"))) {
                l.add(with(p, "orderId", p.get("ordersId"), "collectionUserId", p.get("userId"), "comment", p.get("remark")));
            }
            return map("paymentList", l);
        });
        s.on("/orders/add-orders-approve", r -> tidOnly(approvals.add(with(r.fields(), "ordersId", orders.need(r.lng("ordersId")).get("tid"), "approveTime", Store.now()))));
        s.on("/orders/get-orders-approve-list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : sorted(approvals.where("ordersId", r.lng("ordersId")), "tid", "asc")) {
                if (r.lng("paymentId") == 0 || Store.same(a.get("paymentId"), r.lng("paymentId"))) l.add(with(a, "orderId", a.get("ordersId"), "approverId", a.get("userId")));
            }
            return map("approveList", l);
        });
        s.on("/orders/get-orders-resource-list", r -> {
            List<String> paths = new ArrayList<>();
            for (Map<String, Object> res : byIds(s.store("resource"), r.str("imageIdSet"))) paths.add(str(res.get("imagePath")));
            return map("imageUrl", String.join(",", paths));
        });
        s.on("/orders/add-orders-record", this::addRecord);
        s.on("/orders/newget-orders-record-list", r -> CustomerApi.recordList(s, r.str("recordIdSet")));
        s.on("/orders/get-orders-record-list-by-tid", r -> CustomerApi.recordOut(s, s.store("customer_visit_record").need(r.lng("tid"))));
        s.on("/orders/add-orders-record-discuss", r -> tidOnly(CustomerApi.addDiscuss(s, r, r.lng("ordersVisitId"), "ordersVisitRecord")));
    }

    private Map<String, Object> orderOut(Map<String, Object> o) {
        Object id = o.get("tid");
        List<Map<String, Object>> recs = sorted(s.store("customer_visit_record").where("ordersId", id), "tid", "asc");
        List<String> products = new ArrayList<>();
        for (Map<String, Object> p : byIds(s.store("product_info"), str(o.get("productIdSet")))) products.add(str(p.get("name")));
        Map<String, Object> c = s.store("customer_info").get(lng(o.get("customerId")));
        String images = str(o.get("imageIdSet"));
        return with(o, "customerName", c == null ? null : c.get("name"), "managerName", userName(s, o.get("managerId")), "productNameSet", String.join(",", products),
                "recordIdSet", ids(recs), "recordCount", recs.size(), "imageIdCount", images.isEmpty() ? 0 : images.split(",").length,
                "planIdSet", ids(sorted(plans.where("orderId", id), "planDate", "asc")), "paymentIdSet", ids(sorted(payments.where("ordersId", id), "tid", "asc")));
    }

    private Map<String, Object> addOrder(Req r) {
        Map<String, Object> o = orders.add(with(r.fields("userId", "planList"), "managerId", r.lng("createUserId"), "orderStatus", 0, "createTime", Store.now()));
        salesLog(s, r.lng("createUserId"), "orders_info", o.get("tid"), o.get("title"), "新增了订单", map());
        return tidOnly(savePlans(o, r));
    }

    /** planList items: operation 1 add (or change a plan of the order it names), 2 change, 3 delete; then the plans are numbered by date. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> savePlans(Map<String, Object> order, Req r) {
        Object id = order.get("tid");
        for (Object item : r.p.get("planList") instanceof List ? (List<Object>) r.p.get("planList") : new ArrayList<>()) {
            Map<String, Object> p = (Map<String, Object>) item;
            Map<String, Object> old = plans.get(lng(p.get("tid")));
            Map<String, Object> f = map("orderId", id, "planDate", p.get("planDate"), "amount", p.get("amount"));
            boolean delete = lng(p.get("operation")) == 3;
            if (old != null && Store.same(old.get("orderId"), id)) {
                if (delete) plans.delete(lng(old.get("tid")));
                else plans.update(lng(old.get("tid")), f);
            } else if (!delete) {
                plans.add(with(f, "status", "0", "remark", ""));
            }
        }
        List<Map<String, Object>> l = sorted(plans.where("orderId", id), "planDate", "asc");
        for (int i = 0; i < l.size(); i++) plans.update(lng(l.get(i).get("tid")), map("issue", String.valueOf(i + 1)));
        return order;
    }

    /** Status 0 running orders, 1 done or stopped ones, of the people the user sees. */
    private Map<String, Object> getOrderList(Req r) {
        Set<Long> who = StatisticApi.seen(s, r.lng("userId"));
        boolean history = r.lng("status") == 1;
        List<Map<String, Object>> l = orders.where("companyId", r.lng("companyId"));
        l.removeIf(o -> !who.contains(lng(o.get("managerId"))) || history != (lng(o.get("orderStatus")) == 2 || lng(o.get("orderStatus")) == 3));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : Store.page(sorted(l, r.str("orderBy"), r.str("order")), r.lng("start"), r.lng("length"))) out.add(orderOut(o));
        return map("ordersList", out);
    }

    private Map<String, Object> processOrder(Req r) {
        Map<String, Object> o = orders.update(r.lng("tid"), map("orderStatus", r.lng("status")));
        salesLog(s, r.lng("userId"), "orders_info", o.get("tid"), o.get("title"), r.lng("status") == 2 ? "完成了订单" : "终止了订单", map());
        return tidOnly(o);
    }

    private Map<String, Object> addPayment(Req r) {
        Map<String, Object> o = orders.need(r.lng("ordersId"));
        Map<String, Object> p = payments.add(r.fields());
        salesLog(s, r.lng("userId"), "orders_info", o.get("tid"), o.get("title"), "回款 " + p.get("amount") + " 元", map());
        return tidOnly(p);
    }

    /** A record on the order (also one on its customer); the order's owner gets a notice. */
    private Map<String, Object> addRecord(Req r) {
        Map<String, Object> o = orders.need(r.lng("ordersId"));
        long me = r.lng("userId");
        Map<String, Object> rec = CustomerApi.addRecord(s, me, map("companyId", o.get("companyId"), "ordersId", o.get("tid"), "customerId", o.get("customerId"),
                "content", r.str("content")), "orders_info", o.get("tid"), o.get("title"));
        notice(s, me, lng(o.get("managerId")), "ordersVisitRecord", rec.get("tid"), userName(s, me) + " 在您的订单「" + o.get("title") + "」添加了记录：" + r.str("content"));
        return tidOnly(rec);
    }
}
