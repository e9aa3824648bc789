package com.daldelor.mobilecrm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.dao.CrmDbNameGetter;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.util.CodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crmserver.CrmServer;

/** Accounts through the app's own stack: InterfaceManagerBase, RafHttpManager, Volley, the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InterfaceManagerBaseTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> replies = new ArrayList<Object>();
    private final List<String> errors = new ArrayList<String>();
    private final ISuccessResponseHandler<Object> ok = new ISuccessResponseHandler<Object>() {
        public void success(Object result) { replies.add(result); }
    };
    private final IErrorResponseHandler<String> err = new IErrorResponseHandler<String>() {
        public void error(String errMsg) { errors.add(errMsg); }
    };

    @After
    public void closeDatabase() {
        DaoHelperManager.destoryDaoHelper();
    }

    /**
     * Successes and errors are counted together, so a failing call also ends the wait; the count
     * runs over the whole test, not per call.
     */
    private void awaitAnswers(final int count) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() { return replies.size() + errors.size() >= count; }
        });
    }

    private User registerCompany(String phone, String name) throws Exception {
        InterfaceManagerBase.getAuthCode(app, -1L, -1L, phone, 0L, "authcodeRegister", ok, err);
        awaitAnswers(1);
        String code = String.valueOf(SERVER.store("authcode").where("telphone", phone).get(0).get("code"));
        InterfaceManagerBase.createCompanyAccount(app, -1L, -1L, name + "的公司", name, phone, CodeUtil.md5("secret1"), code, ok, err);
        awaitAnswers(2);
        // An empty error list means both registration calls succeeded; the admin is then read from
        // the user cache that the create call filled.
        assertEquals("[]", errors.toString());
        return User.getUserFromCache(app);
    }

    @Test
    public void registeredAdminLogsInIntoTheCompany() throws Exception {
        User admin = registerCompany("13900000001", "王五");
        // Blanking the cached user makes the later read show only what login itself stored.
        User.saveUserToCache(app, new User());
        InterfaceManagerBase.loginUser(app, -1L, -1L, "13900000001", CodeUtil.md5("secret1"), ok, err);
        awaitAnswers(3);
        User loggedIn = User.getUserFromCache(app);
        assertEquals("王五", loggedIn.getUserName());
        assertTrue(admin.getCompanyId() > 0);
        assertEquals(admin.getCompanyId(), loggedIn.getCompanyId());
    }

    @Test
    public void wrongPasswordReachesTheErrorHandlerWithTheServersMessage() throws Exception {
        registerCompany("13900000002", "赵六");
        InterfaceManagerBase.loginUser(app, -1L, -1L, "13900000002", CodeUtil.md5("wrong"), ok, err);
        awaitAnswers(3);
        assertEquals(1, errors.size());
        // The message must be non-empty and differ from the generic 服务异常, so it came from the
        // server's reply.
        assertTrue(errors.get(0), errors.get(0).length() > 0 && !errors.get(0).equals("服务异常"));
    }

    @Test
    public void addedMemberArrivesInTheDatabaseWithTheUserList() throws Exception {
        User admin = registerCompany("13900000003", "钱七");
        User member = new User();
        member.setUserName("孙八");
        member.setTelphone("13900000004");
        member.setRoleCode("role_saler");
        member.setCompanyId(admin.getCompanyId());
        member.setLeaderId(admin.getId());
        InterfaceManagerBase.addUser(app, member, ok, err);
        awaitAnswers(3);
        // After the member is added, fetching the company's user list is what fills the cache
        // database read below.
        InterfaceManagerBase.getUserListByCompanyId(app, admin.getCompanyId(), 0L, ok, err);
        awaitAnswers(4);
        CacheDaoHelper helper = DaoHelperManager.getDaoHelper(app, CacheDaoHelper.class, new CrmDbNameGetter());
        List<String> names = new ArrayList<String>();
        for (User user : helper.getUserAccountList()) {
            names.add(user.getUserName());
        }
        assertTrue(names.toString(), names.contains("孙八") && names.contains("钱七"));
    }
}
