/*
 * Robolectric screen tests for customer and order visit records, record comments, the record-entry
 * form, reading a commented record from the message centre, the contact-methods editor and the
 * portrait viewer. Each test seeds data by calling endpoints on a CrmServer held in a static
 * field, then drives the screens through the Screens and CustomerListTest helpers and checks both
 * the rendered text and the rows the server stored. Because the server lives for the whole class,
 * each test registers its own company under a distinct phone number and uses its own customer
 * names, so store queries never see another test's rows. The private helpers at the end build
 * requests as key/value pairs through CrmServer.map and find dialog input fields by walking the
 * view tree.
 */
package com.daldelor.mobilecrm.ui.followup;

import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.tap;
import static com.daldelor.mobilecrm.ui.followup.CustomerListTest.awaitText;
import static com.daldelor.mobilecrm.ui.followup.CustomerListTest.awaitToast;
import static com.daldelor.mobilecrm.ui.followup.CustomerListTest.customer;
import static com.daldelor.mobilecrm.ui.followup.CustomerListTest.fromList;
import static com.daldelor.mobilecrm.ui.followup.CustomerListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.NewRecordFragment;
import com.daldelor.mobilecrm.ui.common.CustomerPortraitCheckActivity;
import com.daldelor.mobilecrm.ui.view.map.LocationShowFragment;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.ui.view.map.LocationPoint;
import com.daldelor.raf.util.CodeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

