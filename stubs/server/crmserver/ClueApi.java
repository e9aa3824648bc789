package crmserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import crmserver.CrmServer.Fail;
import crmserver.CrmServer.Req;

import static crmserver.BaseApi.salesLog;
import static crmserver.BaseApi.sorted;
import static crmserver.BaseApi.tidOnly;
import static crmserver.BaseApi.userName;
import static crmserver.BaseApi.with;
import static crmserver.CrmServer.map;
import static crmserver.Store.lng;

/**
 * Clues (store clue_info), their replies (clue_response) and what was done to them (clue_record).
 * state: 0 in the company's pool, 1 taken by takeUserId, 2 done (history). result: 0 open, 1 upgraded,
 * 2 closed, 3 given back. A pool clue expires after POOL_DAYS; a taken clue goes back to the pool
 * after KEEP_DAYS unless its taker upgrades, closes or gives it back first. lastedDay is what is left.
 */
public class ClueApi {
    private static final long DAY = 24 * 3600, POOL_DAYS = 30, KEEP_DAYS = 15;

    private final CrmServer s;
    private final Store clues, responses, records;

    ClueApi(CrmServer s) {
        this.s = s;
        clues = s.store("clue_info");
        responses = s.store("clue_response");
        records = s.store("clue_record");

        s.on("/clue/get-common-clue-list", r -> list(r, c -> Store.same(c.get("companyId"), r.lng("companyId")) && lng(c.get("state")) == 0));
        s.on("/clue/get-common-history-list", r -> list(r, c -> Store.same(c.get("companyId"), r.lng("companyId")) && lng(c.get("state")) == 2));
        s.on("/clue/get-share-clue-list", r -> list(r, c -> lng(c.get("createUserId")) == r.lng("userId") && lng(c.get("state")) != 2));
        s.on("/clue/get-share-history-list", r -> list(r, c -> lng(c.get("createUserId")) == r.lng("userId") && lng(c.get("state")) == 2));
        s.on("/clue/get-obtain-clue-list", r -> list(r, c -> lng(c.get("takeUserId")) == r.lng("userId") && lng(c.get("state")) == 1));
        s.on("/clue/get-obtain-history-list", r -> list(r, c -> lng(c.get("takeUserId")) == r.lng("userId") && lng(c.get("state")) == 2));
        s.on("/clue/add-clue-info", this::addClue);
        s.on("/clue/delete-clue", r -> tidOnly(done(r, clues.delete(r.lng("clueId")), "删除")));
        s.on("/clue/get-clue-info", r -> clueOut(settle(clues.need(r.lng("tid")))));
        s.on("/clue/take-clue", this::takeClue);
        s.on("/clue/upgrade-clue", r -> finish(r, 1, "晋级"));
        s.on("/clue/close-clue", r -> finish(r, 2, "关闭"));
        s.on("/clue/back-clue", r -> {
            held(r);
            return tidOnly(done(r, toPool(r.lng("clueId")), "退回"));
        });
        s.on("/clue/get-clue-record-list", r -> map("recordList", people(sorted(records.where("clueId", r.lng("clueId")), "tid", "asc"), "opreationUser")));
        s.on("/clue/add-clue-response", r -> tidOnly(responses.add(with(r.fields("userId", "companyId"), "clueId", clues.need(r.lng("clueId")).get("tid"), "responseTime", Store.now()))));
        s.on("/clue/get-clue-response", r -> map("responseList", people(sorted(responses.where("clueId", r.lng("clueId")), "tid", "asc"), "responseUser")));
    }

    private Map<String, Object> list(Req r, Predicate<Map<String, Object>> p) {
        for (Map<String, Object> c : clues.where()) settle(c);
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> c : Store.page(sorted(clues.find(c -> lng(c.get("deleteFlag")) == 0 && p.test(c)), r.str("orderBy"), r.str("order")), r.lng("start"), r.lng("length"))) {
            l.add(clueOut(c));
        }
        return map("clueList", l);
    }

    private Map<String, Object> clueOut(Map<String, Object> c) {
        long state = lng(c.get("state"));
        long end = state == 0 ? lng(c.get("unobtainLastTime")) + POOL_DAYS * DAY : lng(c.get("obtainLastTime")) + KEEP_DAYS * DAY;
        return with(c, "lastedDay", state == 2 ? 0 : Math.max(0, (end - Store.now() + DAY - 1) / DAY), "createUserName", userName(s, c.get("createUserId")),
                "takeUserName", lng(c.get("takeUserId")) == 0 ? null : userName(s, c.get("takeUserId")));
    }

    /** The clock's part: a pool clue past its days expires, a taken one past its days goes back to the pool. */
    private Map<String, Object> settle(Map<String, Object> c) {
        long state = lng(c.get("state")), now = Store.now(), id = lng(c.get("tid"));
        if (state == 0 && now >= lng(c.get("unobtainLastTime")) + POOL_DAYS * DAY) return clues.update(id, map("state", 2));
        if (state == 1 && now >= lng(c.get("obtainLastTime")) + KEEP_DAYS * DAY) return toPool(id);
        return c;
    }

    private Map<String, Object> toPool(long id) {
        return clues.update(id, map("state", 0, "result", 3, "takeUserId", 0, "takeTime", 0, "unobtainLastTime", Store.now()));
    }

    private Map<String, Object> addClue(Req r) {
        long now = Store.now();
        Map<String, Object> c = clues.add(with(r.fields("userId"), "createUserId", r.lng("userId"), "createTime", now, "state", 0, "result", 0,
                "contacted", 0, "takeUserId", 0, "unobtainLastTime", now));
        salesLog(s, r.lng("userId"), "clue_info", c.get("tid"), c.get("content"), "分享了线索", map());
        return tidOnly(done(r, c, "分享"));
    }

    private Map<String, Object> takeClue(Req r) {
        if (lng(settle(clues.need(r.lng("clueId"))).get("state")) != 0) throw new Fail("该线索已不在线索池中");
        long now = Store.now();
        return tidOnly(done(r, clues.update(r.lng("clueId"), map("state", 1, "result", 0, "takeUserId", r.lng("userId"), "takeTime", now, "obtainLastTime", now)), "领取"));
    }

    /** The clue, which must be in the hands of the user of the request. */
    private Map<String, Object> held(Req r) {
        Map<String, Object> c = settle(clues.need(r.lng("clueId")));
        if (lng(c.get("state")) != 1 || lng(c.get("takeUserId")) != r.lng("userId")) throw new Fail("该线索不在您手中");
        return c;
    }

    private Map<String, Object> finish(Req r, int result, String what) {
        held(r);
        return tidOnly(done(r, clues.update(r.lng("clueId"), map("state", 2, "result", result)), what));
    }

    /** Notes what the user of the request did to the clue. */
    private Map<String, Object> done(Req r, Map<String, Object> c, String what) {
        records.add(map("clueId", c.get("tid"), "opreationType", what, "content", c.get("content"), "opreationTime", Store.now(), "opreationUserId", r.lng("userId")));
        return c;
    }

    /** Rows with the name and picture of the user in their prefix + "Id" field. */
    private List<Object> people(List<Map<String, Object>> rows, String prefix) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> u = s.store("sys_user").get(lng(row.get(prefix + "Id")));
            l.add(with(row, prefix + "Name", userName(s, row.get(prefix + "Id")), prefix + "Image", u == null ? null : u.get("imageUrl")));
        }
        return l;
    }
}
