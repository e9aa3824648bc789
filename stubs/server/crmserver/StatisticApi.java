package crmserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import crmserver.CrmServer.Req;

import static crmserver.BaseApi.with;
import static crmserver.CrmServer.map;
import static crmserver.Store.lng;
import static crmserver.Store.str;

/**
 * Targets (store sales_aim: one row per user and month, "yyyy-MM"; *AimValue is the user's own part, set by
 * himself, *AimAssignValue what his leader gave him), the sales-log feed, and the figures computed from the
 * stores: sales are order amounts by signDate of the orders' managerId, returns are payments by payDate of
 * their collector (userId). Times are seconds.
 */
public class StatisticApi {
    private final CrmServer s;
    private final Store aims;

    StatisticApi(CrmServer s) {
        this.s = s;
        aims = s.store("sales_aim");

        s.on("/aim/get-user-sales-count", this::salesCount);
        s.on("/aim/get-sales-aim-list", this::aimList);
        s.on("/aim/add-sales-aim", this::addAims);
        s.on("/aim/get-user-sales-statistics", this::statistics);
        s.on("/aim/get-statistics", r -> map("statics", figures(r, seen(s, r.lng("userId")))));
        s.on("/aim/get-sub-statistics", this::subStatistics);
        s.on("/saleslog/get-saleslog-by-userId", this::salesLogs);
        s.on("/saleslog/user-performance", this::performance);
    }

    // ---- whose data -------------------------------------------------------------------------

    /** The user and everyone under him. */
    static Set<Long> team(CrmServer s, long userId) {
        Set<Long> t = new HashSet<>(Collections.singleton(userId));
        for (Map<String, Object> u : s.store("sys_user").where("leaderId", userId)) t.addAll(team(s, lng(u.get("tid"))));
        return t;
    }

    /** Whose data the user sees: the whole company's for a boss, his team's for a manager, else his own. */
    static Set<Long> seen(CrmServer s, long userId) {
        Map<String, Object> me = s.store("sys_user").need(userId);
        String role = str(me.get("roleCode"));
        if (!"role_boss".equals(role)) return "role_manager".equals(role) ? team(s, userId) : Collections.singleton(userId);
        Set<Long> all = new HashSet<>();
        for (Map<String, Object> u : s.store("sys_user").find(u -> Store.same(u.get("companyId"), me.get("companyId")))) all.add(lng(u.get("tid")));
        return all;
    }

    /** The picture path of a user. */
    static Object photo(CrmServer s, Object userId) {
        Map<String, Object> u = s.store("sys_user").get(lng(userId));
        return u == null ? null : u.get("imageUrl");
    }

    // ---- figures ----------------------------------------------------------------------------

    private static long start(LocalDate day) { return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(); }

    /** The sum of the amount field (the count when amount is null) of the store's live rows owned by who, timed in [from, to). */
    private long sum(String store, String owner, String time, String amount, Set<Long> who, long from, long to) {
        double n = 0;
        for (Map<String, Object> row : s.store(store).where()) {
            long t = lng(row.get(time));
            if (who.contains(lng(row.get(owner))) && t >= from && t < to) n += amount == null ? 1 : row.get(amount) instanceof Number ? ((Number) row.get(amount)).doubleValue() : 0;
        }
        return (long) n;
    }

    private long sales(Set<Long> who, long from, long to) { return sum("orders_info", "managerId", "signDate", "amount", who, from, to); }

    private long returns(Set<Long> who, long from, long to) { return sum("orders_payment", "userId", "payDate", "amount", who, from, to); }

    private Map<String, Object> aim(long userId, String yearMonth) {
        List<Map<String, Object>> l = aims.where("receiveUserId", userId, "yearMonth", yearMonth);
        return l.isEmpty() ? map() : l.get(0);
    }

