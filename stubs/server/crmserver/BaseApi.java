/*
 * Registers the account, company, trial, dictionary, home, version, upload, contact and message
 * routes and web pages on the CrmServer, and provides static helpers for building rows and
 * replies. Each route handler reads a Req through str, lng, has or fields, works on named stores,
 * and returns a map, or null, as the reply; a thrown Fail carries the error text. Phone flows
 * share state through the authcode store: getAuthCode must have added a code before company
 * creation, activation, password change or reset, or the trial can pass checkCode, which removes
 * the code it accepts. Passwords are held as MD5 hex and compared ignoring case.
 */
package crmserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import crmserver.CrmServer.Fail;
import crmserver.CrmServer.Req;

import static crmserver.CrmServer.map;
import static crmserver.Store.lng;
import static crmserver.Store.str;

/**
 * Accounts, company and the shared basics: auth codes, users, companies, the trial (experience)
 * company, dictionaries, home counters, app version, uploads, message center, and the web pages.
 * Stores are named as the app's classType values where it has one (sys_user, sys_company, ...).
 */
public class BaseApi {
    /**
     * Draws the six-digit auth codes and the generated initial and reset passwords.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Parallel to ROLE_NAMES: index i gives the role and display name of the i-th trial member,
     * and experienceCompany relies on this order to build its leader chain.
     */
    private static final String[] ROLES = {"role_boss", "role_manager", "role_saler", "role_staff"};
    private static final String[] ROLE_NAMES = {"体验老板", "体验经理", "体验销售", "体验员工"};
    /** Dictionaries every new company starts with: code, name, then items as "name" or "name|param". */
    private static final String[][] DEFAULT_DICTS = {
            {"dict_contact_type", "联系方式", "电话|电话", "手机|电话", "QQ", "邮箱", "微信", "邮编"},
            {"dict_payment_invoice_status", "开票状态", "未开票", "已开票"},
            {"dict_payment_type", "付款方式", "现金", "转账", "支票"},
            {"dict_customer_level", "客户级别", "重要客户", "普通客户"},
            {"dict_customer_scale", "客户规模", "50人以下", "50-200人", "200人以上"},
            {"dict_business", "所属行业", "制造", "贸易", "服务", "其他"},
    };
    /** Upload classTypes whose file replaces the record's picture (imageUrl); others add to its image set. */
    private static final List<String> PICTURE_TYPES = Arrays.asList("sys_user", "sys_company", "customer_info");

    /**
     * Stores used by many handlers are fetched once in the constructor; the rest are looked up by
     * name through s.store on each call.
     */
    private final CrmServer s;
    private final Store users, companies, codes, dicts, items, messages;

