package com.daldelor.mobilecrm.ui.statistic;

import static com.daldelor.mobilecrm.Screens.await;
import static com.daldelor.mobilecrm.Screens.member;
import static com.daldelor.mobilecrm.Screens.tap;
import static com.daldelor.mobilecrm.Screens.texts;
import static crmserver.CrmServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.dao.CrmDbNameGetter;
import com.daldelor.raf.dao.DaoHelperManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import crmserver.CrmServer;
import crmserver.Store;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @After
    public void closeDatabases() {
        // Releases the DAO helpers opened during a test, including the CacheDaoHelper some tests
        // fetch, before the next test starts.
        DaoHelperManager.destoryDaoHelperAll();
    }

    private static void order(Object companyId, Object managerId, long amount) {
        // Orders are signed and created now, so they fall in the current month and year. The
        // amount is stored raw: 30000 is shown as 3.0 on the personal page and as 30000 in the
        // sales lists.
        SERVER.store("orders_info").add(map("companyId", companyId, "managerId", managerId, "signDate", Store.now(), "createTime", Store.now(), "amount", amount));
    }

    /** The texts of the list's rows as the list shows them, one row a line. */
    static String rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> t = new ArrayList<>();
            // Passing null as convertView makes the adapter build each row fresh, so rows off
            // screen are read as well.
            collect(list.getAdapter().getView(i, null, list), t);
            rows.add(String.join(" ", t));
        }
        return String.join("\n", rows);
    }

    private static void collect(View v, List<String> t) {
        // Hidden views prune their whole subtree and empty TextViews are skipped. A row is
        // therefore its visible, non-empty texts in depth-first order, e.g. "许销售 30000 销售额 0 回款额".
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) t.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), t);
    }

    /** The screen the item of the More tab opens. */
    private static Activity more(Activity home, String item) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Tab index 4 is the fifth tab. The item is awaited before tapping, and next() returns the
        // activity the tap started.
        Screens.awaitText(home, item);
        tap(home, item);
        return Screens.next();
    }

    private static String text(Activity a, int id) {
        // This throws if the id is missing or the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void moreDataStatisticsOpensTheCompanysFiguresPage() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000201", "韩总", "secret1");
        for (String name : new String[] {"甲公司", "乙公司"}) {
            SERVER.store("customer_info").add(map("companyId", boss.get("companyId"), "name", name, "managerId", boss.get("tid")));
        }
        Activity page = more(Screens.login("13600000201", "secret1"), "数据统计");
        // The page's content is read from the URL its first WebView last loaded, found
        // depth-first.
        String url = shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.contains("/salesStatistics/home?userId=" + boss.get("tid")));
        // The page is fetched from the URL itself and must count both seeded customers, "客户 2".
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("客户 2"));
        }
        assertTrue(texts(page).contains("数据统计"));
    }

    private static WebView findWebView(View v) {
        // The search is depth-first and returns the first WebView found, or null if the tree holds
        // none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void personalStatisticsShowTheUsersCustomersOrdersAndTarget() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000211", "杨总", "secret1");
        Object co = boss.get("companyId");
        // The customerType values 1 and 3 give, in the assertion below, 1 under 潜在客户, 1 under 成交客户
        // and 0 under 意向客户, out of a total of 2.
        SERVER.store("customer_info").add(map("companyId", co, "name", "甲公司", "managerId", boss.get("tid"), "customerType", 1));
        SERVER.store("customer_info").add(map("companyId", co, "name", "乙公司", "managerId", boss.get("tid"), "customerType", 3));
        order(co, boss.get("tid"), 30000);
        final Activity stats = more(Screens.login("13600000211", "secret1"), "个人统计");
        await(() -> texts(stats).contains("客户总数"));
        String shown = texts(stats);
        // The single 30000 order is shown as 3.0.
        assertTrue(shown, shown.contains("销售额\n3.0\n已完成"));
        assertTrue(shown, shown.contains("客户总数\n2\n个\n潜在客户\n1\n个\n意向客户\n0\n个\n成交客户\n1"));
        assertTrue(shown, shown.contains("订单总数\n1\n个\n进行中\n1"));
    }

    @Test
    public void managerStatisticsShowHisTeamAndEachSubordinateAndSwitchToCustomers() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000221", "朱总", "secret1");
        Object co = boss.get("companyId");
        // Seeding gives the manager two salers, with orders of 10000, 20000 and 30000 and one 5000
        // payment by the first saler. The manager's row therefore sums the team: 60000 in sales
        // and 5000 in payments.
        Map<String, Object> manager = member(boss, "13600000222", "秦经理", "role_manager", boss.get("tid"));
        Map<String, Object> a = member(boss, "13600000223", "尤销售", "role_saler", manager.get("tid"));
        Map<String, Object> b = member(boss, "13600000224", "许销售", "role_saler", manager.get("tid"));
        order(co, manager.get("tid"), 10000);
        order(co, a.get("tid"), 20000);
        order(co, b.get("tid"), 30000);
        SERVER.store("orders_payment").add(map("companyId", co, "userId", a.get("tid"), "payDate", Store.now(), "amount", 5000));
        // Two type-2 customers belong to the first saler and one to the second, so the customer
        // view expects 3, 2 and 1, all in the 意向 column.
        for (Object owner : new Object[] {a.get("tid"), a.get("tid"), b.get("tid")}) {
            SERVER.store("customer_info").add(map("companyId", co, "name", "客户", "managerId", owner, "customerType", 2, "createTime", Store.now()));
        }
        final Activity home = Screens.login("13600000222", "secret1");
        final CacheDaoHelper db = DaoHelperManager.getDaoHelper(home, CacheDaoHelper.class, new CrmDbNameGetter());
        // The statistics screen is opened only once the second saler's account has reached the
        // local cache database.
        await(() -> db.getUserAccountById(Store.lng(b.get("tid"))) != null);
        final Activity stats = more(home, "销售统计");
        final ListView list = (ListView) stats.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 3);
        // The expected order is the manager's team row, then 许销售 (30000) above 尤销售 (20000).
        assertEquals("秦经理 60000 销售额 5000 回款额\n许销售 30000 销售额 0 回款额\n尤销售 20000 销售额 5000 回款额", rows(list));

        // The title-bar button opens a picker dialog. Choosing the total and customer radio
        // buttons and pressing query switches the list to customer counts.
        Screens.click(stats, R.id.titleBarRightButton);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) picker.findViewById(R.id.bnt_total)).setChecked(true);
        ((android.widget.RadioButton) picker.findViewById(R.id.bnt_customer)).setChecked(true);
        Screens.click(picker.findViewById(R.id.sales_statices_query));
        // The screen replaces the ListView, so the wait needs a different instance than the old
        // list, holding 3 rows.
        await(() -> stats.findViewById(R.id.list) != list && ((ListView) stats.findViewById(R.id.list)).getAdapter().getCount() == 3);
        assertEquals("秦经理 3 全部 0 成交 3 意向 0 潜在\n许销售 1 全部 0 成交 1 意向 0 潜在\n尤销售 2 全部 0 成交 2 意向 0 潜在",
                rows((ListView) stats.findViewById(R.id.list)));
        assertTrue(texts(stats).contains("累计客户统计"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void bossChartDrawsTheCompanysSalesOfEachMonthOfTheYear() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000231", "沈总", "secret1");
        Map<String, Object> saler = member(boss, "13600000232", "韦销售", "role_saler", boss.get("tid"));
        order(boss.get("companyId"), boss.get("tid"), 20000);
        order(boss.get("companyId"), saler.get("tid"), 15000);
        final Activity chart = more(Screens.login("13600000231", "secret1"), "年度销售额");
        final View view = chart.findViewById(R.id.lineChartView);
        final int month = java.time.LocalDate.now().getMonthValue();
        await(() -> heights(view).size() == 12);
        List<Double> y = heights(view);
        for (int m = 1; m <= 12; m++) {
            // Index month % 12 is the month after the current one, wrapping December to January
            // (month 12 gives index 0). The current month's point must be higher (smaller y) than
            // that reference, and every other month's point must sit exactly at the reference
            // height.
            assertTrue(y.toString(), m == month ? y.get(m - 1) < y.get(month % 12) : y.get(m - 1).equals(y.get(month % 12)));
        }
    }

    @Test
    public void bossStatisticsShowTheCompanyThenEachMember() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000251", "何总", "secret1");
        Object co = boss.get("companyId");
        Map<String, Object> saler = member(boss, "13600000252", "吕销售", "role_saler", boss.get("tid"));
        // The two orders make a company total of 20000 + 15000 = 35000, and the single type-1
        // customer gives 1 potential and 1 in all.
        order(co, boss.get("tid"), 20000);
        order(co, saler.get("tid"), 15000);
        SERVER.store("customer_info").add(map("companyId", co, "name", "客户", "managerId", saler.get("tid"), "customerType", 1, "createTime", Store.now()));
        final Activity home = Screens.login("13600000251", "secret1");
        final CacheDaoHelper db = DaoHelperManager.getDaoHelper(home, CacheDaoHelper.class, new CrmDbNameGetter());
        await(() -> db.getUserAccountById(Store.lng(saler.get("tid"))) != null);
        final Activity stats = more(home, "销售统计");
        await(() -> "1".equals(text(stats, R.id.potential_customer_txt)));
        assertEquals("35000 1", text(stats, R.id.sales_money_txt) + " " + text(stats, R.id.all_customer_txt));
        // The sub-title switches to the per-member list. The boss's row holds the whole 35000 and
        // the saler's row holds 15000.
        Screens.click(stats, R.id.subRightTitle);
        await(() -> stats.findViewById(R.id.list) != null && ((ListView) stats.findViewById(R.id.list)).getAdapter().getCount() == 2);
        assertEquals("何总 35000 销售额 0 回款额\n吕销售 15000 销售额 0 回款额", rows((ListView) stats.findViewById(R.id.list)));
    }

    @Test
    public void salerStatisticsShowHisOwnFigures() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600000261", "吴总", "secret1");
        // Here, me is the saler's tid. The boss's 50000 order must not count, so the expected
        // sales are 20000.
        Object co = boss.get("companyId"), me = member(boss, "13600000262", "施销售", "role_saler", boss.get("tid")).get("tid");
        order(co, me, 20000);
        order(co, boss.get("tid"), 50000);
        SERVER.store("customer_info").add(map("companyId", co, "name", "客户", "managerId", me, "customerType", 3, "createTime", Store.now()));
        // The chance, with rate "100", and the clue are both created by the saler. Together with
        // the type-3 customer, each expected count is 1.
        SERVER.store("chance").add(map("companyId", co, "createUserId", me, "rate", "100", "createTime", Store.now()));
        SERVER.store("clue_info").add(map("companyId", co, "createUserId", me, "createTime", Store.now()));
        final Activity stats = more(Screens.login("13600000262", "secret1"), "销售统计");
        await(() -> "1".equals(text(stats, R.id.share_clue_txt)) && "1".equals(text(stats, R.id.jj_opportunity_txt)));
        assertEquals("20000 1 1", text(stats, R.id.sales_money_txt) + " " + text(stats, R.id.ok_customer_txt) + " " + text(stats, R.id.all_opportunity_txt));
    }

    /** The heights of the points of the line the chart draws (smaller is higher), one per month. */
    private static List<Double> heights(View view) {
        List<Double> l = new ArrayList<>();
        // The group captures the second number of each Point(x,y,...) entry, which is the y
        // coordinate, one for each point drawn.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Point\\([-0-9.]+,([-0-9.]+),").matcher(drawn(view));
        while (m.find()) l.add(Double.valueOf(m.group(1)));
        return l;
    }

    /** What the view draws, as the texts it writes. */
    private static String drawn(View view) {
        // The view is drawn onto a 320×240 bitmap canvas. Its shadow's description is the text the
        // regex in heights() reads.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }
}
