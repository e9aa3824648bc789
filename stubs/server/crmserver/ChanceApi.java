package crmserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import crmserver.CrmServer.Req;

import static crmserver.BaseApi.byIds;
import static crmserver.BaseApi.ids;
import static crmserver.BaseApi.salesLog;
import static crmserver.BaseApi.sorted;
import static crmserver.BaseApi.tidOnly;
import static crmserver.BaseApi.with;
import static crmserver.CrmServer.map;
import static crmserver.Store.lng;

/**
 * Sales opportunities (store chance). rate is kept without "%" (the app sends "10%" but compares "10");
 * a chance at 100 (won) or 0 (lost) is done: state 1, else state 0. Its records are those of
 * customer_visit_record with its chanceId; each record sets the chance's stage and rate.
 */
public class ChanceApi {
    private final CrmServer s;
    private final Store chances;

    ChanceApi(CrmServer s) {
        this.s = s;
        chances = s.store("chance");

        s.on("/chance/add-chance", this::addChance);
        s.on("/chance/update-chance", r -> tidOnly(chances.update(r.lng("tid"), withRate(r.fields("tid", "userId"), r.str("rate")))));
        s.on("/chance/get-chance-list", r -> {
            List<Object> l = new ArrayList<>();
            List<Map<String, Object>> mine = chances.where("companyId", r.lng("companyId"), "createUserId", r.lng("userId"), "state", r.lng("state"));
            for (Map<String, Object> c : Store.page(sorted(mine, r.str("orderBy"), r.str("order")), r.lng("start"), r.lng("length"))) l.add(chanceOut(c));
            return map("chanceList", l);
        });
        s.on("/chance/get-chance-main-info", r -> chanceOut(chances.need(r.lng("tid"))));
        s.on("/chance/get-chance-info", r -> chanceOut(chances.need(r.lng("tid"))));
        s.on("/chance/add-chance-record", this::addChanceRecord);
        s.on("/chance/get-chance-record-list", r -> CustomerApi.recordList(s, r.str("recordIdSet")));
        s.on("/chance/get-chance-product-list", r -> map("productList", byIds(s.store("product_info"), r.str("productIdSet"))));
    }

    private static Map<String, Object> withRate(Map<String, Object> fields, String rate) {
        String r = rate.replace("%", "").trim();
        return with(fields, "rate", r, "state", "100".equals(r) || "0".equals(r) ? 1 : 0);
    }

    private Map<String, Object> chanceOut(Map<String, Object> c) {
        List<Map<String, Object>> recs = sorted(s.store("customer_visit_record").where("chanceId", c.get("tid")), "tid", "asc");
        return with(c, "recordIdSet", ids(recs), "recordCount", recs.size());
    }

    private Map<String, Object> addChance(Req r) {
        Map<String, Object> c = chances.add(withRate(with(r.fields("userId"), "createTime", Store.now()), r.str("rate")));
        salesLog(s, r.lng("createUserId"), "chance", c.get("tid"), c.get("title"), "新增了销售机会", map());
        return tidOnly(c);
    }

    /**
     * A stage change (content "") moves the chance's stage and rate; a follow-up, which the record screens send with a
     * fixed 初步接洽/10%, leaves them. The record takes the chance's own customerId (the record screens send 0).
     */
    private Map<String, Object> addChanceRecord(Req r) {
        boolean stageChange = r.str("content").isEmpty();
        Map<String, Object> c = stageChange ? chances.update(r.lng("chanceId"), withRate(map("stage", r.str("stage")), r.str("rate")))
                : chances.need(r.lng("chanceId"));
        String content = stageChange ? "销售阶段：" + c.get("stage") + " " + c.get("rate") + "%" : r.str("content");
        return tidOnly(CustomerApi.addRecord(s, r.lng("userId"), map("companyId", c.get("companyId"), "chanceId", c.get("tid"), "customerId", c.get("customerId"),
                "content", content, "stage", c.get("stage"), "rate", c.get("rate")), "chance", c.get("tid"), c.get("title")));
    }
}