    BaseApi(CrmServer s) {
        this.s = s;
        users = s.store("sys_user");
        companies = s.store("sys_company");
        codes = s.store("authcode");
        dicts = s.store("dictionary");
        items = s.store("dictionary_item");
        messages = s.store("message_center");

        s.on("/system/get-authcode", this::getAuthCode);
        s.on("/base/user/login", this::login);
        s.on("/base/user/activate-user", this::activateUser);
        s.on("/base/user/reset-user-password", this::resetUserPassword);
        s.on("/base/user/update-user-password", this::updateUserPassword);
        s.on("/base/user/add-user", r -> map("tid", newUser(r.fields(), r.lng("companyId")).get("tid")));
        s.on("/base/user/add-batch-user", this::addBatchUser);
        s.on("/base/user/set-batch-user", this::setBatchUser);
        s.on("/base/user/update-user", r -> tidOnly(users.update(r.lng("tid"), r.fields("tid", "userId", "companyId"))));
        // Unlike update-user, this route and update-user-role take the changed member's id from
        // userId, not tid.
        s.on("/base/user/update-user-admin", r -> tidOnly(users.update(r.lng("userId"), map("isAdmin", r.lng("isAdmin")))));
        s.on("/base/user/update-user-role", r -> tidOnly(users.update(r.lng("userId"), map("roleCode", r.str("roleCode")))));
        s.on("/base/user/delete-user", r -> tidOnly(deleteUser(r.lng("userId"))));
        s.on("/base/user/get-user-list", this::getUserList);
        // The sign-in record keeps the sent fields and is stamped with the server's Store.now() as
        // inputTime.
        s.on("/base/user/add-signin-record", r -> tidOnly(s.store("signin").add(with(r.fields(), "inputTime", Store.now()))));

        s.on("/base/company/create-company-account", this::createCompanyAccount);
        s.on("/base/company/get-company-detail", r -> companyOut(r.lng("tid")));
        s.on("/base/company/update-company", r -> tidOnly(companies.update(r.lng("tid"), r.fields("tid", "userId", "companyId"))));
        s.on("/base/company/add-company", r -> tidOnly(companies.add(r.fields("tid", "userId", "companyId"))));
        s.on("/base/company/delete-company", r -> tidOnly(companies.delete(r.lng("companyId"))));
        s.on("/base/company/login-admin-center", r -> userOut(users.need(r.lng("userId")), true));
        s.on("/base/company/get-company-user-count", r -> with(companyOut(r.lng("companyId")), "userCount", (long) users.where("companyId", r.lng("companyId")).size()));
        s.on("/base/company/send-company-use-msg", this::sendCompanyUseMsg);
        s.on("/base/company/add-company-trace", r -> tidOnly(s.store("company_trace").add(with(r.fields("userId"), "traceTime", Store.now()))));
        s.on("/base/Company/query-company-trace-by-companyid", r -> map("companytrace", s.store("company_trace").where("companyId", r.lng("companyId"))));
        s.on("/base/Company/query-company-trace-by-trace-person", r -> map("companytrace", s.store("company_trace").where("tracePerson", r.lng("tracePerson"))));

        s.on("/base/experience/apply", this::applyExperience);
        s.on("/base/experience/change-role", this::changeRole);

        // Incremental sync: only the company's dictionary rows that changedSince reports for the
        // given timeStamp are returned, so the app can send the time of its last sync.
        s.on("/base/diction/get-diction-list-by-companyid", r -> map("diction", dicts.changedSince(r.lng("companyId"), r.lng("timeStamp"))));
        s.on("/base/diction/get-dictionItem-list-by-companyid", r -> map("diction", items.changedSince(r.lng("companyId"), r.lng("timeStamp"))));
        s.on("/base/diction/add", r -> tidOnly(dicts.add(r.fields("tid", "userId"))));
        s.on("/base/dictionitem/add", r -> tidOnly(items.add(r.fields("tid", "userId"))));
        s.on("/base/diction/update", r -> tidOnly(dicts.update(r.lng("tid"), r.fields("tid", "userId"))));
        s.on("/base/diction/delete", this::deleteDiction);
        s.on("/base/dictionitem/update", r -> tidOnly(items.update(r.lng("tid"), r.fields("tid", "userId"))));
        s.on("/base/dictionitem/delete", r -> tidOnly(items.delete(r.lng("dictionaryItemId"))));

        s.on("/home/get-box-corner-count", this::boxCornerCount);
        s.on("/system/get-app-version-info", this::appVersionInfo);
        // This path gives the platform in its segments rather than as a parameter, so platform is
        // written into the request's parameter map before delegating, which makes appVersionInfo
        // match android rows.
        s.on("/sales-portlet.appversion/get-app-new-version/app-code/mcrmapp/platform/Android/packagename/com.daldelor.mobilecrm", r -> {
            r.p.put("platform", "android");
            return appVersionInfo(r);
        });
        s.on("/system/upload", this::upload);
        s.on("/system/process-batch-contacts", this::processBatchContacts);
        s.on("/system/get-contacts-list", r -> map("contactList",
                s.store("contact_info").where("classPk", r.lng("classPk"), "classType", r.p.get("classType"))));
        s.on("/system/get-message-center-list", r -> map("messageCenterList",
                Store.page(messages.where("receiverId", r.lng("userId")), r.lng("start"), r.lng("length"))));
        // Setting receiverFlag to 1 takes the message out of boxCornerCount's unread count, which
        // counts receiverFlag 0.
        s.on("/system/message-center-receiver", r -> tidOnly(messages.update(r.lng("tid"), map("receiverFlag", 1))));

        s.page("/bankService/home", this::financePage);
        s.page("/salesStatistics/home", this::statisticsPage);
        s.page("/static/leaflet/html/base/templateList_.html", this::templateListPage);
        s.page("/static/leaflet/html/base/personCardList_.html", (path, q) -> cardPage(lng(q.get("userId"))));
        s.page("/static/leaflet/html/personCard/", (path, q) -> path.length < 2 ? null : cardPage(lng(path[1])));
        s.page("/static/leaflet/html/", this::leafletPage);
    }

