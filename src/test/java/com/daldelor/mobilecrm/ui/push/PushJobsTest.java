package com.daldelor.mobilecrm.ui.push;

import static com.daldelor.mobilecrm.Screens.findText;
import static com.daldelor.mobilecrm.Screens.shown;
import static com.daldelor.mobilecrm.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Each test registers under its own phone number on this one shared server.
     */
    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void aPushBecomesANotificationThatOpensTheMaterial() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14714100001", "冯一", "secret1");
        Object leafletId = leaflet(boss, "春季促销单页");
        Screens.login("14714100001", "secret1");
        // The leaflet id from leaflet() is joined into the JSON without quotes, next to the
        // classType and classPk the push handler reads.
        push("待审核", "请审核宣传资料：春季促销单页", "{\"classType\":\"todo_info\",\"classPk\":9,\"leafletId\":" + leafletId + "}");
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("请审核宣传资料：春季促销单页", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent recovers the Intent inside the notification's PendingIntent, so the
        // activity can be started as a tap on the notification would start it.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        Activity push = org.robolectric.Robolectric.buildActivity(PushActivity.class, open).setup().get();
        // PushActivity only routes: it finishes at once, and the screen it started is taken with
        // Screens.next().
        assertTrue(push.isFinishing());
        final Activity detail = Screens.next();
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return texts(detail).contains("春季促销单页"); }
        });
    }

    @Test
    public void pushIsRegisteredAtLoginAndUnregisteredInSettingsAndAtLogout() throws Exception {
        Screens.registerCompany("14714100002", "陈二", "secret2");
        // Clearing first means logged() sees only messages written from the login on.
        ShadowLog.clear();
        Activity home = Screens.login("14714100002", "secret2");
        assertTrue(logged("注册成功"));
        push("通知", "一条通知", "{\"classType\":\"todo_info\",\"classPk\":1}");
        assertEquals(1, notifications().getAllNotifications().size());
        Screens.click(shown(home.getWindow().getDecorView(), R.id.titleBarUser));
        Activity center = Screens.next();
        click(center, "设置");
        Activity settings = Screens.next();
        Screens.click(settings, R.id.noticeRelativeLayout);
        // The default is true, so the assertion can pass only if the click actually stored false
        // under isReceivePush.
        assertFalse(settings.getSharedPreferences("app_cache", Context.MODE_PRIVATE).getBoolean("isReceivePush", true));
        assertTrue(logged("反注册成功"));
        assertEquals(0, notifications().getAllNotifications().size());
        // "反注册成功" contains "注册成功", so without this clear the earlier unregister message would
        // satisfy the next check by itself.
        ShadowLog.clear();
        Screens.click(settings, R.id.noticeRelativeLayout);
        assertTrue(logged("注册成功"));
        ShadowLog.clear();
        Screens.click(center, R.id.logout);
        assertTrue(logged("反注册成功"));
    }

    // ---- helpers ----

    private static Object leaflet(Map<String, Object> user, String name) throws Exception {
        // The leaflet is created straight on the server, not through the UI, and the new record's
        // tid is returned.
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map("userId", user.get("tid"), "companyId", user.get("companyId"), "leafletName", name, "remark", "", "mediaInfoIds", "");
        return SERVER.call("/leaflet/add-online-leaflet", r).get("tid");
    }

    /** What the push service's SDK does with a message for this device: the broadcast its receiver gets. */
    private static void push(String title, String content, String custom) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage confines the broadcast to this app, so only the app's own push receiver gets
        // it.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_TEXT_MESSAGE).setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("content", content).putExtra("custom_content", custom));
        // Running the main looper lets the receiver post its notification before the caller
        // inspects the notification manager.
        ShadowLooper.idleMainLooper();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static boolean logged(String text) {
        // This is a substring match on any PUSH-tagged message logged since the last clear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PUSH")) if (item.msg.contains(text)) return true;
        return false;
    }

    /**
     * The text may sit in a non-clickable child, so after waiting for it the helper climbs the
     * ancestors to the first clickable one. If none is clickable, it clicks the topmost View it
     * reached.
     */
    private static void click(final Activity activity, final String text) throws Exception {
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return findText(activity.getWindow().getDecorView(), text) != null; }
        });
        View v = findText(activity.getWindow().getDecorView(), text);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        Screens.click(v);
    }

}
