/*
 * Robolectric tests that drive the order screens end to end against the shared CrmServer. Each
 * test seeds data straight into the server through call, upload and Screens.registerCompany, using
 * a phone number of its own. It then logs in, moves through tabs, lists, title-bar menus and
 * dialogs with the helpers at the bottom, and checks either the text on screen or the rows the app
 * wrote to the server's stores. Most screen changes land asynchronously, so the tests wait through
 * shows, finishes and await rather than asserting at once. The helpers read Robolectric's latest
 * dialog and toast, so each check must come right after the step that produced it.
 */
package com.daldelor.mobilecrm.ui.order;

import static com.daldelor.mobilecrm.Screens.await;
import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.findText;
import static com.daldelor.mobilecrm.Screens.next;
import static com.daldelor.mobilecrm.Screens.tap;
import static com.daldelor.mobilecrm.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.raf.util.CodeUtil;
import com.daldelor.mobilecrm.model.base.MessageCenterNotice;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.newhome.SalesSaleTrendsFragment;
import com.daldelor.mobilecrm.ui.sales.order.OrederSalesRecordDetailFragment;
import com.daldelor.mobilecrm.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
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
import crmserver.Json;
import crmserver.Store;

/** A tall screen, so the lists and the home speed-dial grid lay out all their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderJobsTest {

    /**
     * One server for the whole class: tests write to it through call and upload and read its
     * stores, such as orders_info and orders_plan, to see what the screens sent.
     */
    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void myOrdersListsRunningOrdersAndHistoryTheFinishedOnes() throws Exception {
        // The map returned for the registered boss supplies tid and companyId, which the customer,
        // order and payment helpers pass on as the acting user.
        Map<String, Object> boss = Screens.registerCompany("13710000001", "钱一", "secret1");
        long customer = customer(boss, "甲客户");
        order(boss, customer, "订单一", "1000");
        order(boss, customer, "订单二", "2000");
        long done = order(boss, customer, "旧订单", "300");
        // Status 2 is the value the completing test below expects after the menu action, so this
        // order should appear only under 历史 and not in the running list.
        call("/orders/process-orders", "userId", boss.get("tid"), "tid", done, "status", 2);
        Activity home = Screens.login("13710000001", "secret1");
        final Activity list = openMyOrders(home);
        shows(list, "订单二");
        String shown = texts(list);
        // The running list must show both open orders and the customer's name, and must leave out
        // the one processed to status 2; the shown text is the failure message.
        assertTrue(shown, shown.contains("订单一") && shown.contains("甲客户") && !shown.contains("旧订单"));
        tap(list, "历史");
        Activity history = next();
        shows(history, "旧订单");
        // History rows carry a finished-status label next to the title.
        assertTrue(texts(history).contains("已完成"));
    }

    @Test
    public void orderHomeShowsTheOrderWithItsRecordAndAttachmentTabs() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000004", "钱四", "secret1");
        long id = order(boss, customer(boss, "丁客户"), "主页订单", "4500");
        // Two records are added through the server, so the record tab has more than one row; the
        // later one is checked at the end.
        call("/orders/add-orders-record", "userId", boss.get("tid"), "ordersId", id, "content", "第一条记录");
        call("/orders/add-orders-record", "userId", boss.get("tid"), "ordersId", id, "content", "第二条记录");
        Activity home = openOrder("13710000004", "主页订单");
        shows(home, "丁客户");
        String shown = texts(home);
        // The amount 4500 is expected with a grouping separator, as "4,500", and both tab labels
        // must be present.
        assertTrue(shown, shown.contains("订单主页") && shown.contains("主页订单") && shown.contains("4,500") && shown.contains("记录") && shown.contains("附件"));
        shows(home, "第二条记录");
    }

    @Test
    public void completingAnOrderFromItsMenuMovesItToHistory() throws Exception {
        long id = fromMenu("13710000005", "钱五", "戊客户", "待完成订单", "完成订单");
        // The store keeps orderStatus as some Number type, so it is widened to long before
        // comparing with 2.
        assertEquals(2L, ((Number) SERVER.store("orders_info").get(id).get("orderStatus")).longValue());
    }

    @Test
    public void terminatingAnOrderStopsIt() throws Exception {
        long id = fromMenu("13710000015", "钱十五", "己客户", "待终止订单", "终止订单");
        // Terminating is expected to leave orderStatus at 3, unlike completing, which leaves 2.
        assertEquals(3L, ((Number) SERVER.store("orders_info").get(id).get("orderStatus")).longValue());
    }

    @Test
    public void deletingAnOrderRemovesItFromTheServer() throws Exception {
        long id = fromMenu("13710000006", "钱六", "庚客户", "待删除订单", "删除订单");
        // Deleting is checked by the row being gone from orders_info, not by a status value.
        assertTrue(SERVER.store("orders_info").where("tid", id).isEmpty());
    }

    @Test
    public void orderDetailsShowWhatTheOrderHolds() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000007", "钱七", "secret1");
        order(boss, customer(boss, "辛客户"), "详情订单", "7000");
        Activity home = openOrder("13710000007", "详情订单");
        shows(home, "辛客户");
        // Tapping the title on the order home opens the detail screen; "内容" is the content that
        // the order helper always stores.
        tap(home, "详情订单");
        Activity detail = next();
        shows(detail, "内容");
        String shown = texts(detail);
        // The detail must show the amount with grouping (7,000), the customer and the creating
        // boss's name.
        assertTrue(shown, shown.contains("订单详情") && shown.contains("7,000") && shown.contains("辛客户") && shown.contains("钱七"));
    }

    @Test
    public void creatingAnOrderFromQuickAddSavesItWithCustomerAndProducts() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000002", "钱二", "secret1");
        customer(boss, "乙客户");
        // Product ids are kept so the saved productIdSet can be compared, independent of the order
        // in which they were tapped.
        long p1 = product(boss, "产品甲");
        long p2 = product(boss, "产品乙");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where the app compresses photos before upload
        Activity add = quickAddOrder(Screens.login("13710000002", "secret1"));
        fill(add, "订单名称", "新订单");
        fill(add, "订单金额(元)", "8800");
        fill(add, "订单内容", "两件产品");
        // The customer is picked on its own screen and its result handed back to the form, after
        // which the form must show the name.
        click(add, R.id.addCustomer);
        Activity pick = next();
        shows(pick, "乙客户");
        tap(pick, "乙客户");
        Screens.result(add, pick);
        assertTrue(texts(add).contains("乙客户"));
        click(add, R.id.addContractProduct);
        pick = next();
        shows(pick, "产品乙");
        tap(pick, "产品甲");
        tap(pick, "产品乙");
        // Both products are tapped before confirming with the title-bar button, so the picker
        // returns two selections.
        click(pick, R.id.titleBarRightButton);
        Screens.result(add, pick);
        // The add button sits inside the image grid, so it is looked up under selectImageGridView;
        // the dialog it opens offers the choose_img entry.
        click(add.findViewById(R.id.selectImageGridView).findViewById(R.id.addImageButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_img));
        Activity gallery = next();
        // the gallery (the device's pictures, none under Robolectric) hands back two picked files
        String gone = picture("p0.jpg");
        // Three paths come back under the photopath extra; the first is deleted just below, so
        // only two uploads can succeed.
        gallery.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("photopath", new ArrayList<String>(Arrays.asList(
                gone, picture("p1.jpg"), picture("p2.jpg")))));
        gallery.finish();
        Screens.result(add, gallery);
        new java.io.File(gone).delete(); // its upload fails: told by a toast from a thread of its own, and the others go on
        click(add, R.id.titleBarRightButton);
        finishes(add);
        // The latest toast must be the success message even though one attachment failed, so a
        // failed upload does not stop the order being saved.
        assertEquals("订单新建成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("附件上传失败"));
        // Polls until no thread has a ToastUtil frame on its stack, idling the main looper up to
        // four seconds each round so that the toast's time can run out.
        await(new Callable<Boolean>() { // the toast's thread ends once the toast has had its time
            public Boolean call() {
                ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement e : stack) if (e.getClassName().startsWith("com.daldelor.raf.util.ToastUtil")) return false;
                }
                return true;
            }
        });
        // The order is found by its title; amount comes back as entered, 8800, and productIdSet is
        // compared after sorting by sortedIds.
        Map<String, Object> o = SERVER.store("orders_info").where("title", "新订单").get(0);
        assertEquals("8800", String.valueOf(o.get("amount")));
        assertEquals(p1 + "," + p2, sortedIds(o.get("productIdSet")));
        // Three pictures were handed back and one file was removed before saving, so imageIdSet is
        // expected to hold 3 - 1 = 2 ids.
        assertEquals(2, String.valueOf(o.get("imageIdSet")).split(",").length);
    }

    @Test
    public void paybackPlansEnteredWhileCreatingReachTheServer() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000003", "钱三", "secret1");
        customer(boss, "丙客户");
        Activity add = quickAddOrder(Screens.login("13710000003", "secret1"));
        click(add, R.id.addPayBackPlan);
        Activity plans = next();
        List<EditText> dates = new ArrayList<EditText>();
        List<EditText> amounts = new ArrayList<EditText>();
        // Collects the plan rows on screen; at this point only the first row is used.
        planRows(plans, dates, amounts);
        setDate(plans, dates.get(0), 2027, 1, 15);
        amounts.get(0).setText("3000");
        // Re-collected after the first row is filled, because a second date and amount field must
        // exist by now for index 1 to be read.
        planRows(plans, dates, amounts);
        setDate(plans, dates.get(1), 2027, 2, 20);
        amounts.get(1).setText("5800");
        click(plans, R.id.titleBarRightButton);
        Screens.result(add, plans);
        // The form sums the returned plans into a count label, here two.
        assertTrue(texts(add), texts(add).contains("2个回款计划"));
        click(add, R.id.addPayBackPlan);
        plans = next();
        // Reopening the plan screen must show the rows entered before; month 1 passed to setDate
        // reads back as "2027-01-15".
        planRows(plans, dates, amounts);
        assertEquals("2027-01-15", dates.get(0).getText().toString());
        click(plans, R.id.titleBarRightButton);
        Screens.result(add, plans);
        fill(add, "订单名称", "分期订单");
        fill(add, "订单金额(元)", "8800");
        fill(add, "订单内容", "分两期");
        click(add, R.id.addCustomer);
        Activity pick = next();
        shows(pick, "丙客户");
        tap(pick, "丙客户");
        Screens.result(add, pick);
        click(add, R.id.titleBarRightButton);
        finishes(add);
        // The new order's tid links it to its plan rows in orders_plan.
        long id = ((Number) SERVER.store("orders_info").where("title", "分期订单").get(0).get("tid")).longValue();
        List<Map<String, Object>> saved = SERVER.store("orders_plan").where("orderId", id);
        assertEquals(2, saved.size());
        // The two plan amounts are parsed as doubles and summed: 3000 + 5800 = 8800.0, which
        // String.valueOf renders as "8800.0", whatever order the rows come back in.
        assertEquals("8800.0", String.valueOf(Double.parseDouble(String.valueOf(saved.get(0).get("amount"))) + Double.parseDouble(String.valueOf(saved.get(1).get("amount")))));
    }

    @Test
    public void anOrderWithoutTitleOrWithAnUnreadableAmountIsRefused() throws Exception {
        Screens.registerCompany("13710000020", "钱二十", "secret1");
        Activity add = quickAddOrder(Screens.login("13710000020", "secret1"));
        // Only an amount is filled in, so the first save must stop at the missing title.
        fill(add, "订单金额(元)", "4321");
        click(add, R.id.titleBarRightButton);
        assertEquals("合同名称不能为空", ShadowToast.getTextOfLatestToast());
        // The form stays open and nothing is stored under that amount.
        assertTrue(!add.isFinishing() && SERVER.store("orders_info").where("amount", "4321").isEmpty());
        fill(add, "订单名称", "小数金额订单");
        fill(add, "订单金额(元)", "12.5"); // the field takes any text
        click(add, R.id.titleBarRightButton);
        // With a title present, the amount 12.5 is expected to be refused with the zero-amount
        // toast, and again nothing is stored.
        assertEquals("合同金额不能为0", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing() && SERVER.store("orders_info").where("title", "小数金额订单").isEmpty());
    }

    @Test
    public void editingAnOrderSavesTheNewValues() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000008", "钱八", "secret1");
        long id = order(boss, customer(boss, "壬客户"), "旧名称", "800");
        Activity home = openOrder("13710000008", "旧名称");
        shows(home, "壬客户");
        tap(home, "旧名称");
        Activity detail = next();
        shows(detail, "内容");
        // The detail screen's title-bar button opens the edit form; on that form the title field's
        // hint reads "订单主题", not the quick-add label.
        click(detail, R.id.titleBarRightButton);
        final Activity edit = next();
        fill(edit, "订单主题", "新名称");
        fill(edit, "订单金额(元)", "9900");
        click(edit, R.id.titleBarRightButton);
        finishes(edit);
        // The edited row is read back by its original id, so editing must update the order in
        // place rather than add a new one.
        Map<String, Object> o = SERVER.store("orders_info").get(id);
        assertEquals("新名称", o.get("title"));
        assertEquals("9900", String.valueOf(o.get("amount")));
    }

    @Test
    public void theAttachmentTabShowsTheOrdersFiles() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000009", "钱九", "secret1");
        long id = order(boss, customer(boss, "癸客户"), "附件订单", "900");
        // Two files are attached to the order on the server; the attachment tab must list exactly
        // that many.
        upload(boss, id, "a.jpg");
        upload(boss, id, "b.jpg");
        final Activity home = openOrder("13710000009", "附件订单");
        shows(home, "癸客户");
        tap(home, "附件");
        await(new Callable<Boolean>() {
            public Boolean call() {
                AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridView);
                // The grid may not exist until the tab's content loads, so a null grid just means
                // wait longer.
                return grid != null && grid.getAdapter().getCount() == 2;
            }
        });
    }

    @Test
    public void aCustomersOrderTabListsItsOrdersAndOpensOne() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000010", "钱十", "secret1");
        long customer = customer(boss, "子客户");
        order(boss, customer, "客户订单一", "100");
        order(boss, customer, "客户订单二", "200");
        // An order of a second customer is added so that the customer's order tab can be shown to
        // filter by customer.
        order(boss, customer(boss, "丑客户"), "别人的订单", "300");
        Activity home = Screens.login("13710000010", "secret1");
        // Tabs are switched by tag, here the customer-manager label resolved from resources.
        find(home.getWindow().getDecorView(), TabHost.class).setCurrentTabByTag(home.getString(R.string.home_customer_manager));
        shows(home, "子客户");
        tap(home, "子客户");
        Activity main = next();
        shows(main, "订单");
        tap(main, "订单");
        shows(main, "客户订单一");
        AdapterView<?> list = find(main.getWindow().getDecorView(), ListView.class);
        List<String> titles = new ArrayList<String>();
        // Only Order items are counted, so any header or non-order rows in the list are skipped;
        // two of the three seeded orders should remain.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Order) titles.add(((Order) list.getItemAtPosition(i)).getTitle());
        }
        assertEquals(2, titles.size());
        assertTrue(titles.toString(), titles.contains("客户订单二"));
        tapRow(main, "客户订单一");
        Activity order = next();
        shows(order, "订单主页");
        shows(order, "客户订单一");
    }

    @Test
    public void paymentsOfAnOrderListOpenTheirDetailAndTakeANewOneAgainstItsPlans() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000012", "钱十二", "secret1");
        long id = order(boss, customer(boss, "寅客户"), "回款订单", "5000");
        // The order gets the two helper plans before payments are added, so its planIdSet is
        // filled.
        plans(id);
        payment(boss, id, "2000", "首付");
        payment(boss, id, "1500", "二付");
        Activity home = openOrder("13710000012", "回款订单");
        shows(home, "寅客户");
        tap(home, "回款");
        Activity list = next();
        shows(list, "2000.0元");
        // Payments are listed as the amount with one decimal and "元", together with the receiving
        // user's name.
        assertTrue(texts(list), texts(list).contains("1500.0元") && texts(list).contains("收款人：钱十二"));
        tapRow(list, "2000.0元");
        Activity detail = next();
        shows(detail, "首付");
        assertTrue(texts(detail), texts(detail).contains("2000") && texts(detail).contains("钱十二"));
        // The list is still the target of the title-bar click, because the detail opened from it
        // came after it.
        click(list, R.id.titleBarRightButton);
        Activity add = next();
        fill(add, "回款金额（元）", "1200");
        fill(add, "备注", "现金");
        click(add, R.id.titleBarRightButton);
        finishes(add);
        Map<String, Object> paid = SERVER.store("orders_payment").where("remark", "现金").get(0);
        assertEquals(id, Store.lng(paid.get("ordersId")));
        assertEquals("1200", String.valueOf(paid.get("amount")));
        // A payment taken from the screen is expected to carry the order's full planIdSet, as the
        // server reports it for that order.
        assertEquals(call("/orders/get-orders-info", "tid", id).get("planIdSet"), paid.get("paymentPlanIdSet"));
    }

    @Test
    public void paybackPlansOfAnOrderListAndOpenTheirDetail() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000014", "钱十四", "secret1");
        long id = order(boss, customer(boss, "辰客户"), "计划订单", "5000");
        plans(id);
        Activity home = openOrder("13710000014", "计划订单");
        shows(home, "辰客户");
        tap(home, "回款计划");
        Activity list = next();
        // The two plans appear as periods 1 and 2; the 3000 amount belongs to the first plan set
        // up by plans.
        shows(list, "回款期次：2");
        assertTrue(texts(list), texts(list).contains("回款期次：1") && texts(list).contains("3000.0元"));
        tapRow(list, "回款期次：2");
        Activity detail = next();
        shows(detail, "回款计划详情");
        shows(detail, "2000.0");
    }

    @Test
    public void aBossApprovesAnOrderFromItsMenu() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000016", "钱十六", "secret1");
        long id = order(boss, customer(boss, "巳客户"), "待审批订单", "6600");
        Activity home = openOrder("13710000016", "待审批订单");
        shows(home, "巳客户");
        // The approve item opens a confirmation screen rather than an alert dialog, and the
        // confirmation is picked there from the title-bar menu as well.
        menu(home, "审批订单");
        Activity confirm = next();
        shows(confirm, "签订合同确认");
        shows(confirm, "6600");
        assertTrue(texts(confirm), texts(confirm).contains("钱十六"));
        menu(confirm, "确认");
        finishes(confirm);
        assertEquals("确认成功!", ShadowToast.getTextOfLatestToast());
        Map<String, Object> approval = SERVER.store("orders_approve").where("ordersId", id).get(0);
        // An approval row is written with result 1, the boss as userId, paymentId 0 and no remark.
        assertEquals("1", String.valueOf(approval.get("result")));
        assertEquals(String.valueOf(boss.get("tid")), String.valueOf(approval.get("userId")));
        assertEquals(0L, Store.lng(approval.get("paymentId")));
        assertEquals(null, approval.get("remark"));
    }

    @Test
    public void anOrderRecordOpenedFromItsNoticeShowsAndTakesAComment() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000011", "钱十一", "secret1");
        // A saler under the boss writes the record, so the notice reaches the boss, who then
        // comments on it.
        long saler = ((Number) call("/base/user/add-user", "companyId", boss.get("companyId"), "telphone", "13710000111", "userName", "孙销售",
                "roleCode", "role_saler", "leaderId", boss.get("tid")).get("tid")).longValue();
        long id = order(boss, customer(boss, "午客户"), "记录订单", "1100");
        long record = ((Number) call("/orders/add-orders-record", "userId", saler, "ordersId", id, "content", "客户已签字").get("tid")).longValue();
        Activity home = Screens.login("13710000011", "secret1");
        MessageCenterNotice notice = new MessageCenterNotice();
        // The notice is rebuilt from the message_center row tied to the record through classPk,
        // the same JSON path the app's parser takes.
        notice.fromJsonObject(new JSONObject(Json.write(SERVER.store("message_center").where("classPk", record).get(0))));
        assertEquals("ordersVisitRecord", notice.getClassType());
        Intent intent = new Intent(home, FragmentContainerActivity.class);
        intent.putExtra("FRAGMENT_NAME", OrederSalesRecordDetailFragment.class.getName());
        intent.putExtra("notice", notice);
        // The detail screen is built directly with the fragment name and the notice as extras, the
        // way a notice tap would open it.
        final Activity detail = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shows(detail, "客户已签字");
        assertTrue(texts(detail), texts(detail).contains("孙销售"));
        click(detail, R.id.hit_comment_opt);
        ((TextView) detail.findViewById(R.id.messageEditText)).setText("好的，尽快回款");
        click(detail, R.id.sendButton);
        shows(detail, "好的，尽快回款");
        // The comment is stored in record_discuss against the record, with the logged-in boss as
        // discussant.
        Map<String, Object> d = SERVER.store("record_discuss").where("recordId", record).get(0);
        assertEquals("好的，尽快回款", d.get("content"));
        assertEquals(String.valueOf(boss.get("tid")), String.valueOf(d.get("discussantId")));
    }

    @Test
    public void anOrderOpenedFromSalesTrendsAfterAHistoryOneStillHasItsMenu() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000017", "钱十七", "secret1");
        long customer = customer(boss, "未客户");
        long done = order(boss, customer, "已完成订单", "100");
        call("/orders/process-orders", "userId", boss.get("tid"), "tid", done, "status", 2);
        order(boss, customer, "进行中订单", "200");
        Activity home = Screens.login("13710000017", "secret1");
        Activity list = openMyOrders(home);
        tap(list, "历史");
        Activity history = next();
        shows(history, "已完成订单");
        tapRow(history, "已完成订单");
        // The history order's home is opened and closed first, so the order opened next from sales
        // trends follows a history one.
        next().finish();
        // opened as the home speed dial's 销售动态 opens it
        Intent intent = new Intent(home, FragmentContainerActivity.class);
        intent.putExtra("FRAGMENT_NAME", SalesSaleTrendsFragment.class.getName());
        Activity trends = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shows(trends, "进行中订单");
        tap(trends, "进行中订单");
        await(new Callable<Boolean>() {
            // The tap on the trends row starts the next activity later, so this waits until
            // Robolectric has recorded a started activity.
            public Boolean call() { return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; }
        });
        Activity order = next();
        shows(order, "未客户");
        menu(order, "完成订单");
        // The complete item must still be in the menu and bring up its confirmation prompt, which
        // is checked without confirming.
        assertEquals("确定完成该订单吗？", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aSalerMayCompleteOrStopHisOrderButNotDeleteIt() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13710000018", "钱十八", "secret1");
        // The saler is given a login password and status here so that openOrder, which always logs
        // in with secret1, can log in as this user; tid and companyId feed the helpers.
        Map<String, Object> saler = CrmServer.map("tid", call("/base/user/add-user", "companyId", boss.get("companyId"), "telphone", "13710000181",
                "userName", "李销售", "roleCode", "role_saler", "leaderId", boss.get("tid"), "password", CodeUtil.md5("secret1"), "status", 1).get("tid"),
                "companyId", boss.get("companyId"));
        order(saler, customer(saler, "申客户"), "销售的订单", "1800");
        Activity home = openOrder("13710000181", "销售的订单");
        shows(home, "申客户");
        click(home, R.id.titleBarRightButton);
        List<TextView> views = new ArrayList<TextView>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, views);
        String items = "";
        // Every text in the menu dialog is joined with "|" so one contains check covers all items.
        for (TextView t : views) items += t.getText() + "|";
        // A saler's menu must hold the complete and stop items but neither delete nor approve.
        assertTrue(items, items.contains("完成订单") && items.contains("终止订单") && !items.contains("删除订单") && !items.contains("审批订单"));
    }

    // --- helpers

    /** Two payback plans of the order, 3000 and 2000. */
    private static void plans(long order) throws Exception {
        // Both plans are sent as a planList on an order update, the first for 3000 and the second
        // for 2000, in that order.
        call("/orders/update-orders", "tid", order, "planList", Arrays.asList(
                CrmServer.map("planDate", 1800000000000L, "amount", 3000, "operation", 1),
                CrmServer.map("planDate", 1810000000000L, "amount", 2000, "operation", 1)));
    }

    private static void payment(Map<String, Object> user, long order, String amount, String remark) throws Exception {
        // payDate is given in seconds, and paymentPlanIdSet is left empty for payments seeded this
        // way.
        call("/orders/add-orders-payment", "ordersId", order, "userId", user.get("tid"), "amount", amount, "payDate", System.currentTimeMillis() / 1000,
                "payWay", "现金", "invoiceStatus", "未开票", "remark", remark, "paymentPlanIdSet", "");
    }
    private static Activity quickAddOrder(Activity home) throws Exception {
        // The add tab opens a chooser dialog instead of a page; the looper is idled so the dialog
        // exists before it is read as the latest one.
        find(home.getWindow().getDecorView(), TabHost.class).setCurrentTabByTag("add_button");
        ShadowLooper.idleMainLooper();
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "创建订单");
        return next();
    }

    /** Types into the form field whose hint is label (a float label shows only once typed into). */
    private static void fill(Activity a, String label, String text) {
        // The first EditText whose hint equals label gets the text; a label with no matching field
        // fails the test with an AssertionError.
        List<EditText> edits = new ArrayList<EditText>();
        collect(a.getWindow().getDecorView(), EditText.class, edits);
        for (EditText e : edits) {
            if (e.getHint() != null && label.equals(e.getHint().toString())) {
                e.setText(text);
                return;
            }
        }
        throw new AssertionError("no field " + label);
    }

    private static void planRows(Activity a, List<EditText> dates, List<EditText> amounts) {
        // The lists are cleared first, so a caller may reuse them and the indexes match the rows
        // now on screen.
        dates.clear();
        amounts.clear();
        collectById(a.getWindow().getDecorView(), R.id.returnedPlanDate, dates);
        collectById(a.getWindow().getDecorView(), R.id.returnedPlanAmount, amounts);
    }

    private static void collectById(View v, int id, List<EditText> out) {
        // Every view carrying the id is taken, and it must be an EditText or the cast fails; the
        // walk is depth first, so rows come out top to bottom in layout order.
        if (v.getId() == id) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectById(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void collect(View v, Class<T> type, List<T> out) {
        // Adds matches in depth-first pre-order and keeps descending into matched groups, so
        // nested matches are collected too.
        if (type.isInstance(v)) out.add((T) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** Taps the date field and picks the date in the picker it opens. */
    private static void setDate(Activity a, EditText field, int year, int month, int day) {
        click(field);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date pickers count months from zero, so month 1 passed in becomes 0 here and is read
        // back as January.
        d.updateDate(year, month - 1, day);
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String sortedIds(Object set) {
        List<Long> l = new ArrayList<Long>();
        // Each comma-separated id is trimmed and parsed, so a value like "12, 7" gives [12, 7],
        // which sorting turns into "7,12".
        for (String t : String.valueOf(set).split(",")) l.add(Long.parseLong(t.trim()));
        Collections.sort(l);
        StringBuilder b = new StringBuilder();
        for (Long id : l) b.append(b.length() == 0 ? "" : ",").append(id);
        return b.toString();
    }

    private static String picture(String name) throws Exception {
        // An 8×8 RGB image is written as JPEG to the app's cache directory, and its path is
        // returned for the gallery result.
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getPath();
    }

    private static void upload(Map<String, Object> user, long order, String name) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        // The file is attached to the order by classType orders_info and classPk; its three bytes
        // are only content to store.
        r.p = CrmServer.map("userId", user.get("tid"), "companyId", user.get("companyId"), "classType", "orders_info", "classPk", order);
        r.file = new byte[] {1, 2, 3};
        r.fileName = name;
        SERVER.call("/system/upload", r);
    }

    private static long product(Map<String, Object> user, String name) throws Exception {
        // Products are created with a stock of 1 and identified by the returned tid.
        return ((Number) call("/product/add-product", "userId", user.get("tid"), "companyId", user.get("companyId"), "name", name,
                "stocks", 1).get("tid")).longValue();
    }

    /** Logs in, opens 我的订单 and taps the order. */
    private static Activity openOrder(String phone, String title) throws Exception {
        // Waits for the title to appear before tapping, because tapRow needs the row to be laid
        // out already.
        Activity list = openMyOrders(Screens.login(phone, "secret1"));
        shows(list, title);
        tapRow(list, title);
        return next();
    }

    private static void tapRow(Activity a, String text) {
        tapRow(a.getWindow().getDecorView(), text);
    }

    private static void tapRow(View root, String text) {
        View v = findText(root, text);
        // Climbs from the view showing the text up to the child sitting directly in an
        // AdapterView, so the click goes to the whole row and its position is known.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        // performItemClick runs the list's item listener as a real tap would; the looper is then
        // idled so work posted by the listener runs.
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the title bar's menu button and the item. */
    private static void menu(Activity a, String item) {
        click(a, R.id.titleBarRightButton);
        // The title-bar button shows a list dialog, and the item is tapped in the newest dialog,
        // so nothing may open another dialog in between.
        Dialog d = ShadowDialog.getLatestDialog();
        tapRow(d.getWindow().getDecorView(), item);
    }

    private static void confirm() {
        // Accepts whatever alert dialog was shown last, here the confirmation that follows a menu
        // item.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void finishes(final Activity a) throws Exception {
        await(new Callable<Boolean>() {
            // Passes once the activity has called finish, which these screens do after the server
            // has answered.
            public Boolean call() { return a.isFinishing(); }
        });
    }

    /** Opens 更多 (under Robolectric the tabs sit in the tab host without click listeners) and taps 我的订单. */
    private static Activity openMyOrders(Activity home) throws Exception {
        find(home.getWindow().getDecorView(), TabHost.class).setCurrentTabByTag(home.getString(R.string.home_more));
        shows(home, "我的订单");
        tap(home, "我的订单");
        return next();
    }

    private static void shows(final Activity a, final String text) throws Exception {
        // Polls the activity's visible text until it contains the given text, so loading that
        // lands later is waited for.
        await(new Callable<Boolean>() {
            public Boolean call() { return texts(a).contains(text); }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        // Depth-first search that returns the first view of the type, or null when there is none.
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
        // kv alternates keys and values, as in call(path, "tid", id), and becomes the request's
        // parameter map.
        r.p = CrmServer.map(kv);
        return SERVER.call(path, r);
    }

    private static long customer(Map<String, Object> user, String name) throws Exception {
        // A customer of the given user's company; the returned tid is what orders point at through
        // customerId.
        return ((Number) call("/customer/add-customer-info", "createUserId", user.get("tid"), "companyId", user.get("companyId"),
                "name", name, "customerType", 1, "customerFlag", 1).get("tid")).longValue();
    }

    /** A boss's order of the customer, its home opened from the list, the menu item picked and confirmed; returns its id once the home closes. */
    private static long fromMenu(String phone, String name, String customer, String title, String item) throws Exception {
        Map<String, Object> boss = Screens.registerCompany(phone, name, "secret1");
        // Every order made this way has the amount 500; the title is used to find it on the list.
        long id = order(boss, customer(boss, customer), title, "500");
        Activity home = openOrder(phone, title);
        shows(home, customer);
        menu(home, item);
        confirm();
        // All three menu actions close the order home once confirmed, so waiting for finish also
        // waits for the server call.
        finishes(home);
        return id;
    }

    private static long order(Map<String, Object> user, long customer, String title, String amount) throws Exception {
        // Created directly on the server with a fixed content of "内容" and a signDate in seconds;
        // the new order's tid is returned.
        return ((Number) call("/orders/add-orders", "createUserId", user.get("tid"), "companyId", user.get("companyId"), "title", title,
                "amount", amount, "customerId", customer, "content", "内容", "remark", "", "signDate", System.currentTimeMillis() / 1000).get("tid")).longValue();
    }
}
