package com.daldelor.mobilecrm.ui.clue;

import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import crmserver.CrmServer;
import crmserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ClueJobsTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void poolShowsTenCluesAndPullingUpLoadsTheNextPage() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000801", "池老板", "secret1");
        for (int i = 1; i <= 12; i++) share(boss, "公海线索" + i);
        Activity home = Screens.login("13800000801", "secret1");
        tab(home, 3);
        Screens.await(() -> texts(home).contains("公海线索12"));
        assertEquals(10, rows(home, R.id.clueAll_listView));
        pullUp(home, R.id.clueAll_listView);
        Screens.await(() -> rows(home, R.id.clueAll_listView) == 12);
        assertTrue(texts(home).contains("剩余30天"));
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static Map<String, Object> call(String path, Object... kv) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map(kv);
        return SERVER.call(path, r);
    }

    private static Map<String, Object> share(Map<String, Object> user, String content) throws Exception {
        return SERVER.store("clue_info").get(Store.lng(call("/clue/add-clue-info", "userId", user.get("tid"), "companyId", user.get("companyId"), "content", content).get("tid")));
    }

    private static void tab(Activity home, int index) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        ShadowLooper.idleMainLooper();
    }

    private static int rows(Activity a, int listId) {
        android.widget.ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The pull-up gesture on a pull-to-refresh list: its listener's pull-from-end call. */
    @SuppressWarnings("unchecked")
    private static void pullUp(Activity a, int listId) throws Exception {
        com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ListView> v = (PullToRefreshListView) a.findViewById(listId);
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<android.widget.ListView>) f.get(v)).onPullUpToRefresh(v);
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text (a button, a list row, a menu entry) as a user would. */
    private static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " in\n" + texts(a));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                list.performItemClick(v, list.getPositionForView(v), 0);
                ShadowLooper.idleMainLooper();
                return;
            }
            v = parent;
        }
        click(v);
    }

    /** Opens the title bar's "more" menu and taps an entry. */
    private static void menu(Activity a, String label) {
        click(a, R.id.titleBarRightButton);
        Dialog d = ShadowDialog.getLatestDialog();
        AdapterView<?> list = findList(d.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    private static AdapterView<?> findList(View v) {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
