/*
 * Robolectric tests for the publicity material (leaflet) screens and for the electronic card and
 * SMS screens, run against the shared CrmServer instance. Tests seed companies, staff, customers
 * and leaflets through server call paths, set leaflet status by writing the store directly, then
 * log in and walk the screens. Pickers and other started activities are answered by hand through
 * Robolectric's shadows (receiveResult, callOnActivityResult) rather than run. Checks look at
 * store rows, toasts, dialog text, menu entries and the intents a screen starts. Each test needs
 * external storage reported as mounted, which phoneStorage sets before it runs.
 */
package com.daldelor.mobilecrm.ui.publicity;

import static com.daldelor.mobilecrm.Screens.awaitText;
import static com.daldelor.mobilecrm.Screens.findText;
import static com.daldelor.mobilecrm.Screens.photo;
import static com.daldelor.mobilecrm.Screens.shown;
import static com.daldelor.mobilecrm.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.ui.newhome.PublicityMaterialDetailFragment;
import com.daldelor.raf.util.CodeUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PublicityJobsTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void browseMaterials() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000001", "蒋一", "secret1");
        // Even-numbered leaflets get status 5 and odd ones status 0, so the list shows both the
        // "[上架]" and "[私有]" labels.
        for (int i = 1; i <= 12; i++) leaflet(boss, "资料" + i, i % 2 == 0 ? 5 : 0);
        Activity list = materials(Screens.login("14713000001", "secret1"));
        awaitText(list, "资料12");
        assertTrue(texts(list), texts(list).contains("[上架]") && texts(list).contains("[私有]"));
        final android.support.v7.widget.RecyclerView cards = Screens.find(list.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class).get(0);
        // The first page holds 10 cards; the pull-up must bring the two left, 10 + 2 = 12.
        assertEquals(10, cards.getAdapter().getItemCount());
        pullUp(list);
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return cards.getAdapter().getItemCount() == 12; }
        });
    }

    @Test
    public void createAPictureMaterialAndPreviewIt() throws Exception {
        Screens.registerCompany("14713000002", "沈二", "secret2");
        Activity list = materials(Screens.login("14713000002", "secret2"));
        Screens.click(list, R.id.titleBarRightButton);
        Activity chooser = Screens.next();
        // item1 on the chooser picks the picture material editor; item2 (used in the template
        // test) opens the template page.
        Screens.click(chooser, R.id.item1);
        final Activity add = Screens.next();
        edit(add, R.id.materialTitle).setText("夏季新品");
        edit(add, R.id.materialContent).setText("全场八折");
        Screens.click(add.findViewById(R.id.addImageButton));
        // Choosing images from the dialog starts a picker activity; its result is given back below
        // as a "photopath" list of two files instead of running the picker.
        clickInDialog(add, R.id.choose_img);
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photo("p1.png"));
        photos.add(photo("p2.png"));
        shadowOf(add).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photopath", photos));
        Screens.click(add, R.id.titleBarRightButton);
        // Saving ends with an alert asking whether to preview; the test waits for that dialog,
        // since the row exists by then.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && "是否预览该宣传资料?".equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        Map<String, Object> made = SERVER.store("leaflet").where("leafletName", "夏季新品").get(0);
        assertEquals("全场八折", made.get("remark"));
        // The two picked photos come back as two comma-separated entries in imageUrlSet.
        assertEquals(2, Store.str(made.get("imageUrlSet")).split(",").length);
        button(DialogInterface.BUTTON_POSITIVE);
        Activity preview = Screens.next();
        // Confirming the preview opens a screen whose "url" extra is the leaflet's stored viewUrl,
        // and the editor finishes.
        assertEquals(made.get("viewUrl"), preview.getIntent().getStringExtra("url"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void templateWayOpensTheCompanysTemplatePage() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000013", "孙十三", "secret13");
        Object id = leaflet(boss, "开业模板", 0);
        // The leafletType is rewritten in the store so that the template page lists this leaflet
        // as a template.
        SERVER.store("leaflet").update(Store.lng(id), CrmServer.map("leafletType", "useTemplate"));
        Activity list = materials(Screens.login("14713000013", "secret13"));
        Screens.click(list, R.id.titleBarRightButton);
        Activity chooser = Screens.next();
        Screens.click(chooser, R.id.item2);
        // Reads the page at the URL handed to the opened screen and checks it lists the company's
        // template.
        String page = fetch(Screens.next().getIntent().getStringExtra("url"));
        assertTrue(page, page.contains("物料模板") && page.contains("开业模板"));
    }

    @Test
    public void detailMenuFollowsStatusAndCreator() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000003", "韩三", "secret3");
        Map<String, Object> staff = member(boss, "14713010013", "杨三", "secret3", "role_saler");
        leaflet(boss, "老板的上架资料", 5);
        leaflet(staff, "销售的私有资料", 0);
        Activity list = materials(Screens.login("14713010013", "secret3"));
        Activity mine = detail(list, "销售的私有资料");
        // The creator of a private leaflet (status 0) gets the full menu, in this exact order.
        assertEquals("[提交审核, 预览, 分享, 编辑, 删除]", menu(mine).toString());
        Activity others = detail(list, "老板的上架资料");
        // For someone else's published leaflet (status 5) only preview and share are offered.
        assertEquals("[预览, 分享]", menu(others).toString());
        pick("预览");
        Activity preview = Screens.next();
        // Preview opens the leaflet's static HTML page, recognised by its path.
        assertTrue(preview.getIntent().getStringExtra("url").contains("/static/leaflet/html/"));
    }

    @Test
    public void shareAMaterial() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000004", "朱四", "secret4");
        final Object id = leaflet(boss, "分享的资料", 5);
        Activity detail = detail(materials(Screens.login("14713000004", "secret4")), "分享的资料");
        menu(detail);
        pick("分享");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first share target on the board; the share is recorded by the server, then a
        // success toast shows.
        shadowOf(board).clickOnItem(0);
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return !SERVER.store("leaflet_share").where("leafletId", id).isEmpty(); }
        });
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return "分享成功".equals(ShadowToast.getTextOfLatestToast()); }
        });
        Map<String, Object> share = SERVER.store("leaflet_share").where("leafletId", id).get(0);
        // The share row is credited to the user who shared, here the boss.
        assertEquals(boss.get("tid"), share.get("userId"));
    }

    @Test
    public void publishUnpublishAndDelete() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000005", "秦五", "secret5");
        // Status 1 is what approval sets (see approveNeedsNoReasonButRefusingDoes); publish needs
        // it.
        final Object id = leaflet(boss, "审过的资料", 1);
        Activity list = materials(Screens.login("14713000005", "secret5"));
        Activity detail = detail(list, "审过的资料");
        menu(detail);
        pick("上架");
        awaitFinished(detail);
        // Publishing sets status 5, unpublishing status 6, and deleting removes the row outright.
        assertEquals(5L, Store.lng(SERVER.store("leaflet").get(Store.lng(id)).get("status")));
        // The list refreshes only once the detail's result reaches it, which back() delivers by
        // hand.
        back(list, detail);
        awaitText(list, "[上架]");
        detail = detail(list, "审过的资料");
        menu(detail);
        pick("下架");
        awaitFinished(detail);
        assertEquals(6L, Store.lng(SERVER.store("leaflet").get(Store.lng(id)).get("status")));
        back(list, detail);
        awaitText(list, "[下架]");
        detail = detail(list, "审过的资料");
        menu(detail);
        pick("删除");
        awaitFinished(detail);
        assertTrue(SERVER.store("leaflet").where("leafletName", "审过的资料").isEmpty());
        back(list, detail);
        final Activity shown = list;
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return !texts(shown).contains("审过的资料"); }
        });
    }

    @Test
    public void editAPictureMaterial() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000006", "尤六", "secret6");
        final Object id = leaflet(boss, "旧名字", 0);
        Activity detail = detail(materials(Screens.login("14713000006", "secret6")), "旧名字");
        menu(detail);
        pick("编辑");
        final Activity edit = Screens.next();
        Screens.await(new Callable<Boolean>() {
            // The editor loads the current title asynchronously; waiting for it keeps the new text
            // from being overwritten.
            public Boolean call() { return "旧名字".equals(edit(edit, R.id.materialTitle).getText().toString()); }
        });
        edit(edit, R.id.materialTitle).setText("新名字");
        Screens.click(edit, R.id.titleBarRightButton);
        awaitFinished(edit);
        assertEquals("新名字", SERVER.store("leaflet").get(Store.lng(id)).get("leafletName"));
    }

    @Test
    public void submitForApproval() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000007", "许七", "secret7");
        Map<String, Object> staff = member(boss, "14713010017", "何七", "secret7", "role_saler");
        Object id = leaflet(staff, "待审资料", 0);
        Activity detail = detail(materials(Screens.login("14713010017", "secret7")), "待审资料");
        menu(detail);
        pick("提交审核");
        // Submitting opens an approver picker for a result; the boss's id is handed back as
        // "userIdList".
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        ArrayList<String> approvers = new ArrayList<String>();
        approvers.add(String.valueOf(boss.get("tid")));
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("userIdList", approvers));
        awaitFinished(detail);
        // Submission moves the leaflet to status 3 and writes one approval row per chosen
        // approver.
        assertEquals(3L, Store.lng(SERVER.store("leaflet").get(Store.lng(id)).get("status")));
        assertEquals(1, SERVER.store("leaflet_approve").where("leafletId", id, "userId", boss.get("tid")).size());
    }

    @Test
    public void approveNeedsNoReasonButRefusingDoes() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000008", "吕八", "secret8");
        Map<String, Object> staff = member(boss, "14713010018", "施八", "secret8", "role_saler");
        Object id = leaflet(staff, "送审资料", 0);
        CrmServer.Req submit = new CrmServer.Req();
        // The submission goes through the server directly so the boss sees the leaflet already
        // waiting for review.
        submit.p = CrmServer.map("userId", staff.get("tid"), "tid", id, "userIdSet", String.valueOf(boss.get("tid")));
        SERVER.call("/leaflet/newsubmit-leaflet", submit);
        Activity review = detail(materials(Screens.login("14713000008", "secret8")), "送审资料");
        // button1 refuses; with no reason typed it only toasts, and the status stays 3.
        Screens.click(review, R.id.button1);
        assertEquals("请输入拒绝原因！", ShadowToast.getTextOfLatestToast());
        assertEquals(3L, Store.lng(SERVER.store("leaflet").get(Store.lng(id)).get("status")));
        Screens.type(review, R.id.content, "可以发布");
        // button2 approves; the typed text is stored as the approval's opinion, and the status
        // becomes 1.
        Screens.click(review, R.id.button2);
        awaitFinished(review);
        assertEquals(1L, Store.lng(SERVER.store("leaflet").get(Store.lng(id)).get("status")));
        assertEquals("可以发布", SERVER.store("leaflet_approve").where("leafletId", id).get(0).get("opinion"));
    }

    @Test
    public void detailListsApprovalsCommentsAndCollectedInfo() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000014", "冯十四", "secret14");
        Map<String, Object> staff = member(boss, "14713010024", "陈十四", "secret14", "role_saler");
        Object id = leaflet(staff, "有反馈的资料", 0);
        post("/leaflet/newsubmit-leaflet", "userId", staff.get("tid"), "tid", id, "userIdSet", String.valueOf(boss.get("tid")));
        post("/leaflet/approve-leaflet", "userId", boss.get("tid"), "leafletId", id, "opinion", "内容属实", "result", 1);
        post("/leaflet/comment-leaflet", "leafletId", id, "comment", "很实用", "commentPerson", "访客甲", "operateType", "comment");
        // A comment with an empty commentPerson must be listed as "匿名".
        post("/leaflet/comment-leaflet", "leafletId", id, "comment", "", "commentPerson", "", "operateType", "comment");
        // An operateType of "collect" is collected contact info: it shows on the third tab, not
        // among comments.
        post("/leaflet/comment-leaflet", "leafletId", id, "comment", "13800000000", "commentPerson", "访客乙", "operateType", "collect");
        Activity detail = detail(materials(Screens.login("14713010024", "secret14")), "有反馈的资料");
        // The first tab lists approvals, showing the approver's opinion and name.
        awaitChat(detail, "内容属实");
        assertTrue(texts(detail), texts(detail).contains("冯十四"));
        Screens.click(detail, R.id.tab2);
        awaitChat(detail, "很实用");
        // The comments tab shows named and anonymous comments but not the collect entry.
        assertTrue(texts(detail), texts(detail).contains("访客甲") && texts(detail).contains("匿名") && !texts(detail).contains("访客乙"));
        Screens.click(detail, R.id.tab3);
        awaitChat(detail, "13800000000");
        assertTrue(texts(detail), texts(detail).contains("访客乙") && !texts(detail).contains("很实用"));
    }

    @Test
    public void electronicCardShowsTheUsersPageAndOpensItsEditor() throws Exception {
        Screens.registerCompany("14713000009", "张九", "secret9");
        Activity home = Screens.login("14713000009", "secret9");
        // On the home screen the visible title bar button opens the electronic card.
        Screens.click(shown(home.getWindow().getDecorView(), R.id.titleBarRightButton));
        final Activity card = Screens.next();
        final android.webkit.WebView web = Screens.find(card.getWindow().getDecorView(), android.webkit.WebView.class).get(0);
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(web).getLastLoadedUrl() != null; }
        });
        // The card's WebView loads the user's page; fetching that URL checks it names the user and
        // the company.
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("张九") && page.contains("张九的公司"));
        menu(card);
        pick("编辑名片");
        assertTrue(fetch(Screens.next().getIntent().getStringExtra("url")).contains("14713000009"));
    }

    @Test
    public void smsCardIsBuiltFromCompanyAndUserAndSentToPickedCustomers() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000010", "王十", "secret10");
        Object a = customer(boss, "甲公司", "13911110001"), b = customer(boss, "乙公司", "13911110002");
        Activity home = Screens.login("14713000010", "secret10");
        // The SMS card text is built from the app's cache, so the test waits until home has synced
        // the company, the boss and both customers.
        awaitHomeSynced(boss, a, b);
        Screens.click(shown(home.getWindow().getDecorView(), R.id.titleBarRightButton));
        Activity card = Screens.next();
        menu(card);
        pick("短信电子名片");
        Activity sms = Screens.next();
        // The expected text combines the company name, the user name and the user's phone.
        String text = "您好！我是王十的公司王十，电话：14713000010。敬请惠存！";
        assertEquals(text, ((TextView) sms.findViewById(R.id.smsContentTextView)).getText().toString());
        pickCustomers(sms, a, b);
        assertTrue(texts(sms), texts(sms).contains("甲公司") && texts(sms).contains("乙公司"));
        Screens.click(sms, R.id.btnSendSmsECode);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Picked customers' main phones are joined with ";" in pick order and handed to the SMS
        // app with the card text as the body.
        assertEquals("13911110001;13911110002", sent.getStringExtra("address"));
        assertEquals(text, sent.getStringExtra("sms_body"));
    }

    @Test
    public void groupSmsFromQuickAdd() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14713000011", "李十一", "secret11");
        Object a = customer(boss, "丙公司", "13922220001"), b = customer(boss, "丁公司", "13922220002");
        Activity home = Screens.login("14713000011", "secret11");
        awaitHomeSynced(boss, a, b);
        // The home activity's TabHost is a private field of its base class, read by reflection.
        java.lang.reflect.Field host = com.daldelor.raf.ui.base.BaseTabHostFragmentActivity.class.getDeclaredField("mTabHost");
        host.setAccessible(true);
        android.widget.TabHost tabs = (android.widget.TabHost) host.get(home);
        // the "+" tab (its indicator is not laid out under Robolectric): selecting it is what the tap does
        tabs.setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        Dialog quick = ShadowDialog.getLatestDialog();
        View item = findText(quick.getWindow().getDecorView(), "群发短信");
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        Activity sms = Screens.next();
        Screens.click(sms, R.id.titleBarRightButton);
        // Sending with no content is refused with a toast before any customer is picked.
        assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());
        Screens.type(sms, R.id.smsContentSendTextView, "周末促销");
        pickCustomers(sms, a, b);
        Screens.click(sms, R.id.titleBarRightButton);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("13922220001;13922220002", sent.getStringExtra("address"));
        assertEquals("周末促销", sent.getStringExtra("sms_body"));
    }

    @Test
    public void smsScreenHandsItsTextToTheSender() throws Exception {
        Screens.registerCompany("14713000012", "赵十二", "secret12");
        Screens.login("14713000012", "secret12");
        // The personal SMS screen is opened straight in a FragmentContainerActivity by naming its
        // fragment in FRAGMENT_NAME.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.daldelor.mobilecrm.ui.base.FragmentContainerActivity.class)
                .putExtra("FRAGMENT_NAME", com.daldelor.mobilecrm.ui.newhome.PersonalSmsFragment.class.getName());
        Activity sms = org.robolectric.Robolectric.buildActivity(com.daldelor.mobilecrm.ui.base.FragmentContainerActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        Screens.click(sms, R.id.btnSendSmsECode);
        // An empty message is refused with a toast; with text typed, the same button opens the
        // send screen prefilled with it.
        assertEquals("请输入短信内容", ShadowToast.getTextOfLatestToast());
        Screens.type(sms, R.id.smsContentTextView, "新品到店");
        Screens.click(sms, R.id.btnSendSmsECode);
        Activity send = Screens.next();
        assertEquals("新品到店", ((TextView) send.findViewById(R.id.smsContentSendTextView)).getText().toString());
    }

    @Before
    public void phoneStorage() {
        // Runs before each test so screens that save pictures or files see mounted storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    // ---- helpers ----

    /** Waits for the text, letting the chat list's delayed first load run. */
    private static void awaitChat(final Activity activity, final String text) throws Exception {
        Screens.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper by 50 ms, so posts delayed by the chat list's
                // first load get to run.
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                return texts(activity).contains(text);
            }
        });
    }

    private static void post(String path, Object... params) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        // Builds the request from alternating key/value arguments and runs it on the server,
        // discarding the reply.
        r.p = CrmServer.map(params);
        SERVER.call(path, r);
    }

    private static Object customer(Map<String, Object> boss, String name, String phone) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map("companyId", boss.get("companyId"), "createUserId", boss.get("tid"), "name", name, "mainLinkmanPhone", phone, "customerType", 1);
        // Creates the customer through the server and returns the new tid from its reply.
        return SERVER.call("/customer/add-customer-info", r).get("tid");
    }

    /** What the customer picker returns for the chosen customers. */
    private static void pickCustomers(Activity activity, Object... ids) {
        Screens.click(activity, R.id.addPhoneNumImageView);
        // Takes the picker intent the click started and answers it with the ids as strings under
        // "customerIdList", as the real picker would.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<String> chosen = new ArrayList<String>();
        for (Object id : ids) chosen.add(String.valueOf(id));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("customerIdList", chosen));
        ShadowLooper.idleMainLooper();
    }

    /** Home has stored the company and its members in the app's cache (what the SMS card is built from). */
    private static void awaitHomeSynced(final Map<String, Object> boss, final Object... customers) throws Exception {
        final com.daldelor.mobilecrm.dao.CacheDaoHelper dao = com.daldelor.raf.dao.DaoHelperManager.getDaoHelper(RuntimeEnvironment.getApplication(),
                com.daldelor.mobilecrm.dao.CacheDaoHelper.class, new com.daldelor.mobilecrm.dao.CrmDbNameGetter());
        Screens.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the app's cache: every given customer, the company and the boss's account
                // must be present; with no customers only the last two are checked.
                for (Object c : customers) if (dao.getCustomerById(Store.lng(c)) == null) return false;
                return dao.getCompanyById(Store.lng(boss.get("companyId"))) != null && dao.getUserAccountById(Store.lng(boss.get("tid"))) != null;
            }
        });
    }

    private static String fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // Reads the whole response as UTF-8; try-with-resources closes the stream even when
            // reading fails.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static Object leaflet(Map<String, Object> user, String name, int status) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map("userId", user.get("tid"), "companyId", user.get("companyId"), "leafletName", name, "remark", name + "的内容", "mediaInfoIds", "");
        // Creates the leaflet through the server with the remark "<name>的内容", then forces the
        // wanted status straight in the store, and returns the tid.
        Object id = SERVER.call("/leaflet/add-online-leaflet", r).get("tid");
        SERVER.store("leaflet").update(Store.lng(id), CrmServer.map("status", status));
        return id;
    }

    private static Map<String, Object> member(Map<String, Object> boss, String phone, String name, String pwd, String role) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map("companyId", boss.get("companyId"), "userName", name, "telphone", phone, "password", CodeUtil.md5(pwd),
                "roleCode", role, "leaderId", boss.get("tid"), "status", 1);
        // The add-user reply is not used; the new user's row is read back by phone, first match.
        SERVER.call("/base/user/add-user", r);
        return SERVER.store("sys_user").where("telphone", phone).get(0);
    }

    /** Taps the material's card in the list and returns its detail screen once loaded. */
    private static Activity detail(Activity list, String name) throws Exception {
        awaitText(list, name);
        final Activity detail = open(list, name);
        // Checks the tapped card really opened the material detail fragment before waiting for its
        // content.
        assertEquals(PublicityMaterialDetailFragment.class.getName(), detail.getIntent().getStringExtra("FRAGMENT_NAME"));
        awaitText(detail, name);
        return detail;
    }

    /** Opens the title bar's menu; returns its items. */
    private static java.util.List<String> menu(Activity activity) {
        Screens.click(activity, R.id.titleBarRightButton);
        java.util.List<String> items = new java.util.ArrayList<String>();
        // Collects every non-empty TextView text in the dialog, depth first in view order, so the
        // list is the menu's entries as laid out.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), items);
        return items;
    }

    private static void pick(String item) {
        Dialog menu = ShadowDialog.getLatestDialog();
        View v = findText(menu.getWindow().getDecorView(), item);
        View row = v;
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void button(int which) {
        // Clicks the given button of the most recent alert dialog and lets the main looper run its
        // handler.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EditText edit(Activity activity, int id) {
        View v = activity.findViewById(id);
        // The id may name a container, so the first EditText inside it is returned.
        return Screens.find(v, EditText.class).get(0);
    }

    private static void clickInDialog(Activity activity, int id) {
        // The image-source choice is a DialogFragment; its button is found by searching the
        // activity's fragments, and the test fails if none holds it.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                Screens.click(f.getView().findViewById(id));
                return;
            }
        }
        throw new AssertionError("no dialog with the button");
    }

    /** The pull-up gesture's end: the list's listener asked for the next page. */
    private static void pullUp(Activity activity) throws Exception {
        // Reads the list's private listener field and calls its pull-up handler directly to
        // request the next page; the field must hold an OnRefreshListener2.
        View ptr = Screens.find(activity.getWindow().getDecorView(), com.handmark.pulltorefresh.library.PullToRefreshBase.class).get(0);
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) f.get(ptr))
                .onPullUpToRefresh((com.handmark.pulltorefresh.library.PullToRefreshBase) ptr);
        ShadowLooper.idleMainLooper();
    }

    /** Hands the finished screen's result back to the screen that opened it, as Android would. */
    private static void back(Activity opener, Activity opened) {
        ShadowActivity.IntentForResult started;
        // Pops the opener's started-for-result intents until the one naming the same fragment as
        // the opened screen, to use its request code.
        do {
            started = shadowOf(opener).getNextStartedActivityForResult();
        } while (!opened.getIntent().getStringExtra("FRAGMENT_NAME").equals(started.intent.getStringExtra("FRAGMENT_NAME")));
        // Delivers the opened screen's result code and data to the opener as if it had just
        // finished.
        shadowOf(opener).callOnActivityResult(started.requestCode, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void awaitFinished(final Activity activity) throws Exception {
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return activity.isFinishing(); }
        });
    }

    /** Taps the materials count on the home header (the speed-dial grid lays out only its first item here). */
    private static Activity materials(final Activity home) throws Exception {
        // Waits until the header's materials count is shown and wired with a click listener, since
        // clicking earlier would do nothing.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() {
                View v = shown(home.getWindow().getDecorView(), R.id.userleafletcountLinearLayout);
                return v != null && v.hasOnClickListeners();
            }
        });
        Screens.click(shown(home.getWindow().getDecorView(), R.id.userleafletcountLinearLayout));
        return Screens.next();
    }

    /** Taps the view showing the text (or its clickable parent) and returns the screen it opens. */
    private static Activity open(Activity activity, String text) throws Exception {
        View v = findText(activity.getWindow().getDecorView(), text);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        Screens.click(v);
        return Screens.next();
    }
}