    // ---- auth codes -------------------------------------------------------------------------

    private Map<String, Object> getAuthCode(Req r) {
        // The phone is trimmed before use and storage, so checkCode, which also trims, finds the
        // row. "%06d" pads to six digits, e.g. a draw of 4217 becomes 004217. Each call adds a new
        // row.
        String phone = r.str("telphone").trim();
        if (phone.isEmpty()) throw new Fail("请输入手机号码");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.add(map("telphone", phone, "code", code, "itemValue", r.str("itemValue"), "sendUserId", r.lng("sendUserId"), "createTime", Store.now()));
        // The itemValue parameter is echoed in the text beside the code, and is also stored with
        // it.
        CrmServer.sms(phone, "验证码 " + code + " (" + r.str("itemValue") + ")");
        return null;
    }

    /** The last code sent to the phone must match; it is used up. */
    private void checkCode(String phone, String code) {
        // Only the first row that where returns for the phone is compared. On a mismatch nothing
        // is removed; on a match that row is removed, so the same code cannot pass a second flow.
        List<Map<String, Object>> sent = codes.where("telphone", phone.trim());
        if (sent.isEmpty() || !str(sent.get(0).get("code")).equals(code.trim())) throw new Fail("验证码错误");
        codes.remove(lng(sent.get(0).get("tid")));
    }

    // ---- users ------------------------------------------------------------------------------

