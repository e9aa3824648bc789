/*
 * Drives the app under Robolectric against the CrmServer held in StandIn.SERVER to check three
 * things: the finance web page reached from the home's speed dial, sharing a material so the
 * server records it, and the WeChat callback activity. Each test registers its own company phone
 * number, logs in through Screens, and reaches a screen by running a speed-dial item's click
 * listener directly. The before-hook closes all raf database helpers so a cache from an earlier
 * test's user is not reused. The finance test takes the URL the web view was asked to load and
 * fetches it with java.net.URL to check the HTML the server serves.
 */
package com.daldelor.mobilecrm.ui.misc;

import static com.daldelor.mobilecrm.Screens.awaitText;
import static com.daldelor.mobilecrm.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.ListView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.ui.common.MenuGetter;
import com.daldelor.mobilecrm.wxapi.WXEntryActivity;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.ui.view.webview.AdvancedWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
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

/** Sharing, the WeChat callback entry, the embedded web pages. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndWebPageTest {

    /**
     * Server instance shared by the tests; reading its stores checks what the app sent.
     */
    private static final CrmServer SERVER = StandIn.SERVER;

    /** A fresh install: no cache database left open by an earlier test's user. */
    @Before
    public void freshCache() {
        // Closes every open helper, not only the current user's, so the order in which tests run
        // does not matter.
        DaoHelperManager.destoryDaoHelperAll();
    }

    @Test
    public void financePageShowsTheStoredUserAndItsMenuRefreshesAndShares() throws Exception {
        // Each test uses a different phone number, so registrations on the shared server do not
        // clash.
        Screens.registerCompany("13600160001", "冯一", "secret1");
        Activity home = Screens.login("13600160001", "secret1");
        Activity page = speedDial(home, MenuGetter.MENU_SPEEDDIAL_FINANCE);
        AdvancedWebView web = find(page.getWindow().getDecorView(), AdvancedWebView.class).get(0);
        // Robolectric's WebView shadow records the URL last passed to loadUrl, which is read here
        // instead of a rendered page.
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the assertion message so a failure shows what was loaded instead of
        // the bankService home with a userId query.
        assertTrue(url, url.startsWith(SERVER.url() + "/bankService/home?userId="));
        String html = fetch(url);
        // Registration forms the company name as the contact name followed by 的公司, so the page
        // must show both the user and that company.
        assertTrue(html, html.contains("冯一") && html.contains("冯一的公司"));

        // The 刷新 (refresh) menu item must lead to at least one reload counted by the shadow.
        menu(page, "刷新");
        assertTrue(shadowOf(web).getReloadInvocations() > 0);
        // The 分享 (share) item opens the share board as an AlertDialog; its first item is picked
        // and success is reported by toast.
        menu(page, "分享");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAMaterialRecordsTheShareOnTheServer() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600160002", "陈二", "secret1");
        // Inserts a leaflet row straight into the server store, owned by the boss's company and
        // user, and keeps its tid to find the share record afterwards.
        long leaflet = Store.lng(SERVER.store("leaflet").add(CrmServer.map("companyId", boss.get("companyId"), "leafletName", "春季促销",
                "remark", "全场八折", "status", 5, "createUserId", boss.get("tid"), "createTime", Store.now())).get("tid"));
        Activity materials = speedDial(Screens.login("13600160002", "secret1"), MenuGetter.MENU_SPEEDDIAL_MATERIA);
        // Waits until the materials list has loaded and shows the leaflet by its name.
        awaitText(materials, "春季促销");
        Screens.click(materials.findViewById(R.id.share_layout));
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Every platform is offered: WeChat and QQ with the manifest's keys.
        assertEquals("[weixin, weixin_circle, qq, qzone, sina, tencent, sms, email]", Arrays.toString(shadowOf(board).getItems()));
        // Index 2 is qq in the item order asserted just above.
        shadowOf(board).clickOnItem(2);
        // The share result arrives asynchronously, so the toast is polled instead of read once.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return "物料分享成功".equals(ShadowToast.getTextOfLatestToast()); }
        });
        // Takes the first leaflet_share row for this leaflet; its userId is compared through
        // toString so the same number stored as another type still matches.
        Map<String, Object> share = SERVER.store("leaflet_share").where("leafletId", leaflet).get(0);
        assertEquals("qq", share.get("channel"));
        assertEquals(boss.get("tid").toString(), share.get("userId").toString());
    }

    @Test
    public void weChatCallsBackIntoTheAppsOwnEntryWhichClosesAtOnce() throws Exception {
        // WeChat starts <package>.wxapi.WXEntryActivity from outside the app.
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the app's manifest through PackageManager; exported must be true for
        // another app to start the activity.
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new ComponentName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity"), 0);
        assertTrue(info.exported);
        // Launched with no callback data, the entry must already be finishing right after start.
        WXEntryActivity entry = Screens.launch(WXEntryActivity.class);
        assertTrue(entry.isFinishing());
    }

    // ---- helpers ----

    private static String fetch(String url) throws Exception {
        // Plain HTTP GET; try-with-resources closes the stream, and the bytes are decoded as UTF-8
        // so the Chinese names compare.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the home's speed-dial item (Robolectric lays the grid out at no height, so its item's own tap is run). */
    private static Activity speedDial(Activity home, String tag) throws Exception {
        // The listener is called with a null view; Screens.next() then returns the activity that
        // click started.
        MenuGetter.getSpeedDialMenuByTag(tag).getOnClickListener().onClick(null);
        return Screens.next();
    }

    /** Opens the title bar's menu and taps the item. */
    private static void menu(Activity a, String title) {
        Screens.click(a, R.id.titleBarRightButton);
        // The title bar button has just opened this dialog, so it is the latest one; its first
        // ListView holds the menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = find(menu.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are raf MenuItems and are matched by title, so the tap does not depend
            // on item order.
            if (title.equals(((com.daldelor.raf.ui.view.common.MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                // Clicks with a null view and the index as both position and id, then idles the
                // main looper so work the click posted runs before returning.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No item with that title fails the test, with the title as the message.
        throw new AssertionError(title);
    }
}
