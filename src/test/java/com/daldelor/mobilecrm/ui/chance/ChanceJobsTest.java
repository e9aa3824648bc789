package com.daldelor.mobilecrm.ui.chance;

import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.fill;
import static crmserver.CrmServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

/** Opportunity jobs: add, the open and archived lists, the opportunity home, view and edit, a customer's opportunities. */
@RunWith(RobolectricTestRunner.class)
public class ChanceJobsTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void quickAddSavesAnOpportunityWithTwoCustomersAndTwoProducts() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900090001", "钱一", "secret1");
        long c1 = customer(boss, "甲公司"), c2 = customer(boss, "乙公司");
        long p1 = product(boss, "软件A"), p2 = product(boss, "服务B");
        Activity home = Screens.login("13900090001", "secret1");

        List<TabHost> tabHost = Screens.find(home.getWindow().getDecorView(), TabHost.class);
        // Robolectric's TabHost keeps no tab views: a tap on the "+" tab is its selection.
        tabHost.get(0).setCurrentTab(2);
        // Idling the main looper lets the tab change open the quick-add dialog, which is then the
        // latest dialog.
        ShadowLooper.idleMainLooper();
        Dialog quickAdd = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) quickAdd.findViewById(R.id.grid);
        // The grid entry whose MenuItem title is 创建机会 is tapped by its position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("创建机会".equals(((MenuItem) grid.getAdapter().getItem(i)).getTitle())) {
                grid.performItemClick(null, i, i);
            }
        }
        // Screens.next gives the activity that the tap started.
        Activity add = Screens.next();
        // fill sets a field of the detail-base form named by its key: here the theme, content,
        // amount and remarks.
        fill(add, R.id.opportunityDetailBase, "theme", "年度采购");
        fill(add, R.id.opportunityDetailBase, "content", "两家公司合采");
        fill(add, R.id.opportunityDetailBase, "amount", "50000");
        fill(add, R.id.opportunityDetailBase, "remarks", "月底前");

        click(add, R.id.addCustomer);
        // pick waits for both names in the picker, ticks them, confirms, and hands the result
        // back, so the customers field then shows both names comma-separated.
        pick(add, "甲公司", "乙公司");
        assertEquals("甲公司,乙公司", ((TextView) add.findViewById(R.id.customers)).getText().toString());

        // The product list path is not on this branch's stand-in: the picker's answer is handed back as it sends it.
        click(add, R.id.salesProductAddLine);
        // The picker intent is taken off the started queue, and the two id lists and two name
        // lists are delivered against it as an OK result.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("productIdList", new ArrayList<String>(Arrays.asList("" + p1, "" + p2)))
                .putStringArrayListExtra("productNameList", new ArrayList<String>(Arrays.asList("软件A", "服务B"))));
        assertEquals("软件A,服务B", ((TextView) add.findViewById(R.id.products)).getText().toString());

        save(add);
        Map<String, Object> chance = SERVER.store("chance").where("title", "年度采购").get(0);
        // The amount typed as 50000 is read back as 50000. The ids are joined with commas in the
        // order they were picked, and the stage stored without any being chosen is 初步接洽.
        assertEquals(50000L, Store.lng(chance.get("amount")));
        assertEquals(c1 + "," + c2, chance.get("customerIdSet"));
        assertEquals(p1 + "," + p2, chance.get("productIdSet"));
        assertEquals("初步接洽", chance.get("stage"));
        // The creator must be the logged-in registrant, matched by tid.
        assertEquals(boss.get("tid").toString(), chance.get("createUserId").toString());
    }

    @Test
    public void archivedTabListsOnlyTheWonOpportunities() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900090002", "孙二", "secret1");
        chance(boss, "开放甲", 100);
        chance(boss, "开放乙", 200);
        // Only the third opportunity gets a record moving it to 赢单 at rate 100. The open list
        // should therefore hold the first two, and the archived list only the third.
        stage(boss, chance(boss, "已赢丙", 300), "赢单", "100");
        Activity manage = myOpportunities(Screens.login("13900090002", "secret1"));

        // Waiting for the second title ensures the open list has loaded before its texts are read.
        awaitText(manage, "开放乙");
        String open = texts(manage.getWindow().getDecorView());
        assertTrue(open, open.contains("开放甲") && !open.contains("已赢丙"));
        // subRightTitle switches to the archived list, where the won opportunity's rate is checked
        // below as 100%.
        click(manage, R.id.subRightTitle);
        awaitText(manage, "已赢丙");
        String archived = texts(manage.getWindow().getDecorView());
        assertTrue(archived, !archived.contains("开放甲") && archived.contains("100%"));
    }

    @Test
    public void stageSpinnerMovesTheOpportunityToWonAndAddsARecord() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900090003", "李三", "secret1");
        long id = chance(boss, "扩容项目", 8000);
        Activity main = fromList(Screens.login("13900090003", "secret1"), "扩容项目");

        ((Spinner) main.findViewById(R.id.opportunitiesStatus)).setSelection(4);
        ShadowLooper.idleMainLooper();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The toast 更新成功！ marks the server's reply, after which the stored row is read.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return "更新成功！".equals(ShadowToast.getTextOfLatestToast()); }
        });
        Map<String, Object> row = SERVER.store("chance").get(id);
        assertEquals("赢单", row.get("stage"));
        assertEquals("100", row.get("rate"));
        // State 1 and exactly one visit record for this opportunity show that the stage change
        // also wrote a record.
        assertEquals(1L, Store.lng(row.get("state")));
        assertEquals(1, SERVER.store("customer_visit_record").where("chanceId", id).size());
        awaitText(main, "销售阶段：赢单");
        // A note typed in the record tab joins the timeline and leaves the stage as it is.
        final EditText input = main.findViewById(R.id.messageEditText);
        input.setText("客户确认签约");
        click(main, R.id.sendButton);
        Screens.await(() -> input.length() == 0); // cleared once the record is saved
        awaitText(main, "客户确认签约");
        assertEquals("赢单", SERVER.store("chance").get(id).get("stage"));
    }

    @Test
    public void detailShowsTheOpportunityAndItsEditorSavesTheChanges() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900090004", "周四", "secret1");
        long id = chance(boss, "旧标题", 1000);
        Activity main = fromList(Screens.login("13900090004", "secret1"), "旧标题");

        // Tapping the header opens the detail screen, whose content 旧的内容 was set by the chance
        // helper.
        click(main.findViewById(R.id.salesOpportunitiesHeader));
        Activity detail = Screens.next();
        awaitText(detail, "旧的内容");
        assertTrue(texts(detail.getWindow().getDecorView()).contains("1000"));
        // On the detail screen the title bar's right button opens the editor.
        click(detail, R.id.titleBarRightButton);
        Activity edit = Screens.next();
        fill(edit, R.id.salesOpportunitEditDetailBase, "opportunittheme", "新标题");
        fill(edit, R.id.salesOpportunitEditDetailBase, "opportunitiessaleprice", "2500");
        save(edit);
        Map<String, Object> row = SERVER.store("chance").get(id);
        assertEquals("新标题", row.get("title"));
        assertEquals(2500L, Store.lng(row.get("amount")));
        // Only the title and amount were filled, so the content keeps the value it had when the
        // opportunity was created.
        assertEquals("旧的内容", row.get("content"));
    }

    @Test
    public void editorRefusesAnEmptyTitle() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900090005", "吴五", "secret1");
        long id = chance(boss, "留着的标题", 1000);
        Activity main = fromList(Screens.login("13900090005", "secret1"), "留着的标题");
        click(main.findViewById(R.id.salesOpportunitiesHeader));
        click(Screens.next(), R.id.titleBarRightButton);
        Activity edit = Screens.next();

        // A title made only of spaces counts as empty: the toast appears, the editor stays open,
        // and the stored title is unchanged.
        fill(edit, R.id.salesOpportunitEditDetailBase, "opportunittheme", "  ");
        click(edit, R.id.titleBarRightButton);
        assertEquals("请输入机会主题", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        assertEquals("留着的标题", SERVER.store("chance").get(id).get("title"));
    }

    @Test
    public void customersOpportunitiesListTheOnesNamingItAndOpenTheirHome() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900090006", "郑六", "secret1");
        long mine = customer(boss, "甲公司"), other = customer(boss, "乙公司");
        // Each opportunity is created and then has its customerIdSet overwritten in the store. The
        // first names both customers, the second only 甲公司, and the third only 乙公司, which must be
        // left out of 甲公司's list.
        SERVER.store("chance").update(chance(boss, "甲的一期", 100), map("customerIdSet", mine + "," + other));
        SERVER.store("chance").update(chance(boss, "甲的二期", 200), map("customerIdSet", "" + mine));
        SERVER.store("chance").update(chance(boss, "只有乙的", 300), map("customerIdSet", "" + other));
        Activity home = Screens.login("13900090006", "secret1");
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.tap(home, "甲公司");
        Activity main = Screens.next();
        Screens.tap(main, "机会");

        awaitText(main, "甲的二期");
        String shown = texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("甲的一期") && !shown.contains("只有乙的"));
        // openRow ends the test by opening 甲的一期 and waiting for its title on the opportunity home.
        openRow(main, "甲的一期");
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** An opportunity of the owner, added as the add screen sends it. */
    private static long chance(Map<String, Object> owner, String title, int amount) throws Exception {
        // Builds the parameter map the add screen sends, with content 旧的内容, stage 初步接洽 and rate
        // 10%, and returns the new row's tid from the endpoint's reply.
        CrmServer.Req r = new CrmServer.Req();
        r.p = map("companyId", owner.get("companyId"), "createUserId", owner.get("tid"), "title", title, "content", "旧的内容",
                "amount", amount, "remark", "", "stage", "初步接洽", "rate", "10%", "customerId", 0, "productIdSet", "", "clueId", 0);
        return Store.lng(SERVER.call("/chance/add-chance", r).get("tid"));
    }

    private static void stage(Map<String, Object> user, long chanceId, String stage, String rate) throws Exception {
        // Posts an opportunity record that carries a new stage and rate; the archived-tab test
        // relies on it moving the opportunity to 赢单.
        CrmServer.Req r = new CrmServer.Req();
        r.p = map("userId", user.get("tid"), "chanceId", chanceId, "content", "", "customerId", 0, "stage", stage, "rate", rate);
        SERVER.call("/chance/add-chance-record", r);
    }

    /** 更多 → 我的机会, the open and archived lists. */
    private static Activity myOpportunities(Activity home) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Tab 4 is the 更多 page; tapping 我的机会 opens the list, which Screens.next returns.
        Screens.tap(home, "我的机会");
        return Screens.next();
    }

    /** The opportunity home of the row with the title, tapped in the open list. */
    private static Activity fromList(Activity home, String title) throws Exception {
        return openRow(myOpportunities(home), title);
    }

    /** The opportunity home of the row with the title, tapped in the list. */
    private static Activity openRow(Activity manage, String title) throws Exception {
        // Waiting before the tap is needed because the list fills from a reply; waiting after it
        // confirms that the new screen has loaded the opportunity.
        awaitText(manage, title);
        Screens.tap(manage, title);
        Activity main = Screens.next();
        awaitText(main, title);
        return main;
    }

    private static void awaitText(final Activity a, final String text) throws Exception {
        // Polls through Screens.await until the decor view's joined texts contain the string.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return texts(a.getWindow().getDecorView()).contains(text); }
        });
    }

    private static long customer(Map<String, Object> owner, String name) {
        // Writes a customer row straight into the store, with no endpoint involved, and returns
        // its tid; type and flag are both 1.
        return Store.lng(SERVER.store("customer_info").add(map("companyId", owner.get("companyId"), "managerId", owner.get("tid"),
                "createUserId", owner.get("tid"), "name", name, "customerType", 1, "customerFlag", 1)).get("tid"));
    }

    private static long product(Map<String, Object> owner, String name) {
        // Writes a product row straight into the store with only the company and name, and returns
        // its tid.
        return Store.lng(SERVER.store("product_info").add(map("companyId", owner.get("companyId"), "name", name)).get("tid"));
    }

    /** In the multi-select picker the caller opened, ticks the rows of the names, taps 完成 and hands the answer back. */
    private static void pick(Activity caller, final String... names) throws Exception {
        // Peeking leaves the intent queued, so Screens.next can still take the picker; the peeked
        // intent is kept so the result can be delivered against it.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        final Activity picker = Screens.next();
        // The picker's rows load asynchronously, so every name must show before any row is ticked.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() {
                String shown = texts(picker.getWindow().getDecorView());
                for (String n : names) if (!shown.contains(n)) return false;
                return true;
            }
        });
        // Every list in the picker is scanned, but only rows currently laid out as children are
        // checked, so a name with no laid-out row is not ticked.
        for (String n : names) {
            List<ListView> lists = Screens.find(picker.getWindow().getDecorView(), ListView.class);
            for (ListView l : lists) {
                for (int i = 0; i < l.getChildCount(); i++) {
                    View row = l.getChildAt(i);
                    if (texts(row).contains(n)) click(row.findViewById(R.id.checkBox));
                }
            }
        }
        click(picker, R.id.titleBarRightButton);
        // The picker's result code and intent are delivered to the caller with receiveResult,
        // against the request the caller sent.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Joins each TextView's text with a newline, so a search matches text inside one view, never
     * across two.
     */
    private static String texts(View v) {
        List<TextView> l = Screens.find(v, TextView.class);
        StringBuilder b = new StringBuilder();
        for (TextView t : l) b.append(t.getText()).append('\n');
        return b.toString();
    }

    /** Taps 完成 and waits until the screen closes after the stand-in's answer. */
    private static void save(final Activity form) throws Exception {
        // The wait ends only once the form is finishing, so a save the screen refuses keeps it
        // waiting.
        click(form, R.id.titleBarRightButton);
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return form.isFinishing(); }
        });
    }
}
