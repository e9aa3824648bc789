package com.daldelor.mobilecrm.ui.order;

import static com.daldelor.mobilecrm.Screens.await;
import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.next;
import static com.daldelor.mobilecrm.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void myOrdersListsRunningOrdersAndHistoryTheFinishedOnes() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000001", "钱一", "secret1");
        long customer = customer(boss, "甲客户");
        order(boss, customer, "订单一", "1000");
        order(boss, customer, "订单二", "2000");
        long done = order(boss, customer, "旧订单", "300");
        call("/orders/process-orders", "userId", boss.get("tid"), "tid", done, "status", 2);
        Activity home = Screens.login("13710000001", "secret1");
        final Activity list = openMyOrders(home);
        shows(list, "订单二");
        String shown = texts(list);
        assertTrue(shown, shown.contains("订单一") && shown.contains("甲客户") && !shown.contains("旧订单"));
        clickText(list, "历史");
        Activity history = next();
        shows(history, "旧订单");
        assertTrue(texts(history).contains("已完成"));
    }

    // --- helpers

    /** Opens 更多 (under Robolectric the tabs sit in the tab host without click listeners) and taps 我的订单. */
    private static Activity openMyOrders(Activity home) throws Exception {
        find(home.getWindow().getDecorView(), TabHost.class).setCurrentTabByTag(home.getString(R.string.home_more));
        shows(home, "我的订单");
        clickText(home, "我的订单");
        return next();
    }

    private static void shows(final Activity a, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return texts(a).contains(text); }
        });
    }

    private static void clickText(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        click(v);
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static Map<String, Object> call(String path, Object... kv) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map(kv);
        return SERVER.call(path, r);
    }

    private static long customer(Map<String, Object> user, String name) throws Exception {
        return ((Number) call("/customer/add-customer-info", "createUserId", user.get("tid"), "companyId", user.get("companyId"),
                "name", name, "customerType", 1).get("tid")).longValue();
    }

    private static long order(Map<String, Object> user, long customer, String title, String amount) throws Exception {
        return ((Number) call("/orders/add-orders", "createUserId", user.get("tid"), "companyId", user.get("companyId"), "title", title,
                "amount", amount, "customerId", customer, "content", "内容", "remark", "", "signDate", System.currentTimeMillis() / 1000).get("tid")).longValue();
    }
}
