package com.daldelor.mobilecrm.ui.admin;

import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.next;
import static com.daldelor.mobilecrm.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.raf.ui.view.form.DetailView;
import com.daldelor.raf.util.CodeUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void adminHomeOpensFromThePersonalCenterOfAnAdminOnly() throws Exception {
        Activity admin = adminHome("13800000001", "甲一");
        String shown = texts(admin);
        assertTrue(shown, shown.contains("管理员首页") && shown.contains("企业信息") && shown.contains("企业成员"));
    }

    @Test
    public void aMemberWhoIsNoAdminSeesNoAdminEntry() throws Exception {
        Screens.registerCompany("13800000002", "乙二", "secret1");
        member("13800000002", "13800000012", "乙十二", "role_manager", 0);
        Activity home = Screens.login("13800000012", "secret1");
        click(home, R.id.titleBarUser);
        assertFalse(texts(next()).contains("系统管理员"));
    }

    @Test
    public void companyInfoShowsWhatTheServerHolds() throws Exception {
        Activity admin = adminHome("13800000003", "丙三");
        company("13800000003", "qq", "123456", "address", "上海市徐汇区");
        click(admin, R.id.companyInfo);
        Activity info = next();
        Screens.await(() -> texts(info).contains("123456"));
        String shown = texts(info);
        assertTrue(shown, shown.contains("丙三的公司") && shown.contains("上海市徐汇区") && shown.contains("编辑"));
    }

    @Test
    public void editingCompanyInfoSavesTheFieldsAndTheLogo() throws Exception {
        Activity admin = adminHome("13800000004", "丁四");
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
        Map<String, Object> c = company("13800000004");
        assertEquals("丁氏科技", c.get("companyName"));
        assertEquals("888", c.get("qq"));
        assertEquals("北京市海淀区", c.get("address"));
        assertTrue(String.valueOf(c.get("imageUrl")).endsWith(".png"));
    }

    @Test
    public void membersAreCountedByRoleAndLeaderlessOnesAreFlagged() throws Exception {
        Screens.registerCompany("13800000005", "戊五", "secret1");
        long boss = id("13800000005");
        member("13800000005", "13800000015", "戊经理", "role_manager", boss);
        member("13800000005", "13800000025", "戊销售", "role_saler", 0);
        member("13800000005", "13800000035", "戊销售二", "role_saler", 0);
        member("13800000005", "13800000045", "戊员工", "role_staff", 0);
        Activity admin = adminHome(null, null);
        click(admin, R.id.companyMember);
        Activity members = next();
        Screens.await(() -> "2".equals(text(members, R.id.companySalerSum)));
        assertEquals("1", text(members, R.id.companyBossSum));
        assertEquals("1", text(members, R.id.companyManagerSum));
        assertEquals("1", text(members, R.id.companyWorkerSum));
        click(members, R.id.titleBarLeftButton);
        assertEquals("有创客管理人员或者创客销售人员没有设置上级!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRoleGridShowsItsMembersAndAddsByPromotingStaff() throws Exception {
        Screens.registerCompany("13800000006", "己六", "secret1");
        member("13800000006", "13800000016", "己销售", "role_saler", 0);
        member("13800000006", "13800000026", "己员工", "role_staff", 0);
        Activity admin = adminHome(null, null);
        click(admin, R.id.companyMember);
        Activity members = next();
        Screens.await(() -> "1".equals(text(members, R.id.companySalerSum)));
        click(members, R.id.companySalerBlock);
        Activity grid = next();
        String shown = texts(grid);
        assertTrue(shown, shown.contains("创客销售人员") && shown.contains("己销售") && !shown.contains("己员工"));
        click(grid, R.id.addMember);
        Activity picker = next();
        Screens.await(() -> texts(picker).contains("己员工"));
    }

    @Test
    public void editingARoleGroupCancelsARoleAndDeletesAMember() throws Exception {
        Screens.registerCompany("13800000007", "庚七", "secret1");
        long boss = id("13800000007");
        member("13800000007", "13800000017", "庚经理", "role_manager", boss);
        member("13800000007", "13800000027", "庚经理二", "role_manager", boss);
        Activity admin = adminHome(null, null);
        click(admin, R.id.companyMember);
        Activity members = next();
        Screens.await(() -> "2".equals(text(members, R.id.companyManagerSum)));
        click(members, R.id.companyManagerBlock);
        Activity grid = next();
        click(grid, R.id.titleBarRightButton);
        Activity edit = next();
        tap(edit, "庚经理");
        click(edit, R.id.changeRole);
        Screens.await(() -> "role_staff".equals(user("13800000017").get("roleCode")));
        Screens.await(() -> !texts(edit).contains("庚经理\n"));
        tap(edit, "庚经理二");
        click(edit, R.id.deleteMember);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Screens.await(() -> SERVER.store("sys_user").where("telphone", "13800000027").isEmpty());
        Screens.await(() -> !texts(edit).contains("庚经理二"));
    }

    @Test
    public void addingAMemberWithARoleAndALeaderPickedFromTheList() throws Exception {
        Screens.registerCompany("13800000008", "辛八", "secret1");
        member("13800000008", "13800000018", "辛经理", "role_manager", id("13800000008"));
        member("13800000008", "13800000028", "辛销售", "role_saler", 0);
        Activity admin = adminHome(null, null);
        click(admin, R.id.companyMember);
        Activity members = next();
        Screens.await(() -> "1".equals(text(members, R.id.companyManagerSum)));
        click(members, R.id.titleBarRightButton);
        Activity add = next();
        fill(add, R.id.detailInfoBase, "memberName", "辛新人");
        fill(add, R.id.detailInfoBase, "phone", "13800000038");
        tapItem(add, R.id.detailInfoMore, "memberRole");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        tapItem(add, R.id.detailInfoMore, "memberLeader");
        Activity leaders = next();
        String shown = texts(leaders);
        assertTrue(shown, shown.contains("辛经理") && shown.contains("辛八") && !shown.contains("辛销售"));
        tap(leaders, "辛经理");
        shadowOf(add).receiveResult(leaders.getIntent(), shadowOf(leaders).getResultCode(), shadowOf(leaders).getResultIntent());
        assertTrue(texts(add).contains("辛经理"));
        click(add, R.id.titleBarRightButton);
        Screens.await(add::isFinishing);
        Map<String, Object> u = user("13800000038");
        assertEquals("辛新人", u.get("userName"));
        assertEquals("role_saler", u.get("roleCode"));
        assertEquals(id("13800000018"), ((Number) u.get("leaderId")).longValue());
    }

    @Test
    public void addingAMemberWithoutAPhoneIsRefused() throws Exception {
        Activity admin = adminHome("13800000009", "壬九");
        click(admin, R.id.companyMember);
        click(next(), R.id.titleBarRightButton);
        Activity add = next();
        fill(add, R.id.detailInfoBase, "memberName", "壬新人");
        click(add, R.id.titleBarRightButton);
        assertEquals("请填写用户的电话号码!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static String lastBoss;

    /** Logs in as the company's admin (registering it when phone is given) and opens 系统管理员 from the personal center. */
    private static Activity adminHome(String phone, String name) throws Exception {
        if (phone != null) {
            Screens.registerCompany(phone, name, "secret1");
            lastBoss = phone;
        }
        Activity home = Screens.login(lastBoss, "secret1");
        click(home, R.id.titleBarUser);
        Activity center = next();
        tap(center, "系统管理员");
        return next();
    }

    private static Map<String, Object> user(String phone) {
        return SERVER.store("sys_user").where("telphone", phone).get(0);
    }

    private static long id(String phone) {
        return ((Number) user(phone).get("tid")).longValue();
    }

    private static Map<String, Object> company(String bossPhone, Object... kv) {
        long companyId = ((Number) user(bossPhone).get("companyId")).longValue();
        return kv.length == 0 ? SERVER.store("sys_company").get(companyId) : SERVER.store("sys_company").update(companyId, CrmServer.map(kv));
    }

    /** A member of the boss's company who can log in with secret1. */
    private static void member(String bossPhone, String phone, String name, String role, long leaderId) throws Exception {
        lastBoss = bossPhone;
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map("companyId", user(bossPhone).get("companyId"), "userName", name, "telphone", phone, "roleCode", role,
                "leaderId", leaderId, "password", CodeUtil.md5("secret1"), "status", 1);
        SERVER.call("/base/user/add-user", r);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks 拍照 in the photo dialog opened by tapping picker, and lets the camera return a picture. */
    static void takePhoto(Activity a, View picker) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(picker);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_phone));
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    static void fill(Activity a, int detailView, String key, String text) {
        View item = ((DetailView) a.findViewById(detailView)).getItem(key).getView();
        ((EditText) first(item, EditText.class)).setText(text);
    }

    /** Taps a form row that shows its title only as a hint. */
    static void tapItem(Activity a, int detailView, String key) {
        click(first(((DetailView) a.findViewById(detailView)).getItem(key).getView(), null));
    }

    private static View first(View v, Class<?> type) {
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
    static void tap(Activity a, String text) {
        List<View> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), text, found);
        for (View v : found) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.hasOnClickListeners()) {
                    click(p);
                    return;
                }
                if (p.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) p.getParent();
                    int at = list.getPositionForView(p);
                    list.performItemClick(p, at, list.getItemIdAtPosition(at));
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap shows " + text + " in\n" + texts(a));
    }

    private static void find(View v, String text, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
        }
    }
}
