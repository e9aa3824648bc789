package com.daldelor.mobilecrm.ui.clue;

import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.tap;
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

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ClueJobsTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void poolShowsTenCluesAndPullingUpLoadsTheNextPage() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000801", "池老板", "secret1");
        // Twelve pool clues make two pages: ten rows show at first, and the pull-up brings the
        // count to twelve.
        for (int i = 1; i <= 12; i++) share(boss, "公海线索" + i);
        Activity home = Screens.login("13800000801", "secret1");
        tab(home, 3);
        // The first page counts as loaded once 公海线索12 shows; rows then counts data rows only,
        // without header or footer views.
        Screens.await(() -> texts(home).contains("公海线索12"));
        assertEquals(10, rows(home, R.id.clueAll_listView));
        pullUp(home, R.id.clueAll_listView);
        Screens.await(() -> rows(home, R.id.clueAll_listView) == 12);
        // 剩余30天 is the days-left text the pool rows are expected to show.
        assertTrue(texts(home).contains("剩余30天"));
    }

    @Test
    public void takingAPoolClueMovesItToTheTaker() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000802", "取老板", "secret1");
        Map<String, Object> clue = share(colleague(boss, "13800000812", "同事甲"), "可领取的线索");
        // Two image paths written into the row make the detail's photo grid show two entries.
        SERVER.store("clue_info").update(Store.lng(clue.get("tid")), CrmServer.map("imageUrlSet", "upload/1-a.jpg,upload/2-b.jpg"));
        Activity home = Screens.login("13800000802", "secret1");
        tab(home, 3);
        Screens.await(() -> texts(home).contains("可领取的线索"));
        tap(home, "可领取的线索");
        Activity detail = Screens.next();
        // The sharer's name 同事甲 showing marks the detail as loaded.
        Screens.await(() -> texts(detail).contains("同事甲"));
        assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.gridView)).getAdapter().getCount());
        tap(detail, "领取");
        Screens.await(detail::isFinishing);
        Map<String, Object> row = SERVER.store("clue_info").get(Store.lng(clue.get("tid")));
        // After the take, the row reads state 1 and its takeUserId is the boss, who is the
        // logged-in taker.
        assertEquals(1L, Store.lng(row.get("state")));
        assertEquals(Store.lng(boss.get("tid")), Store.lng(row.get("takeUserId")));
    }

    @Test
    public void sharingAClueStoresItsTextAndPhotos() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000803", "享老板", "secret1");
        Activity home = Screens.login("13800000803", "secret1");
        tab(home, 2);
        // Tab 2 opens a menu dialog; pick taps its 分享线索 entry, which opens the add screen.
        pick("分享线索");
        Activity add = Screens.next();
        Screens.type(add, R.id.textContent, "新楼盘要装修");
        java.util.ArrayList<String> photos = new java.util.ArrayList<String>();
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            // Two small blank JPEGs are written to temp files with ImageIO, giving real paths for
            // the upload.
            java.io.File f = java.io.File.createTempFile("clue", name);
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
            photos.add(f.getPath());
        }
        // Hands the two paths to the screen's first fragment as an OK result under the key
        // photopath, without opening any picker.
        fragment(add).onActivityResult(8, Activity.RESULT_OK, new android.content.Intent().putStringArrayListExtra("photopath", photos));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        click(add, R.id.titleBarRightButton);
        Screens.await(add::isFinishing);
        Map<String, Object> row = SERVER.store("clue_info").where("createUserId", boss.get("tid")).get(0);
        assertEquals("新楼盘要装修", row.get("content"));
        // Two comma-separated entries in imageUrlSet show that both photos were recorded.
        assertEquals(2, String.valueOf(row.get("imageUrlSet")).split(",").length);
    }

    @Test
    public void mySharedCluesShowWhatBecameOfThem() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000804", "分老板", "secret1");
        Map<String, Object> mate = colleague(boss, "13800000814", "同事乙");
        share(boss, "还在池里的线索");
        Map<String, Object> taken = share(boss, "被领走的线索");
        // The mate takes one of the boss's clues, so 我的分享 must list it with the taker's name 同事乙,
        // and must not list the clue the mate shared.
        call("/clue/take-clue", "userId", mate.get("tid"), "clueId", taken.get("tid"));
        share(mate, "别人的线索");
        Activity home = Screens.login("13800000804", "secret1");
        tab(home, 3);
        tap(home, "我的分享");
        Activity mine = Screens.next();
        Screens.await(() -> texts(mine).contains("被领走的线索"));
        String shown = texts(mine);
        assertTrue(shown, shown.contains("还在池里的线索") && shown.contains("同事乙"));
        assertTrue(shown, !shown.contains("别人的线索"));
    }

    @Test
    public void myReceivedCluesShowTheDaysLeft() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000805", "收老板", "secret1");
        Map<String, Object> mate = colleague(boss, "13800000815", "同事丙");
        // The boss takes two clues the mate shared and leaves a third untaken. The received list
        // must show the taken two, with 15 in their text, and omit the untaken one.
        for (String c : new String[] {"领到的一", "领到的二"}) call("/clue/take-clue", "userId", boss.get("tid"), "clueId", share(mate, c).get("tid"));
        share(mate, "没人领的");
        Activity received = myClues("13800000805");
        Screens.await(() -> texts(received).contains("领到的二"));
        String shown = texts(received);
        assertTrue(shown, shown.contains("领到的一") && shown.contains("15") && !shown.contains("没人领的"));
    }

    @Test
    public void closingOutReceivedCluesUpgradesGivesBackOrCloses() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000806", "结老板", "secret1");
        Map<String, Object> mate = colleague(boss, "13800000816", "同事丁");
        // Each row holds the clue content, the menu entry, then the expected state and result; for
        // example 退还线索 must leave state 0 and result 3.
        String[][] ways = {{"成功的线索", "跟进成功", "2", "1"}, {"退还的线索", "退还线索", "0", "3"}, {"失败的线索", "跟进失败", "2", "2"}};
        for (String[] w : ways) call("/clue/take-clue", "userId", boss.get("tid"), "clueId", share(mate, w[0]).get("tid"));
        Activity received = myClues("13800000806");
        for (String[] w : ways) {
            // Before each tap the received list is waited on again for that clue's content.
            Screens.await(() -> texts(received).contains(w[0]));
            tap(received, w[0]);
            Activity detail = Screens.next();
            // 剩余15天自动退回线索池 marks a received clue's detail as loaded before its menu is opened.
            await(detail, "剩余15天自动退回线索池");
            menu(detail, w[1]);
            Screens.await(detail::isFinishing);
            Map<String, Object> row = SERVER.store("clue_info").where("content", w[0]).get(0);
            // The clue's content is the assertion message, so a failure names which way went
            // wrong.
            assertEquals(w[0], w[2] + "/" + w[3], row.get("state") + "/" + row.get("result"));
        }
    }

    @Test
    public void convertingAReceivedClueAddsACustomerAndUpgradesTheClue() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000807", "转老板", "secret1");
        Map<String, Object> clue = share(colleague(boss, "13800000817", "同事辛"), "想买设备的工厂");
        call("/clue/take-clue", "userId", boss.get("tid"), "clueId", clue.get("tid"));
        Activity received = myClues("13800000807");
        await(received, "想买设备的工厂");
        tap(received, "想买设备的工厂");
        Activity detail = Screens.next();
        await(detail, "剩余15天自动退回线索池");
        menu(detail, "晋级客户");
        Activity add = Screens.next();
        String[][] form = {{"客户名称", "宏达机械厂"}, {"联系人姓名", "王厂长"}, {"联系人职务", "厂长"}, {"联系人手机", "13900000007"}};
        // Form fields are found by their hint text through edit and filled in order.
        for (String[] f : form) ((TextView) edit(add.getWindow().getDecorView(), f[0])).setText(f[1]);
        click(add, R.id.titleBarRightButton);
        Screens.await(add::isFinishing);
        assertEquals("王厂长", SERVER.store("customer_info").where("name", "宏达机械厂").get(0).get("mainLinkmanName"));
        // The clue's result is polled until it reads 1, instead of being checked once after the
        // screen closes.
        Screens.await(() -> Store.lng(SERVER.store("clue_info").get(Store.lng(clue.get("tid"))).get("result")) == 1);
    }

    /**
     * Depth-first search for the first EditText whose hint equals the text; returns null when none
     * matches.
     */
    private static View edit(View v, String hint) {
        if (v instanceof android.widget.EditText && hint.equals(String.valueOf(((android.widget.EditText) v).getHint()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = edit(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void discussingAClueShowsTheRepliesAndSendsMine() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000808", "谈老板", "secret1");
        Map<String, Object> mate = colleague(boss, "13800000818", "同事戊");
        Map<String, Object> clue = share(boss, "要讨论的线索");
        // A reply from the mate is seeded, so the detail shows it, and sending one more brings
        // this clue's reply count to 2.
        call("/clue/add-clue-response", "clueId", clue.get("tid"), "content", "我认识这家老板", "responseUserId", mate.get("tid"));
        Activity home = Screens.login("13800000808", "secret1");
        tab(home, 3);
        tap(home, "我的分享");
        Activity mine = Screens.next();
        Screens.await(() -> texts(mine).contains("要讨论的线索"));
        tap(mine, "要讨论的线索");
        Activity detail = Screens.next();
        await(detail, "我认识这家老板");
        Screens.type(detail, R.id.messageEditText, "请帮忙引荐");
        click(detail, R.id.sendButton);
        await(detail, "请帮忙引荐");
        assertEquals(2, SERVER.store("clue_response").where("clueId", clue.get("tid")).size());
    }

    @Test
    public void thePoolAndSharedHistoriesListFinishedClues() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000809", "史老板", "secret1");
        Map<String, Object> mate = colleague(boss, "13800000819", "同事己");
        Map<String, Object> mine = share(boss, "我分享后被关闭");
        call("/clue/take-clue", "userId", mate.get("tid"), "clueId", mine.get("tid"));
        call("/clue/close-clue", "userId", mate.get("tid"), "clueId", mine.get("tid"));
        // One clue the boss shared is closed by its taker, one the mate shared is upgraded by the
        // boss, and a third stays in the pool. 历史线索 must show the two finished clues but not the
        // open one. The shared history must show only the boss's own closed clue.
        Map<String, Object> theirs = share(mate, "我领取后晋级");
        call("/clue/take-clue", "userId", boss.get("tid"), "clueId", theirs.get("tid"));
        call("/clue/upgrade-clue", "userId", boss.get("tid"), "clueId", theirs.get("tid"));
        share(boss, "仍在池里");
        Activity home = Screens.login("13800000809", "secret1");
        tab(home, 3);
        tap(home, "历史线索");
        Activity pool = Screens.next();
        Screens.await(() -> texts(pool).contains("我领取后晋级"));
        assertTrue(texts(pool).contains("我分享后被关闭") && !texts(pool).contains("仍在池里"));
        tap(home, "我的分享");
        Activity shared = Screens.next();
        tap(shared, "历史");
        Activity sharedHistory = Screens.next();
        Screens.await(() -> texts(sharedHistory).contains("我分享后被关闭"));
        assertTrue(!texts(sharedHistory).contains("我领取后晋级"));
    }

    @Test
    public void managerTabsShowHandledCluesAndOpenThemWithoutInput() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000822", "管老板", "secret1");
        Map<String, Object> mate = colleague(boss, "13800000823", "同事壬");
        // Each clue is taken by the boss and then upgraded or closed through the endpoint named in
        // its row.
        String[][] handled = {{"办成的线索", "/clue/upgrade-clue"}, {"办砸的线索", "/clue/close-clue"}};
        for (String[] h : handled) {
            Object id = share(mate, h[0]).get("tid");
            call("/clue/take-clue", "userId", boss.get("tid"), "clueId", id);
            call(h[1], "userId", boss.get("tid"), "clueId", id);
        }
        Activity manager = myClues("13800000822");
        tap(manager, "已处理");
        await(manager, "办砸的线索");
        assertTrue(texts(manager).contains("办成的线索"));
        tap(manager, "办成的线索");
        Activity detail = Screens.next();
        // 已晋级 marks the upgraded clue's detail as loaded, and the hidden send button shows that a
        // handled clue takes no more input.
        await(detail, "已晋级");
        assertTrue(!detail.findViewById(R.id.sendButton).isShown());
    }

    @Test
    public void sharingAnEmptyClueIsRefused() throws Exception {
        Screens.registerCompany("13800000810", "空老板", "secret1");
        Activity home = Screens.login("13800000810", "secret1");
        tab(home, 2);
        pick("分享线索");
        Activity add = Screens.next();
        // Content made only of spaces is refused with a toast, and the add screen stays open.
        Screens.type(add, R.id.textContent, "   ");
        click(add, R.id.titleBarRightButton);
        assertEquals("请填写线索内容", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void takingAClueSomeoneTookFirstFails() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13800000811", "慢老板", "secret1");
        Map<String, Object> mate = colleague(boss, "13800000821", "同事庚");
        Map<String, Object> clue = share(mate, "抢手的线索");
        Activity home = Screens.login("13800000811", "secret1");
        tab(home, 3);
        Screens.await(() -> texts(home).contains("抢手的线索"));
        tap(home, "抢手的线索");
        Activity detail = Screens.next();
        // The mate takes the clue after the boss has opened its detail, so the boss's tap meets a
        // clue already taken. The toast 领取失败 follows, and takeUserId stays the mate's.
        call("/clue/take-clue", "userId", mate.get("tid"), "clueId", clue.get("tid"));
        tap(detail, "领取");
        Screens.await(() -> "领取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!detail.isFinishing());
        assertEquals(Store.lng(mate.get("tid")), Store.lng(SERVER.store("clue_info").get(Store.lng(clue.get("tid"))).get("takeUserId")));
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static Map<String, Object> colleague(Map<String, Object> boss, String phone, String name) throws Exception {
        // Adds a saler under the boss through the add-user endpoint with the hashed password
        // secret1, then returns the full stored row, which carries the tid and companyId later
        // calls need.
        long id = Store.lng(call("/base/user/add-user", "companyId", boss.get("companyId"), "userName", name, "telphone", phone,
                "password", com.daldelor.raf.util.CodeUtil.md5("secret1"), "roleCode", "role_saler", "leaderId", boss.get("tid"), "status", 1).get("tid"));
        return SERVER.store("sys_user").get(id);
    }

    /** More → 我的线索, the clue manager on its 收到的 tab. */
    private static Activity myClues(String phone) throws Exception {
        // Tab 4 is the 更多 page; the wait lets its 我的线索 entry appear before it is tapped.
        Activity home = Screens.login(phone, "secret1");
        tab(home, 4);
        await(home, "我的线索");
        tap(home, "我的线索");
        return Screens.next();
    }

    private static android.support.v4.app.Fragment fragment(Activity a) {
        // The first fragment the support fragment manager lists is taken as the screen's fragment.
        return ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps the entry of a dialog's menu grid or list. */
    /** Taps the entry of the newest shown menu (the home's first-load progress may show above it). */
    private static void pick(String label) {
        // Dialogs are searched from the newest back, counting only those still showing. The first
        // one holding an AdapterView is used; a dialog with no list, such as a progress dialog,
        // yields null and the search goes on.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        AdapterView<?> list = null;
        for (int i = shown.size() - 1; list == null && i >= 0; i--) {
            if (shown.get(i).isShowing()) list = findList(shown.get(i).getWindow().getDecorView());
        }
        // Entries are matched by their MenuItem title, and after the tap the looper is idled so
        // its action runs before returning.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no entry carries the label.
        throw new AssertionError("no menu entry " + label);
    }

    /** Waits until the screen shows the text, letting the app's delayed posts (the chat's first load) run. */
    private static void await(Activity a, String text) throws Exception {
        Screens.await(() -> {
            // Each poll advances the main looper by 50 ms, so posts delayed by that much get to
            // run between checks.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            return texts(a).contains(text);
        });
    }

    private static Map<String, Object> call(String path, Object... kv) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        // CrmServer.map builds the parameters from alternating keys and values.
        r.p = CrmServer.map(kv);
        return SERVER.call(path, r);
    }

    private static Map<String, Object> share(Map<String, Object> user, String content) throws Exception {
        // Shares a clue through the endpoint and returns the stored row, looked up by the tid in
        // the reply.
        return SERVER.store("clue_info").get(Store.lng(call("/clue/add-clue-info", "userId", user.get("tid"), "companyId", user.get("companyId"), "content", content).get("tid")));
    }

    private static void tab(Activity home, int index) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Idling lets the tab switch's work run before the test reads the screen.
        ShadowLooper.idleMainLooper();
    }

    private static int rows(Activity a, int listId) {
        android.widget.ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        // The adapter's count includes header and footer views, so they are subtracted to leave
        // only the data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The pull-up gesture on a pull-to-refresh list: its listener's pull-from-end call. */
    @SuppressWarnings("unchecked")
    private static void pullUp(Activity a, int listId) throws Exception {
        com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ListView> v = (PullToRefreshListView) a.findViewById(listId);
        // The refresh listener is read by reflection from a private field of PullToRefreshBase,
        // and its pull-up method is called directly in place of the gesture.
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<android.widget.ListView>) f.get(v)).onPullUpToRefresh(v);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the title bar's "more" menu and taps an entry. */
    private static void menu(Activity a, String label) {
        // The title bar's right button opens the menu dialog, and pick then taps the entry.
        click(a, R.id.titleBarRightButton);
        pick(label);
    }

    /**
     * Depth-first search that returns the first AdapterView under the view, or null.
     */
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
