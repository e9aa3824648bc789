/*
 * Robolectric tests for the company product library screens, driven end to end against the shared
 * CrmServer instance. Each test seeds companies, users, products or orders straight into the
 * server's stores or through its call paths, then logs in and walks the screens. It drives the UI
 * with the Screens helpers and the private helpers at the bottom, and checks the outcome in the
 * server's stores, on toasts and in what the screens show. The helpers build on each other: detail
 * goes through library, which logs in and opens the More tab entry.
 */
package com.daldelor.mobilecrm.ui.product;

import static com.daldelor.mobilecrm.Screens.awaitText;
import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.fill;
import static com.daldelor.mobilecrm.Screens.find;
import static com.daldelor.mobilecrm.Screens.photos;
import static com.daldelor.mobilecrm.Screens.tap;
import static com.daldelor.mobilecrm.Screens.texts;
import static crmserver.CrmServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.util.CodeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.util.Map;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

/** Product jobs: the company's product library, add, view, edit and delete, an order's related products and a product's share page. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void libraryShowsTwelveProductsAndLoadsTheRestOnPullUp() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900111001", "赵总", "secret1");
        // Fourteen products are seeded so that one page of twelve leaves exactly two for the
        // second page.
        for (int i = 1; i <= 14; i++) product(boss, "产品" + i);
        Activity library = library("13900111001");

        GridView grid = grid(library);
        // The first page holds 12 items; "产品14", the last one added, being in it shows the newest
        // products come first.
        Screens.await(() -> grid.getAdapter().getCount() == 12);
        assertTrue(texts(library).contains("产品14"));
        // The first pull-up fetches the remaining 2 (12 + 2 = 14).
        pullUp(library);
        Screens.await(() -> grid.getAdapter().getCount() == 14);
        // A second pull-up finds nothing more, so the count must stay at 14.
        pullUp(library);
        ShadowLooper.idleMainLooper();
        // The sleep and the second idle give any late page load time to post to the main looper,
        // so the final count proves no duplicate or extra page was appended.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(14, grid.getAdapter().getCount());
    }

    @Test
    public void addProductWithTwoPhotos() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900111011", "钱总", "secret1");
        Activity library = library("13900111011");
        click(library, R.id.titleBarRightButton);
        Activity add = Screens.next();

        fill(add, R.id.productName, "productName", "智能门锁");
        fill(add, R.id.productContent, "productContent", "指纹加密码开锁");
        photos(add, "lock1.png", "lock2.png");
        click(add, R.id.titleBarRightButton);
        Screens.await(add::isFinishing);
        Map<String, Object> p = SERVER.store("product_info").where("name", "智能门锁").get(0);
        assertEquals("指纹加密码开锁", p.get("intro"));
        assertEquals(Store.lng(boss.get("companyId")), Store.lng(p.get("companyId")));
        // imageUrlSet holds the uploaded image URLs joined by commas, so two photos split into two
        // entries.
        assertEquals(2, String.valueOf(p.get("imageUrlSet")).split(",").length);
        Screens.backTo(library);
        awaitText(library, "智能门锁");
    }

    @Test
    public void addProductRefusesAnEmptyName() throws Exception {
        Screens.registerCompany("13900111021", "孙总", "secret1");
        Activity library = library("13900111021");
        click(library, R.id.titleBarRightButton);
        Activity add = Screens.next();

        fill(add, R.id.productContent, "productContent", "没有名字的产品");
        click(add, R.id.titleBarRightButton);
        // A blank name is refused on the client: a toast, the screen stays open and no row is
        // written.
        assertEquals("请输入产品名称!", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
        assertEquals(0, SERVER.store("product_info").where("intro", "没有名字的产品").size());
    }

    @Test
    public void detailShowsTheProductAndItsEditorSavesTheChanges() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900111031", "李总", "secret1");
        long id = product(boss, "旧名字");
        Activity detail = detail("13900111031", "旧名字");
        awaitText(detail, "旧的介绍");

        menu(detail, "编辑");
        Activity edit = Screens.next();
        fill(edit, R.id.productName, "productName", "新名字");
        click(edit, R.id.titleBarRightButton);
        Screens.await(edit::isFinishing);
        // The product is reloaded by its id, so the same row is checked rather than a new one.
        Map<String, Object> p = SERVER.store("product_info").get(id);
        assertEquals("新名字", p.get("name"));
        // Only the name was edited; the intro seeded by product() must survive the save unchanged.
        assertEquals("旧的介绍", p.get("intro"));
        Screens.backTo(detail);
        awaitText(detail, "新名字");
    }

    @Test
    public void deleteAsksFirstAndRemovesTheProduct() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900111041", "周总", "secret1");
        long id = product(boss, "要删的");
        Activity detail = detail("13900111041", "要删的");

        menu(detail, "删除");
        // Delete first shows a confirmation dialog; only its positive button performs the delete.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Screens.await(detail::isFinishing);
        // Deletion is soft: the row stays in product_info and is marked with deleteFlag 1.
        assertEquals(1L, Store.lng(SERVER.store("product_info").get(id).get("deleteFlag")));
    }

    @Test
    public void salerCanNeitherAddNorEditProducts() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900111051", "吴总", "secret1");
        CrmServer.Req r = new CrmServer.Req();
        // The sales user is created through the server's add-user path with an MD5-hashed
        // password, so that logging in with the plain password works.
        r.p = map("companyId", boss.get("companyId"), "userName", "郑销售", "telphone", "13900111052", "roleCode", "role_saler",
                "leaderId", boss.get("tid"), "password", CodeUtil.md5("secret1"), "status", 1);
        SERVER.call("/base/user/add-user", r);
        product(boss, "只能看");
        Activity library = library("13900111052");
        awaitText(library, "只能看");
        // For the saler role the add button in the title bar is hidden, both on the library and on
        // a product's detail.
        assertEquals(View.GONE, library.findViewById(R.id.titleBarRightButton).getVisibility());
        tap(library, "只能看");
        Activity detail = Screens.next();
        awaitText(detail, "只能看");
        assertEquals(View.GONE, detail.findViewById(R.id.titleBarRightButton).getVisibility());
    }

    @Test
    public void anOrdersRelatedProductsOpenTheProductWhoseShareBoardBackClosesFirst() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900111061", "冯总", "secret1");
        // The order links two products through a comma-joined productIdSet; the third product is
        // left out so the list can be shown to filter by order.
        long id = product(boss, "分享的产品"), other = product(boss, "另一产品");
        product(boss, "不相关的产品");
        CrmServer.Req r = new CrmServer.Req();
        r.p = map("createUserId", boss.get("tid"), "companyId", boss.get("companyId"), "title", "带产品的订单", "amount", "100",
                "customerId", 0, "content", "", "remark", "", "productIdSet", id + "," + other);
        SERVER.call("/orders/add-orders", r);
        Activity home = Screens.login("13900111061", "secret1");
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        tap(home, "我的订单");
        Activity orders = Screens.next();
        tap(orders, "带产品的订单");
        Activity list = Screens.next();
        tap(list, "产品");
        awaitText(list, "另一产品");
        // The related list must show both linked products and not the unlinked one.
        assertTrue(texts(list).contains("分享的产品") && !texts(list).contains("不相关的产品"));
        tap(list, "分享的产品");
        Activity detail = Screens.next();
        awaitText(detail, "分享的产品");
        assertTrue(texts(detail).contains("旧的介绍"));

        // On this detail screen the title bar button opens the share board dialog, not an edit
        // menu.
        click(detail, R.id.titleBarRightButton);
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        // The first back press only closes the share board; the detail screen must still be open.
        back(detail);
        assertTrue(!board.isShowing() && !detail.isFinishing());
        // The second back press, with no dialog left, finishes the detail screen.
        back(detail);
        assertTrue(detail.isFinishing());
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static long product(Map<String, Object> owner, String name) {
        // Adds the product row straight to the store with the intro "旧的介绍", which tests later look
        // for, and returns its generated tid as a long.
        return Store.lng(SERVER.store("product_info").add(map("companyId", owner.get("companyId"), "name", name, "intro", "旧的介绍",
                "lastModifyPerson", owner.get("tid"), "inputTime", Store.now())).get("tid"));
    }

    /** Logs in and opens More → 企业产品/服务库. */
    private static Activity library(String phone) throws Exception {
        Activity home = Screens.login(phone, "secret1");
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        awaitText(home, "企业产品/服务库");
        tap(home, "企业产品/服务库");
        return Screens.next();
    }

    /** The product's detail, tapped in the library. */
    private static Activity detail(String phone, String name) throws Exception {
        Activity library = library(phone);
        awaitText(library, name);
        tap(library, name);
        Activity detail = Screens.next();
        awaitText(detail, name);
        return detail;
    }

    /**
     * Sends a full back key press, down then up, and runs the main looper so the handling finishes
     * before the caller asserts.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the title bar's "more" button and the menu entry. */
    private static void menu(Activity a, String title) {
        click(a, R.id.titleBarRightButton);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu dialog's entries sit in the first ListView found in its window.
        ListView l = find(menu.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) l.getAdapter().getItem(i)).getTitle())) l.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
    }

    private static GridView grid(Activity a) {
        // Returns the first GridView in the screen, which the library uses for its products.
        return find(a.getWindow().getDecorView(), GridView.class).get(0);
    }

    /** The pull-up gesture on the pull-to-refresh view: its listener's pull-from-end call. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void pullUp(Activity a) throws Exception {
        PullToRefreshBase p = find(a.getWindow().getDecorView(), PullToRefreshBase.class).get(0);
        // Reads the library's private listener field and calls its pull-up handler directly, so
        // the page load runs without a touch gesture; the field must already hold an
        // OnRefreshListener2.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(p)).onPullUpToRefresh(p);
        ShadowLooper.idleMainLooper();
    }

}