/** Record timelines and their discussion, entering a visit record, reading one from a notice, contact methods, portraits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecordJobsTest {

    /**
     * One server shared by every test in the class; its stores keep rows from earlier tests, so
     * assertions filter by ids created in the current test.
     */
    private static final CrmServer SERVER = StandIn.SERVER;

    /**
     * Runs after each test and drops all DAO helpers, so the next test's login starts without
     * helpers opened by the previous one.
     */
    @After
    public void closeCache() {
        DaoHelperManager.destoryDaoHelperAll();
    }

    @Test
    public void customerTimelineTakesAQuickRecordAndAComment() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000201", "褚一", "secret1");
        long id = customer(boss, 1, 1, "阿记录公司", 0);
        // Seeded on the server before login, so the customer's timeline already shows this record
        // when it opens.
        record(boss, id, "第一次拜访");
        long order = order(boss, id, "阿记录合同");
        CrmServer.Req r = new CrmServer.Req();
        // This record is added through the orders endpoint, so it shows only on the order's own
        // timeline, which is checked further down.
        r.p = CrmServer.map("userId", boss.get("tid"), "ordersId", order, "content", "订单首访");
        SERVER.call("/orders/add-orders-record", r);
        Activity main = fromList(Screens.login("13700000201", "secret1"), "阿记录公司");
        awaitText(main, "第一次拜访");
        final EditText input = main.findViewById(R.id.messageEditText);
        input.setText("电话跟进报价");
        click(main, R.id.sendButton);
        // An empty input is the sign that the send finished; only after that can the new record be
        // expected on screen.
        Screens.await(() -> input.length() == 0); // cleared once the record is saved
        awaitText(main, "电话跟进报价");
        // Exactly one row proves that one press of send saved the record once.
        assertEquals(1, SERVER.store("customer_visit_record").where("customerId", id, "content", "电话跟进报价").size());
        // Tapping an existing record opens a comment dialog; edit() takes the first visible
        // EditText in the dialog window.
        tap(main, "第一次拜访");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        edit(dialog.getWindow().getDecorView()).setText("价格再议");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        awaitText(main, "价格再议");
        // The comment is stored against the record's tid, which recordId looks up by customer and
        // content.
        assertEquals("价格再议", SERVER.store("record_discuss").where("recordId", recordId(id, "第一次拜访")).get(0).get("content"));
        // A comment dialog closed with 取消 leaves the send button saving records.
        tap(main, "第一次拜访");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        input.setText("再次电话跟进");
        click(main, R.id.sendButton);
        // If the cancelled dialog had left the screen in comment mode, this text would go to
        // record_discuss and the count below would be zero.
        Screens.await(() -> input.length() == 0);
        assertEquals(1, SERVER.store("customer_visit_record").where("customerId", id, "content", "再次电话跟进").size());

        // The same timeline on the customer's order (tab 订单 → order home → 记录).
        tap(main, "订单");
        awaitText(main, "阿记录合同");
        tap(main, "阿记录合同");
        // The order home is the activity started by tapping the order title in the 订单 tab.
        Activity home = Screens.next();
        awaitText(home, "订单首访");
        final EditText orderInput = home.findViewById(R.id.messageEditText);
        orderInput.setText("订单电话跟进");
        click(home, R.id.sendButton);
        Screens.await(() -> orderInput.length() == 0);
        awaitText(home, "订单电话跟进");
        assertEquals(1, SERVER.store("customer_visit_record").where("ordersId", order, "content", "订单电话跟进").size());
        tap(home, "订单首访");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        edit(dialog.getWindow().getDecorView()).setText("合同条款已确认");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        awaitText(home, "合同条款已确认");
        ((EditText) home.findViewById(R.id.messageEditText)).setText("合同已盖章");
        click(home, R.id.addImageView); // "+" opens the full form on this order
        // The title-bar right button submits the full form, which is prefilled with this order and
        // the typed text.
        click(Screens.next(), R.id.titleBarRightButton);
        awaitToast("新记录生成成功！");
        assertEquals(1, SERVER.store("customer_visit_record").where("ordersId", order, "content", "合同已盖章").size());
        // Turning the phone rebuilds the order's home, its tab fragments restored by the system.
        Activity turned = org.robolectric.Robolectric.buildActivity(home.getClass(), home.getIntent()).setup().recreate().get();
        awaitText(turned, "合同已盖章");
    }

    @Test
    public void salerEntersAVisitRecordWithACustomerAndPhotosAndMustPickACustomer() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000202", "褚二", "secret1");
        Map<String, Object> saler = saler(boss, "13700000212", "卫销售");
        // Without mounted storage the photos picked below cannot be compressed, and the upload
        // step would not run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's card, where photos are compressed before upload
        long id = customer(saler, 1, 1, "阿拜访公司", 0);
        Activity home = Screens.login("13700000212", "secret1");
        // The speed-dial item 拜访记录录入 opens the form in FragmentContainerActivity.
        home.startActivity(new Intent(home, FragmentContainerActivity.class).putExtra("FRAGMENT_NAME", NewRecordFragment.class.getName()));
        Activity form = Screens.next();
        ((EditText) form.findViewById(R.id.textContent)).setText("上门演示产品");
        click(form, R.id.titleBarRightButton);
        // Submitting before a customer is chosen only shows a toast; no record is saved.
        assertEquals("请选择关联的客户", ShadowToast.getTextOfLatestToast());

        click(form, R.id.selectCustomer);
        // The request intent is peeked before Screens.next takes the picker, so the same request
        // can be handed back to the form with the picker's result.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = Screens.next();
        awaitText(picker, "阿拜访公司");
        tap(picker, "阿拜访公司");
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(texts(form).contains("阿拜访公司"));
        // The order is created only now, after the customer is chosen, and the order picker opened
        // next still lists it.
        long order = order(saler, id, "阿拜访合同");
        click(form, R.id.selectOrder);
        // The order picker starts asynchronously, so the test waits until a started-activity
        // intent is queued before peeking it.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; }
        });
        request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        picker = Screens.next();
        awaitText(picker, "阿拜访合同");
        tap(picker, "阿拜访合同");
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(texts(form).contains("阿拜访合同"));

        click(form.findViewById(R.id.addImageButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_img));
        // getNextStartedActivity removes the album intent from the queue; the form then receives
        // two file paths under the photopath extra, as an album would return.
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photopath",
                new ArrayList<String>(Arrays.asList(photo("a.jpg"), photo("b.jpg")))));

        click(form, R.id.titleBarRightButton);
        awaitToast("新记录生成成功！");
        Map<String, Object> rec = SERVER.store("customer_visit_record").where("customerId", id).get(0);
        assertEquals("上门演示产品", rec.get("content"));
        assertEquals(saler.get("tid"), rec.get("recordUserId"));
        // imageIdSet is a comma-separated id list, so two uploaded photos give two parts.
        assertEquals(2, Store.str(rec.get("imageIdSet")).split(",").length);
        assertEquals(order, Store.lng(rec.get("ordersId")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bossReadsACommentedVisitRecordFromItsNoticeAndReplies() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000203", "褚三", "secret1");
        Map<String, Object> saler = saler(boss, "13700000213", "蒋销售");
        long id = customer(boss, 1, 1, "阿回复公司", 0);
        CrmServer.Req visit = new CrmServer.Req();
        // The keys, including laitude, are the field names the endpoint reads; the title and
        // address come back later as the map point's title and subtitle.
        visit.p = CrmServer.map("userId", boss.get("tid"), "customerId", id, "content", "带样品拜访", "longitude", 113.3, "laitude", 23.1,
                "locationTitle", "阿回复公司门店", "location", "天河路1号");
        SERVER.call("/customer/add-customer-record", visit);
        CrmServer.Req r = new CrmServer.Req();
        // The salesperson comments on the boss's record; replyerId 0 leaves the comment without a
        // reply target.
        r.p = CrmServer.map("customerVisitId", recordId(id, "带样品拜访"), "content", "样品反馈不错", "discussantId", saler.get("tid"), "replyerId", 0);
        SERVER.call("/customer/add-customer-record-discuss", r);

        Activity home = Screens.login("13700000203", "secret1");
        click(home, R.id.titleBarMessageCenter);
        Activity center = Screens.next();
        // The notice text joins the commenter's name with the comment content.
        awaitText(center, "蒋销售 评论了您的记录：样品反馈不错");
        tap(center, "蒋销售 评论了您的记录：样品反馈不错");
        Activity detail = Screens.next();
        awaitText(detail, "带样品拜访");
        assertTrue(texts(detail).contains("样品反馈不错"));
        click(detail, R.id.location);
        // The location button starts a map screen whose intent carries a list of LocationPoint;
        // the record's point is the first one.
        LocationPoint point = ((List<LocationPoint>) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getSerializableExtra(LocationShowFragment.INTENT_KEY_LOCATION_POINT)).get(0);
        assertEquals("阿回复公司门店", point.getTitle());
        assertEquals("天河路1号", point.getSubtitle());
        // This opens the comment input on the detail screen; the reply is then sent like a
        // timeline message.
        click(detail, R.id.hit_comment_opt);
        ((EditText) detail.findViewById(R.id.messageEditText)).setText("继续跟进");
        click(detail, R.id.sendButton);
        awaitText(detail, "继续跟进");
        // Two comments: the salesperson's seeded one and the boss's reply.
        assertEquals(2, SERVER.store("record_discuss").where("recordId", recordId(id, "带样品拜访")).size());
    }

    @Test
    public void contactMethodsEditorKeepsTheCustomersContactsAndRefusesAnEmptyOne() throws Exception {
        long id = customer(Screens.registerCompany("13700000204", "褚四", "secret1"), 1, 1, "卫公司", 0);
        click(fromList(Screens.login("13700000204", "secret1"), "卫公司"), R.id.customerHeader);
        Activity detail = Screens.next();
        tap(detail, "联系方式");
        Activity form = Screens.next();
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.contactInfoLayout);
        ((EditText) rows.getChildAt(0).findViewById(R.id.contactEditText)).setText("057186001234");
        click(rows.getChildAt(1).findViewById(R.id.contactTypeNameLinearLayout));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ");
        EditText qq = (EditText) rows.getChildAt(1).findViewById(R.id.contactEditText);
        // A value with a space is refused when saving, as the toast asserted next shows.
        qq.setText("7788 9001");
        click(form, R.id.titleBarRightButton);
        assertEquals("联系方式不可为空，不可含有空格，请重新填写", ShadowToast.getTextOfLatestToast());
        qq.setText("778899001");
        CustomerListTest.save(form);
        // contacts() sorts by type name, and QQ comes before 电话 because Latin letters have lower
        // code points than CJK characters.
        assertEquals("{QQ=778899001, 电话=057186001234}", contacts(id));

        tap(detail, "联系方式");
        form = Screens.next();
        awaitText(form, "778899001");
        rows = (ViewGroup) form.findViewById(R.id.contactInfoLayout);
        ((EditText) Screens.findText(rows, "057186001234")).setText("057186009999");
        click(((View) Screens.findText(rows, "778899001").getParent()).findViewById(R.id.contactDeleteImage));
        // Deleting a row asks for confirmation, and only the positive button removes it.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        CustomerListTest.save(form);
        assertEquals("{电话=057186009999}", contacts(id));
    }

    @Test
    public void portraitViewerSwitchesImagesAndCloses() throws Exception {
        // Opened with no extras, the viewer starts with its gallery visible.
        Activity viewer = Screens.launch(CustomerPortraitCheckActivity.class);
        assertTrue(viewer.findViewById(R.id.portraitsGallery).isShown());
        // Each tap on the image toggles the gallery, hiding it and then showing it again.
        click(viewer, R.id.portraitRafImageView);
        assertTrue(!viewer.findViewById(R.id.portraitsGallery).isShown());
        click(viewer, R.id.portraitRafImageView);
        assertTrue(viewer.findViewById(R.id.portraitsGallery).isShown());
        click(viewer, R.id.portraitCancelLayout);
        assertTrue(viewer.isFinishing());
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static Map<String, Object> saler(Map<String, Object> boss, String phone, String name) throws Exception {
        // Adds a user with the salesperson role under the boss as leader; the password is sent as
        // the MD5 of the same plain password the tests log in with, so Screens.login works for
        // this user.
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map("companyId", boss.get("companyId"), "userName", name, "telphone", phone, "roleCode", "role_saler",
                "leaderId", boss.get("tid"), "status", 1, "password", CodeUtil.md5("secret1"));
        // The new user's tid from the add-user reply is used to fetch the full stored row, which
        // the tests read for tid and companyId.
        return SERVER.store("sys_user").need(Store.lng(SERVER.call("/base/user/add-user", r).get("tid")));
    }

    private static void record(Map<String, Object> user, long customerId, String content) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        // Zero coordinates and empty location text give a record with no place attached.
        r.p = CrmServer.map("userId", user.get("tid"), "customerId", customerId, "content", content, "longitude", 0, "laitude", 0,
                "locationTitle", "", "location", "");
        SERVER.call("/customer/add-customer-record", r);
    }

    private static long order(Map<String, Object> user, long customerId, String title) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        // The amount is fixed; tests only use the order's tid, which is returned.
        r.p = CrmServer.map("companyId", user.get("companyId"), "createUserId", user.get("tid"), "title", title, "customerId", customerId, "amount", 9000);
        return Store.lng(SERVER.call("/orders/add-orders", r).get("tid"));
    }

    /** The customer's contacts on the server, type to value. */
    private static String contacts(long customerId) {
        // A TreeMap orders entries by type code, so the string form is stable and can be compared
        // to a literal.
        Map<String, Object> l = new java.util.TreeMap<String, Object>();
        // Only contacts attached to a customer row with this id are read; for duplicate type codes
        // the later row wins.
        for (Map<String, Object> c : SERVER.store("contact_info").where("classPk", customerId, "classType", "customer_info")) l.put(Store.str(c.get("itemCode")), c.get("value"));
        return l.toString();
    }

    private static long recordId(long customerId, String content) {
        // Takes the first record matching customer and content; the tests use unique contents, so
        // there is just one.
        return Store.lng(SERVER.store("customer_visit_record").where("customerId", customerId, "content", content).get(0).get("tid"));
    }

    /**
     * Writes an 8 by 8 RGB JPEG into the app's cache directory and returns its absolute path; it
     * is package-visible so other tests in this package can create photo files too.
     */
    static String photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getAbsolutePath();
    }

    private static EditText edit(View v) {
        // Returns the first visible EditText in depth-first order; with none visible, get(0) on
        // the empty list throws IndexOutOfBoundsException.
        return edits(v).get(0);
    }

    private static List<EditText> edits(View v) {
        List<EditText> l = new ArrayList<EditText>();
        collect(v, l);
        return l;
    }

    private static void collect(View v, List<EditText> l) {
        // isShown() also requires every ancestor to be visible, so fields in hidden parts of a
        // dialog are skipped.
        if (v instanceof EditText && v.isShown()) l.add((EditText) v);
        // Recurses into every child of a group, parents before children, which fixes the order
        // edit() relies on.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), l);
    }
}
