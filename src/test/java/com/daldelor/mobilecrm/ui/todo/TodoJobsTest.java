package com.daldelor.mobilecrm.ui.todo;

import static com.daldelor.mobilecrm.Screens.awaitText;
import static com.daldelor.mobilecrm.Screens.click;
import static com.daldelor.mobilecrm.Screens.find;
import static com.daldelor.mobilecrm.Screens.photos;
import static crmserver.CrmServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.util.CodeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

/** Todo jobs: my todos, a quick self-todo, sending a task, sent tasks, doing a todo, detail and close, history. */
@RunWith(RobolectricTestRunner.class)
public class TodoJobsTest {

    /**
     * A static instance shared by every test, so queries by content or phone rely on those values
     * being unique to one test.
     */
    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void myTodosListsWhatColleaguesSentAndOpeningOneMarksItReceived() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900110001", "赵总", "secret1");
        Map<String, Object> saler = colleague(boss, "13900110002", "钱销售");
        task(boss, "整理报价单", saler);
        long visit = task(boss, "拜访甲公司", saler);
        Activity todos = myTodos("13900110002");

        // awaitText waits for the list to load; after that the second row is checked with a plain
        // contains.
        awaitText(todos, "整理报价单");
        assertTrue(texts(todos).contains("拜访甲公司"));
        tapRow(todos, "拜访甲公司");
        long todo = Store.lng(SERVER.store("todo_info").where("taskSendId", visit).get(0).get("tid"));
        Screens.await(() -> Store.lng(SERVER.store("todo_info").get(todo).get("receiveFlag")) == 1);
        Activity feedback = Screens.next();
        awaitText(feedback, "拜访甲公司");
        // The feedback screen shows the sender's name as well as the task content.
        assertTrue(texts(feedback).contains("赵总"));
    }

    @Test
    public void quickTodoGoesToMyselfAndShowsInMyList() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900110011", "孙总", "secret1");
        Activity todos = myTodos("13900110011");

        Screens.type(todos, R.id.todoContent, "给财务打电话");
        click(todos, R.id.sendButton);
        Screens.await(() -> SERVER.store("todo_info").where("content", "给财务打电话").size() == 1);
        Map<String, Object> todo = SERVER.store("todo_info").where("content", "给财务打电话").get(0);
        // list returns null while the empty view is shown, so the null check keeps the wait going
        // until the list appears.
        Screens.await(() -> list(todos) != null && texts(list(todos)).contains("给财务打电话"));
        assertEquals(Store.lng(boss.get("tid")), Store.lng(todo.get("userId")));
        assertEquals(Store.lng(boss.get("tid")), Store.lng(todo.get("initiatorId")));
        // The input is cleared after sending; the check reads the first EditText found under the
        // screen's decor view.
        assertEquals("", find(todos.getWindow().getDecorView(), EditText.class).get(0).getText().toString());
    }

    @Test
    public void sendTaskToTwoColleaguesWithTwoPhotos() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900110021", "李总", "secret1");
        Map<String, Object> a = colleague(boss, "13900110022", "周销售");
        Map<String, Object> b = colleague(boss, "13900110023", "吴销售");
        Activity home = Screens.login("13900110021", "secret1");
        // Waits for 3 cached users, the boss and both colleagues, before the picker is opened, so
        // that the picker's rows can include both names.
        syncedUsers(home, 3);
        Activity add = speedDial(home, "发起任务");

        Screens.type(add, R.id.todoContentEditText, "周五前交月报");
        click(add, R.id.addPhoneNumImageView);
        pick(add, "周销售", "吴销售");
        // Passing the screen text as the message shows everything on screen if the assertion
        // fails.
        assertTrue(texts(add), texts(add).contains("周销售") && texts(add).contains("吴销售"));
        photos(add, "p1.png", "p2.png");
        click(add, R.id.titleBarRightButton);
        // The add screen finishing is the sign that the send went through.
        Screens.await(add::isFinishing);

        Map<String, Object> t = SERVER.store("task_send_info").where("content", "周五前交月报").get(0);
        // Receiver ids are joined by commas in the order the names were picked, for example ids 5
        // and 6 give "5,6".
        assertEquals(a.get("tid") + "," + b.get("tid"), t.get("receiveUserIds"));
        // imageUrlSet is comma-separated, so two attached photos give two parts.
        assertEquals(2, String.valueOf(t.get("imageUrlSet")).split(",").length);
        assertEquals(2, SERVER.store("todo_info").where("taskSendId", t.get("tid")).size());
    }

    @Test
    public void sendTaskRefusesAnEmptyContentOrNoReceiver() throws Exception {
        Screens.registerCompany("13900110031", "郑总", "secret1");
        Activity home = Screens.login("13900110031", "secret1");
        Activity add = speedDial(home, "发起任务");

        click(add, R.id.titleBarRightButton);
        assertEquals("请填写待办内容!", ShadowToast.getTextOfLatestToast());
        Screens.type(add, R.id.todoContentEditText, "没人接的任务");
        click(add, R.id.titleBarRightButton);
        // With content but no receiver, a second toast asks for a receiver; the screen stays open
        // and no task reaches the server.
        assertEquals("请选择待办接收人!", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
        assertEquals(0, SERVER.store("task_send_info").where("content", "没人接的任务").size());
    }

    @Test
    public void sentTasksPageThroughAndShowTheCounts() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900110041", "王总", "secret1");
        Map<String, Object> saler = colleague(boss, "13900110042", "冯销售");
        // Twelve tasks are more than one page, so the first load shows 10 and a pull-up fetches
        // the remaining 2.
        for (int i = 1; i <= 12; i++) task(boss, "任务" + i, saler);
        Activity todos = myTodos("13900110041");

        switchTitle(todos, "我发起的任务");
        awaitText(todos, "任务12");
        ListView list = list(todos);
        // A row renders the content, then the sent, signed and finished counts: one receiver, and
        // none signed or finished yet.
        assertTrue(texts(list), texts(list).contains("任务12\n发送:\n1人\n签收:\n0人\n完成:\n0人"));
        // The pull-to-refresh list's adapter count includes header and footer views, so they are
        // subtracted to count task rows only.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        pullUp(todos);
        Screens.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);
    }

    @Test
    public void doingATodoReportsTheResultToTheServer() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900110051", "陈总", "secret1");
        Map<String, Object> saler = colleague(boss, "13900110052", "褚销售");
        long t = task(boss, "寄样品", saler);
        Activity todos = myTodos("13900110052");
        awaitText(todos, "寄样品");
        tapRow(todos, "寄样品");
        Activity feedback = Screens.next();
        awaitText(feedback, "寄样品");

        Screens.type(feedback, R.id.todoFeedbackContentEditText, "已寄出，单号123");
        click(feedback, R.id.titleBarRightButton);
        Screens.await(feedback::isFinishing);
        Map<String, Object> todo = SERVER.store("todo_info").where("taskSendId", t).get(0);
        // Sending feedback stores status 1 and the typed text as the result.
        assertEquals(1L, Store.lng(todo.get("status")));
        assertEquals("已寄出，单号123", todo.get("result"));
        Screens.backTo(todos);
        Screens.await(() -> !texts(todos).contains("寄样品"));
    }

    @Test
    public void senderSeesEachReceiversAnswerAndClosesTheTask() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900110061", "卫总", "secret1");
        Map<String, Object> a = colleague(boss, "13900110062", "蒋销售");
        colleague(boss, "13900110063", "沈销售");
        // The task goes to both colleagues; the second colleague's row is looked up in sys_user by
        // phone.
        long t = task(boss, "清点库存", a, SERVER.store("sys_user").where("telphone", "13900110063").get(0));
        // Only the first receiver answers, yet the detail screen must still list both receivers.
        finish(SERVER.store("todo_info").where("taskSendId", t, "userId", a.get("tid")).get(0), "库存已清点");
        Activity todos = myTodos("13900110061");
        switchTitle(todos, "我发起的任务");
        awaitText(todos, "清点库存");
        tapRow(todos, "清点库存");
        Activity detail = Screens.next();

        awaitText(detail, "库存已清点");
        String shown = texts(detail);
        assertTrue(shown, shown.contains("蒋销售") && shown.contains("沈销售"));
        click(detail, R.id.titleBarRightButton);
        Screens.await(detail::isFinishing);
        // The detail screen's title-bar right button closes the task, which sets task_send_info
        // status to 1.
        assertEquals(1L, Store.lng(SERVER.store("task_send_info").get(t).get("status")));
        click(todos, R.id.titleBarRightButton);
        // The list's title-bar right button opens another screen, and the closed task's content
        // appears there.
        awaitText(Screens.next(), "清点库存");
    }

    @Test
    public void finishedTodosShowInTheHistory() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13900110071", "韩总", "secret1");
        Map<String, Object> saler = colleague(boss, "13900110072", "杨销售");
        finish(SERVER.store("todo_info").where("taskSendId", task(boss, "做完的一", saler)).get(0), "好了");
        finish(SERVER.store("todo_info").where("taskSendId", task(boss, "做完的二", saler)).get(0), "好了");
        task(boss, "还没做的", saler);
        Activity todos = myTodos("13900110072");
        // Waiting for the unfinished task makes sure the list has loaded before the history is
        // opened.
        awaitText(todos, "还没做的");

        click(todos, R.id.titleBarRightButton);
        Activity history = Screens.next();
        awaitText(history, "做完的二");
        String shown = texts(history);
        assertTrue(shown, shown.contains("做完的一") && !shown.contains("还没做的"));
        tapRow(history, "做完的一");
        awaitText(Screens.next(), "好了");
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static Map<String, Object> colleague(Map<String, Object> boss, String phone, String name) throws Exception {
        // Adds a role_saler user in the boss's company with the boss as leaderId, status 1 and the
        // MD5 of "secret1" as password, the password the tests log in with; returns the stored
        // sys_user row for the new tid.
        CrmServer.Req r = new CrmServer.Req();
        r.p = map("companyId", boss.get("companyId"), "userName", name, "telphone", phone, "roleCode", "role_saler",
                "leaderId", boss.get("tid"), "password", CodeUtil.md5("secret1"), "status", 1);
        return SERVER.store("sys_user").need(Store.lng(SERVER.call("/base/user/add-user", r).get("tid")));
    }

    /** A task the sender sends as the add screen sends it; returns the task's id. */
    @SafeVarargs
    private static long task(Map<String, Object> sender, String content, Map<String, Object>... receivers) throws Exception {
        // Receiver ids are joined with commas in argument order, matching the order receiveUserIds
        // is asserted in.
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> u : receivers) ids.add(String.valueOf(u.get("tid")));
        CrmServer.Req r = new CrmServer.Req();
        r.p = map("receiveUserIds", String.join(",", ids), "companyId", sender.get("companyId"), "content", content,
                "expiringDate", 0, "userId", sender.get("tid"), "todoType", "0", "classPk", 0);
        return Store.lng(SERVER.call("/taskinfo/todoinfo/add-taskInfo", r).get("taskSendId"));
    }

    private static void finish(Map<String, Object> todo, String result) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        r.p = map("tid", todo.get("tid"), "result", result);
        SERVER.call("/taskinfo/todoinfo/update-todoinfo-statust", r);
    }

    /** Logs in and opens 我的待办 from the home speed dial. */
    private static Activity myTodos(String phone) throws Exception {
        return speedDial(Screens.login(phone, "secret1"), "我的待办");
    }

    /** Taps the home speed-dial cell with the title (each cell bound as the grid binds it); returns the screen it opens. */
    private static Activity speedDial(Activity home, String title) throws Exception {
        // Each cell is created and bound straight from the adapter rather than read from laid-out
        // children, so every item can be found, on screen or not.
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.speeddialGridView);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(i));
            grid.getAdapter().bindViewHolder(cell, i);
            // texts ends each TextView's text with "\n", so the title must be a whole text or the
            // end of one; for example "发起任务" does not match a text "发起任务列表".
            if (texts(cell.itemView).contains(title + "\n")) {
                click(cell.itemView);
                return Screens.next();
            }
        }
        // No cell carries the title.
        throw new AssertionError("no " + title);
    }

    /** Waits until the home screen's user sync has put count users into the local cache. */
    private static void syncedUsers(Activity home, int count) throws Exception {
        com.daldelor.mobilecrm.dao.CacheDaoHelper db = com.daldelor.raf.dao.DaoHelperManager.getDaoHelper(home,
                com.daldelor.mobilecrm.dao.CacheDaoHelper.class, new com.daldelor.mobilecrm.dao.CrmDbNameGetter());
        // Uses >=, so extra cached users still pass.
        Screens.await(() -> db.getUserAccountList().size() >= count);
    }

    /** Taps the title and picks the entry of its drop-down. */
    private static void switchTitle(Activity a, String title) throws Exception {
        // The TextView showing the list's own title opens the drop-down when clicked; only the
        // first match is clicked.
        for (TextView t : find(a.getWindow().getDecorView(), TextView.class)) {
            if ("我的待办".contentEquals(t.getText())) {
                click(t);
                break;
            }
        }
        // The drop-down appears as the latest dialog, and its first ListView holds the MenuItem
        // entries.
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        ListView l = find(menu.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Every entry whose title matches is clicked, with a null view and i as both position
            // and id.
            if (title.equals(((MenuItem) l.getAdapter().getItem(i)).getTitle())) l.performItemClick(null, i, i);
        }
        // Runs the work posted to the main looper so the switch takes effect before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The list shown on the screen (null while its empty view stands in). */
    private static ListView list(Activity a) {
        // Only a ListView that is shown counts, so lists hidden behind an empty view or elsewhere
        // are skipped.
        for (ListView l : find(a.getWindow().getDecorView(), ListView.class)) if (l.isShown()) return l;
        return null;
    }

    private static void tapRow(Activity a, String text) {
        // Searches only the rows currently laid out as children, not the whole adapter;
        // getPositionForView maps the child back to its adapter position.
        ListView l = list(a);
        for (int i = 0; i < l.getChildCount(); i++) {
            View row = l.getChildAt(i);
            if (texts(row).contains(text)) {
                l.performItemClick(row, l.getPositionForView(row), 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The user's pull-up on the list: its listener's load-more call. */
    @SuppressWarnings("unchecked")
    private static void pullUp(Activity a) throws Exception {
        PullToRefreshBase<ListView> p = (PullToRefreshBase<ListView>) (View) find(a.getWindow().getDecorView(), PullToRefreshBase.class).get(0);
        // The refresh listener sits in the library's private field mOnRefreshListener2 and is
        // called directly instead of performing the gesture; if that field name changes, this
        // lookup throws.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p)).onPullUpToRefresh(p);
        ShadowLooper.idleMainLooper();
    }

    /** In the multi-select user picker the caller opened, ticks the names, taps 完成 and hands the answer back. */
    private static void pick(Activity caller, String... names) throws Exception {
        // Captures the intent the caller started before Screens.next, so the picker's result can
        // later be answered to this request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = Screens.next();
        ListView l = find(picker.getWindow().getDecorView(), ListView.class).get(0);
        // Waits until the last name appears as a whole text line in the adapter's rows; on timeout
        // it prints every row's TextViews with their visibility and rethrows the failure.
        try { Screens.await(() -> rows(l).contains("\n" + names[names.length - 1] + "\n")); } catch (AssertionError e) { 
          for (int i = 0; i < l.getAdapter().getCount(); i++) { View r = l.getAdapter().getView(i, null, l); System.out.println("ROW " + i + " " + r + " " + find(r, TextView.class).size()); for (TextView t : find(r, TextView.class)) System.out.println("  T " + t.getVisibility() + " [" + t.getText() + "]"); }
          throw e; }
        // Each name's checkbox is clicked on a view the adapter builds anew for the row index
        // taken from rows(l), not on a laid-out child.
        for (String n : names) click(l.getAdapter().getView(rows(l).split("\n" + n + "\n")[0].split("\t").length - 1, null, l).findViewById(R.id.checkBox));
        click(picker, R.id.titleBarRightButton);
        // Hands the picker's result code and intent to the caller as the reply to the captured
        // request, which runs the caller's onActivityResult.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The texts of every row of the list's adapter, rendered as the list renders them, rows split by tabs. */
    private static String rows(ListView l) {
        StringBuilder b = new StringBuilder();
        // Every row is built with getView and a null convertView, so rows off screen are included;
        // each row is framed as "\n" + texts + "\t".
        for (int i = 0; i < l.getAdapter().getCount(); i++) b.append("\n").append(texts(l.getAdapter().getView(i, null, l))).append('\t');
        return b.toString();
    }

    private static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts of the view's visible parts. */
    private static String texts(View v) {
        // An invisible or gone view adds nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Depth-first order, with each TextView's text followed by "\n": a row with TextViews "A"
        // and "B" gives "A\nB\n".
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
