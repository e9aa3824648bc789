/*
 * Drives the home screen under Robolectric against the server object held in StandIn.SERVER. Each
 * test puts rows straight into its stores, logs in through Screens, and then reads the synced
 * cache database, the speed-dial cells, the month header, the quick-add dialog and the tab host.
 * The speedDial helper binds every cell of the speed-dial grid on its own, and SalesTrendsTest
 * reuses it to reach the trends entry. Each test registers under its own phone numbers, since one
 * static server is kept across tests, and closeDatabases drops every open cache database after
 * each test.
 */
package com.daldelor.mobilecrm.ui.home;

import static com.daldelor.mobilecrm.Screens.await;
import static com.daldelor.mobilecrm.Screens.member;
import static com.daldelor.mobilecrm.Screens.texts;
import static crmserver.CrmServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.dao.CrmDbNameGetter;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.ui.newhome.SalesSaleTrendsFragment;
import com.daldelor.mobilecrm.ui.newhome.SalesTargetFragment;
import com.daldelor.mobilecrm.ui.sales.chance.SalesOpportunityAddFragment;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.ui.view.badge.BadgeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import crmserver.CrmServer;
import crmserver.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    /** The speed-dial cells of the home screen, each bound as the grid binds it. */
    static List<RecyclerView.ViewHolder> speedDial(Activity home) {
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.speeddialGridView);
        List<RecyclerView.ViewHolder> cells = new ArrayList<>();
        // Each cell is made with createViewHolder and bound by position rather than read from the
        // grid's laid-out children, so the result does not depend on layout; view type 0 is passed
        // for every position.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // A new holder on every call means a poll such as the one in the badge test rebinds
            // from the adapter's current data each time.
            RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(cell, i);
            cells.add(cell);
        }
        return cells;
    }

    private static String titles(List<RecyclerView.ViewHolder> cells) {
        List<String> l = new ArrayList<>();
        // Reads the R.id.txt label of each bound cell; the labels are joined with commas so a
        // whole role's menu compares as one string.
        for (RecyclerView.ViewHolder c : cells) l.add(((android.widget.TextView) c.itemView.findViewById(R.id.txt)).getText().toString());
        return String.join(",", l);
    }

    @After
    public void closeDatabases() {
        // Closing every helper after each test makes the next login open its cache database afresh
        // instead of reusing one bound to an earlier user.
        DaoHelperManager.destoryDaoHelperAll();
    }

    @Test
    public void openingHomeSyncsUsersDictionariesAndCustomersIntoTheDatabase() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000101", "王总", "secret1");
        // member returns the new user's row; its tid is kept to check that the saler's own account
        // reaches the boss's cache.
        final Object saler = member(boss, "13600000102", "李销售", "role_saler", boss.get("tid")).get("tid");
        // Customer a is managed by the boss and b by the saler, so the boss's sync must bring in
        // both.
        final Object a = SERVER.store("customer_info").add(map("companyId", boss.get("companyId"), "name", "甲公司", "managerId", boss.get("tid"))).get("tid");
        final Object b = SERVER.store("customer_info").add(map("companyId", boss.get("companyId"), "name", "乙公司", "managerId", saler)).get("tid");
        Activity home = Screens.login("13600000101", "secret1");
        final CacheDaoHelper db = DaoHelperManager.getDaoHelper(home, CacheDaoHelper.class, new CrmDbNameGetter());
        // Waits until both b and the saler's account are in the cache; only after that are a and
        // the dictionary read.
        await(() -> db.getCustomerById(Store.lng(b)) != null && db.getUserAccountById(Store.lng(saler)) != null);
        assertEquals("甲公司", db.getCustomerById(Store.lng(a)).getName());
        // The customer-level dictionary is read from the same cache, its items in order.
        assertEquals("重要客户,普通客户", String.join(",", db.getDictionaryItemValueArrayByDictCode("dict_customer_level")));
        assertTrue(texts(home).contains("王总"));
    }

    @Test
    public void homeBadgesCountOpenTodosOthersSalesLogsAndUnreadMessages() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000111", "赵总", "secret1");
        Map<String, Object> saler = member(boss, "13600000112", "钱销售", "role_saler", boss.get("tid"));
        for (String t : new String[] {"回访甲", "回访乙"}) {
            SERVER.store("todo_info").add(map("companyId", boss.get("companyId"), "userId", boss.get("tid"), "status", 0, "title", t));
        }
        // A sales log by the saler, not the boss, which the badge on cell 3 shows.
        SERVER.store("sales_log").add(map("companyId", boss.get("companyId"), "userId", saler.get("tid"), "inputTime", Store.now()));
        // An unread message (receiverFlag 0) addressed to the boss.
        SERVER.store("message_center").add(map("receiverId", boss.get("tid"), "receiverFlag", 0, "content", "你好"));
        final Activity home = Screens.login("13600000111", "secret1");
        // The badge fills in only after the sync, so the cells are rebound on every poll until it
        // reads "2".
        await(() -> "2".equals(((BadgeView) speedDial(home).get(4).itemView.findViewById(R.id.bg_num)).getText().toString()));
        List<RecyclerView.ViewHolder> cells = speedDial(home);
        assertEquals(View.VISIBLE, cells.get(3).itemView.findViewById(R.id.bg_num).getVisibility());
        // Cell 0 has nothing to count, and its badge is GONE rather than shown.
        assertEquals(View.GONE, cells.get(0).itemView.findViewById(R.id.bg_num).getVisibility());
    }

    @Test
    public void quickAddMenuOffersEachRoleItsItemsAndOpensTheOpportunityForm() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000121", "孙总", "secret1");
        member(boss, "13600000122", "周销售", "role_saler", boss.get("tid"));
        Activity home = Screens.login("13600000122", "secret1");
        // Runs what login left queued on the main looper before the tab host is used.
        ShadowLooper.idleMainLooper();
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2); // the "+" tab
        ShadowLooper.idleMainLooper();
        // Switching to tab 2 shows the quick-add dialog, fetched as the latest dialog.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        GridView grid = (GridView) menu.findViewById(R.id.grid);
        List<String> titles = new ArrayList<>();
        // Each menu row is built with getView(i, null, grid) and its R.id.title label read.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) titles.add(((android.widget.TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title)).getText().toString());
        // The saler's six items, in order; index 2 is 创建机会.
        assertEquals("添加客户,分享线索,创建机会,创建订单,发起任务,群发短信", String.join(",", titles));
        // Clicks position 2 with id 2; the form opens in a container activity named by its
        // FRAGMENT_NAME extra, and the dialog is dismissed.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        ShadowLooper.idleMainLooper();
        Activity form = Screens.next();
        assertEquals(SalesOpportunityAddFragment.class.getName(), form.getIntent().getStringExtra("FRAGMENT_NAME"));
        assertFalse(menu.isShowing());
    }

    @Test
    public void monthHeaderShowsSalesAndPaybackAgainstTheTargetAndOpensTheTargets() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000131", "吴总", "secret1");
        Object co = boss.get("companyId");
        // Two orders of 100000 and 50000 signed now by the boss; below, a payment of 50000 and
        // this month's target of 200000 sales and 100000 payback.
        for (long amount : new long[] {100000, 50000}) {
            SERVER.store("orders_info").add(map("companyId", co, "managerId", boss.get("tid"), "signDate", Store.now(), "amount", amount));
        }
        SERVER.store("orders_payment").add(map("companyId", co, "userId", boss.get("tid"), "payDate", Store.now(), "amount", 50000));
        SERVER.store("sales_aim").add(map("companyId", co, "receiveUserId", boss.get("tid"), "yearMonth", java.time.YearMonth.now().toString(),
                "salesAimValue", 200000, "returnAimValue", 100000));
        final Activity home = Screens.login("13600000131", "secret1");
        // Amounts show in units of 10000: 100000 + 50000 = 150000 shows "15.0", and the payment of
        // 50000 shows "5.0".
        await(() -> "15.0".equals(((android.widget.TextView) home.findViewById(R.id.monthTotalSales)).getText().toString()));
        assertEquals("5.0", ((android.widget.TextView) home.findViewById(R.id.monthTotalReceive)).getText().toString());
        // Margins are done minus target: 15.0 − 20.0 = −5.0 for sales and 5.0 − 10.0 = −5.0 for
        // payback.
        assertEquals("-5.0", ((android.widget.TextView) home.findViewById(R.id.saleMargin)).getText().toString());
        assertEquals("-5.0", ((android.widget.TextView) home.findViewById(R.id.payBackMargin)).getText().toString());
        // Tapping the header block opens the targets screen.
        Screens.click(home, R.id.staticsBlock);
        assertEquals(SalesTargetFragment.class.getName(), Screens.next().getIntent().getStringExtra("FRAGMENT_NAME"));
    }

    @Test
    public void staffHomeShowsTheLatestThreeMaterialsAndOpensOne() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000141", "郑总", "secret1");
        Object staff = member(boss, "13600000142", "冯员工", "role_staff", boss.get("tid")).get("tid");
        // Four materials by the staff member, 资料1 to 资料4, with view counts 10 to 40 and create
        // times rising by one after now.
        for (int i = 1; i <= 4; i++) {
            SERVER.store("leaflet").add(map("companyId", boss.get("companyId"), "createUserId", staff, "leafletName", "资料" + i,
                    "status", 5, "viewCount", i * 10, "createTime", Store.now() + i));
        }
        final Activity home = Screens.login("13600000142", "secret1");
        // The three latest are 资料4, 资料3 and 资料2, shown with counts 40, 30 and 20 in the slots
        // visit, visit2 and visit3.
        await(() -> "40".equals(((android.widget.TextView) home.findViewById(R.id.visit)).getText().toString()));
        assertEquals("30", ((android.widget.TextView) home.findViewById(R.id.visit2)).getText().toString());
        assertEquals("20", ((android.widget.TextView) home.findViewById(R.id.visit3)).getText().toString());
        // layout2 is the second slot, so the opened detail carries 资料3 as its Serializable
        // "leaflet" extra.
        Screens.click(home, R.id.layout2);
        Activity detail = Screens.next();
        assertEquals("资料3", ((Leaflet) detail.getIntent().getSerializableExtra("leaflet")).getLeafletName());
    }

    @Test
    public void speedDialGivesEachRoleItsNineEntries() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000151", "陈总", "secret1");
        member(boss, "13600000152", "褚经理", "role_manager", boss.get("tid"));
        Activity home = Screens.login("13600000152", "secret1");
        List<RecyclerView.ViewHolder> cells = speedDial(home);
        // The manager's nine entries; index 7, 销售动态, opens the sales trends.
        assertEquals("同事圈,宣传资料,创客会,制作宣传资料,我的待办,分享线索,签到,销售动态,发起任务", titles(cells));
        Screens.click(cells.get(7).itemView);
        assertEquals(SalesSaleTrendsFragment.class.getName(), Screens.next().getIntent().getStringExtra("FRAGMENT_NAME"));
    }

    @Test
    public void backOnHomeOnlyWarnsOnceAndBackOnAnotherTabReturnsHome() throws Exception {
        Screens.registerCompany("13600000161", "蒋总", "secret1");
        Activity home = Screens.login("13600000161", "secret1");
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        // From tab 4, a first back returns to tab 0 rather than leaving.
        tabs.setCurrentTab(4);
        ShadowLooper.idleMainLooper();
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(0, tabs.getCurrentTab());
        // A second back on home only shows the toast asking to press back again, and the activity
        // is not finishing.
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals("再次按返回键退出", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }
}