    static String md5(String text) throws Exception {
        // BigInteger(1, d) reads the 16-byte digest as positive, and %032x pads leading zeros, so
        // a digest starting with byte 0x0a still yields 32 hex characters beginning "0a".
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static boolean samePassword(Map<String, Object> user, String md5) {
        // A row with no password never matches whatever is sent; the trial members are created
        // without one, so changeRole is how they are reached.
        return user.get("password") != null && str(user.get("password")).equalsIgnoreCase(md5.trim());
    }

    /** The user of a login name: the live one, else the deleted one (its status tells the app why). */
    private Map<String, Object> account(String account) {
        // A live row (deleteFlag 0) wins; otherwise the first matching row is returned even though
        // deleted, and null only when no row matches. newUser and createCompanyAccount reject only
        // a live match, so a deleted member's phone can be registered again.
        List<Map<String, Object>> l = users.find(u -> Store.same(u.get("account"), account));
        for (Map<String, Object> u : l) if (lng(u.get("deleteFlag")) == 0) return u;
        return l.isEmpty() ? null : l.get(0);
    }

    /** The password (md5) goes only to the user himself. */
    private Map<String, Object> userOut(Map<String, Object> u, boolean withPassword) {
        // with builds a new map, so removing the password affects only the reply, not the stored
        // row.
        Map<String, Object> o = with(u);
        if (!withPassword) o.remove("password");
        return o;
    }

    private Map<String, Object> login(Req r) {
        Map<String, Object> u = account(r.str("account").trim());
        // An unknown account and a wrong password give the same error. A deleted account whose
        // password matches is still returned, with its status and deleteFlag.
        if (u == null || !samePassword(u, r.str("pwd"))) throw new Fail("账号或密码错误");
        return userOut(u, true);
    }

    /** A member of a company; the password a real server would text is printed as that message. */
    private Map<String, Object> newUser(Map<String, Object> f, long companyId) throws Exception {
        String phone = str(f.get("telphone")).trim();
        Map<String, Object> old = account(phone);
        // A phone already used by a live account is refused; one held only by deleted rows passes.
        if (old != null && lng(old.get("deleteFlag")) == 0) throw new Fail("手机号码 " + phone + " 已被使用");
        Map<String, Object> u = with(f, "companyId", companyId);
        // Keys from the request or a batch item that would clash with the new row's identity or
        // are batch control fields are dropped before adding.
        for (String k : new String[]{"tid", "userId", "operation", "serial"}) u.remove(k);
        u.put("account", phone);
        u.put("telphone", phone);
        // putIfAbsent keeps any role, leader, admin flag or status the caller gave;
        // createCompanyAccount relies on this for its boss admin.
        u.putIfAbsent("roleCode", "role_staff");
        u.putIfAbsent("leaderId", 0L);
        u.putIfAbsent("isAdmin", 0);
        u.putIfAbsent("status", 0);
        // A given password is stored as given, as createCompanyAccount does with adminPassword.
        // Otherwise a random six-digit one is made, stored as MD5 and texted in plain form.
        if (!u.containsKey("password")) {
            String pwd = String.format("%06d", RANDOM.nextInt(1000000));
            u.put("password", md5(pwd));
            CrmServer.sms(phone, "您的账号已开通，初始密码 " + pwd);
        }
        return users.add(u);
    }

    private Map<String, Object> deleteUser(long id) {
        // Soft delete: the row stays with deleteFlag 1 and status 2, so account() can still find
        // it and getUserList still reports it.
        return users.update(id, map("deleteFlag", 1, "status", 2));
    }

    private Map<String, Object> activateUser(Req r) {
        Map<String, Object> u = users.need(r.lng("tid"));
        // oldPassword is checked only when sent, unlike updateUserPassword, where it is required.
        if (r.has("oldPassword") && !samePassword(u, r.str("oldPassword"))) throw new Fail("原密码错误");
        checkCode(r.str("telphone"), r.str("authCode"));
        // newPassword is stored exactly as sent, and login later compares pwd against this text
        // ignoring case; status 1 marks the member activated.
        return tidOnly(users.update(r.lng("tid"), map("password", r.str("newPassword"), "status", 1)));
    }

    private Map<String, Object> updateUserPassword(Req r) {
        Map<String, Object> u = users.need(r.lng("userId"));
        if (!samePassword(u, r.str("oldPassword"))) throw new Fail("原密码错误");
        checkCode(r.str("telphone"), r.str("authCode"));
        return tidOnly(users.update(r.lng("userId"), map("password", r.str("newPassword"))));
    }

    private Map<String, Object> resetUserPassword(Req r) throws Exception {
        String phone = r.str("telphone").trim();
        Map<String, Object> u = account(phone);
        // A phone whose only rows are deleted is refused before the code is consumed.
        if (u == null || lng(u.get("deleteFlag")) != 0) throw new Fail("手机号码 " + phone + " 没有账号");
        checkCode(phone, r.str("authCode"));
        String pwd = String.format("%06d", RANDOM.nextInt(1000000));
        // Only the MD5 is stored; the plain password exists only in the text sent to the phone.
        users.update(lng(u.get("tid")), map("password", md5(pwd)));
        CrmServer.sms(phone, "您的新密码 " + pwd);
        return null;
    }

    /** userList items: operation 0 = new member, 1 = delete, 2 = set leaderId. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> addBatchUser(Req r) throws Exception {
        for (Object o : (List<Object>) r.p.get("userList")) {
            Map<String, Object> f = (Map<String, Object>) o;
            long op = lng(f.get("operation"));
            // An item's own companyId, when present, beats the request's. Any operation other than
            // 0 and 1 is treated as a leaderId change.
            if (op == 0) newUser(f, f.containsKey("companyId") ? lng(f.get("companyId")) : r.lng("companyId"));
            else if (op == 1) deleteUser(lng(f.get("tid")));
            else users.update(lng(f.get("tid")), map("leaderId", lng(f.get("leaderId"))));
        }
        return null;
    }

    /** userList items: operation 0/2 = set leaderId, 1/3 = set roleCode. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> setBatchUser(Req r) {
        for (Object o : (List<Object>) r.p.get("userList")) {
            Map<String, Object> f = (Map<String, Object>) o;
            long op = lng(f.get("operation"));
            // Operations 0 and 2 set leaderId; every other value, not only 1 and 3, sets roleCode.
            users.update(lng(f.get("tid")), op == 0 || op == 2 ? map("leaderId", lng(f.get("leaderId"))) : map("roleCode", str(f.get("roleCode"))));
        }
        return null;
    }

    /** Members of the company changed since timeStamp, deleted ones included. */
    private Map<String, Object> getUserList(Req r) {
        List<Object> l = new ArrayList<>();
        // Other members' rows go out without their password.
        for (Map<String, Object> u : users.changedSince(r.lng("companyId"), r.lng("timeStamp"))) l.add(userOut(u, false));
        return map("userList", l);
    }

    // ---- companies --------------------------------------------------------------------------

    private Map<String, Object> companyOut(long id) {
        Map<String, Object> c = companies.need(id);
        // userCount is attached to a copy and reflects the rows where returns for this companyId
        // at the time of the call.
        return with(c, "userCount", (long) users.where("companyId", id).size());
    }

    private Map<String, Object> createCompanyAccount(Req r) throws Exception {
        String phone = r.str("adminTelphone").trim();
        Map<String, Object> old = account(phone);
        // The phone check comes before checkCode, so a refused registration leaves the sent code
        // unused.
        if (old != null && lng(old.get("deleteFlag")) == 0) throw new Fail("手机号码 " + phone + " 已注册");
        checkCode(phone, r.str("authCode"));
        // The company row comes first because its tid is needed for the dictionaries and the admin
        // member.
        long companyId = lng(companies.add(map("companyName", r.str("companyName"), "telphone", phone)).get("tid"));
        addDefaultDictionaries(companyId);
        // The first member becomes role_boss, admin and already active (status 1), with the sent
        // adminPassword, and the reply includes the password.
        return userOut(newUser(map("userName", r.str("adminName"), "telphone", phone, "password", r.str("adminPassword"),
                "roleCode", "role_boss", "isAdmin", 1, "status", 1), companyId), true);
    }

    private void addDefaultDictionaries(long companyId) {
        for (String[] d : DEFAULT_DICTS) {
            // Each default dictionary is marked dictType system; its items store the dictionary's
            // tid as dictId and repeat its code.
            Object dictId = dicts.add(map("companyId", companyId, "dictCode", d[0], "dictName", d[1], "dictType", "system")).get("tid");
            for (int i = 2; i < d.length; i++) {
                // An entry "a|b" gives itemName and itemValue a and itemParam b; a plain "a" gives
                // itemParam "". Entries start at array index 2, so itemIndex runs 1, 2, ...
                String[] nameParam = d[i].split("\\|");
                items.add(map("companyId", companyId, "dictId", dictId, "dictCode", d[0], "itemName", nameParam[0],
                        "itemValue", nameParam[0], "itemParam", nameParam.length > 1 ? nameParam[1] : "", "itemIndex", i - 1));
            }
        }
    }

    private Map<String, Object> sendCompanyUseMsg(Req r) {
        Map<String, Object> c = companyOut(r.lng("companyId"));
        Map<String, Object> u = users.need(r.lng("userId"));
        // The text uses the userCount that companyOut added, and the same company map is the
        // reply.
        CrmServer.sms(str(u.get("telphone")), c.get("companyName") + " 现有成员 " + c.get("userCount") + " 人");
        return c;
    }

    // ---- experience (trial) -----------------------------------------------------------------

    private Map<String, Object> applyExperience(Req r) {
        // The code is consumed and the phone logged before the trial company is ensured, so a
        // wrong code creates nothing.
        checkCode(r.str("telphone"), r.str("authCode"));
        s.store("experience").add(map("telphone", r.str("telphone").trim(), "createTime", Store.now()));
        experienceCompany();
        return null;
    }

    private Map<String, Object> changeRole(Req r) {
        // experienceCompany creates the trial company on first need, so change-role works even
        // without a prior apply. The first member with the role is returned, password included.
        List<Map<String, Object>> l = users.where("companyId", experienceCompany(), "roleCode", r.str("roleCode"));
        if (l.isEmpty()) throw new Fail("没有此体验角色：" + r.str("roleCode"));
        return userOut(l.get(0), true);
    }

    /** The shared trial company: one member per role (boss leads the manager, the manager the others). */
    private long experienceCompany() {
        // The first company with experience 1 is reused; a new one is built only when none exists.
        List<Map<String, Object>> l = companies.where("experience", 1);
        if (!l.isEmpty()) return lng(l.get(0).get("tid"));
        long companyId = lng(companies.add(map("companyName", "体验企业", "experience", 1)).get("tid"));
        addDefaultDictionaries(companyId);
        long leader = 0;
        for (int i = 0; i < ROLES.length; i++) {
            long id = lng(users.add(map("companyId", companyId, "userName", ROLE_NAMES[i], "roleCode", ROLES[i],
                    "leaderId", leader, "isAdmin", 0, "status", 1)).get("tid"));
            // leader starts at 0: the boss gets leaderId 0 and becomes leader, the manager gets
            // the boss and becomes leader, and both remaining members get the manager.
            if (i < 2) leader = id;
        }
        return companyId;
    }

    // ---- dictionaries -----------------------------------------------------------------------

    private Map<String, Object> deleteDiction(Req r) {
        long id = r.lng("dictionaryId");
        // The dictionary's items are deleted first, each by its tid, then the dictionary itself.
        for (Map<String, Object> item : items.where("dictId", id)) items.delete(lng(item.get("tid")));
        return tidOnly(dicts.delete(id));
    }

    // ---- home, version, upload --------------------------------------------------------------

    /**
     * Open todos for me, others' sales logs and colleague posts newer than the given times (seconds), my unread messages.
     * Home asks for these on every show, so a member the company has deleted is logged out here.
     */
    private Map<String, Object> boxCornerCount(Req r) {
        long me = r.lng("userId"), companyId = r.lng("companyId");
        // A member with no row is not logged out; only an existing row with a nonzero deleteFlag
        // throws Logout.
        if (users.get(me) != null && lng(users.get(me).get("deleteFlag")) != 0) throw new CrmServer.Logout("账号已删除，请重新登录");
        return map("todoCount", (long) s.store("todo_info").where("userId", me, "status", 0).size(),
                "saleLogCount", newerByOthers("sales_log", companyId, me, r.lng("saleLogTime")),
                "colleagueCount", newerByOthers("colleague_info", companyId, me, r.lng("colleagueTime")),
                "messageCount", messages.where("receiverId", me, "receiverFlag", 0).size());
    }

    private int newerByOthers(String store, long companyId, long me, long since) {
        int n = 0;
        for (Map<String, Object> row : s.store(store).where("companyId", companyId)) {
            // The member's own rows are skipped and inputTime must be strictly later, so a row
            // stamped exactly at since is not counted.
            if (lng(row.get("userId")) != me && lng(row.get("inputTime")) > since) n++;
        }
        return n;
    }

    /** The newest stored version of the platform ({} when none is stored). */
    private Map<String, Object> appVersionInfo(Req r) {
        Map<String, Object> best = null;
        for (Map<String, Object> v : s.store("app_version").where()) {
            // A row with no platform matches every platform. The strict comparison keeps the first
            // row met among equal versionNumbers.
            if ((!v.containsKey("platform") || Store.same(v.get("platform"), r.str("platform")))
                    && (best == null || lng(v.get("versionNumber")) > lng(best.get("versionNumber")))) best = v;
        }
        // The stored row is copied, so the reply cannot change it.
        return best == null ? null : with(best);
    }

    /** Keeps the file (served under /static/images/<path>) and gives its path to the record classType/classPk names. */
    private Map<String, Object> upload(Req r) {
        if (r.file == null) throw new Fail("没有收到文件");
        Store resources = s.store("resource");
        // The resource row is added first because its tid goes into the file path, e.g. tid 7 and
        // file a.jpg give upload/7-a.jpg, keeping equal file names apart.
        long id = lng(resources.add(r.fields()).get("tid"));
        String path = "upload/" + id + "-" + r.fileName;
        s.files.put(path, r.file);
        resources.update(id, map("imagePath", path, "imageUrl", path, "fileName", r.fileName));
        String type = r.str("classType");
        // The owner is looked up only for a nonzero classPk and a store that hasStore reports;
        // otherwise the file is kept and only the resource row records it.
        Map<String, Object> owner = r.lng("classPk") != 0 && s.hasStore(type) ? s.store(type).get(r.lng("classPk")) : null;
        if (owner != null) {
            Map<String, Object> f = map();
            // Picture types get imageUrl replaced. Other owners get the path and resource id
            // appended to their comma sets, and imageUrl only when it is empty, so their first
            // upload stays the cover.
            if (PICTURE_TYPES.contains(type)) {
                f.put("imageUrl", path);
            } else {
                f.put("imageUrlSet", join(owner.get("imageUrlSet"), path));
                f.put("imageIdSet", join(owner.get("imageIdSet"), String.valueOf(id)));
                if (str(owner.get("imageUrl")).isEmpty()) f.put("imageUrl", path);
            }
            s.store(type).update(r.lng("classPk"), f);
        }
        System.out.println("  stored /static/images/" + path + " (" + r.file.length + " bytes)");
        return map("tid", id, "imageId", id, "imagePath", path, "imageUrl", path);
    }

    /** contactList items (store contact_info, of classType/classPk): operation 1 = add, 2 = edit, 3 = delete. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> processBatchContacts(Req r) {
        Store contacts = s.store("contact_info");
        for (Object o : (List<Object>) r.p.get("contactList")) {
            // The item is copied, so removing operation and tid leaves the request's list intact.
            Map<String, Object> f = with((Map<String, Object>) o);
            long op = lng(f.remove("operation")), id = lng(f.remove("tid"));
            // Operation 1 adds with the requesting user and time; 2 updates and 3 deletes by tid;
            // any other value is ignored.
            if (op == 1) contacts.add(with(f, "createUserId", r.lng("userId"), "createTime", Store.now()));
            else if (op == 2) contacts.update(id, f);
            else if (op == 3) contacts.delete(id);
        }
        return null;
    }

    private static String join(Object list, String item) {
        // Appends to a comma set: "" and "a" give "a"; "a" and "b" give "a,b".
        return str(list).isEmpty() ? item : list + "," + item;
    }

    // ---- web pages --------------------------------------------------------------------------

    private String companyName(Object companyId) {
        Map<String, Object> c = companies.get(lng(companyId));
        // An unknown company gives "", so pages still render.
        return c == null ? "" : str(c.get("companyName"));
    }

    private String financePage(String[] path, Map<String, String> q) {
        Map<String, Object> u = users.get(lng(q.get("userId")));
        // As with the other page builders, null is returned when the row the page needs is
        // missing.
        if (u == null) return null;
        return CrmServer.html("金融理财", Arrays.asList(str(u.get("userName")), companyName(u.get("companyId"))));
    }

    private String statisticsPage(String[] path, Map<String, String> q) {
        long companyId = lng(q.get("companyId"));
        List<String> lines = new ArrayList<>();
        lines.add(companyName(companyId));
        String[][] counted = {{"sys_user", "成员"}, {"customer_info", "客户"}, {"clue_info", "线索"}, {"chance", "商机"},
                {"orders_info", "订单"}, {"product_info", "产品"}, {"leaflet", "物料"}};
        // Each line is a label followed by the number of rows in that store with this companyId.
        for (String[] c : counted) lines.add(c[1] + " " + s.store(c[0]).where("companyId", companyId).size());
        return CrmServer.html("数据统计", lines);
    }

    private String templateListPage(String[] path, Map<String, String> q) {
        List<String> lines = new ArrayList<>();
        // Only the company's leaflets whose leafletType is useTemplate are listed.
        for (Map<String, Object> l : s.store("leaflet").where("companyId", lng(q.get("companyId")), "leafletType", "useTemplate")) {
            lines.add(str(l.get("leafletName")));
        }
        return CrmServer.html("物料模板", lines);
    }

    private String cardPage(long userId) {
        Map<String, Object> u = users.get(userId);
        if (u == null) return null;
        return CrmServer.html(str(u.get("userName")), Arrays.asList(companyName(u.get("companyId")), str(u.get("department")),
                str(u.get("jobTitle")), str(u.get("telphone")), str(u.get("email"))));
    }

    /** /static/leaflet/html/{companyId}/{leafletId}/... */
    private String leafletPage(String[] path, Map<String, String> q) {
        // path[1] is read as the leaflet id; a path with fewer than two segments gives null.
        Map<String, Object> l = path.length < 2 ? null : s.store("leaflet").get(lng(path[1]));
        if (l == null) return null;
        List<String> lines = new ArrayList<>(Arrays.asList(companyName(l.get("companyId")), str(l.get("remark"))));
        // Empty entries from the comma set are skipped; each path is prefixed with
        // /static/images/, where upload places its files.
        for (String img : str(l.get("imageUrlSet")).split(",")) if (!img.isEmpty()) lines.add("/static/images/" + img);
        return CrmServer.html(str(l.get("leafletName")), lines);
    }

    // ---- helpers ----------------------------------------------------------------------------

    static Map<String, Object> with(Map<String, Object> row, Object... kv) {
        // Copies the row, then overlays the key-value pairs, so a later value wins: with(row,
        // "userCount", 3L) replaces any userCount in row.
        Map<String, Object> m = map();
        m.putAll(row);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> tidOnly(Map<String, Object> row) {
        return map("tid", row.get("tid"));
    }

    /**
     * Gives "" for an unknown user rather than failing.
     */
    static String userName(CrmServer s, Object userId) {
        Map<String, Object> u = s.store("sys_user").get(lng(userId));
        return u == null ? "" : str(u.get("userName"));
    }

    /** An activity-feed entry (store sales_log) by the user about classType/classPk, with the location keys of place if it has them. */
    static void salesLog(CrmServer s, long userId, String classType, Object classPk, Object name, Object content, Map<String, Object> place) {
        Map<String, Object> u = s.store("sys_user").need(userId);
        Map<String, Object> log = map("userId", userId, "userName", u.get("userName"), "companyId", u.get("companyId"), "inputTime", Store.now(),
                "classType", classType, "classPk", classPk, "operationName", name, "operationContent", content);
        // Only location keys with non-null values are copied; place itself must not be null.
        for (String k : new String[]{"locationTitle", "location", "laitude", "longitude"}) if (place.get(k) != null) log.put(k, place.get(k));
        s.store("sales_log").add(log);
    }

    /** A message-center notice from sender to receiver about classType/classPk; none to oneself or to nobody. */
    static void notice(CrmServer s, long senderId, long receiverId, String classType, Object classPk, String content) {
        // A receiverId of 0 or equal to the sender adds nothing; the notice takes the sender's
        // companyId.
        if (receiverId == 0 || receiverId == senderId) return;
        s.store("message_center").add(map("companyId", s.store("sys_user").need(senderId).get("companyId"), "receiverId", receiverId,
                "sendId", senderId, "content", content, "createTime", Store.now(), "receiverFlag", 0, "classPk", classPk, "classType", classType));
    }

    /** The rows' ids as the app's comma-separated id set. */
    static String ids(List<Map<String, Object>> rows) {
        StringBuilder b = new StringBuilder();
        // No leading comma: rows with tids 3 and 8 give "3,8", and an empty list gives "".
        for (Map<String, Object> row : rows) b.append(b.length() == 0 ? "" : ",").append(row.get("tid"));
        return b.toString();
    }

    /** The live rows of a comma-separated id set, in its order. */
    static List<Map<String, Object>> byIds(Store store, String idSet) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String id : idSet.split(",")) {
            // Blank entries are skipped, and missing or deleted rows dropped: "3,,9" with row 9
            // deleted gives just row 3.
            Map<String, Object> row = id.trim().isEmpty() ? null : store.get(lng(id));
            if (row != null && lng(row.get("deleteFlag")) == 0) l.add(row);
        }
        return l;
    }

    /** Rows sorted by the field orderBy names (create_time and createTime alike), numbers by value; order "asc" or else descending. */
    static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String orderBy, String order) {
        StringBuilder k = new StringBuilder();
        // The first part is kept as is and later parts are capitalised, so "create_time" becomes
        // "createTime" and "createTime" stays unchanged.
        for (String part : orderBy.split("_")) k.append(k.length() == 0 || part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        String key = k.toString();
        int sign = "asc".equalsIgnoreCase(order) ? 1 : -1;
        // The input list is copied, so the caller's order is untouched.
        List<Map<String, Object>> l = new ArrayList<>(rows);
        l.sort((a, b) -> {
            Object x = a.get(key), y = b.get(key);
            // When both values are Numbers they compare numerically (2 before 10); otherwise both
            // compare as text, so "10" sorts before "2".
            return sign * (x instanceof Number && y instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue()) : str(x).compareTo(str(y)));
        });
        return l;
    }
}