    /** The target the user answers for (kind sales or return): his leader's assignment, or without a leader his own part plus what he gave out. */
    private long target(long userId, String yearMonth, String kind) {
        if (lng(s.store("sys_user").need(userId).get("leaderId")) != 0) return lng(aim(userId, yearMonth).get(kind + "AimAssignValue"));
        long t = lng(aim(userId, yearMonth).get(kind + "AimValue"));
        for (Map<String, Object> u : s.store("sys_user").where("leaderId", userId)) t += lng(aim(lng(u.get("tid")), yearMonth).get(kind + "AimAssignValue"));
        return t;
    }

    /** The user's targets for the month against the sales and returns of his team. */
    private Map<String, Object> salesCount(Req r) {
        YearMonth ym = YearMonth.parse(r.str("yearMonth").trim());
        long from = start(ym.atDay(1)), to = start(ym.plusMonths(1).atDay(1)), me = r.lng("userId");
        Set<Long> t = team(s, me);
        return map("salesCount", sales(t, from, to), "salesAim", target(me, ym.toString(), "sales"),
                "returnCount", returns(t, from, to), "returnAim", target(me, ym.toString(), "return"));
    }

    /** Row 0 the user (finish = his own figures), then those directly under him (finish = their teams' figures). */
    private Map<String, Object> aimList(Req r) {
        YearMonth ym = YearMonth.parse(r.str("yearMonth").trim());
        long from = start(ym.atDay(1)), to = start(ym.plusMonths(1).atDay(1)), me = r.lng("userId");
        List<Long> people = new ArrayList<>(Collections.singleton(me));
        for (Map<String, Object> u : s.store("sys_user").where("leaderId", me)) people.add(lng(u.get("tid")));
        List<Object> l = new ArrayList<>();
        for (long id : people) {
            Map<String, Object> a = aim(id, ym.toString());
            Set<Long> whose = id == me ? Collections.singleton(me) : team(s, id);
            l.add(map("receiveUserId", id, "salesAimTid", lng(a.get("tid")), "returnAimTid", lng(a.get("tid")),
                    "salesAimValue", lng(a.get("salesAimValue")), "salesAimAssignValue", target(id, ym.toString(), "sales"), "salesAimFinishValue", sales(whose, from, to),
                    "returnAimValue", lng(a.get("returnAimValue")), "returnAimAssignValue", target(id, ym.toString(), "return"), "returnAimFinishValue", returns(whose, from, to)));
        }
        return map("aimList", l);
    }

