package crmserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import crmserver.CrmServer.Req;

import static crmserver.BaseApi.byIds;
import static crmserver.BaseApi.sorted;
import static crmserver.BaseApi.tidOnly;
import static crmserver.BaseApi.userName;
import static crmserver.BaseApi.with;
import static crmserver.CrmServer.map;
import static crmserver.Store.lng;
import static crmserver.Store.str;

/**
 * Publicity materials (store leaflet). status: 0 private, 3 under review, 1 approved, 2 rejected, 5 on
 * shelf, 6 off shelf. Submitting gives each chosen approver a pending row in leaflet_approve (status 0,
 * then 1 pass / 2 reject) and a todo of type 3 on the leaflet. Visitors' comments and collected contact
 * details are rows of leaflet_comment (operationType "collect" for the latter); shares are rows of
 * leaflet_share, praised through their pariseNumber. Counts are computed from these rows. The app's
 * fastjson lists read the id as "id", so those items carry it under both keys.
 */
public class LeafletApi {
    private final CrmServer s;
    private final Store leaflets, approvals, comments, shares;

    LeafletApi(CrmServer s) {
        this.s = s;
        leaflets = s.store("leaflet");
        approvals = s.store("leaflet_approve");
        comments = s.store("leaflet_comment");
        shares = s.store("leaflet_share");

        s.on("/leaflet/add-leaflet", r -> tidOnly(leaflets.add(with(r.fields("userId", "lafletLogoUrl"), "imageUrl", r.str("lafletLogoUrl"),
                "createUserId", r.lng("userId"), "status", 0, "viewCount", 0, "createTime", Store.now()))));
        s.on("/leaflet/update-leaflet", r -> tidOnly(leaflets.update(r.lng("tid"), with(r.fields("tid", "userId", "lafletLogoUrl"), "imageUrl", r.str("lafletLogoUrl"), "status", 0))));
        s.on("/leaflet/add-online-leaflet", this::addOnline);
        s.on("/leaflet/update-online-leaflet", r -> tidOnly(leaflets.update(r.lng("tid"), with(media(r.fields("tid", "userId")), "status", 0))));
        s.on("/leaflet/up-down-leaflet", r -> tidOnly(leaflets.update(r.lng("tid"), map("status", r.lng("operation")))));
        s.on("/leaflet/delete-leaflet", r -> tidOnly(leaflets.delete(r.lng("tid"))));
        s.on("/leaflet/newsubmit-leaflet", this::submit);
        s.on("/leaflet/approve-leaflet", this::approve);
        s.on("/leaflet/get-leaflet-approve-list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : sorted(approvals.where("leafletId", r.lng("leafletId")), "tid", "asc")) {
                l.add(with(a, "id", a.get("tid"), "userName", userName(s, a.get("userId")), "imageUrl", StatisticApi.photo(s, a.get("userId"))));
            }
            return map("approveList", l);
        });
        s.on("/leaflet/get-leaflet-list", r -> list(r, l -> true));
        s.on("/saleslog/get-leaflet-list-by-companyid", r -> list(r, l -> Store.same(l.get("createUserId"), r.lng("showUserId"))));
        s.on("/leaflet/get-leaflet-info", r -> leafletOut(leaflets.need(r.lng("tid"))));
        s.on("/leaflet/get-user-leaflet-count", this::userCount);
        s.on("/leaflet/get-person-card-info", this::personCard);
        s.on("/leaflet/comment-leaflet", r -> tidOnly(comments.add(with(r.fields("userId", "companyId"), "leafletId", leaflets.need(r.lng("leafletId")).get("tid"),
                "operationType", r.str("operateType"), "commentTime", Store.now()))));
        s.on("/leaflet/get-leaflet-comment-list", r -> map("commentList", talk(r, false)));
        s.on("/leaflet/get-leaflet-collectinfo-list", r -> map("collectinfoList", talk(r, true)));
        s.on("/leaflet/share-leaflet", this::share);
        s.on("/leaflet/leafletshare/parise", r -> tidOnly(shares.update(r.lng("shareId"), map("pariseNumber", lng(shares.need(r.lng("shareId")).get("pariseNumber")) + 1))));
    }

    /** The fields with imageUrlSet (paths of the uploads mediaInfoIds names, in its order) and the first as the cover imageUrl. */
    private Map<String, Object> media(Map<String, Object> f) {
        List<String> paths = new ArrayList<>();
        for (Map<String, Object> res : byIds(s.store("resource"), str(f.get("mediaInfoIds")))) paths.add(str(res.get("imagePath")));
        return with(f, "imageUrlSet", String.join(",", paths), "imageUrl", paths.isEmpty() ? "" : s.url() + "/static/images/" + paths.get(0));
    }

    /** A picture material; viewUrl is its page (BaseApi's /static/leaflet/html/{companyId}/{tid}/). */
    private Map<String, Object> addOnline(Req r) {
        Map<String, Object> l = leaflets.add(with(media(r.fields("userId")), "createUserId", r.lng("userId"), "leafletType", "usePicture",
                "status", 0, "viewCount", 0, "createTime", Store.now()));
        String viewUrl = s.url() + "/static/leaflet/html/" + l.get("companyId") + "/" + l.get("tid") + "/index.html";
        return with(tidOnly(leaflets.update(lng(l.get("tid")), map("viewUrl", viewUrl))), "viewUrl", viewUrl);
    }

    private Map<String, Object> leafletOut(Map<String, Object> l) {
        Object id = l.get("tid");
        long praise = 0;
        for (Map<String, Object> sh : shares.where("leafletId", id)) praise += lng(sh.get("pariseNumber"));
        return with(l, "shareCount", shares.where("leafletId", id).size(), "pariseCount", praise, "commentCount", said(id, false).size(),
                "collectCount", said(id, true).size(), "approveCount", approvals.find(a -> Store.same(a.get("leafletId"), id) && lng(a.get("status")) != 0).size());
    }

    /** The leaflet's comments, or its collected contact details; newest first. */
    private List<Map<String, Object>> said(Object leafletId, boolean collect) {
        return comments.find(c -> lng(c.get("deleteFlag")) == 0 && Store.same(c.get("leafletId"), leafletId) && "collect".equals(c.get("operationType")) == collect);
    }

    private List<Object> talk(Req r, boolean collect) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> c : Store.page(said(r.lng("leafletId"), collect), r.lng("start"), r.lng("length"))) l.add(with(c, "id", c.get("tid")));
        return l;
    }

    /** The leaflets of the company the user sees (his own, those on shelf, those he is to approve, and for a boss all but others' private ones) that p accepts. */
    private Map<String, Object> list(Req r, Predicate<Map<String, Object>> p) {
        long me = r.lng("userId");
        Map<String, Object> u = s.store("sys_user").need(me);
        boolean boss = "role_boss".equals(u.get("roleCode"));
        List<Map<String, Object>> l = leaflets.where("companyId", u.get("companyId"));
        l.removeIf(x -> !p.test(x) || !(Store.same(x.get("createUserId"), me) || lng(x.get("status")) == 5 || boss && lng(x.get("status")) != 0
                || !approvals.where("leafletId", x.get("tid"), "userId", me).isEmpty()));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : Store.page(sorted(l, r.str("orderBy"), r.str("order")), r.lng("start"), r.lng("length"))) out.add(leafletOut(x));
        return map("leafletList", out);
    }

    /** Totals over the company's leaflets for a boss, over one's own for the others. */
    private Map<String, Object> userCount(Req r) {
        List<Map<String, Object>> l = "role_boss".equals(r.str("roleCode")) ? leaflets.where("companyId", r.lng("companyId")) : leaflets.where("createUserId", r.lng("userId"));
        long view = 0, comment = 0, collect = 0, praise = 0, share = 0;
        for (Map<String, Object> x : l) {
            Map<String, Object> o = leafletOut(x);
            view += lng(o.get("viewCount"));
            comment += lng(o.get("commentCount"));
            collect += lng(o.get("collectCount"));
            praise += lng(o.get("pariseCount"));
            share += lng(o.get("shareCount"));
        }
        return map("count", l.size(), "view", view, "comment", comment, "collect", collect, "pariseCount", praise, "shareCount", share);
    }

    /** The user's electronic card: his page under /static/leaflet/html/personCard/, made from his profile. */
    private Map<String, Object> personCard(Req r) {
        Map<String, Object> u = s.store("sys_user").need(r.lng("userId"));
        return map("leafletName", u.get("userName"), "leafletType", "personCard", "status", 5, "createUserId", u.get("tid"), "companyId", u.get("companyId"),
                "viewUrl", s.url() + "/static/leaflet/html/personCard/" + u.get("companyId") + "/" + u.get("tid") + "/index.html");
    }

    /** Under review; each approver in userIdSet gets a pending approval and a todo (type 3) on the leaflet. */
    private Map<String, Object> submit(Req r) {
        Map<String, Object> l = leaflets.update(r.lng("tid"), map("status", 3));
        for (String id : r.str("userIdSet").split(",")) {
            if (id.trim().isEmpty()) continue;
            approvals.add(map("leafletId", l.get("tid"), "userId", lng(id), "approvePerson", lng(id), "submitTime", Store.now(), "status", 0, "opinion", ""));
            s.store("todo_info").add(map("companyId", l.get("companyId"), "userId", lng(id), "initiatorId", r.lng("userId"), "todoType", 3, "classPk", l.get("tid"),
                    "content", "请审核宣传资料：" + l.get("leafletName"), "inputTime", Store.now(), "status", 0, "receiveFlag", 0));
        }
        return tidOnly(l);
    }

    /** The approver's verdict (result 1 pass, 2 reject) closes his approval and todo; one rejection rejects the leaflet, the last pass approves it. */
    private Map<String, Object> approve(Req r) {
        long me = r.lng("userId"), id = lng(leaflets.need(r.lng("leafletId")).get("tid")), now = Store.now();
        Map<String, Object> verdict = map("status", r.lng("result"), "opinion", r.str("opinion"), "approveTime", now);
        List<Map<String, Object>> mine = approvals.where("leafletId", id, "userId", me, "status", 0);
        if (mine.isEmpty()) approvals.add(with(verdict, "leafletId", id, "userId", me, "approvePerson", me, "submitTime", now));
        for (Map<String, Object> a : mine) approvals.update(lng(a.get("tid")), verdict);
        for (Map<String, Object> t : s.store("todo_info").where("userId", me, "todoType", 3, "classPk", id, "status", 0)) {
            s.store("todo_info").update(lng(t.get("tid")), map("status", 1, "receiveFlag", 1, "result", r.str("opinion"), "finishTime", now));
        }
        Map<String, Object> l = leaflets.get(id);
        if (r.lng("result") == 2) return tidOnly(leaflets.update(id, map("status", 2, "approveTime", now, "approveUser", me)));
        if (lng(l.get("status")) == 3 && approvals.where("leafletId", id, "status", 0).isEmpty()) return tidOnly(leaflets.update(id, map("status", 1, "approveTime", now, "approveUser", me)));
        return tidOnly(l);
    }

    /** One share per leaflet of leafletIdSet, by the user over channel. */
    private Map<String, Object> share(Req r) {
        for (String id : r.str("leafletIdSet").split(",")) {
            if (id.trim().isEmpty()) continue;
            shares.add(map("leafletId", leaflets.need(lng(id)).get("tid"), "userId", r.lng("userId"), "channel", r.str("channel"), "shareTime", Store.now(), "pariseNumber", 0));
        }
        return null;
    }
}
