package com.daldelor.mobilecrm.ui.personal;

import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.next;
import static com.daldelor.mobilecrm.Screens.texts;
import static com.daldelor.mobilecrm.Screens.type;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.ui.common.MenuGetter;
import com.daldelor.mobilecrm.ui.newmain.SplashScreenFragmentContainerActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void personalCenterShowsMeAndItsEntries() throws Exception {
        Activity center = personalCenter("13700000001", "赵一");
        String shown = texts(center);
        for (String s : new String[] {"赵一", "13700000001", "电子名片", "修改密码", "设置", "系统管理员"}) {
            assertTrue(shown, shown.contains(s));
        }
    }

    @Test
    public void profilesShowMineWithEditAndAColleaguesWithQuickContacts() throws Exception {
        Screens.registerCompany("13700000002", "钱二", "secret1");
        member("13700000002", "13700000012", "孙三", "role_staff");
        home = Screens.login("13700000012", "secret1");
        click(home, R.id.titleBarUser);
        click(next(), R.id.headLayout);
        String shown = texts(next());
        assertTrue(shown, shown.contains("孙三") && shown.contains("钱二的公司") && shown.contains("13700000012") && shown.contains("编辑"));
        speedDial(MenuGetter.MENU_SPEEDDIAL_INSIDECONTACT);
        Activity contacts = next();
        Screens.await(() -> texts(contacts).contains("钱二"));
        tap(contacts, "钱二");
        Activity his = next();
        shown = texts(his);
        assertTrue(shown, shown.contains("13700000002") && shown.contains("发任务") && !shown.contains("编辑"));
        tap(his, "发任务");
        assertEquals("[" + SERVER.store("sys_user").where("telphone", "13700000002").get(0).get("tid") + "]",
                String.valueOf(shadowOf(his).getNextStartedActivity().getSerializableExtra("userIdList")));
    }

    @Test
    public void editingMyProfileWithANewPhotoSavesItAndLogsInAgain() throws Exception {
        Activity center = personalCenter("13700000003", "李四");
        click(center, R.id.headLayout);
        Activity profile = next();
        click(profile, R.id.titleBarRightButton);
        Activity edit = next();
        fill(edit, R.id.myInfoEditDetailBase, "job", "销售总监");
        fill(edit, R.id.myInfoContactsEditDetailBase, "email", "li@example.com");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(((DetailView) edit.findViewById(R.id.myInfoHeadEditDetailBase)).getItem("head").getView());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_phone));
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(photo.getPath()).getParentFile().mkdirs();
        Files.write(new File(photo.getPath()).toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        click(edit, R.id.titleBarRightButton);
        Screens.await(edit::isFinishing);
        Map<String, Object> me = SERVER.store("sys_user").where("telphone", "13700000003").get(0);
        assertEquals("销售总监", me.get("jobTitle"));
        assertEquals("li@example.com", me.get("email"));
        assertTrue(String.valueOf(me.get("imageUrl")).endsWith(".png"));
    }

    @Test
    public void changingThePasswordNeedsTheSmsCode() throws Exception {
        Activity center = personalCenter("13700000004", "周五");
        tap(center, "修改密码");
        final Activity pwd = next();
        fill(pwd, R.id.PwdDetailBase, "password", "secret1");
        fill(pwd, R.id.PwdDetailBase, "passwordnew", "secret2");
        fill(pwd, R.id.PwdDetailBase, "passwordnew2", "secret2");
        tap(pwd, "获取验证码");
        Screens.await(() -> !SERVER.store("authcode").where("telphone", "13700000004").isEmpty());
        fill(pwd, R.id.getAuthCodeDetailBase, "authcode", (String) SERVER.store("authcode").where("telphone", "13700000004").get(0).get("code"));
        click(pwd, R.id.titleBarRightButton);
        Screens.await(() -> CodeUtil.md5("secret2").equals(pwd.getSharedPreferences("user_config", 0).getString("password", "")));
        assertTrue(pwd.isFinishing());
        assertEquals(CodeUtil.md5("secret2"), SERVER.store("sys_user").where("telphone", "13700000004").get(0).get("password"));
    }

    @Test
    public void settingsClearTheCacheSwitchPushAndOfferTheNewVersion() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SERVER.store("app_version").add(CrmServer.map("platform", "android", "versionNumber", 2, "versionName", "2.0",
                "versionRemark", "新功能", "isRemind", 0, "downloadUrl", SERVER.url() + "/static/images/none.apk"));
        Activity center = personalCenter("13700000005", "吴六");
        File cached = new File(center.getExternalCacheDir(), "a.jpg");
        Files.write(cached.toPath(), new byte[2048]);
        tap(center, "设置");
        Activity settings = next();
        Screens.await(() -> texts(settings).contains("NEW"));
        click(settings, R.id.appCacheSizeLayout);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("清除缓存"));
        assertEquals("无缓存", ((TextView) settings.findViewById(R.id.appCacheSize)).getText().toString());
        click(settings, R.id.noticeRelativeLayout);
        assertFalse(settings.getSharedPreferences("app_cache", 0).getBoolean("isReceivePush", true));
        click(settings, R.id.appVersionLayout);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("发现版本：2.0"));
    }

    @Test
    public void signingInSendsThePickedPlaceAndTheRemark() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Screens.registerCompany("13700000006", "郑七", "secret1");
        member("13700000006", "13700000016", "冯九", "role_saler");
        home = Screens.login("13700000016", "secret1");
        speedDial(MenuGetter.MENU_SPEEDDIAL_ADD_SIGNIN);
        final Activity signIn = next();
        click(signIn, R.id.titleBarRightButton);
        assertEquals("请选择当前位置", ShadowToast.getTextOfLatestToast());
        ((TextView) signIn.findViewById(R.id.mtitle)).setText("拜访客户");
        tap(signIn, "所在位置");
        Activity place = next();
        type(place, R.id.locationTitleEditText, "人民广场");
        type(place, R.id.locationAddressEditText, "上海市黄浦区人民大道");
        click(place, R.id.titleBarRightButton);
        shadowOf(signIn).receiveResult(place.getIntent(), shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertTrue(texts(signIn).contains("上海市黄浦区人民大道"));
        click(signIn, R.id.titleBarRightButton);
        Screens.await(signIn::isFinishing);
        Map<String, Object> record = SERVER.store("signin").where().get(0);
        assertEquals("拜访客户", record.get("content"));
        assertEquals("人民广场", record.get("locationTitle"));
        assertEquals(31.2304, ((Number) record.get("laitude")).doubleValue(), 1e-6);
    }

    @Test
    public void loggingOutReturnsToTheStartScreen() throws Exception {
        Activity center = personalCenter("13700000007", "王八");
        click(center, R.id.logout);
        assertTrue(center.isFinishing());
        assertFalse(SystemStatus.isLogined(center));
        assertTrue(next() instanceof SplashScreenFragmentContainerActivity);
    }

    private Activity home;

    private Activity personalCenter(String phone, String name) throws Exception {
        Screens.registerCompany(phone, name, "secret1");
        home = Screens.login(phone, "secret1");
        click(home, R.id.titleBarUser);
        return next();
    }

    private static void fill(Activity a, int detailView, String key, String text) {
        View item = ((DetailView) a.findViewById(detailView)).getItem(key).getView();
        ((EditText) first(item, EditText.class)).setText(text);
    }

    private static View first(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the home speed-dial entry (its grid is not laid out under Robolectric: home's issue). */
    private static void speedDial(String tag) {
        MenuGetter.getSpeedDialMenuByTag(tag).getOnClickListener().onClick(null);
        ShadowLooper.idleMainLooper();
    }

    /** A member of the boss's company who can log in with secret1. */
    private static void member(String bossPhone, String phone, String name, String role) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map("companyId", SERVER.store("sys_user").where("telphone", bossPhone).get(0).get("companyId"), "userName", name,
                "telphone", phone, "roleCode", role, "password", CodeUtil.md5("secret1"), "status", 1);
        SERVER.call("/base/user/add-user", r);
    }

    /** Taps the row or list item showing text, as a finger on that text would. */
    private static void tap(Activity a, String text) {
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
