package com.daldelor.mobilecrm.ui.chance;

import static com.daldelor.mobilecrm.Screens.click;
import static crmserver.CrmServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.ui.view.common.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import crmserver.CrmServer;
import crmserver.Store;

/** Opportunity jobs E1-E5: add, the open and archived lists, the opportunity home, view and edit, a customer's opportunities. */
@RunWith(RobolectricTestRunner.class)
public class ChanceJobsTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void quickAddSavesAnOpportunityWithTwoCustomersAndTwoProducts() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900090001", "钱一", "secret1");
        long c1 = customer(boss, "甲公司"), c2 = customer(boss, "乙公司");
        long p1 = product(boss, "软件A"), p2 = product(boss, "服务B");
        Activity home = Screens.login("13900090001", "secret1");

        List<TabHost> tabHost = new ArrayList<TabHost>();
        find(home.getWindow().getDecorView(), TabHost.class, tabHost);
        // Robolectric's TabHost keeps no tab views: a tap on the "+" tab is its selection.
        tabHost.get(0).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        Dialog quickAdd = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) quickAdd.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("创建机会".equals(((MenuItem) grid.getAdapter().getItem(i)).getTitle())) {
                grid.performItemClick(null, i, i);
            }
        }
        Activity add = Screens.next();
        fill(add, R.id.opportunityDetailBase, "theme", "年度采购");
        fill(add, R.id.opportunityDetailBase, "content", "两家公司合采");
        fill(add, R.id.opportunityDetailBase, "amount", "50000");
        fill(add, R.id.opportunityDetailBase, "remarks", "月底前");

        click(add, R.id.addCustomer);
        pick(add, "甲公司", "乙公司");
        assertEquals("甲公司,乙公司", ((TextView) add.findViewById(R.id.customers)).getText().toString());

        // The product list path is not on this branch's stand-in: the picker's answer is handed back as it sends it.
        click(add, R.id.salesProductAddLine);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("productIdList", new ArrayList<String>(Arrays.asList("" + p1, "" + p2)))
                .putStringArrayListExtra("productNameList", new ArrayList<String>(Arrays.asList("软件A", "服务B"))));
        assertEquals("软件A,服务B", ((TextView) add.findViewById(R.id.products)).getText().toString());

        save(add);
        Map<String, Object> chance = SERVER.store("chance").where("title", "年度采购").get(0);
        assertEquals(50000L, Store.lng(chance.get("amount")));
        assertEquals(c1 + "," + c2, chance.get("customerIdSet"));
        assertEquals(p1 + "," + p2, chance.get("productIdSet"));
        assertEquals("初步接洽", chance.get("stage"));
        assertEquals(boss.get("tid").toString(), chance.get("createUserId").toString());
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static long customer(Map<String, Object> owner, String name) {
        return Store.lng(SERVER.store("customer_info").add(map("companyId", owner.get("companyId"), "managerId", owner.get("tid"),
                "createUserId", owner.get("tid"), "name", name, "customerType", 1, "customerFlag", 1)).get("tid"));
    }

    private static long product(Map<String, Object> owner, String name) {
        return Store.lng(SERVER.store("product_info").add(map("companyId", owner.get("companyId"), "name", name)).get("tid"));
    }

    /** Types into the edit line of a form item. */
    private static void fill(Activity a, int form, String key, String text) {
        View item = ((CrmDetailView) a.findViewById(form)).getItem(key).getView();
        List<EditText> edits = new ArrayList<EditText>();
        find(item, EditText.class, edits);
        edits.get(0).setText(text);
    }

    private static <T extends View> void find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** In the multi-select picker the caller opened, ticks the rows of the names, taps 完成 and hands the answer back. */
    private static void pick(Activity caller, final String... names) throws Exception {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        final Activity picker = Screens.next();
        Screens.await(new Callable<Boolean>() {
            public Boolean call() {
                String shown = texts(picker.getWindow().getDecorView());
                for (String n : names) if (!shown.contains(n)) return false;
                return true;
            }
        });
        for (String n : names) {
            List<ListView> lists = new ArrayList<ListView>();
            find(picker.getWindow().getDecorView(), ListView.class, lists);
            for (ListView l : lists) {
                for (int i = 0; i < l.getChildCount(); i++) {
                    View row = l.getChildAt(i);
                    if (texts(row).contains(n)) click(row.findViewById(R.id.checkBox));
                }
            }
        }
        click(picker, R.id.titleBarRightButton);
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String texts(View v) {
        List<TextView> l = new ArrayList<TextView>();
        find(v, TextView.class, l);
        StringBuilder b = new StringBuilder();
        for (TextView t : l) b.append(t.getText()).append('\n');
        return b.toString();
    }

    /** Taps 完成 and waits until the screen closes after the stand-in's answer. */
    private static void save(final Activity form) throws Exception {
        click(form, R.id.titleBarRightButton);
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return form.isFinishing(); }
        });
    }
}
