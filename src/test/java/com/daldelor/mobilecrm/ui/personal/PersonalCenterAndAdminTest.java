/*
 * Robolectric tests walk through the app's personal center, own and colleague profiles, password
 * change, settings, sign-in, the admin's company and member screens and the four-step setup guide.
 * Each test checks what the screens show and what reached the server's stores. Accounts and
 * companies are seeded either through the app's own registration flow or by writing to SERVER
 * directly, and results are read back from stores such as sys_user, sys_company, authcode and
 * signin. Screens supplies login, clicks and the next started screen. The helpers here find views
 * by their exact text, fill DetailView forms, answer the camera and the address book through the
 * Phone provider, and build started activities themselves so a test can hand a result back and
 * return to an earlier screen. lastBoss, SCREENS and Phone.entries are static and carry state from
 * one helper call to the next.
 */
package com.daldelor.mobilecrm.ui.personal;

import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.next;
import static com.daldelor.mobilecrm.Screens.texts;
import static com.daldelor.mobilecrm.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.ui.common.MenuGetter;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.mobilecrm.ui.newmain.SplashScreenFragmentContainerActivity;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.ui.view.form.DetailView;
import com.daldelor.raf.util.CodeUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterAndAdminTest {

    /**
     * Every test shares this server, seeding rows with store(...).add or update and reading
     * results with where(...). Each test picks phone numbers no other test uses, so the lookups by
     * telphone find its own rows.
     */
    private static final CrmServer SERVER = StandIn.SERVER;

    /** A fresh app process: no database helper left open across tests in this JVM. */
    @Before
    @After
    public void freshProcess() {
        // Running as both set-up and tear-down means the first test also starts without an open
        // helper, and the last one leaves none behind.
        DaoHelperManager.destoryDaoHelperAll();
    }

    /**
     * The account that registered the company sees the 系统管理员 entry; a member does not, as
     * aMemberWhoIsNoAdminSeesNoAdminEntry checks. Waiting for 设置 first makes sure the center has
     * drawn its entries before their texts are read.
     */
    @Test
    public void personalCenterShowsMeAndItsEntries() throws Exception {
        Activity center = personalCenter("15515010001", "赵一");
        String shown = shows(center, "设置");
        for (String s : new String[] {"赵一", "15515010001", "电子名片", "修改密码", "设置", "系统管理员"}) {
            assertTrue(shown, shown.contains(s));
        }
        ImageView avatar = (ImageView) center.findViewById(R.id.headerPhoto); // no picture of mine: the placeholder
        // getCreatedFromResId tells which drawable resource the view's image was loaded from, so
        // this proves the default head image is in place.
        assertEquals(R.drawable.default_head_img, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /**
     * A staff member sees their own profile with 编辑 but a colleague's profile without it, reached
     * through the inner-contacts speed dial. Tapping 发任务 on the colleague starts a screen whose
     * userIdList holds just that colleague's tid.
     */
    @Test
    public void profilesShowMineWithEditAndAColleaguesWithQuickContacts() throws Exception {
        Screens.registerCompany("15515010002", "钱二", "secret1");
        member("15515010002", "15515010012", "孙三", "role_staff", 0);
        Activity home = Screens.login("15515010012", "secret1");
        click(home, R.id.titleBarUser);
        Activity center = next();
        shows(center, "设置");
        click(center, R.id.headLayout);
        // The profile counts as loaded once the company name appears, which is the boss's name
        // followed by 的公司.
        String shown = shows(next(), "钱二的公司");
        assertTrue(shown, shown.contains("孙三") && shown.contains("钱二的公司") && shown.contains("15515010012") && shown.contains("编辑"));
        speedDial(MenuGetter.MENU_SPEEDDIAL_INSIDECONTACT);
        Activity contacts = next();
        Screens.await(() -> texts(contacts).contains("钱二"));
        tap(contacts, "钱二");
        Activity his = next();
        shown = shows(his, "15515010002");
        assertTrue(shown, shown.contains("15515010002") && shown.contains("发任务") && !shown.contains("编辑"));
        tap(his, "发任务");
        // The expected string is the one-element bracketed form, so a tid of 42 must show as
        // "[42]".
        assertEquals("[" + user("15515010002").get("tid") + "]",
                String.valueOf(shadowOf(his).getNextStartedActivity().getSerializableExtra("userIdList")));
    }

    /**
     * Form keys and server columns differ here: the form's job field is stored as jobTitle. The
     * saved head picture comes back as an imageUrl ending in .png.
     */
    @Test
    public void editingMyProfileWithANewPhotoSavesItAndLogsInAgain() throws Exception {
        Activity center = personalCenter("15515010003", "李四");
        click(center, R.id.headLayout);
        Activity profile = next();
        shows(profile, "编辑");
        click(profile, R.id.titleBarRightButton);
        Activity edit = next();
        fill(edit, R.id.myInfoEditDetailBase, "job", "销售总监");
        fill(edit, R.id.myInfoContactsEditDetailBase, "email", "li@example.com");
        takePhoto(edit, ((DetailView) edit.findViewById(R.id.myInfoHeadEditDetailBase)).getItem("head").getView());
        click(edit, R.id.titleBarRightButton);
        // The user row is read only once the edit screen is finishing, which the test takes as the
        // end of the save.
        Screens.await(edit::isFinishing);
        Map<String, Object> me = user("15515010003");
        assertEquals("销售总监", me.get("jobTitle"));
        assertEquals("li@example.com", me.get("email"));
        assertTrue(String.valueOf(me.get("imageUrl")).endsWith(".png"));
    }

    @Test
    public void changingThePasswordNeedsTheSmsCode() throws Exception {
        Activity center = personalCenter("15515010004", "周五");
        tap(center, "修改密码");
        final Activity pwd = next();
        fill(pwd, R.id.PwdDetailBase, "password", "secret1");
        fill(pwd, R.id.PwdDetailBase, "passwordnew", "secret2");
        fill(pwd, R.id.PwdDetailBase, "passwordnew2", "secret2");
        tap(pwd, "获取验证码");
        // The code is read from the server's authcode store once requesting it has added a row for
        // this phone, then typed into the code form.
        Screens.await(() -> !SERVER.store("authcode").where("telphone", "15515010004").isEmpty());
        fill(pwd, R.id.getAuthCodeDetailBase, "authcode", (String) SERVER.store("authcode").where("telphone", "15515010004").get(0).get("code"));
        click(pwd, R.id.titleBarRightButton);
        // Success is detected through the local user_config preferences, whose password becomes
        // the MD5 of the new password. The server row must then hold the same hash.
        Screens.await(() -> CodeUtil.md5("secret2").equals(pwd.getSharedPreferences("user_config", 0).getString("password", "")));
        assertTrue(pwd.isFinishing());
        assertEquals(CodeUtil.md5("secret2"), user("15515010004").get("password"));
    }

    @Test
    public void settingsClearTheCacheSwitchPushAndOfferTheNewVersion() throws Exception {
        // Mounted external storage gives the activity an external cache dir for the 2048-byte file
        // written below, so there is a cache to clear.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An android version row numbered 2 with isRemind 0 makes the settings screen flag NEW and
        // makes the version dialog offer 2.0.
        SERVER.store("app_version").add(CrmServer.map("platform", "android", "versionNumber", 2, "versionName", "2.0",
                "versionRemark", "新功能", "isRemind", 0, "downloadUrl", SERVER.url() + "/static/images/none.apk"));
        Activity center = personalCenter("15515010005", "吴六");
        File cached = new File(center.getExternalCacheDir(), "a.jpg");
        Files.write(cached.toPath(), new byte[2048]);
        tap(center, "设置");
        Activity settings = next();
        Screens.await(() -> texts(settings).contains("NEW"));
        click(settings, R.id.appCacheSizeLayout);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("清除缓存"));
        assertEquals("无缓存", ((TextView) settings.findViewById(R.id.appCacheSize)).getText().toString());
        click(settings, R.id.noticeRelativeLayout);
        // The read defaults to true, so the assertion passes only if toggling the notice row wrote
        // false.
        assertFalse(settings.getSharedPreferences("app_cache", 0).getBoolean("isReceivePush", true));
        click(settings, R.id.appVersionLayout);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("发现版本：2.0"));
    }

    @Test
    public void signingInSendsThePickedPlaceAndTheRemark() throws Exception {
        // The GPS provider is enabled with a last known location, and the saved sign-in's laitude
        // must later match this latitude.
        Location here = new Location("gps");
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled("gps", true);
        shadowOf(lm).setLastKnownLocation("gps", here);
        Screens.registerCompany("15515010006", "郑七", "secret1");
        member("15515010006", "15515010016", "冯九", "role_saler", 0);
        Screens.login("15515010016", "secret1");
        speedDial(MenuGetter.MENU_SPEEDDIAL_ADD_SIGNIN);
        final Activity signIn = next();
        // Submitting before a place is picked is refused with a toast.
        click(signIn, R.id.titleBarRightButton);
        assertEquals("请选择当前位置", ShadowToast.getTextOfLatestToast());
        ((TextView) signIn.findViewById(R.id.mtitle)).setText("拜访客户");
        tap(signIn, "所在位置");
        Activity place = next();
        type(place, R.id.locationTitleEditText, "人民广场");
        type(place, R.id.locationAddressEditText, "上海市黄浦区人民大道");
        click(place, R.id.titleBarRightButton);
        // Screens.result hands the place screen's result back to the sign-in screen, which then
        // shows the typed address.
        Screens.result(signIn, place);
        assertTrue(texts(signIn).contains("上海市黄浦区人民大道"));
        click(signIn, R.id.titleBarRightButton);
        Screens.await(signIn::isFinishing);
        // The first signin row is taken as this test's record. Its content comes from the title
        // field set above, and its locationTitle comes from the typed place name.
        Map<String, Object> record = SERVER.store("signin").where().get(0);
        assertEquals("拜访客户", record.get("content"));
        assertEquals("人民广场", record.get("locationTitle"));
        assertEquals(31.2304, ((Number) record.get("laitude")).doubleValue(), 1e-6);
    }

    /**
     * Logging out finishes the center, clears the login state and starts the splash screen.
     */
    @Test
    public void loggingOutReturnsToTheStartScreen() throws Exception {
        Activity center = personalCenter("15515010007", "王八");
        click(center, R.id.logout);
        assertTrue(center.isFinishing());
        assertFalse(SystemStatus.isLogined(center));
        assertTrue(next() instanceof SplashScreenFragmentContainerActivity);
    }

    @Test
    public void adminHomeOpensFromThePersonalCenterOfAnAdminOnly() throws Exception {
        Activity admin = adminHome("15515020001", "甲一");
        String shown = texts(admin);
        assertTrue(shown, shown.contains("管理员首页") && shown.contains("企业信息") && shown.contains("企业成员"));
    }

    /**
     * A manager who did not register the company gets no 系统管理员 entry.
     */
    @Test
    public void aMemberWhoIsNoAdminSeesNoAdminEntry() throws Exception {
        Screens.registerCompany("15515020002", "乙二", "secret1");
        member("15515020002", "15515020012", "乙十二", "role_manager", 0);
        Activity home = Screens.login("15515020012", "secret1");
        click(home, R.id.titleBarUser);
        assertFalse(shows(next(), "设置").contains("系统管理员"));
    }

    @Test
    public void companyInfoShowsWhatTheServerHolds() throws Exception {
        Activity admin = adminHome("15515020003", "丙三");
        // The company row is changed on the server after the admin home is open but before 企业信息 is
        // clicked. The info screen shows the new values once its load finishes, and waiting for
        // the qq text marks that point.
        company("15515020003", "qq", "123456", "address", "上海市徐汇区");
        click(admin, R.id.companyInfo);
        Activity info = next();
        Screens.await(() -> texts(info).contains("123456"));
        String shown = texts(info);
        assertTrue(shown, shown.contains("丙三的公司") && shown.contains("上海市徐汇区") && shown.contains("编辑"));
    }

    /**
     * The form's companyAddress is stored as the address column, and the logo comes back as an
     * imageUrl ending in .png.
     */
    @Test
    public void editingCompanyInfoSavesTheFieldsAndTheLogo() throws Exception {
        Activity admin = adminHome("15515020004", "丁四");
        click(admin, R.id.companyInfo);
        Activity info = next();
        click(info, R.id.titleBarRightButton);
        Activity edit = next();
        fill(edit, R.id.companyDetailBase, "companyName", "丁氏科技");
        fill(edit, R.id.companyDetailBase, "qq", "888");
        fill(edit, R.id.companyDetailMore, "companyAddress", "北京市海淀区");
        takePhoto(edit, edit.findViewById(R.id.companyLogo));
        click(edit, R.id.titleBarRightButton);
        Screens.await(edit::isFinishing);
        Map<String, Object> c = company("15515020004");
        assertEquals("丁氏科技", c.get("companyName"));
        assertEquals("888", c.get("qq"));
        assertEquals("北京市海淀区", c.get("address"));
        assertTrue(String.valueOf(c.get("imageUrl")).endsWith(".png"));
    }

    @Test
    public void membersAreCountedByRoleAndLeaderlessOnesAreFlagged() throws Exception {
        Screens.registerCompany("15515020005", "戊五", "secret1");
        // Worked counts: the registering boss makes the boss sum 1, and the manager led by the
        // boss makes the manager sum 1. The two salers make the saler sum 2, and the staff member
        // makes the worker sum 1.
        long boss = id("15515020005");
        member("15515020005", "15515020015", "戊经理", "role_manager", boss);
        member("15515020005", "15515020025", "戊销售", "role_saler", 0);
        member("15515020005", "15515020035", "戊销售二", "role_saler", 0);
        member("15515020005", "15515020045", "戊员工", "role_staff", 0);
        Activity members = memberPage(R.id.companySalerSum, "2");
        assertEquals("1", text(members, R.id.companyBossSum));
        assertEquals("1", text(members, R.id.companyManagerSum));
        assertEquals("1", text(members, R.id.companyWorkerSum));
        // The salers' leaderId of 0 leaves them without a superior, so leaving the page toasts
        // that a manager or saler has none.
        click(members, R.id.titleBarLeftButton);
        assertEquals("有创客管理人员或者创客销售人员没有设置上级!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The saler grid lists the saler and not the staff member, and its add button opens a picker
     * that offers the staff member for promotion.
     */
    @Test
    public void aRoleGridShowsItsMembersAndAddsByPromotingStaff() throws Exception {
        Screens.registerCompany("15515020006", "己六", "secret1");
        member("15515020006", "15515020016", "己销售", "role_saler", 0);
        member("15515020006", "15515020026", "己员工", "role_staff", 0);
        Activity members = memberPage(R.id.companySalerSum, "1");
        click(members, R.id.companySalerBlock);
        Activity grid = next();
        String shown = shows(grid, "己销售");
        assertTrue(shown, shown.contains("创客销售人员") && shown.contains("己销售") && !shown.contains("己员工"));
        click(grid, R.id.addMember);
        Activity picker = next();
        Screens.await(() -> texts(picker).contains("己员工"));
    }

    @Test
    public void editingARoleGroupCancelsARoleAndDeletesAMember() throws Exception {
        Screens.registerCompany("15515020007", "庚七", "secret1");
        long boss = id("15515020007");
        member("15515020007", "15515020017", "庚经理", "role_manager", boss);
        member("15515020007", "15515020027", "庚经理二", "role_manager", boss);
        Activity members = memberPage(R.id.companyManagerSum, "2");
        click(members, R.id.companyManagerBlock);
        Activity grid = next();
        click(grid, R.id.titleBarRightButton);
        Activity edit = next();
        tap(edit, "庚经理");
        click(edit, R.id.changeRole);
        // Changing the role demotes the selected manager to role_staff on the server.
        Screens.await(() -> "role_staff".equals(user("15515020017").get("roleCode")));
        // The trailing newline means the first manager's name matches only as a whole entry. The
        // second manager, whose name starts the same way, does not keep this wait from ending.
        Screens.await(() -> !texts(edit).contains("庚经理\n"));
        tap(edit, "庚经理二");
        click(edit, R.id.deleteMember);
        // getButton(-1) is the dialog's positive button (DialogInterface.BUTTON_POSITIVE), which
        // confirms the delete.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(-1));
        Screens.await(() -> SERVER.store("sys_user").where("telphone", "15515020027").isEmpty());
        Screens.await(() -> !texts(edit).contains("庚经理二"));
        click(edit, R.id.sendNotice);
        // Item 0 of the notice dialog is expected to start HomeFragmentActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(HomeFragmentActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * A second role_boss with leaderId 0 brings the boss sum to 2. Going back from the boss grid
     * then keeps the grid open and shows a dialog naming both bosses. That dialog's positive
     * button opens a screen showing 创客BOSS.
     */
    @Test
    public void backFromTheBossGridWithTwoLeaderlessBossesOffersToSetALeader() throws Exception {
        Screens.registerCompany("15515020009", "壬九", "secret1");
        member("15515020009", "15515020019", "壬老板", "role_boss", 0);
        click(memberPage(R.id.companyBossSum, "2"), R.id.companyBossBlock);
        Activity grid = next();
        click(grid, R.id.titleBarLeftButton);
        assertFalse(grid.isFinishing());
        String notice = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(notice, notice.contains("壬九") && notice.contains("壬老板") && notice.contains("还没有配置上级"));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(-1));
        assertTrue(texts(next()).contains("创客BOSS"));
    }

    @Test
    public void addingAMemberWithARoleAndALeaderPickedFromTheList() throws Exception {
        Screens.registerCompany("15515020008", "辛八", "secret1");
        member("15515020008", "15515020018", "辛经理", "role_manager", id("15515020008"));
        member("15515020008", "15515020028", "辛销售", "role_saler", 0);
        Activity members = memberPage(R.id.companyManagerSum, "1");
        click(members, R.id.titleBarRightButton);
        Activity add = next();
        fill(add, R.id.detailInfoBase, "memberName", "辛新人");
        fill(add, R.id.detailInfoBase, "phone", "15515020038");
        tapItem(add, R.id.detailInfoMore, "memberRole");
        // Item 2 of the role dialog is asserted below to mean role_saler. Idling the looper lets
        // the choice reach the form before the leader row is tapped.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        tapItem(add, R.id.detailInfoMore, "memberLeader");
        Activity leaders = next();
        String shown = shows(leaders, "辛经理");
        // The leader list offers the manager and the boss but not the other saler.
        assertTrue(shown, shown.contains("辛经理") && shown.contains("辛八") && !shown.contains("辛销售"));
        tap(leaders, "辛经理");
        Screens.result(add, leaders);
        assertTrue(texts(add).contains("辛经理"));
        click(add, R.id.titleBarRightButton);
        Screens.await(add::isFinishing);
        Map<String, Object> u = user("15515020038");
        assertEquals("辛新人", u.get("userName"));
        assertEquals("role_saler", u.get("roleCode"));
        // The saved leaderId must equal the picked manager's tid.
        assertEquals(id("15515020018"), ((Number) u.get("leaderId")).longValue());
    }

    /**
     * Step 1 of the guide opens with the registered company name already filled in. Saving the qq,
     * address and logo stores them and starts step 2, whose title reads 2/4 企业成员管理.
     */
    @Test
    public void step1SavesTheCompanyInfoAndLogoThenOpensStep2() throws Exception {
        Activity one = guide("15515030001", "子一");
        assertEquals("子一的公司", ((DetailView) one.findViewById(R.id.companyDetailBase)).getValue("companyName"));
        // The form's companyQQ is stored as the qq column.
        fill(one, R.id.companyDetailBase, "companyQQ", "555");
        fill(one, R.id.companyDetailMore, "companyAddress", "杭州市西湖区");
        takePhoto(one, ((DetailView) one.findViewById(R.id.companyDetailLogo)).getItem("companyLogo").getView());
        click(one, R.id.titleBarRightButton);
        Screens.await(one::isFinishing);
        Map<String, Object> c = company("15515030001");
        assertEquals("555", c.get("qq"));
        assertEquals("杭州市西湖区", c.get("address"));
        assertTrue(String.valueOf(c.get("imageUrl")).endsWith(".png"));
        assertTrue(texts(open()).contains("2/4 企业成员管理"));
    }

    @Test
    public void step2AddsTypedAndImportedMembersThenOpensStep3() throws Exception {
        // Two address-book contacts are set up. The first number is written with spaces, and the
        // test expects that member saved under the number without them.
        contacts("丑通讯录", "155 1503 0012", "丑同事", "15515030022");
        Activity two = stepTwo("15515030002", "丑二");
        row(two, 0, "丑手填", "15515030032");
        tap(two, "从通讯录导入");
        Activity book = open();
        Screens.await(() -> texts(book).contains("丑同事"));
        tap(book, "丑通讯录");
        tap(book, "丑同事");
        click(book, R.id.titleBarRightButton);
        // returnTo delivers the address book's result and restarts step 2. Step 2 then holds three
        // rows: the typed one and the two imported ones.
        returnTo(two, book);
        Screens.await(() -> ((ViewGroup) two.findViewById(R.id.contactInfoLayout)).getChildCount() == 3);
        click(two, R.id.titleBarRightButton);
        Screens.await(two::isFinishing);
        // Every member added on step 2 starts as role_staff.
        for (String phone : new String[] {"15515030012", "15515030022", "15515030032"}) {
            assertEquals("role_staff", user(phone).get("roleCode"));
        }
        assertTrue(texts(open()).contains("3/4 成员角色设置"));
    }

    /**
     * Two rows share one phone number. Submitting toasts both names and creates no user.
     */
    @Test
    public void step2RefusesTwoMembersWithOnePhone() throws Exception {
        Activity two = stepTwo("15515030003", "寅三");
        row(two, 0, "寅甲", "15515030013");
        click(two, R.id.addNewLine);
        row(two, 1, "寅乙", "15515030013");
        click(two, R.id.titleBarRightButton);
        assertEquals("用户寅甲,寅乙的手机号码相同，请更换不同号码!", ShadowToast.getTextOfLatestToast());
        assertTrue(SERVER.store("sys_user").where("telphone", "15515030013").isEmpty());
    }

    @Test
    public void step3GivesCheckedStaffARoleAndNeedsABoss() throws Exception {
        // stepThree types two members on step 2, so both arrive as staff and the worker sum reads
        // 2.
        Activity three = stepThree("15515030004", "卯四", "卯甲", "15515030014", "卯乙", "15515030024");
        Screens.await(() -> "2".equals(text(three, R.id.companyWorkerSum)));
        // The manager block opens a staff picker, and confirming both checked names makes each of
        // them role_manager.
        click(three, R.id.companyManagerBlock);
        Activity staff = open();
        tap(staff, "卯甲");
        tap(staff, "卯乙");
        click(staff, R.id.titleBarRightButton);
        Screens.await(staff::isFinishing);
        assertEquals("role_manager", user("15515030014").get("roleCode"));
        assertEquals("role_manager", user("15515030024").get("roleCode"));
        returnTo(three, staff);
        // After returning, the manager sum shows both promotions, and the next button opens step
        // 4.
        Screens.await(() -> "2".equals(text(three, R.id.companyManagerSum)));
        click(three, R.id.titleBarRightButton);
        assertTrue(texts(open()).contains("4/4 成员关系设置"));
    }

    @Test
    public void step4SetsReportingLinesBeforeTheLastScreen() throws Exception {
        Activity three = stepThree("15515030005", "辰五", "辰经理", "15515030015", "辰销售", "15515030025");
        // Roles are set on the server directly here, so step 3 is left untouched.
        SERVER.store("sys_user").update(id("15515030015"), CrmServer.map("roleCode", "role_manager"));
        SERVER.store("sys_user").update(id("15515030025"), CrmServer.map("roleCode", "role_saler"));
        Screens.await(() -> "2".equals(text(three, R.id.companyWorkerSum)));
        click(three, R.id.titleBarRightButton);
        Activity four = open();
        Screens.await(() -> "1".equals(text(four, R.id.managerSum)));
        click(four, R.id.titleBarRightButton);
        // Moving on while anyone lacks a leader is refused.
        assertEquals("还有人员未配置上级领导!", ShadowToast.getTextOfLatestToast());
        // Tapping a person opens a picker of subordinates to assign under them. The boss here
        // takes the manager, and the manager then takes the saler.
        tap(four, "辰五");
        Activity subs = open();
        tap(subs, "辰经理");
        click(subs, R.id.titleBarRightButton);
        Screens.await(subs::isFinishing);
        returnTo(four, subs);
        // 下属1位 is the boss's row now counting one subordinate.
        Screens.await(() -> texts(four).contains("下属1位"));
        tap(four, "辰经理");
        Activity subs2 = open();
        tap(subs2, "辰销售");
        click(subs2, R.id.titleBarRightButton);
        Screens.await(subs2::isFinishing);
        assertEquals(id("15515030005"), ((Number) user("15515030015").get("leaderId")).longValue());
        assertEquals(id("15515030015"), ((Number) user("15515030025").get("leaderId")).longValue());
        returnTo(four, subs2);
        // The notice block hides once every member has a leader, and only then does the next
        // button reach the final 设置成功 screen.
        Screens.await(() -> four.findViewById(R.id.noticeInfoBlock).getVisibility() != View.VISIBLE);
        click(four, R.id.titleBarRightButton);
        assertTrue(texts(open()).contains("设置成功"));
    }

    /**
     * With step 2's row left empty, the next button still reaches the final screen. Share item 0
     * toasts 分享成功 and starts the home screen. 添加成员 opens the admin home, and the title button
     * enters the home screen.
     */
    @Test
    public void theLastScreenInvitesAddsMembersOrEntersTheApp() throws Exception {
        Activity two = stepTwo("15515030006", "巳六");
        click(two, R.id.titleBarRightButton);
        Activity over = open();
        assertTrue(texts(over).contains("设置成功"));
        click(over, R.id.sendNoticeLayout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeFragmentActivity.class.getName(), started().getComponent().getClassName());
        click(over, R.id.addMemberLayout);
        assertTrue(texts(open()).contains("管理员首页"));
        click(over, R.id.titleBarRightButton);
        assertEquals(HomeFragmentActivity.class.getName(), started().getComponent().getClassName());
    }

    // ---- helpers

    private static String lastBoss;

    /** Logs in as the company's admin (registering it when phone is given) and opens 系统管理员 from the personal center. */
    private static Activity adminHome(String phone, String name) throws Exception {
        // With a null phone, nothing is registered and the login goes to lastBoss. lastBoss is the
        // boss phone recorded by the latest member call or by an adminHome call that registered,
        // and memberPage relies on it.
        if (phone != null) {
            Screens.registerCompany(phone, name, "secret1");
            lastBoss = phone;
        }
        Activity home = Screens.login(lastBoss, "secret1");
        click(home, R.id.titleBarUser);
        Activity center = next();
        tap(center, "系统管理员");
        Activity admin = next();
        // Waiting until the 企业成员 entry has a click listener makes sure the caller's later click on
        // it has something to run.
        Screens.await(() -> admin.findViewById(R.id.companyMember).hasOnClickListeners());
        return admin;
    }

    /** The admin's 企业成员 page once the role block sum shows n. */
    private static Activity memberPage(int sum, String n) throws Exception {
        // sum is the id of one role's count label. Waiting until it reads n means the page has
        // counted the server's members; for example, R.id.companySalerSum with "2" once two salers
        // are in. lastBoss must already have been set by member or a registering adminHome.
        click(adminHome(null, null), R.id.companyMember);
        Activity members = next();
        Screens.await(() -> n.equals(text(members, sum)));
        return members;
    }

    private static Map<String, Object> user(String phone) {
        // This returns the first sys_user row with this telphone, which is the test's own account
        // since phones are not reused.
        return SERVER.store("sys_user").where("telphone", phone).get(0);
    }

    private static long id(String phone) {
        // tid is the user's id, the value that leaderId and userIdList hold.
        return ((Number) user(phone).get("tid")).longValue();
    }

    private static Map<String, Object> company(String bossPhone, Object... kv) {
        // The boss's companyId picks the sys_company row. With no pairs, the row is returned as
        // stored. Otherwise kv alternates key and value, such as "qq", "888", and is applied
        // through update, whose return value comes back.
        long companyId = ((Number) user(bossPhone).get("companyId")).longValue();
        return kv.length == 0 ? SERVER.store("sys_company").get(companyId) : SERVER.store("sys_company").update(companyId, CrmServer.map(kv));
    }

    /** A member of the boss's company who can log in with secret1. */
    private static void member(String bossPhone, String phone, String name, String role, long leaderId) throws Exception {
        // Recording the boss here lets a later adminHome(null, null) log in as this company's
        // boss.
        lastBoss = bossPhone;
        CrmServer.Req r = new CrmServer.Req();
        // The password is stored as the MD5 of secret1, the same hashing the password test reads
        // back. A leaderId of 0 is how these tests give a member no superior.
        r.p = CrmServer.map("companyId", user(bossPhone).get("companyId"), "userName", name, "telphone", phone, "roleCode", role,
                "leaderId", leaderId, "password", CodeUtil.md5("secret1"), "status", 1);
        // The add-user route is called on the server directly, bypassing the app's screens.
        SERVER.call("/base/user/add-user", r);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 拍照 in the photo dialog opened by picker; the camera returns a picture. */
    private static void takePhoto(Activity a, View picker) throws Exception {
        // The picture is written to the camera intent's EXTRA_OUTPUT path, which needs storage
        // that counts as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The Phone provider answers MediaStore's call with a file Uri for whatever path it is
        // given.
        Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
        click(picker);
        // choose_phone is the photo dialog's camera option; clicking it starts the camera for a
        // result.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_phone));
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        // A short file is written where the camera would have saved its picture.
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // RESULT_OK comes with null data, so the activity must find the picture at the
        // EXTRA_OUTPUT path it passed.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static void fill(Activity a, int detailView, String key, String text) throws Exception {
        // The wait covers forms whose items are built after the screen opens. The first EditText
        // inside the keyed item then gets the text.
        Screens.await(() -> ((DetailView) a.findViewById(detailView)).getItem(key) != null);
        View item = ((DetailView) a.findViewById(detailView)).getItem(key).getView();
        ((EditText) first(item, EditText.class)).setText(text);
    }

    /** Taps a form row that shows its title only as a hint. */
    private static void tapItem(Activity a, int detailView, String key) throws Exception {
        // The first view under the item's row that has a click listener is clicked, since the
        // title is only a hint and tap cannot find it.
        click(first(((DetailView) a.findViewById(detailView)).getItem(key).getView(), null));
    }

    private static View first(View v, Class<?> type) {
        // The search is depth-first with each parent checked before its children. A null type
        // matches any view with a click listener, and null is returned when nothing matches.
        if (type == null ? v.hasOnClickListeners() : type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the row or list item showing text, as a finger on that text would. */
    private static void tap(Activity a, String text) throws Exception {
        // Matches are visible TextViews whose whole text equals text. Each match is climbed
        // towards the root, starting with itself.
        List<View> found = new ArrayList<>();
        shows(a, text);
        find(a.getWindow().getDecorView(), text, found);
        for (View v : found) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                // A clickable ancestor wins even when it sits inside a list, because it is checked
                // before the AdapterView case.
                if (p.hasOnClickListeners()) {
                    click(p);
                    return;
                }
                if (p.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) p.getParent();
                    // An ancestor that is a direct child of an AdapterView gets that list's item
                    // click at its own position and id, as a touch on the row would.
                    int at = list.getPositionForView(p);
                    list.performItemClick(p, at, list.getItemIdAtPosition(at));
                    // Idling runs whatever the item click posted before the test goes on.
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        // The climb stops at the root, and the next match is tried. Failing all of them reports
        // the whole screen's text.
        throw new AssertionError("nothing to tap shows " + text + " in\n" + texts(a));
    }

    /** The texts on screen once text is among them. */
    private static String shows(Activity a, String text) throws Exception {
        // The texts are read again after the wait so the returned string includes the awaited
        // text.
        Screens.await(() -> texts(a).contains(text));
        return texts(a);
    }

    private static void find(View v, String text, List<View> found) {
        // A hidden view is skipped with its whole subtree, so only text a user could see is
        // matched.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    /**
     * Controllers of the activities built by open(), keyed by the activity, so returnTo can drive
     * an earlier screen's lifecycle. Activities reached only through next() are not in here.
     */
    private static final Map<Activity, ActivityController<Activity>> SCREENS = new HashMap<>();

    /** Registers a company on the app's register screen and opens the guide from the success screen. */
    private static Activity guide(String phone, String name) throws Exception {
        // Registration goes through the app's own register screen, so its success screen can open
        // step 1 of the guide.
        Activity launcher = Screens.launch(SplashScreenFragmentContainerActivity.class);
        click(launcher, R.id.register_button);
        Activity register = open();
        // Keys and values alternate, which is why the loop steps by two. The company is named
        // after the linkman followed by 的公司.
        String[] form = {"company", name + "的公司", "linkman", name, "phone", phone, "passwordnew", "secret1", "passwordnew2", "secret1"};
        for (int i = 0; i < form.length; i += 2) fill(register, R.id.registerDetailInfoBase, form[i], form[i + 1]);
        tap(register, "获取验证码");
        Screens.await(() -> !SERVER.store("authcode").where("telphone", phone).isEmpty());
        // The SMS code is taken from the authcode row the server stored for this phone.
        fill(register, R.id.authCodeDetailInfoBase, "authcode", (String) SERVER.store("authcode").where("telphone", phone).get(0).get("code"));
        click(register, R.id.registerColorBlockButton);
        Screens.await(register::isFinishing);
        Activity success = open();
        click(success, R.id.enterHomeBtn);
        Activity one = open();
        // Step 1 counts as ready once its companyName item exists.
        Screens.await(() -> ((DetailView) one.findViewById(R.id.companyDetailBase)).getItem("companyName") != null);
        return one;
    }

    private static Activity stepTwo(String phone, String name) throws Exception {
        Activity one = guide(phone, name);
        click(one, R.id.titleBarRightButton);
        Screens.await(one::isFinishing);
        Activity two = open();
        // Step 2 starts with one blank member row, and waiting for it lets row(two, 0, ...) fill
        // it.
        Screens.await(() -> ((ViewGroup) two.findViewById(R.id.contactInfoLayout)).getChildCount() > 0);
        return two;
    }

    /** Step 3 reached after typing two members (name, phone, name, phone) on step 2. */
    private static Activity stepThree(String phone, String name, String... members) throws Exception {
        // members must hold four strings, name and phone for two people; fewer throws
        // ArrayIndexOutOfBoundsException. The second row comes from addNewLine.
        Activity two = stepTwo(phone, name);
        row(two, 0, members[0], members[1]);
        click(two, R.id.addNewLine);
        row(two, 1, members[2], members[3]);
        click(two, R.id.titleBarRightButton);
        Screens.await(two::isFinishing);
        return open();
    }

    private static void row(Activity two, int at, String name, String phone) throws Exception {
        // The row at index at may appear only after addNewLine has run, hence the wait.
        Screens.await(() -> ((ViewGroup) two.findViewById(R.id.contactInfoLayout)).getChildCount() > at);
        ViewGroup row = (ViewGroup) ((ViewGroup) two.findViewById(R.id.contactInfoLayout)).getChildAt(at);
        ((TextView) row.findViewById(R.id.companyMemberName)).setText(name);
        ((TextView) row.findViewById(R.id.companyMemberPhone)).setText(phone);
    }

    /** The screen the app started last, kept with its lifecycle so that it can be returned to. */
    @SuppressWarnings("unchecked")
    private static Activity open() throws Exception {
        // The activity class named by the intent's component is built with that intent. setup()
        // takes it through create, start and resume, and the idle runs what it posted. If the app
        // started nothing, started() gives null and this fails.
        Intent intent = started();
        ActivityController<Activity> c = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        ShadowLooper.idleMainLooper();
        // Keeping the controller lets returnTo later bring this screen back.
        SCREENS.put(c.get(), c);
        return c.get();
    }

    private static Intent started() {
        // Each call removes the intent it returns from the application's queue, so open() and a
        // direct started() never see the same intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Back from done (finished) to under, as Android does: the result, then under restarts. */
    private static void returnTo(Activity under, Activity done) {
        // A result is delivered only when done set one. done's own intent is passed as the
        // request, so the shadow can match it to the request code under used to start it.
        if (shadowOf(done).getResultIntent() != null) {
            shadowOf(under).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        // The pause, stop, restart, start and resume sequence mimics coming back to a screen,
        // running under's onRestart and onResume. under must have come from open().
        SCREENS.get(under).pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** The phone's address book: name, number pairs. */
    private static void contacts(String... nameNumber) {
        // Names and numbers alternate. The provider is registered under the contacts authority so
        // the app's address-book queries reach it.
        Phone.entries = nameNumber;
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
    }

    /** The phone's contacts, and its media scanner (which finds a camera's file where it is). */
    public static class Phone extends ContentProvider {
        /**
         * Shared by every Phone instance, with names and numbers alternating, such as {A, n1, B,
         * n2}. It stays set for later tests in the JVM until contacts() replaces it.
         */
        static String[] entries = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path starting with /data/phones gets number rows (contact_id, data1), and any
            // other path gets contact rows (_id, display_name).
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[] {"contact_id", "data1"} : new String[] {"_id", "display_name"});
            // Ids are a pair's index plus one, so for {A, n1, B, n2}, A is 1 and B is 3. A number
            // row comes back only for the exact selection "contact_id=3"-style string, so that
            // selection yields n2 and any other form yields nothing.
            for (int i = 0; i < entries.length; i += 2) {
                if (!phones) c.addRow(new Object[] {i + 1, entries[i]});
                else if (selection.equals("contact_id=" + (i + 1))) c.addRow(new Object[] {i + 1, entries[i + 1]});
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method, the reply carries EXTRA_STREAM set to a file Uri for the path
            // given as arg.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining operations do nothing: creation reports success, there are no types or
         * inserts, and no rows change.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
    private Activity personalCenter(String phone, String name) throws Exception {
        // The registering account is logged in and opens its center from the title bar. The wait
        // for 设置 returns the center only once its entries are drawn.
        Screens.registerCompany(phone, name, "secret1");
        click(Screens.login(phone, "secret1"), R.id.titleBarUser);
        Activity center = next();
        shows(center, "设置");
        return center;
    }

    /** Taps the home speed-dial entry (its grid is not laid out under Robolectric). */
    private static void speedDial(String tag) {
        // The listener is run with a null view, and the idle lets the screen it starts reach the
        // queue that next() reads.
        MenuGetter.getSpeedDialMenuByTag(tag).getOnClickListener().onClick(null);
        ShadowLooper.idleMainLooper();
    }

}
