package crmserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import crmserver.CrmServer.Req;

import static crmserver.BaseApi.notice;
import static crmserver.BaseApi.sorted;
import static crmserver.BaseApi.tidOnly;
import static crmserver.BaseApi.userName;
import static crmserver.BaseApi.with;
import static crmserver.CrmServer.map;
import static crmserver.Store.lng;

/**
 * The colleague feed: posts (store colleague_info, userId = poster; photos uploaded under that classType
 * go to imageUrlSet), their comments (colleague_discuss, replyerId 0 for a plain comment) and likes
 * (colleague_praise). A post is answered with the poster's name and picture (imageUrl), praiseUserIds and
 * colleagueDisList. Comments and likes send the poster (and the one replied to) a notice.
 */
public class ColleagueApi {
    private final CrmServer s;
    private final Store posts, discussions, praises;

    ColleagueApi(CrmServer s) {
        this.s = s;
        posts = s.store("colleague_info");
        discussions = s.store("colleague_discuss");
        praises = s.store("colleague_praise");

        s.on("/base/colleague/add-colleague", r -> tidOnly(posts.add(with(r.fields(), "inputTime", Store.now()))));
        s.on("/base/colleague/delete-colleague", r -> tidOnly(posts.delete(r.lng("tid"))));
        s.on("/base/colleague/get-colleague-list-by-tid", r -> postOut(posts.need(r.lng("tid"))));
        s.on("/base/colleague/get-colleague-list-by-companyid", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> p : Store.page(posts.where("companyId", r.lng("companyId")), r.lng("start"), r.lng("length"))) l.add(postOut(p));
            return map("colleagueList", l);
        });
        s.on("/base/colleague/add-colleaguedis", this::addDiscuss);
        s.on("/base/colleague/delete-colleaguedis", r -> tidOnly(discussions.delete(r.lng("tid"))));
        s.on("/base/colleague/get-colleaguedis-list-by-colleagueinfoid", r -> map("colleagueDisList", discussList(r.lng("colleagueInfoId"))));
        s.on("/base/colleague/update-praise-colleague", this::praise);
        s.on("/base/colleague/get-praise-colleague-by-id", r -> map("praiseList", sorted(praises.where("colleagueInfoId", r.lng("tid")), "tid", "asc")));
        s.on("/base/colleague/delete-praise-colleague", r -> {
            for (Map<String, Object> p : praises.where("colleagueInfoId", r.lng("tid"), "praiseUserId", r.lng("userId"))) praises.delete(lng(p.get("tid")));
            return null;
        });
    }

    private Map<String, Object> postOut(Map<String, Object> p) {
        StringBuilder likers = new StringBuilder();
        for (Map<String, Object> pr : sorted(praises.where("colleagueInfoId", p.get("tid")), "tid", "asc")) {
            likers.append(likers.length() == 0 ? "" : ",").append(pr.get("praiseUserId"));
        }
        return with(p, "userName", userName(s, p.get("userId")), "imageUrl", StatisticApi.photo(s, p.get("userId")),
                "praiseUserIds", likers.toString(), "colleagueDisList", discussList(lng(p.get("tid"))));
    }

    /** The post's comments, oldest first, with the names of their writers and of those they answer. */
    private List<Object> discussList(long postId) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> d : sorted(discussions.where("colleagueInfoId", postId), "tid", "asc")) {
            l.add(with(d, "discussantName", userName(s, d.get("discussantId")), "replyerName", lng(d.get("replyerId")) == 0 ? null : userName(s, d.get("replyerId"))));
        }
        return l;
    }

    private Map<String, Object> addDiscuss(Req r) {
        Map<String, Object> p = posts.need(r.lng("colleagueInfoId"));
        Map<String, Object> d = discussions.add(with(r.fields("userId", "companyId"), "inputTime", Store.now()));
        long me = r.lng("discussantId"), poster = lng(p.get("userId"));
        notice(s, me, poster, "colleagueInfo", p.get("tid"), userName(s, me) + " 评论了您的同事圈：" + r.str("content"));
        if (r.lng("replyerId") != poster) notice(s, me, r.lng("replyerId"), "colleagueInfo", p.get("tid"), userName(s, me) + " 回复了您：" + r.str("content"));
        return tidOnly(d);
    }

    /** One like per user and post. */
    private Map<String, Object> praise(Req r) {
        Map<String, Object> p = posts.need(r.lng("tid"));
        long me = r.lng("userId");
        if (praises.where("colleagueInfoId", p.get("tid"), "praiseUserId", me).isEmpty()) {
            praises.add(map("colleagueInfoId", p.get("tid"), "praiseUserId", me, "praiseName", userName(s, me), "inputTime", Store.now()));
            notice(s, me, lng(p.get("userId")), "colleagueInfo", p.get("tid"), userName(s, me) + " 赞了您的同事圈");
        }
        return null;
    }
}
