package com.daldelor.mobilecrm.ui.admin;

import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.texts;
import static com.daldelor.mobilecrm.ui.admin.AdminTest.fill;
import static com.daldelor.mobilecrm.ui.admin.AdminTest.takePhoto;
import static com.daldelor.mobilecrm.ui.admin.AdminTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.mobilecrm.ui.newmain.SplashScreenFragmentContainerActivity;
import com.daldelor.raf.ui.view.form.DetailView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class AdminGuideTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void step1SavesTheCompanyInfoAndLogoThenOpensStep2() throws Exception {
        Activity one = guide("13900000001", "子一");
        assertEquals("子一的公司", value(one, R.id.companyDetailBase, "companyName"));
        fill(one, R.id.companyDetailBase, "companyQQ", "555");
        fill(one, R.id.companyDetailMore, "companyAddress", "杭州市西湖区");
        takePhoto(one, ((DetailView) one.findViewById(R.id.companyDetailLogo)).getItem("companyLogo").getView());
        click(one, R.id.titleBarRightButton);
        Screens.await(one::isFinishing);
        Map<String, Object> c = company("13900000001");
        assertEquals("555", c.get("qq"));
        assertEquals("杭州市西湖区", c.get("address"));
        assertTrue(String.valueOf(c.get("imageUrl")).endsWith(".png"));
        assertTrue(texts(open()).contains("2/4 企业成员管理"));
    }

    @Test
    public void step2AddsTypedAndImportedMembersThenOpensStep3() throws Exception {
        contacts("丑通讯录", "139 0000 0012", "丑同事", "13900000022");
        Activity two = stepTwo("13900000002", "丑二");
        row(two, 0, "丑手填", "13900000032");
        tap(two, "从通讯录导入");
        Activity book = open();
        Screens.await(() -> texts(book).contains("丑同事"));
        tap(book, "丑通讯录");
        tap(book, "丑同事");
        click(book, R.id.titleBarRightButton);
        returnTo(two, book);
        Screens.await(() -> ((ViewGroup) two.findViewById(R.id.contactInfoLayout)).getChildCount() == 3);
        click(two, R.id.titleBarRightButton);
        Screens.await(two::isFinishing);
        for (String phone : new String[] {"13900000012", "13900000022", "13900000032"}) {
            assertEquals("role_staff", user(phone).get("roleCode"));
        }
        assertTrue(texts(open()).contains("3/4 成员角色设置"));
    }

    @Test
    public void step2RefusesTwoMembersWithOnePhone() throws Exception {
        Activity two = stepTwo("13900000003", "寅三");
        row(two, 0, "寅甲", "13900000013");
        click(two, R.id.addNewLine);
        row(two, 1, "寅乙", "13900000013");
        click(two, R.id.titleBarRightButton);
        assertEquals("用户寅甲,寅乙的手机号码相同，请更换不同号码!", ShadowToast.getTextOfLatestToast());
        assertTrue(SERVER.store("sys_user").where("telphone", "13900000013").isEmpty());
    }

    @Test
    public void step3GivesCheckedStaffARoleAndNeedsABoss() throws Exception {
        Activity three = stepThree("13900000004", "卯四", "卯甲", "13900000014", "卯乙", "13900000024");
        Screens.await(() -> "2".equals(text(three, R.id.companyWorkerSum)));
        click(three, R.id.companyManagerBlock);
        Activity staff = open();
        tap(staff, "卯甲");
        tap(staff, "卯乙");
        click(staff, R.id.titleBarRightButton);
        Screens.await(staff::isFinishing);
        assertEquals("role_manager", user("13900000014").get("roleCode"));
        assertEquals("role_manager", user("13900000024").get("roleCode"));
        returnTo(three, staff);
        Screens.await(() -> "2".equals(text(three, R.id.companyManagerSum)));
        click(three, R.id.titleBarRightButton);
        assertTrue(texts(open()).contains("4/4 成员关系设置"));
    }

    @Test
    public void step4SetsReportingLinesBeforeTheLastScreen() throws Exception {
        Activity three = stepThree("13900000005", "辰五", "辰经理", "13900000015", "辰销售", "13900000025");
        SERVER.store("sys_user").update(id("13900000015"), CrmServer.map("roleCode", "role_manager"));
        SERVER.store("sys_user").update(id("13900000025"), CrmServer.map("roleCode", "role_saler"));
        Screens.await(() -> "2".equals(text(three, R.id.companyWorkerSum)));
        click(three, R.id.titleBarRightButton);
        Activity four = open();
        Screens.await(() -> "1".equals(text(four, R.id.managerSum)));
        click(four, R.id.titleBarRightButton);
        assertEquals("还有人员未配置上级领导!", ShadowToast.getTextOfLatestToast());
        tap(four, "辰五");
        Activity subs = open();
        tap(subs, "辰经理");
        click(subs, R.id.titleBarRightButton);
        Screens.await(subs::isFinishing);
        returnTo(four, subs);
        Screens.await(() -> texts(four).contains("下属1位"));
        tap(four, "辰经理");
        Activity subs2 = open();
        tap(subs2, "辰销售");
        click(subs2, R.id.titleBarRightButton);
        Screens.await(subs2::isFinishing);
        assertEquals(id("13900000005"), ((Number) user("13900000015").get("leaderId")).longValue());
        assertEquals(id("13900000015"), ((Number) user("13900000025").get("leaderId")).longValue());
        returnTo(four, subs2);
        Screens.await(() -> four.findViewById(R.id.noticeInfoBlock).getVisibility() != android.view.View.VISIBLE);
        click(four, R.id.titleBarRightButton);
        assertTrue(texts(open()).contains("设置成功"));
    }

    @Test
    public void theLastScreenInvitesAddsMembersOrEntersTheApp() throws Exception {
        Activity two = stepTwo("13900000006", "巳六");
        click(two, R.id.titleBarRightButton);
        Activity over = open();
        assertTrue(texts(over).contains("设置成功"));
        click(over, R.id.sendNoticeLayout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeFragmentActivity.class.getName(), next().getComponent().getClassName());
        click(over, R.id.addMemberLayout);
        assertTrue(texts(open()).contains("管理员首页"));
        click(over, R.id.titleBarRightButton);
        assertEquals(HomeFragmentActivity.class.getName(), next().getComponent().getClassName());
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static final Map<Activity, ActivityController<Activity>> SCREENS = new HashMap<>();

    /** Registers a company on the app's register screen and opens the guide from the success screen. */
    private static Activity guide(String phone, String name) throws Exception {
        Activity launcher = Screens.launch(SplashScreenFragmentContainerActivity.class);
        click(launcher, R.id.register_button);
        Activity register = open();
        fill(register, R.id.registerDetailInfoBase, "company", name + "的公司");
        fill(register, R.id.registerDetailInfoBase, "linkman", name);
        fill(register, R.id.registerDetailInfoBase, "phone", phone);
        fill(register, R.id.registerDetailInfoBase, "passwordnew", "secret1");
        fill(register, R.id.registerDetailInfoBase, "passwordnew2", "secret1");
        tap(register, "获取验证码");
        Screens.await(() -> !SERVER.store("authcode").where("telphone", phone).isEmpty());
        fill(register, R.id.authCodeDetailInfoBase, "authcode", (String) SERVER.store("authcode").where("telphone", phone).get(0).get("code"));
        click(register, R.id.registerColorBlockButton);
        Screens.await(register::isFinishing);
        Activity success = open();
        click(success, R.id.enterHomeBtn);
        return open();
    }

    private static Activity stepTwo(String phone, String name) throws Exception {
        Activity one = guide(phone, name);
        click(one, R.id.titleBarRightButton);
        Screens.await(one::isFinishing);
        return open();
    }

    /** Step 3 reached after typing two members (name, phone, name, phone) on step 2. */
    private static Activity stepThree(String phone, String name, String... members) throws Exception {
        Activity two = stepTwo(phone, name);
        row(two, 0, members[0], members[1]);
        click(two, R.id.addNewLine);
        row(two, 1, members[2], members[3]);
        click(two, R.id.titleBarRightButton);
        Screens.await(two::isFinishing);
        return open();
    }

    private static void row(Activity two, int at, String name, String phone) {
        ViewGroup row = (ViewGroup) ((ViewGroup) two.findViewById(R.id.contactInfoLayout)).getChildAt(at);
        ((TextView) row.findViewById(R.id.companyMemberName)).setText(name);
        ((TextView) row.findViewById(R.id.companyMemberPhone)).setText(phone);
    }

    /** The screen the app started last, kept with its lifecycle so that it can be returned to. */
    @SuppressWarnings("unchecked")
    private static Activity open() throws Exception {
        Intent intent = next();
        ActivityController<Activity> c = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        ShadowLooper.idleMainLooper();
        SCREENS.put(c.get(), c);
        return c.get();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Back from done (finished) to under, as Android does: the result, then under restarts. */
    private static void returnTo(Activity under, Activity done) {
        if (shadowOf(done).getResultIntent() != null) {
            shadowOf(under).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        SCREENS.get(under).pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    private static String value(Activity a, int detailView, String key) {
        return ((DetailView) a.findViewById(detailView)).getValue(key);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Map<String, Object> user(String phone) {
        return SERVER.store("sys_user").where("telphone", phone).get(0);
    }

    private static long id(String phone) {
        return ((Number) user(phone).get("tid")).longValue();
    }

    private static Map<String, Object> company(String bossPhone) {
        return SERVER.store("sys_company").get(((Number) user(bossPhone).get("companyId")).longValue());
    }

    /** The phone's address book: name, number pairs. */
    private static void contacts(String... nameNumber) {
        Phonebook.entries = nameNumber;
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
    }

    public static class Phonebook extends ContentProvider {
        static String[] entries = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[] {"contact_id", "data1"} : new String[] {"_id", "display_name"});
            for (int i = 0; i < entries.length; i += 2) {
                if (!phones) c.addRow(new Object[] {i + 1, entries[i]});
                else if (selection.equals("contact_id=" + (i + 1))) c.addRow(new Object[] {i + 1, entries[i + 1]});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
