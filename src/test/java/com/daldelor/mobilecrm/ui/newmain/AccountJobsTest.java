/*
 * Walks the account flows end to end under Robolectric against the CrmServer in StandIn.SERVER:
 * the launcher intro, silent login, refused logins, forgot password, first-login activation,
 * company registration, trial accounts, back-key handling on home, and logout when the account is
 * deleted. Tests drive screens through Screens helpers, take each started activity with next(),
 * and check both the UI (toasts, shown texts, finishing state) and the server's stores such as
 * sys_user, sys_company, experience and authcode. Verification codes come from askCode, which taps
 * the code button and reads the code the server stored for that phone. Each test uses its own
 * phone number so rows in the shared stores do not clash.
 */
package com.daldelor.mobilecrm.ui.newmain;

import static com.daldelor.mobilecrm.Screens.await;
import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.clickLink;
import static com.daldelor.mobilecrm.Screens.launch;
import static com.daldelor.mobilecrm.Screens.next;
import static com.daldelor.mobilecrm.Screens.texts;
import static com.daldelor.mobilecrm.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.ui.admin.AdminGuideStepOneFragment;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.raf.ui.view.form.DetailView;
import com.daldelor.raf.util.CodeUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;

/** Account jobs: start, log in, forgot password, activate, register, trial, pay order, session end. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Server shared by all tests; its stores are read and changed directly to set up cases and
     * check results.
     */
    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void startAfterATrialShowsTheIntroAndEndsTheTrial() {
        // Logged-in and trial flags are both set before the launch, as after a trial session.
        SystemStatus.setLogined(RuntimeEnvironment.getApplication(), true);
        SystemStatus.setExperienceAccount(RuntimeEnvironment.getApplication(), true);
        Activity launcher = launch(SplashScreenFragmentContainerActivity.class);
        // Instead of opening home, the launcher must show the intro's trial, register and login
        // entries, and it must clear the trial flag.
        assertTrue(launcher.findViewById(R.id.experience_button).isShown());
        assertTrue(launcher.findViewById(R.id.register_button).isShown());
        assertTrue(launcher.findViewById(R.id.textview_login).isShown());
        assertFalse(SystemStatus.isExperienceAccount(launcher));
    }

    @Test
    public void loggedInStartLogsInSilentlyAndOpensHome() throws Exception {
        Screens.registerCompany("13700000002", "郑二", "secret2");
        // Closes the home that login opened so the next home comes only from the cold start.
        Screens.login("13700000002", "secret2").finish();
        Activity home = coldStart();
        assertTrue(home instanceof HomeFragmentActivity);
        // The silent login must reach home showing the registered user's name.
        assertTrue(texts(home).contains("郑二"));
    }

    @Test
    public void startOfflineOrAfterThePasswordChangedElsewhereAsksForALogin() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000003", "王三", "secret3");
        Screens.login("13700000003", "secret3").finish();
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current NetworkInfo so the connection can be restored after the offline start.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // With no active network the start falls back to the login screen and shows the connection
        // toast.
        assertTrue(coldStart().findViewById(R.id.accountEditText).isShown());
        assertEquals("无法连接，请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(net).setActiveNetworkInfo(online);
        // The flag is set again so the second start attempts a silent login.
        SystemStatus.setLogined(RuntimeEnvironment.getApplication(), true);
        // The server keeps MD5 hashes of passwords; storing the hash of another password means the
        // app's saved password no longer matches.
        SERVER.store("sys_user").update((Long) boss.get("tid"), CrmServer.map("password", CodeUtil.md5("other33")));
        TextView account = (TextView) coldStart().findViewById(R.id.accountEditText);
        // The login screen must open prefilled with the phone number, with the expired-login
        // toast.
        assertEquals("13700000003", account.getText().toString());
        assertEquals("登录信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneOpensHome() throws Exception {
        Screens.registerCompany("13700000004", "李四", "secret4");
        final Activity login = loginScreen();
        type(login, R.id.accountEditText, "13700000004");
        type(login, R.id.passwordEditText, "wrong44");
        // On this screen registerColorBlockButton is the login submit.
        click(login, R.id.registerColorBlockButton);
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password must leave the login flag false.
        assertFalse(SystemStatus.isLogined(login));
        type(login, R.id.passwordEditText, "secret4");
        click(login, R.id.registerColorBlockButton);
        // A successful login finishes the login screen; the next started activity must be home.
        await(login::isFinishing);
        assertTrue(SystemStatus.isLogined(login));
        assertTrue(next() instanceof HomeFragmentActivity);
    }

    @Test
    public void loginRefusesADeletedOrExpiredAccount() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000013", "褚十三", "secret13");
        // Status 5 must give the expired-service message; the later status 2 with deleteFlag 1
        // must give the deleted-account message.
        SERVER.store("sys_user").update((Long) boss.get("tid"), CrmServer.map("status", 5));
        assertEquals("该账号服务已到期，请与管理员联系", refusedLogin("13700000013", "secret13"));
        SERVER.store("sys_user").update((Long) boss.get("tid"), CrmServer.map("status", 2, "deleteFlag", 1));
        assertEquals("该账号已删除，请与管理员联系", refusedLogin("13700000013", "secret13"));
    }

    @Test
    public void forgotPasswordResetsItOnTheServer() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000005", "赵五", "secret5");
        Activity login = loginScreen();
        // The link is a TextView, so it is tapped with clickLink instead of click.
        clickLink((TextView) login.findViewById(R.id.forgetPasswordTextView));
        final Activity forgot = next();
        field(forgot, R.id.forgetPassWordDetailInfoBase, "phone", "13700000005");
        // The code is requested only after the phone is filled, for the same number.
        field(forgot, R.id.forgetPassWordAuthCodeDetailInfoBase, "authcode", askCode(forgot, "13700000005"));
        click(forgot, R.id.forgetSubmit);
        await(forgot::isFinishing);
        assertTrue(texts(next()).contains("重置密码成功"));
        // The stored hash must differ from that of the old password, so the server really replaced
        // it.
        assertFalse(password(boss).equals(CodeUtil.md5("secret5")));
    }

    @Test
    public void firstLoginActivatesTheAccountAndOpensHome() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000006", "钱六", "secret6");
        // Adds a member through the server's add-user endpoint, bypassing the app, and keeps its
        // tid to read the row later.
        CrmServer.Req add = new CrmServer.Req();
        add.p = CrmServer.map("companyId", boss.get("companyId"), "userName", "孙七", "telphone", "13700000007",
                "password", CodeUtil.md5("first7"));
        long member = (Long) SERVER.call("/base/user/add-user", add).get("tid");
        Activity login = loginScreen();
        type(login, R.id.accountEditText, "13700000007");
        type(login, R.id.passwordEditText, "first7");
        click(login, R.id.registerColorBlockButton);
        // Login opens the activation screen asynchronously, so awaitNext waits for it to be
        // started before taking it.
        final Activity activation = awaitNext();
        // Both new-password fields and the code go into the activation forms before submitting.
        field(activation, R.id.activationPasswordDetailBase, "passwordnew", "mine777");
        field(activation, R.id.activationPasswordDetailBase, "passwordnew2", "mine777");
        field(activation, R.id.activationAuthCodeDetailInfoBase, "authcode", askCode(activation, "13700000007"));
        // On the activation screen the title bar's right button submits.
        click(activation, R.id.titleBarRightButton);
        await(activation::isFinishing);
        Activity home = next();
        assertTrue(home instanceof HomeFragmentActivity);
        assertTrue(texts(home).contains("孙七"));
        Map<String, Object> row = SERVER.store("sys_user").get(member);
        // Activation must set status 1 and store the hash of the new password.
        assertEquals(1L, ((Number) row.get("status")).longValue());
        assertEquals(CodeUtil.md5("mine777"), row.get("password"));
    }

    @Test
    public void registerACompanyThenTheAdminGuideOpensAndTheNextStartIsLoggedIn() throws Exception {
        Activity intro = launch(SplashScreenFragmentContainerActivity.class);
        click(intro, R.id.register_button);
        final Activity register = next();
        field(register, R.id.registerDetailInfoBase, "company", "周八贸易");
        field(register, R.id.registerDetailInfoBase, "linkman", "周八");
        field(register, R.id.registerDetailInfoBase, "phone", "13700000008");
        field(register, R.id.registerDetailInfoBase, "passwordnew", "secret8");
        field(register, R.id.registerDetailInfoBase, "passwordnew2", "secret8");
        field(register, R.id.authCodeDetailInfoBase, "authcode", askCode(register, "13700000008"));
        // Submitting the form registers the company; the screen must finish and open a success
        // screen.
        click(register, R.id.registerColorBlockButton);
        await(register::isFinishing);
        Activity success = next();
        assertTrue(texts(success).contains("开通成功"));
        click(success, R.id.enterHomeBtn);
        Activity guide = next();
        // The admin guide is opened with a FRAGMENT_NAME extra naming its first step.
        assertEquals(AdminGuideStepOneFragment.class.getName(), guide.getIntent().getStringExtra("FRAGMENT_NAME"));
        // The server's row for the phone must carry role_boss and point to a company with the
        // typed name.
        Map<String, Object> boss = SERVER.store("sys_user").where("account", "13700000008").get(0);
        assertEquals("role_boss", boss.get("roleCode"));
        assertEquals("周八贸易", SERVER.store("sys_company").get((Long) boss.get("companyId")).get("companyName"));
        guide.finish();
        // After the guide is closed, a cold start must land on home, so registration left the app
        // logged in.
        assertTrue(coldStart() instanceof HomeFragmentActivity);
    }

    @Test
    public void trialApplicationThenRolePickAndSwitchFromHome() throws Exception {
        Activity intro = launch(SplashScreenFragmentContainerActivity.class);
        click(intro, R.id.experience_button);
        final Activity apply = next();
        field(apply, R.id.appExperienceDetailInfoBase, "phone", "13700000009");
        field(apply, R.id.experienceAuthCodeDetailInfoBase, "authcode", askCode(apply, "13700000009"));
        click(apply, R.id.appExperienceSubmit);
        await(apply::isFinishing);
        // The trial application must create an experience row for the phone.
        assertFalse(SERVER.store("experience").where("telphone", "13700000009").isEmpty());
        Activity roles = next();
        assertTrue(texts(roles).contains("选择体验角色"));
        Activity home = pickRole(roles, R.id.selectManager);
        // Picking a role must also finish the intro screen that began the trial.
        assertTrue(intro.isFinishing());
        assertTrue(texts(home).contains("体验经理"));
        assertTrue(SystemStatus.isExperienceAccount(home));
        // On a trial home the title bar's right button reopens role selection, flagged as coming
        // from home.
        click(home, R.id.titleBarRightButton);
        Activity again = next();
        assertTrue(again.getIntent().getBooleanExtra(ApplyExperienceSelectRoleFragment.INTENT_KEY_FROM_HOME, false));
        Activity boss = pickRole(again, R.id.selectBoss);
        // Picking another role must finish the previous home and open one for the new role.
        assertTrue(home.isFinishing());
        assertTrue(texts(boss).contains("体验老板"));
    }

    @Test
    public void backGoesToTheFirstTabThenTwiceExits() throws Exception {
        Screens.registerCompany("13700000010", "吴十", "secret10");
        Activity home = Screens.login("13700000010", "secret10");
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1); // the customer tab, as tapping it does
        ShadowLooper.idleMainLooper();
        assertEquals(1, tabs.getCurrentTab());
        // The first back press returns to tab 0 instead of leaving.
        back(home);
        assertEquals(0, tabs.getCurrentTab());
        back(home);
        // On the first tab a back press only shows the exit toast and keeps home open; the next
        // press finishes it.
        assertEquals("再次按返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aMemberDeletedByTheAdminIsLoggedOutToTheSplash() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13700000011", "冯十一", "secret11");
        Activity home = Screens.login("13700000011", "secret11");
        // Deletes the user on the server while the app still holds its session.
        SERVER.store("sys_user").delete((Long) boss.get("tid"));
        Screens.backTo(home); // home shows again and asks for its counts
        await(() -> "账号已删除，请重新登录".equals(ShadowToast.getTextOfLatestToast())); // the last of the logout's steps
        assertFalse(SystemStatus.isLogined(home));
        assertTrue(next() instanceof SplashScreenFragmentContainerActivity);
    }

    @Test
    public void mistakesAreShownBeforeAnythingIsSent() throws Exception {
        Activity intro = launch(SplashScreenFragmentContainerActivity.class);
        click(intro, R.id.register_button);
        Activity register = next();
        field(register, R.id.registerDetailInfoBase, "company", "陈九公司");
        field(register, R.id.registerDetailInfoBase, "linkman", "陈九");
        field(register, R.id.registerDetailInfoBase, "phone", "13700000012");
        field(register, R.id.registerDetailInfoBase, "passwordnew", "secret12");
        field(register, R.id.registerDetailInfoBase, "passwordnew2", "secret21");
        getCodeButton(register).performClick();
        assertEquals(register.getString(R.string.error_disaffinity_password), ShadowToast.getTextOfLatestToast());
        // Reuses the intro, which is still open, to reach the trial form.
        click(intro, R.id.experience_button);
        Activity apply = next();
        // A seven-digit phone must fail the format check.
        field(apply, R.id.appExperienceDetailInfoBase, "phone", "1370000");
        getCodeButton(apply).performClick();
        assertEquals("联系电话格式不对，请重新输入", ShadowToast.getTextOfLatestToast());
        // Gives any request that might have been sent time to reach the server before checking
        // that neither phone received a code.
        Thread.sleep(300);
        assertTrue(SERVER.store("authcode").where("telphone", "13700000012").isEmpty());
        assertTrue(SERVER.store("authcode").where("telphone", "1370000").isEmpty());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Logs in on a login screen that stays open; returns the toast shown. */
    private static String refusedLogin(String phone, String password) throws Exception {
        final Activity login = loginScreen();
        type(login, R.id.accountEditText, phone);
        type(login, R.id.passwordEditText, password);
        // Clears earlier toasts so the wait below sees only this attempt's toast.
        ShadowToast.reset();
        click(login, R.id.registerColorBlockButton);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refused login must neither finish the screen nor set the logged-in flag.
        assertFalse(login.isFinishing() || SystemStatus.isLogined(login));
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity loginScreen() throws Exception {
        Activity launcher = launch(SplashScreenFragmentContainerActivity.class);
        // Opens the login screen through the intro's login link.
        clickLink((TextView) launcher.findViewById(R.id.textview_login));
        return next();
    }

    /** Starts the launcher again, lets the splash wait pass and returns the screen it opens. */
    private static Activity coldStart() throws Exception {
        // Clears activities left queued by earlier steps, so next() returns the one this launch
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final Activity splash = launch(SplashScreenFragmentContainerActivity.class);
        // Runs posts delayed by up to one second, letting the splash wait pass.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(splash::isFinishing);
        return next();
    }

    private static Activity awaitNext() throws Exception {
        // Peeks without taking the started activity, so next() can still return it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    private static Activity pickRole(final Activity roles, int role) throws Exception {
        click(roles, role);
        click(roles, R.id.applicationExperienceNextColorBlockButton);
        await(roles::isFinishing);
        return next();
    }

    private static void back(Activity activity) {
        // Sends both a key-down and a key-up, as a real back press does, then idles the main
        // looper so the effects are visible.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static String password(Map<String, Object> user) {
        // Reads the password hash now stored on the server for the user's tid.
        return (String) SERVER.store("sys_user").get((Long) user.get("tid")).get("password");
    }

    /** Types into the field of a form shown under key. */
    private static void field(Activity activity, int form, String key, String text) {
        // Looks up the DetailView item by key; its view may be an EditText itself or contain one.
        View item = ((DetailView) activity.findViewById(form)).getItem(key).getView();
        editText(item).setText(text);
    }

    private static EditText editText(View view) {
        // Depth-first search that returns the first EditText found, or null when the subtree has
        // none.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) view).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private static TextView getCodeButton(Activity activity) {
        // The code button is found by its 获取验证码 text anywhere in the window.
        return (TextView) Screens.findText(activity.getWindow().getDecorView(), "获取验证码");
    }

    /** Taps "获取验证码" and returns the code the stand-in texted to the phone. */
    private static String askCode(Activity activity, final String phone) throws Exception {
        click(getCodeButton(activity));
        // Polls until the server has an authcode row for the phone, then returns the first row's
        // code.
        await(() -> !SERVER.store("authcode").where("telphone", phone).isEmpty());
        return (String) SERVER.store("authcode").where("telphone", phone).get(0).get("code");
    }
}
