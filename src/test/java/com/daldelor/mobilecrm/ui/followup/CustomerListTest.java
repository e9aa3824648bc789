/*
 * Tests the customer screens: the customer list and its filters, swiping a row to call, quick add,
 * and customer homes with their menus, detail and editor screens. It also covers assignment,
 * deletion, the quick contact bar and the two address books. Customers and users are seeded
 * through server endpoints. The UI is then driven by switching home tabs, tapping texts, filling
 * form items and saving, and results are checked in the customer_info and customer_visit_record
 * tables. The helpers are package-visible static methods, so other tests in the package can reuse
 * seeding, tab switching, form filling and waiting. The tests run on a 360dp by 1600dp screen
 * configuration.
 */
package com.daldelor.mobilecrm.ui.followup;

import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.findText;
import static com.daldelor.mobilecrm.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.ui.misc.PickersPhotosLocationTest;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.ui.view.contactsview.ItemsViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

/** The customer list, the customer homes with their menus, details, editors and the address books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CustomerListTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    /** Each test is a fresh install: the cache database of the last user is closed. */
    @After
    public void closeCache() {
        DaoHelperManager.destoryDaoHelperAll();
    }

    @Test
    public void bossBrowsesAndFiltersCustomersWithTheirFollower() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000101", "郑一", "secret1");
        // customerFlag 1 is a business customer and 2 a personal one, and customerType is the
        // stage, where 3 is shown as 成交.
        customer(boss, 1, 1, "甲公司", 0);
        customer(boss, 2, 2, "李四", 0);
        Activity home = customerTab(Screens.login("13700000101", "secret1"));
        awaitText(home, "李四");
        // The follower shown is the user who created the customer.
        assertTrue(texts(home).contains("跟进人：郑一"));
        tap(home, "全部客户");
        tap(home, "企业");
        String shown = texts(home);
        // The 企业 filter keeps the business customer, drops the personal one and changes the header
        // to 企业全部客户.
        assertTrue(shown, shown.contains("甲公司") && !shown.contains("李四") && shown.contains("企业全部客户"));
        tap(home, "成交");
        // 成交 lists only stage-3 customers, so the stage-1 company disappears.
        assertFalse(texts(home).contains("甲公司"));
    }

    @Test
    public void draggingARowRightRecordsACallAndDials() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000102", "郑二", "secret1");
        long id = customer(boss, 1, 1, "乙公司", 0);
        Activity home = customerTab(Screens.login("13700000102", "secret1"));
        awaitText(home, "乙公司");
        View row = findText(home.getWindow().getDecorView(), "乙公司");
        while (!(row instanceof ItemsViewPager)) row = (View) row.getParent();
        ((ItemsViewPager) row).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        // The call is recorded on the server as a visit record first, and the dial intent follows.
        awaitRecord(id, "与客户进行了一次电话联系");
        assertEquals(Intent.ACTION_CALL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void quickAddCreatesABusinessCustomerAndAddingRequiresAName() throws Exception {
        Screens.registerCompany("13700000103", "郑三", "secret1");
        Activity home = Screens.login("13700000103", "secret1");
        final Activity add = quickAdd(home, "添加客户");
        fill(add, R.id.customerDetailBase, "linkman", "张三");
        click(add, R.id.titleBarRightButton);
        // Saving without a customer name is refused with a toast, and the screen stays open.
        assertEquals("请填写客户名称", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.customerDetailBase, "name", "丙公司");
        fill(add, R.id.customerDetailBase, "job", "采购");
        fill(add, R.id.customerDetailBase, "phone", "13911112222");
        save(add);
        Map<String, Object> row = SERVER.store("customer_info").where("name", "丙公司").get(0);
        assertEquals("张三", row.get("mainLinkmanName"));
        // A customer added from the quick-add menu is stored as a business customer, with the
        // linkman typed in the form.
        assertEquals(1L, Store.lng(row.get("customerFlag")));
        customerTab(home);
        awaitText(home, "丙公司");
    }

    @Test
    public void linkedPersonalCustomerIsAddedUnderItsCompanyWithAPhoto() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000113", "郑十三", "secret1");
        long company = customer(boss, 1, 1, "阿母公司", 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's card, where photos are compressed before upload
        Activity main = fromList(Screens.login("13700000113", "secret1"), "阿母公司");
        menu(main, "添加关联客户");
        Activity add = Screens.next();
        // The add screen opens with the parent company already filled in.
        awaitText(add, "阿母公司");
        fill(add, R.id.customerDetailBase, "name", "严十四");
        fill(add, R.id.customerDetailBase, "job", "财务");
        fill(add, R.id.customerDetailBase, "phone", "13933334444");
        click(add, R.id.addImageButton);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_img));
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(add).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photopath", new ArrayList<String>(Arrays.asList(RecordJobsTest.photo("logo.jpg")))));
        save(add);
        Map<String, Object> row = SERVER.store("customer_info").where("name", "严十四").get(0);
        assertEquals(company, Store.lng(row.get("parentId")));
        assertEquals(2L, Store.lng(row.get("customerFlag")));
        // The photo was uploaded, and the stored URL points into the upload folder.
        assertTrue(Store.str(row.get("imageUrl")).startsWith("upload/"));
    }

    @Test
    public void saveAndCompleteDetailsOpensTheEditorOnTheNewCustomer() throws Exception {
        Screens.registerCompany("13700000104", "郑四", "secret1");
        Activity add = quickAdd(Screens.login("13700000104", "secret1"), "添加客户");
        fill(add, R.id.customerDetailBase, "name", "丁公司");
        fill(add, R.id.customerDetailBase, "linkman", "赵六");
        fill(add, R.id.customerDetailBase, "job", "经理");
        fill(add, R.id.customerDetailBase, "phone", "13922223333");
        // moreDetailLine saves the customer and then opens the editor, so the test waits for a
        // started activity and checks that the add screen closed.
        click(add, R.id.moreDetailLine);
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; }
        });
        assertTrue(add.isFinishing());
        Activity edit = Screens.next();
        awaitText(edit, "丁公司");
        fill(edit, R.id.myInfoDetailMore, "comment", "年底签约");
        save(edit);
        Map<String, Object> row = SERVER.store("customer_info").where("name", "丁公司").get(0);
        assertEquals("年底签约", row.get("content"));
        assertEquals("赵六", row.get("mainLinkmanName"));
    }

    @Test
    public void businessHomeShowsItsLinkedCustomersAndDetailsAndItsEditorSaves() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000105", "郑五", "secret1");
        long id = customer(boss, 1, 1, "戊公司", 0);
        // Two personal customers are linked to the company through parentId.
        customer(boss, 2, 1, "钱七", id);
        customer(boss, 2, 1, "孙八", id);
        Activity home = Screens.login("13700000105", "secret1");
        Activity main = fromList(home, "戊公司");
        tap(main, "关联客户");
        awaitText(main, "孙八");
        assertTrue(texts(main).contains("钱七"));
        // It has no orders: pulling its order list closes at once.
        tap(main, "订单");
        PullToRefreshBase<?> orders = null;
        // The order tab's list is the last PullToRefreshBase that is shown; the other lists are
        // hidden.
        for (PullToRefreshBase<?> v : Screens.find(main.getWindow().getDecorView(), PullToRefreshBase.class)) if (v.isShown()) orders = v;
        // setRefreshing(false) puts the view into refreshing without scrolling, and the load must
        // end it.
        orders.setRefreshing(false);
        // The listener sits in a private field, so reflection reads it and calls onRefresh
        // directly.
        java.lang.reflect.Field pull = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        pull.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) pull.get(orders)).onRefresh(orders);
        ShadowLooper.idleMainLooper();
        // With no orders the load ends at once and the list leaves refreshing.
        assertFalse(orders.isRefreshing());
        click(main, R.id.customerHeader);
        Activity detail = Screens.next();
        // The detail screen shows the seeded linkman 王经理.
        awaitText(detail, "王经理");
        click(detail, R.id.titleBarRightButton);
        Activity edit = Screens.next();
        // The logo is one photo: ticking a second one in the album clears the first one's tick.
        Robolectric.buildContentProvider(PickersPhotosLocationTest.Album.class).create("media");
        PickersPhotosLocationTest.Album.add(RecordJobsTest.photo("a.jpg"), RecordJobsTest.photo("b.jpg"));
        click(edit, R.id.custromerHeadportraitImageView);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_img));
        Activity album = Screens.next();
        awaitText(album, "选中0个");
        click(PickersPhotosLocationTest.Album.ticks(album).get(0));
        click(PickersPhotosLocationTest.Album.ticks(album).get(1));
        // Drawables are compared by constant state because every getDrawable call returns a new
        // instance.
        assertEquals(album.getDrawable(R.drawable.customerphoto_image_unselected_icon).getConstantState(),
                PickersPhotosLocationTest.Album.ticks(album).get(0).getDrawable().getConstantState());
        // The album closes without a result, so the logo is left unchanged.
        album.finish();
        // The phone and the name sit in two separate form sections of the editor.
        fill(edit, R.id.myInfoContactsDetailBase, "phone", "13800009999");
        fill(edit, R.id.myInfoHeadDetailBase, "name", "戊集团");
        save(edit);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = SERVER.store("customer_info").get(id);
        assertEquals("戊集团", row.get("name"));
        assertEquals("13800009999", row.get("mainLinkmanPhone"));
        detail.finish();
        main.finish();
        Screens.backTo(home);
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        customerTab(home);
        awaitText(home, "戊集团");
    }

    @Test
    public void personalHomeDetailsAndEditor() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000106", "郑六", "secret1");
        long id = customer(boss, 2, 1, "周九", 0);
        Activity main = fromList(Screens.login("13700000106", "secret1"), "周九");
        // A personal customer's home shows the 记录 tab.
        assertTrue(texts(main).contains("记录"));
        click(main, R.id.customerHeader);
        Activity detail = Screens.next();
        awaitText(detail, "13900000000");
        click(detail, R.id.titleBarRightButton);
        Activity edit = Screens.next();
        awaitText(edit, "周九");
        fill(edit, R.id.myInfoHeadDetailBase, "job", "总监");
        click(((CrmDetailView) edit.findViewById(R.id.myInfoDetailBase)).getItem("gender").getView());
        // The gender item opens a picker dialog; choosing 女 is stored as gender 0.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        long company = customer(boss, 1, 1, "庚公司", 0); // on the server after the home's sync: the picker loads it itself
        click(edit, R.id.addCustomer);
        Activity pick = Screens.next();
        tap(pick, "庚公司");
        // The picked company is handed back to the editor as the pick screen's result.
        Screens.result(edit, pick);
        save(edit);
        Map<String, Object> row = SERVER.store("customer_info").get(id);
        assertEquals("总监", row.get("job"));
        assertEquals(0L, Store.lng(row.get("gender")));
        // The company picked in the editor becomes the personal customer's parent.
        assertEquals(company, Store.lng(row.get("parentId")));
    }

    @Test
    public void upgradeMovesTheCustomerOneStageAndADealCannotBeUpgraded() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000107", "郑七", "secret1");
        long id = customer(boss, 1, 1, "己公司", 0);
        customer(boss, 2, 3, "吴十", 0);
        Activity home = customerTab(Screens.login("13700000107", "secret1"));
        awaitText(home, "己公司");
        tap(home, "全部客户");
        // The 潜在 filter shows stage-1 customers, which is where the seeded company is listed.
        tap(home, "潜在");
        tap(home, "己公司");
        Activity main = Screens.next();
        awaitText(main, "己公司");
        menu(main, "转化晋级");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        awaitToast("晋级成功");
        // Upgrading moves the customer from stage 1 to stage 2.
        assertEquals(2L, Store.lng(SERVER.store("customer_info").get(id).get("customerType")));
        main.finish();
        Screens.backTo(home);
        // Now at stage 2, the company leaves the 潜在 list.
        awaitGone(home, "己公司");
        tap(home, "成交");
        tap(home, "吴十");
        Activity deal = Screens.next();
        awaitText(deal, "吴十");
        menu(deal, "转化晋级");
        // A stage-3 customer is refused with a toast, and no dialog is shown.
        assertEquals("该客户已经是成交客户,不需要晋级", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assigningHandsTheCustomerToASubordinateAndTheListShowsTheNewFollower() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000108", "郑八", "secret1");
        Map<String, Object> sub = user(boss, "13700000118", "冯下属");
        long id = customer(boss, 1, 1, "庚公司", 0);
        Activity home = Screens.login("13700000108", "secret1");
        final Activity main = fromList(home, "庚公司");
        menu(main, "客户指派");
        // The intent is peeked before next() takes it, so the picker's result can later be
        // delivered against it.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        final Activity picker = Screens.next();
        awaitText(picker, "冯下属");
        // The checkbox sits in the row two levels above the member's name.
        click(((View) findText(picker.getWindow().getDecorView(), "冯下属").getParent().getParent()).findViewById(R.id.checkBox));
        click(picker, R.id.titleBarRightButton);
        awaitFinish(picker);
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // After the assignment is saved, the customer home closes.
        assertTrue(main.isFinishing());
        assertEquals(sub.get("tid"), SERVER.store("customer_info").get(id).get("managerId"));
        Screens.backTo(home);
        awaitText(home, "跟进人：冯下属");
    }

    @Test
    public void bossDeletesACustomerWithItsLinkedOnes() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000109", "郑九", "secret1");
        long id = customer(boss, 1, 1, "辛公司", 0);
        long linked = customer(boss, 2, 1, "陈十一", id);
        Activity home = Screens.login("13700000109", "secret1");
        Activity main = fromList(home, "辛公司");
        menu(main, "删除");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        awaitFinish(main);
        // Deletion sets deleteFlag on the company and on its linked customer, and the rows stay in
        // the table.
        assertEquals(1L, Store.lng(SERVER.store("customer_info").get(id).get("deleteFlag")));
        assertEquals(1L, Store.lng(SERVER.store("customer_info").get(linked).get("deleteFlag")));
        Screens.backTo(home);
        awaitGone(home, "辛公司");
    }

    @Test
    public void quickContactBarSendsAnSmsWithARecord() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000110", "郑十", "secret1");
        long id = customer(boss, 1, 1, "壬公司", 0);
        Activity main = fromList(Screens.login("13700000110", "secret1"), "壬公司");
        tap(main, "发短信");
        awaitRecord(id, "与客户进行了一次短信联系");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The SMS goes to the linkman phone that customer() seeds.
        assertTrue(String.valueOf(sms.getData()), String.valueOf(sms.getData()).contains("13900000000"));
    }

    @Test
    public void customerAddressBookListsPersonalCustomersAndOpensTheirHome() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000111", "郑十一", "secret1");
        customer(boss, 1, 1, "癸公司", 0);
        customer(boss, 2, 1, "何十二", 0);
        customer(boss, 2, 2, "吕十三", 0);
        Activity book = more(Screens.login("13700000111", "secret1"), "客户通讯录");
        awaitText(book, "吕十三");
        // Only personal customers are listed, of any stage; the business customer is not.
        assertTrue(texts(book).contains("何十二") && !texts(book).contains("癸公司"));
        tap(book, "何十二");
        Activity main = Screens.next();
        awaitText(main, "客户主页");
        assertTrue(texts(main).contains("何十二"));
    }

    @Test
    public void companyAddressBookListsTheMembersAndOpensOne() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000112", "郑十二", "secret1");
        user(boss, "13700000122", "卫同事");
        Activity book = more(Screens.login("13700000112", "secret1"), "公司通讯录");
        awaitText(book, "卫同事");
        tap(book, "卫同事");
        Activity person = Screens.next();
        // The member's screen shows the phone given at creation.
        awaitText(person, "13700000122");
    }

    // ---- helpers ---------------------------------------------------------------------------

    static long customer(Map<String, Object> owner, int flag, int type, String name, long parentId) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        // Business customers get the linkman 王经理, and the others use their own name. Every
        // customer gets job 经理 and phone 13900000000; tests pass parentId 0 for a customer without
        // a company.
        r.p = CrmServer.map("createUserId", owner.get("tid"), "companyId", owner.get("companyId"), "customerFlag", flag,
                "customerType", type, "name", name, "mainLinkmanName", flag == 1 ? "王经理" : name, "job", "经理",
                "mainLinkmanPhone", "13900000000", "parentId", parentId);
        // The new customer's tid comes back as a long.
        return Store.lng(SERVER.call("/customer/add-customer-info", r).get("tid"));
    }

    static Map<String, Object> user(Map<String, Object> leader, String phone, String name) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        // The user is created with no password, as a saler led by the given user.
        r.p = CrmServer.map("companyId", leader.get("companyId"), "userName", name, "telphone", phone, "roleCode", "role_saler",
                "leaderId", leader.get("tid"), "status", 1);
        // The new user's sys_user row is read back by the returned tid.
        return SERVER.store("sys_user").need(Store.lng(SERVER.call("/base/user/add-user", r).get("tid")));
    }

    /** A tab of home (Robolectric's TabHost keeps no tab views: a tap on a tab is its selection). */
    static Activity customerTab(Activity home) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Idling lets the customer tab load its list.
        ShadowLooper.idleMainLooper();
        return home;
    }

    static Activity more(Activity home, String item) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        awaitText(home, item);
        tap(home, item);
        return Screens.next();
    }

    static Activity quickAdd(Activity home, String item) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        return Screens.next();
    }

    /** The home of the customer tapped in the customer tab. */
    static Activity fromList(Activity home, String name) throws Exception {
        customerTab(home);
        awaitText(home, name);
        tap(home, name);
        Activity main = Screens.next();
        // The helper waits until the customer home shows the name, so its data is loaded before
        // the test goes on.
        awaitText(main, name);
        return main;
    }

    /** Opens the title bar's menu and taps the item. */
    static void menu(Activity a, String item) throws Exception {
        click(a, R.id.titleBarRightButton);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    static String texts(Activity a) {
        return Screens.texts(a);
    }

    static String texts(View v) {
        // Visible texts are joined with newlines in tree order.
        List<String> l = new ArrayList<String>();
        collect(v, l);
        return String.join("\n", l);
    }

    private static void collect(View v, List<String> l) {
        // An invisible or gone view hides its whole subtree. Empty TextViews are skipped, and an
        // EditText counts as a TextView, so typed text is included.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), l);
    }

    /** Types into the edit line of a form item. */
    static void fill(Activity a, int form, String key, String text) {
        // getItem(key) gives the form item, and the text goes into the first EditText found inside
        // it.
        View item = ((CrmDetailView) a.findViewById(form)).getItem(key).getView();
        firstEdit(item).setText(text);
    }

    private static EditText firstEdit(View v) {
        // The search is depth-first and returns the first EditText, or null if the subtree has
        // none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    static void awaitText(final Activity a, final String text) throws Exception {
        try {
            Screens.await(new Callable<Boolean>() {
                public Boolean call() { return texts(a).contains(text); }
            });
        } catch (AssertionError e) {
            // The timeout is replaced by an error that lists the screen's texts; the original
            // message is dropped.
            throw new AssertionError("no " + text + " in:\n" + texts(a));
        }
    }

    static void awaitGone(final Activity a, final String text) throws Exception {
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return !texts(a).contains(text); }
        });
    }

    static void awaitToast(final String text) throws Exception {
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return text.equals(ShadowToast.getTextOfLatestToast()); }
        });
    }

    static void awaitFinish(final Activity a) throws Exception {
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return a.isFinishing(); }
        });
    }

    static void awaitRecord(final long customerId, final String content) throws Exception {
        Screens.await(new Callable<Boolean>() {
            // A visit record must match both the customer id and the exact content.
            public Boolean call() { return !SERVER.store("customer_visit_record").where("customerId", customerId, "content", content).isEmpty(); }
        });
    }

    /** Taps 完成 and waits until the screen closes after the stand-in's answer. */
    static void save(Activity form) throws Exception {
        click(form, R.id.titleBarRightButton);
        awaitFinish(form);
    }
}
