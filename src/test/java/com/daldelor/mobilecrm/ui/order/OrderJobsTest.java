package com.daldelor.mobilecrm.ui.order;

import static com.daldelor.mobilecrm.Screens.await;
import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.next;
import static com.daldelor.mobilecrm.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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

    @Test
    public void orderHomeShowsTheOrderWithItsRecordAndAttachmentTabs() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000004", "钱四", "secret1");
        long id = order(boss, customer(boss, "丁客户"), "主页订单", "4500");
        call("/orders/add-orders-record", "userId", boss.get("tid"), "ordersId", id, "content", "第一条记录");
        call("/orders/add-orders-record", "userId", boss.get("tid"), "ordersId", id, "content", "第二条记录");
        Activity home = openOrder("13710000004", "主页订单");
        shows(home, "丁客户");
        String shown = texts(home);
        assertTrue(shown, shown.contains("订单主页") && shown.contains("主页订单") && shown.contains("4,500") && shown.contains("记录") && shown.contains("附件"));
        shows(home, "第二条记录");
    }

    @Test
    public void completingAnOrderFromItsMenuMovesItToHistory() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000005", "钱五", "secret1");
        long id = order(boss, customer(boss, "戊客户"), "待完成订单", "500");
        final Activity home = openOrder("13710000005", "待完成订单");
        shows(home, "戊客户");
        menu(home, "完成订单");
        confirm();
        finishes(home);
        assertEquals(2L, ((Number) SERVER.store("orders_info").get(id).get("orderStatus")).longValue());
    }

    @Test
    public void terminatingAnOrderStopsIt() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000015", "钱十五", "secret1");
        long id = order(boss, customer(boss, "己客户"), "待终止订单", "500");
        final Activity home = openOrder("13710000015", "待终止订单");
        shows(home, "己客户");
        menu(home, "终止订单");
        confirm();
        finishes(home);
        assertEquals(3L, ((Number) SERVER.store("orders_info").get(id).get("orderStatus")).longValue());
    }

    @Test
    public void deletingAnOrderRemovesItFromTheServer() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000006", "钱六", "secret1");
        long id = order(boss, customer(boss, "庚客户"), "待删除订单", "600");
        final Activity home = openOrder("13710000006", "待删除订单");
        shows(home, "庚客户");
        menu(home, "删除订单");
        confirm();
        finishes(home);
        assertTrue(SERVER.store("orders_info").where("tid", id).isEmpty());
    }

    @Test
    public void orderDetailsShowWhatTheOrderHolds() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000007", "钱七", "secret1");
        order(boss, customer(boss, "辛客户"), "详情订单", "7000");
        Activity home = openOrder("13710000007", "详情订单");
        shows(home, "辛客户");
        clickText(home, "详情订单");
        Activity detail = next();
        shows(detail, "内容");
        String shown = texts(detail);
        assertTrue(shown, shown.contains("订单详情") && shown.contains("7,000") && shown.contains("辛客户") && shown.contains("钱七"));
    }

    // --- helpers

    /** Logs in, opens 我的订单 and taps the order. */
    private static Activity openOrder(String phone, String title) throws Exception {
        Activity list = openMyOrders(Screens.login(phone, "secret1"));
        shows(list, title);
        tapRow(list, title);
        return next();
    }

    private static void tapRow(Activity a, String text) {
        tapRow(a.getWindow().getDecorView(), text);
    }

    private static void tapRow(View root, String text) {
        View v = withText(root, text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the title bar's menu button and the item. */
    private static void menu(Activity a, String item) {
        click(a, R.id.titleBarRightButton);
        Dialog d = ShadowDialog.getLatestDialog();
        tapRow(d.getWindow().getDecorView(), item);
    }

    private static void confirm() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void finishes(final Activity a) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return a.isFinishing(); }
        });
    }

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