    /** For this month: the sender's own part from his row, an assignment from each other row. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> addAims(Req r) {
        String ym = YearMonth.now().toString();
        for (Object o : (List<Object>) r.p.get("userAimList")) {
            Map<String, Object> a = (Map<String, Object>) o;
            long who = lng(a.get("receiveUserId"));
            String part = who == r.lng("userId") ? "Value" : "AssignValue";
            Map<String, Object> f = map("salesAim" + part, lng(a.get("salesAim" + part)), "returnAim" + part, lng(a.get("returnAim" + part)));
            Map<String, Object> old = aim(who, ym);
            if (old.isEmpty()) aims.add(with(f, "receiveUserId", who, "companyId", r.lng("companyId"), "yearMonth", ym));
            else aims.update(lng(old.get("tid")), f);
        }
        return null;
    }

    /** itemName, itemCode, count triples as Satistic items. */
    private static List<Object> items(Object... nameCodeCount) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < nameCodeCount.length; i += 3) {
            l.add(map("itemName", nameCodeCount[i], "itemCode", nameCodeCount[i + 1], "sort", i / 3 + 1, "count", nameCodeCount[i + 2]));
        }
        return l;
    }

    private Map<String, Object> statistics(Req r) {
        long me = r.lng("userId");
        Store customers = s.store("customer_info"), orders = s.store("orders_info"), clues = s.store("clue_info");
        int done = orders.where("managerId", me, "orderStatus", 2).size(), stopped = orders.where("managerId", me, "orderStatus", 3).size();
        long views = 0, comments = 0;
        List<Map<String, Object>> leaflets = s.store("leaflet").where("createUserId", me);
        for (Map<String, Object> l : leaflets) {
            views += lng(l.get("viewCount"));
            comments += s.store("leaflet_comment").find(c -> Store.same(c.get("leafletId"), l.get("tid")) && !"collect".equals(c.get("operationType"))).size();
        }
        return map("customer", items("客户总数", "customer_count", customers.where("managerId", me).size(),
                        "潜在客户", "customer_potential_count", customers.where("managerId", me, "customerType", 1).size(),
                        "意向客户", "customer_interested_count", customers.where("managerId", me, "customerType", 2).size(),
                        "成交客户", "customer_bargain_count", customers.where("managerId", me, "customerType", 3).size()),
                "orders", items("订单总数", "orders_count", orders.where("managerId", me).size(),
                        "进行中", "orders_doing_count", orders.where("managerId", me).size() - done - stopped,
                        "已完成", "orders_finish_count", done, "已终止", "orders_stop_count", stopped),
                "clue", items("领取线索", "lead_claim_count", clues.where("takeUserId", me).size(),
                        "分享线索", "lead_shared_count", clues.where("createUserId", me).size(),
                        "晋级线索", "lead_sucess_count", clues.where("takeUserId", me, "result", 1).size()),
                "leaflet", items("宣传资料", "leaflet_count", leaflets.size(), "浏览", "leaflet_view_count", views,
                        "分享", "leaflet_share_count", s.store("leaflet_share").where("userId", me).size(), "评论", "leaflet_comment_count", comments));
    }

    /** The rows of store owned by who and timed in the window, that also pass p. */
    private long count(String store, String owner, String time, Set<Long> who, long[] window, java.util.function.Predicate<Map<String, Object>> p) {
        return s.store(store).find(row -> lng(row.get("deleteFlag")) == 0 && who.contains(lng(row.get(owner))) && p.test(row)
                && lng(row.get(time)) >= window[0] && lng(row.get(time)) < window[1]).size();
    }

    /** code, name, value triples as the statistics screens' items {code, name, sort, value}. */
    private static List<Object> statics(Object... codeNameValue) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < codeNameValue.length; i += 3) {
            l.add(map("code", codeNameValue[i], "name", codeNameValue[i + 1], "sort", i / 3 + 1, "value", String.valueOf(codeNameValue[i + 2])));
        }
        return l;
    }

    /** The figures of the type (the screen's cache key total_sales/_customers/_opportunities/_leads) of the users who, in timeType ("yyyy-M", "0" = all time). */
    private List<Object> figures(Req r, Set<Long> who) {
        String type = r.str("type"), time = r.str("timeType").trim();
        if ("company_amount_total".equals(type)) return yearSales(who, time.matches("\\d{4}") ? Integer.parseInt(time) : LocalDate.now().getYear());
        long[] w = {0, Long.MAX_VALUE};
        if (!time.isEmpty() && !"0".equals(time)) {
            YearMonth ym = YearMonth.parse(time, java.time.format.DateTimeFormatter.ofPattern("yyyy-M"));
            w = new long[] {start(ym.atDay(1)), start(ym.plusMonths(1).atDay(1))};
        }
        switch (type) {
            case "total_sales":
                return statics("sales_amount", "销售额", sales(who, w[0], w[1]), "returned_amount", "回款额", returns(who, w[0], w[1]));
            case "total_customers":
                return statics("customer_count", "客户总数", count("customer_info", "managerId", "createTime", who, w, c -> true),
                        "customer_potential_count", "潜在客户", count("customer_info", "managerId", "createTime", who, w, c -> lng(c.get("customerType")) == 1),
                        "customer_interested_count", "意向客户", count("customer_info", "managerId", "createTime", who, w, c -> lng(c.get("customerType")) == 2),
                        "customer_bargain_count", "成交客户", count("customer_info", "managerId", "createTime", who, w, c -> lng(c.get("customerType")) == 3));
            case "total_opportunities":
                return statics("opportunity_count", "机会总数", count("chance", "createUserId", "createTime", who, w, c -> true),
                        "opportunity_success_count", "成交机会", count("chance", "createUserId", "createTime", who, w, c -> "100".equals(str(c.get("rate")))));
            case "total_leads":
                return statics("lead_shared_count", "分享线索", count("clue_info", "createUserId", "createTime", who, w, c -> true),
                        "lead_claim_count", "领取线索", count("clue_info", "takeUserId", "takeTime", who, w, c -> true),
                        "lead_sucess_count", "晋级线索", count("clue_info", "takeUserId", "takeTime", who, w, c -> lng(c.get("result")) == 1));
            default:
                throw new CrmServer.Fail("没有此统计：" + type);
        }
    }

    /** The sales of who in each month of the year, in 万元 (the boss's chart, company_amount_total). */
    private List<Object> yearSales(Set<Long> who, int year) {
        List<Object> l = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            YearMonth ym = YearMonth.of(year, m);
            l.add(map("code", "month_" + m, "name", m + "月", "sort", m, "value", String.valueOf(sales(who, start(ym.atDay(1)), start(ym.plusMonths(1).atDay(1))) / 10000.0)));
        }
        return l;
    }

    /** One entry per user directly under the user: his team's figures. */
    private Map<String, Object> subStatistics(Req r) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> u : s.store("sys_user").where("leaderId", r.lng("userId"))) {
            l.add(map("uid", u.get("tid"), "username", u.get("userName"), "statics", figures(r, team(s, lng(u.get("tid"))))));
        }
        return map("subStatics", l);
    }

    /** The feed of the users in selectIdSet, or of those the user sees when it is empty; newest first. */
    private Map<String, Object> salesLogs(Req r) {
        Set<Long> picked = new HashSet<>();
        for (String id : r.str("selectIdSet").split(",")) if (!id.trim().isEmpty()) picked.add(lng(id));
        Set<Long> who = picked.isEmpty() ? seen(s, r.lng("userId")) : picked;
        List<Map<String, Object>> l = s.store("sales_log").where("companyId", r.lng("companyId"));
        l.removeIf(log -> !who.contains(lng(log.get("userId"))));
        return map("salesLogList", Store.page(l, r.lng("start"), r.lng("length")));
    }

    /** This week and last (from Monday), this month, this year and all time, of showUserId. */
    private Map<String, Object> performance(Req r) {
        long u = r.lng("showUserId"), end = Long.MAX_VALUE;
        Set<Long> me = Collections.singleton(u);
        LocalDate today = LocalDate.now();
        long week = start(today.with(DayOfWeek.MONDAY)), last = week - 7 * 24 * 3600, month = start(today.withDayOfMonth(1)), year = start(today.withDayOfYear(1));
        Store customers = s.store("customer_info"), orders = s.store("orders_info");
        return map("saleAmount", sales(me, week, end), "returnAmount", returns(me, week, end),
                "visitCount", sum("customer_visit_record", "recordUserId", "recordTime", null, me, week, end),
                "customerCount", sum("customer_info", "managerId", "createTime", null, me, week, end),
                "ordersCount", sum("orders_info", "managerId", "createTime", null, me, week, end),
                "lastSaleAmount", sales(me, last, week), "lastReturnAmount", returns(me, last, week),
                "lastVisitCount", sum("customer_visit_record", "recordUserId", "recordTime", null, me, last, week),
                "lastCustomerCount", sum("customer_info", "managerId", "createTime", null, me, last, week),
                "lastOrdersCount", sum("orders_info", "managerId", "createTime", null, me, last, week),
                "allSaleCount", sales(me, 0, end), "allReturnCount", returns(me, 0, end),
                "yearSaleCount", sales(me, year, end), "yearReturnCount", returns(me, year, end),
                "monthSaleCount", sales(me, month, end), "monthReturnCount", returns(me, month, end),
                "allCustomer", customers.where("managerId", u).size(), "dealCustomer", customers.where("managerId", u, "customerType", 3).size(),
                "purposeCustomer", customers.where("managerId", u, "customerType", 2).size(), "latentCustomer", customers.where("managerId", u, "customerType", 1).size(),
                "allOrders", orders.where("managerId", u).size(), "dealOrders", orders.where("managerId", u, "orderStatus", 2).size());
    }
}
