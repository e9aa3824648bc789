/*
 * Exercises the sales-trends time line a boss opens from the speed dial, a colleague's personal
 * page and the bulletin editor. Data reaches the server two ways: post() calls a server path as
 * the app would, and some rows are added straight to the stores. Screens are then driven through
 * Screens and Robolectric shadows. rows() binds every data row of the time line afresh on each
 * call, so the tests can poll until the count they expect appears. colleaguePage() is the shared
 * way from login to a saler's page through the avatar of the first entry.
 */
package com.daldelor.mobilecrm.ui.home;

import static com.daldelor.mobilecrm.Screens.await;
import static com.daldelor.mobilecrm.Screens.tap;
import static com.daldelor.mobilecrm.Screens.texts;
import static crmserver.CrmServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.dao.CrmDbNameGetter;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.SelectUserActivity;
import com.daldelor.mobilecrm.ui.sales.NewBulletinFragment;
import com.daldelor.mobilecrm.ui.sales.SalesBulletinFragment;
import com.daldelor.mobilecrm.ui.sales.clue.ClueDetailFragment;
import com.daldelor.mobilecrm.ui.followup.BusinessCustomerMainFragment;
import com.daldelor.mobilecrm.ui.sales.order.SalesContractMainFragment;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.ui.view.timeline.TimeLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SalesTrendsTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @After
    public void closeDatabases() {
        DaoHelperManager.destoryDaoHelperAll();
    }

    private static Object post(String path, Object... kv) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        // The key/value pairs become the request's parameter map.
        r.p = map(kv);
        // Only the tid of the created row is kept, for later links between rows.
        return SERVER.call(path, r).get("tid");
    }

    private static ListAdapter unwrap(ListView list) {
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
        // unwrapping gives counts and positions of the data rows only.
        return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    /** The rows of the time line as they are bound. */
    private static List<View> rows(Activity screen) {
        // The time line is a pull-to-refresh wrapper; its inner ListView holds the adapter.
        ListView list = ((TimeLine) screen.findViewById(R.id.recordListView)).getRefreshableView();
        ListAdapter a = unwrap(list);
        List<View> rows = new ArrayList<>();
        // Rows are made with getView(i, null, list) rather than read from laid-out children, so a
        // count works before layout.
        for (int i = 0; i < a.getCount(); i++) rows.add(a.getView(i, null, list));
        return rows;
    }

    private static View find(View v, Class<?> type) {
        // Searches depth-first, the view itself first; the first match in child order wins, and
        // null comes back when there is none.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bossSeesHisPeoplesTrendsAndOpensWhatTheyAreAbout() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000301", "何总", "secret1");
        Object co = boss.get("companyId");
        Object saler = Screens.member(boss, "13600000302", "吕销售", "role_saler", boss.get("tid")).get("tid");
        Object other = Screens.member(boss, "13600000303", "施销售", "role_saler", boss.get("tid")).get("tid");
        // Three entries for the saler (a customer, a clue and an order of 8000 for that customer)
        // and one customer by the other saler make four rows for the boss.
        final Object customer = post("/customer/add-customer-info", "companyId", co, "createUserId", saler, "name", "甲公司", "customerFlag", 1, "customerType", 1);
        post("/clue/add-clue-info", "companyId", co, "userId", saler, "content", "乙公司要买设备");
        post("/orders/add-orders", "companyId", co, "createUserId", saler, "title", "甲公司合同", "customerId", customer, "amount", 8000);
        post("/customer/add-customer-info", "companyId", co, "createUserId", other, "name", "丙公司", "customerFlag", 1);
        final Activity home = Screens.login("13600000301", "secret1");
        final CacheDaoHelper db = DaoHelperManager.getDaoHelper(home, CacheDaoHelper.class, new CrmDbNameGetter());
        // The customer reaching the cache marks the end of the first sync before the trends are
        // opened.
        await(() -> db.getCustomerById(Store.lng(customer)) != null);
        // On the boss's speed dial, cell 3 opens the trends.
        Screens.click(HomeTest.speedDial(home).get(3).itemView);
        final Activity trends = Screens.next();
        await(() -> rows(trends).size() == 4);

        // 筛选: the picker hands back the chosen people
        Screens.click(trends, R.id.titleBarRightButton);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = (ListView) find(menu.getWindow().getDecorView(), ListView.class);
        // The second item of the filter dialog (position 1) starts SelectUserActivity for a
        // result.
        items.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(trends).getNextStartedActivityForResult().intent;
        assertEquals(SelectUserActivity.class.getName(), pick.getComponent().getClassName());
        // Hands back only the saler's id; the other saler's customer drops out, leaving three
        // rows.
        shadowOf(trends).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("userIdList", new ArrayList<>(Arrays.asList(String.valueOf(saler)))));
        await(() -> rows(trends).size() == 3);
        List<View> rows = rows(trends);
        // Row 0, the order, reads user, action and the order's title.
        assertEquals("吕销售 新增了订单 甲公司合同", text(rows.get(0), R.id.timelineUserName) + " " + text(rows.get(0), R.id.timelineContent)
                + " " + text(rows.get(0), R.id.timelineRefrenceName));

        // The flag is set true first and read with default true, so the wait below passes only
        // once tapping the order has written false.
        home.getSharedPreferences("app_cache", Context.MODE_PRIVATE).edit().putBoolean("isHistoryOrder", true).commit();
        Screens.click(rows.get(0).findViewById(R.id.timelineRefrence));
        await(() -> !home.getSharedPreferences("app_cache", Context.MODE_PRIVATE).getBoolean("isHistoryOrder", true));
        Activity order = Screens.next();
        assertEquals(SalesContractMainFragment.class.getName(), order.getIntent().getStringExtra("FRAGMENT_NAME"));

        // getNextStartedActivity removes one intent per call, so the loop ends when no started
        // activity is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // only what the next tap starts is read below
        }
        Screens.click(rows.get(1).findViewById(R.id.timelineRefrence));
        // Waits until the clue tap has started an activity before reading it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ClueDetailFragment.class.getName(), Screens.next().getIntent().getStringExtra("FRAGMENT_NAME"));

        // The third row is the saler's customer, opened on its business page.
        Screens.click(rows.get(2).findViewById(R.id.timelineRefrence));
        assertEquals(BusinessCustomerMainFragment.class.getName(), Screens.next().getIntent().getStringExtra("FRAGMENT_NAME"));
    }

    /** The boss opens the sales trends and taps the avatar of the saler's entry: the saler's home page. */
    private static Activity colleaguePage(Map<String, Object> boss, final Object saler) throws Exception {
        final Activity home = Screens.login(String.valueOf(boss.get("telphone")), "secret1");
        final CacheDaoHelper db = DaoHelperManager.getDaoHelper(home, CacheDaoHelper.class, new CrmDbNameGetter());
        // Waits until the saler's account is in the boss's cache before opening the trends.
        await(() -> db.getUserAccountById(Store.lng(saler)) != null);
        Screens.click(HomeTest.speedDial(home).get(3).itemView);
        final Activity trends = Screens.next();
        // The page opened belongs to whoever posted row 0; callers create their posted entries for
        // the saler alone.
        await(() -> rows(trends).size() > 0);
        Screens.click(rows(trends).get(0).findViewById(R.id.timelineUserPic));
        return Screens.next();
    }

    @Test
    public void colleaguesPageShowsHisPerformanceTrendsAndQuickBar() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000311", "罗总", "secret1");
        Object co = boss.get("companyId");
        Object saler = Screens.member(boss, "13600000312", "毕销售", "role_saler", boss.get("tid")).get("tid");
        // A customer of type 3, one order of 25000 for it signed now, and a payment of 15000
        // against that order.
        Object customer = post("/customer/add-customer-info", "companyId", co, "createUserId", saler, "name", "丁公司", "customerFlag", 1, "customerType", 3);
        Object order = post("/orders/add-orders", "companyId", co, "createUserId", saler, "title", "丁公司合同", "customerId", customer, "amount", 25000, "signDate", Store.now());
        post("/orders/add-orders-payment", "companyId", co, "userId", saler, "ordersId", order, "amount", 15000, "payDate", Store.now());
        final Activity page = colleaguePage(boss, saler);
        // Week figures are in units of 10000: 25000 shows "2.5" and 15000 shows "1.5"; the one
        // customer with an order gives a deal count of 1.
        await(() -> "2.5".equals(((TextView) page.findViewById(R.id.currentWeekSalesAmount)).getText().toString()));
        assertEquals("1.5", ((TextView) page.findViewById(R.id.currentWeekReturnAmount)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.dealCustomerCount)).getText().toString());
        String shown = texts(page);
        assertTrue(shown, shown.contains("个人主页") && shown.contains("毕销售") && shown.contains("发任务"));

        // The 动态 tab lists his three entries in the same time-line view, hence rows(page).
        tap(page, "动态");
        await(() -> rows(page).size() == 3);
        tap(page, "发任务");
        Activity task = Screens.next();
        // The task screen opens with the saler already chosen as its one receiver.
        assertEquals(Arrays.asList(String.valueOf(saler)), task.getIntent().getStringArrayListExtra("userIdList"));
    }

    @Test
    public void colleaguesPageListsTheMaterialsHeMade() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000321", "郝总", "secret1");
        Object saler = Screens.member(boss, "13600000322", "邬销售", "role_saler", boss.get("tid")).get("tid");
        post("/customer/add-customer-info", "companyId", boss.get("companyId"), "createUserId", saler, "name", "戊公司", "customerFlag", 1);
        for (int i = 1; i <= 2; i++) {
            // Two materials by the saler, 产品册1 and 产品册2, the second created later; below, one by
            // the boss that must not be listed.
            SERVER.store("leaflet").add(map("companyId", boss.get("companyId"), "createUserId", saler, "leafletName", "产品册" + i,
                    "status", 5, "viewCount", i, "createTime", Store.now() + i));
        }
        SERVER.store("leaflet").add(map("companyId", boss.get("companyId"), "createUserId", boss.get("tid"), "leafletName", "公司册", "status", 5));
        final Activity page = colleaguePage(boss, saler);
        tap(page, "宣传资料");
        final ListView list = ((RafPullToRefreshListView) page.findViewById(R.id.publicityMaterialList)).getRefreshableView();
        // The list is bound only after its data loads, so the wait also covers a null adapter.
        await(() -> unwrap(list) != null && unwrap(list).getCount() == 2);
        String names = "";
        for (int i = 0; i < 2; i++) names += text(unwrap(list).getView(i, null, list), R.id.publicityMaterialName) + ",";
        // Only the saler's two are listed, the later-created first.
        assertEquals("产品册2,产品册1,", names);
    }

    @Test
    public void aClueAlreadyTakenOpensNoDetailButSaysThereIsNoRight() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000331", "金总", "secret1");
        Object saler = Screens.member(boss, "13600000332", "魏销售", "role_saler", boss.get("tid")).get("tid");
        Object other = Screens.member(boss, "13600000333", "陶销售", "role_saler", boss.get("tid")).get("tid");
        Object clue = post("/clue/add-clue-info", "companyId", boss.get("companyId"), "userId", saler, "content", "己公司要招标");
        // Another saler takes the clue the first one posted.
        post("/clue/take-clue", "userId", other, "clueId", clue);
        final Activity home = Screens.login("13600000331", "secret1");
        Screens.click(HomeTest.speedDial(home).get(3).itemView);
        final Activity trends = Screens.next();
        await(() -> rows(trends).size() == 1);
        Screens.click(rows(trends).get(0).findViewById(R.id.timelineRefrence));
        // Opening it from the boss's trends shows 无此数据权限, and no screen is started.
        await(() -> "无此数据权限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(trends).getNextStartedActivity());
    }

    @Test
    public void aBulletinWithoutContentIsRefused() throws Exception {
        Screens.registerCompany("13600000341", "姜总", "secret1");
        Activity home = Screens.login("13600000341", "secret1");
        // Opens the bulletin list directly in the container activity by fragment name.
        home.startActivity(new Intent(home, FragmentContainerActivity.class).putExtra("FRAGMENT_NAME", SalesBulletinFragment.class.getName()));
        Activity bulletins = Screens.next();
        // Only whitespace is typed into the list's message field.
        Screens.type(bulletins, R.id.messageEditText, "  ");
        Screens.click(bulletins, R.id.imgAddImageView);
        Activity compose = Screens.next();
        assertEquals(NewBulletinFragment.class.getName(), compose.getIntent().getStringExtra("FRAGMENT_NAME"));
        // Saving the compose screen with no content shows 公告内容不能为空 and keeps it open.
        Screens.click(compose, R.id.titleBarRightButton);
        assertEquals("公告内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
    }
}
