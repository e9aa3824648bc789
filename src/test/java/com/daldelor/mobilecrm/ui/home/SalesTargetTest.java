/*
 * Checks the monthly sales-target screen and its editor for a three-level company built by
 * company(): a boss, a manager reporting to him and a saler under the manager, with targets and
 * orders put straight into the server's stores. targets() logs a user in, waits for the three
 * accounts to reach the cache and opens the targets screen from the fifth tab. The tests then read
 * the headline figures, one row per person and, after editing, the sales_aim rows the editor
 * saved. Amounts show in units of 10000.
 */
package com.daldelor.mobilecrm.ui.home;

import static com.daldelor.mobilecrm.Screens.await;
import static crmserver.CrmServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.dao.CrmDbNameGetter;
import com.daldelor.raf.dao.DaoHelperManager;

import java.time.YearMonth;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import crmserver.CrmServer;
import crmserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SalesTargetTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @After
    public void closeDatabases() {
        DaoHelperManager.destoryDaoHelperAll();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A boss (sales part 10万) over a manager given 8万 to sell, the manager over a saler; orders of 1万 by the manager and 3万 by the saler. */
    private static Map<String, Object>[] company(String phone) throws Exception {
        // Each person's phone is the given prefix plus 1, 2 or 3, so one prefix per test keeps
        // users apart on the shared server.
        Map<String, Object> boss = Screens.registerCompany(phone + "1", "曹总", "secret1");
        Object co = boss.get("companyId");
        Map<String, Object> manager = Screens.member(boss, phone + "2", "严经理", "role_manager", boss.get("tid"));
        Map<String, Object> saler = Screens.member(boss, phone + "3", "华销售", "role_saler", manager.get("tid"));
        String month = YearMonth.now().toString();
        // The boss's own targets use salesAimValue and returnAimValue; the manager's row uses the
        // Assign fields, the share given to him.
        SERVER.store("sales_aim").add(map("companyId", co, "receiveUserId", boss.get("tid"), "yearMonth", month, "salesAimValue", 100000, "returnAimValue", 50000));
        SERVER.store("sales_aim").add(map("companyId", co, "receiveUserId", manager.get("tid"), "yearMonth", month, "salesAimAssignValue", 80000, "returnAimAssignValue", 40000));
        SERVER.store("orders_info").add(map("companyId", co, "managerId", manager.get("tid"), "signDate", Store.now(), "amount", 10000));
        // The saler's 30000 order counts toward the manager above him, as the boss test reads in
        // the manager's row.
        SERVER.store("orders_info").add(map("companyId", co, "managerId", saler.get("tid"), "signDate", Store.now(), "amount", 30000));
        @SuppressWarnings("unchecked")
        Map<String, Object>[] people = new Map[] {boss, manager, saler};
        return people;
    }

    /** Logs in and opens 更多 → 销售目标. */
    private static Activity targets(Map<String, Object> user) throws Exception {
        final Activity home = Screens.login(String.valueOf(user.get("telphone")), "secret1");
        final CacheDaoHelper db = DaoHelperManager.getDaoHelper(home, CacheDaoHelper.class, new CrmDbNameGetter());
        // Waits for all three users to be synced, so the screen can list them.
        await(() -> db.getUserAccountList().size() >= 3);
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        ShadowLooper.idleMainLooper();
        // tap finds the entry by its text on the 更多 tab.
        Screens.tap(home, "销售目标");
        final Activity targets = Screens.next();
        final ListView list = (ListView) targets.findViewById(R.id.userList);
        // Two rows, the boss and his one direct report; the saler under the manager is not listed.
        // Waiting for saleTarget to leave "0.0" makes sure the targets have loaded, not only the
        // rows.
        await(() -> list.getAdapter().getCount() == 2 && !"0.0".equals(text(targets, R.id.saleTarget)));
        return targets;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bossSeesTheMonthsTargetsAgainstSalesForHimAndEachDirectReport() throws Exception {
        Activity targets = targets(company("1360000040")[0]);
        // Done is 10000 + 30000 = 40000, "4.0"; the target is 100000 + 80000 = 180000, "18.0".
        assertEquals("4.0", text(targets, R.id.saleTargetFinish));
        assertEquals("18.0", text(targets, R.id.saleTarget));
        ListView list = (ListView) targets.findViewById(R.id.userList);
        View boss = list.getAdapter().getView(0, null, list), manager = list.getAdapter().getView(1, null, list);
        // The boss sold nothing himself: 0.0 of 10.0, and payback 0.0 of 5.0.
        assertEquals("曹总 0.0/10.0 0.0/5.0", text(boss, R.id.userName) + " " + text(boss, R.id.sales) + " " + text(boss, R.id.payBack));
        // The manager's 4.0 is his own 1.0 plus his saler's 3.0, against his assigned 8.0 sales
        // and 4.0 payback.
        assertEquals("严经理 4.0/8.0 0.0/4.0", text(manager, R.id.userName) + " " + text(manager, R.id.sales) + " " + text(manager, R.id.payBack));
    }

    @Test
    public void bossAssignsTargetsToHimselfAndHisManager() throws Exception {
        Map<String, Object>[] people = company("1360000041");
        Activity targets = targets(people[0]);
        Screens.click(targets, R.id.titleBarRightButton);
        final Activity edit = Screens.next();
        ListView rows = (ListView) edit.findViewById(R.id.listView);
        // The editor's adapter may not be set yet when it opens, hence the null check before
        // counting its two rows.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        View mine = rows.getAdapter().getView(0, null, rows), his = rows.getAdapter().getView(1, null, rows);
        ((EditText) mine.findViewById(R.id.userSaleTarget)).setText("12");
        ((EditText) his.findViewById(R.id.userSaleTarget)).setText("9.5");
        ((EditText) his.findViewById(R.id.userPayBackTarget)).setText("3");
        // Only sales fields are summed: 12 + 9.5 = 21.5; the 3 typed into payback is not part of
        // it.
        assertEquals("21.5", text(edit, R.id.saleTargetAssigned));
        Screens.click(edit, R.id.titleBarRightButton);
        // The editor finishing signals that the save went through; the stores are read only after
        // it.
        await(edit::isFinishing);
        String month = YearMonth.now().toString();
        // where(...).get(0) takes the first row for user and month, and there is one per person
        // here.
        Map<String, Object> bossAim = SERVER.store("sales_aim").where("receiveUserId", people[0].get("tid"), "yearMonth", month).get(0);
        Map<String, Object> managerAim = SERVER.store("sales_aim").where("receiveUserId", people[1].get("tid"), "yearMonth", month).get(0);
        // Entered values are multiplied by 10000: 12 becomes 120000 in the boss's salesAimValue,
        // and 9.5 and 3 become 95000 and 30000 in the manager's Assign fields.
        assertEquals(120000L, Store.lng(bossAim.get("salesAimValue")));
        assertEquals(95000L, Store.lng(managerAim.get("salesAimAssignValue")));
        assertEquals(30000L, Store.lng(managerAim.get("returnAimAssignValue")));
    }
}
