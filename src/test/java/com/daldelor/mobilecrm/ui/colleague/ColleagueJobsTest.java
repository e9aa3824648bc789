/*
 * Runs the colleague-circle screens end to end under Robolectric. Each test seeds users, posts and
 * comments by calling server endpoints directly. It then logs in through the UI, taps through the
 * screens, and checks both the shown texts and the rows in the server's tables. The helpers find
 * list rows by their text and climb to clickable parents. They fire the pull-to-refresh listener
 * through reflection and idle the main looper after an action, so queued UI work runs before the
 * asserts. Each test uses its own phone number and its own post texts, which keeps the table
 * queries by content or id apart between tests.
 */
package com.daldelor.mobilecrm.ui.colleague;

import static com.daldelor.mobilecrm.Screens.awaitText;
import static com.daldelor.mobilecrm.Screens.findText;
import static com.daldelor.mobilecrm.Screens.photo;
import static com.daldelor.mobilecrm.Screens.shown;
import static com.daldelor.mobilecrm.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.raf.util.CodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ColleagueJobsTest {

    /**
     * Setup calls and table checks in every test go through this one instance.
     */
    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void browsePosts() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14714000001", "钱一", "secret1");
        // Twelve posts are seeded before login, which is more than the first page the list loads.
        for (int i = 1; i <= 12; i++) post(boss, "动态" + i);
        final Activity circle = speedDial(Screens.login("14714000001", "secret1"), "同事圈");
        // The newest post shows first, so 动态12 and 动态11 are on the first page.
        awaitText(circle, "动态12");
        assertTrue(texts(circle).contains("动态11"));
        // pulling up loads the rest after the first ten, once each
        pullUp(circle);
        awaitText(circle, "动态1");
        // rows counts only the wrapped adapter's data, so 12 means two rows were appended to the
        // first ten.
        assertEquals(12, rows(circle));
    }

    @Test
    public void postAStatusWithPhotos() throws Exception {
        Screens.registerCompany("14714000002", "孙二", "secret2");
        Activity circle = speedDial(Screens.login("14714000002", "secret2"), "同事圈");
        // The title bar's right button opens the compose screen.
        Screens.click(circle, R.id.titleBarRightButton);
        final Activity send = Screens.next();
        Screens.type(send, R.id.mtitle, "今天签了两单");
        // The add-image button shows a dialog fragment, and clickInDialog picks its choose_img
        // button from it.
        Screens.click(send.findViewById(R.id.addImageButton));
        clickInDialog(send, R.id.choose_img);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photo("a.png"));
        photos.add(photo("b.png"));
        // Two photo paths are handed back under "photopath", as the picker would return them.
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photopath", photos));
        Screens.click(send, R.id.titleBarRightButton);
        // The compose screen finishing is what this test waits on before it reads the table.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return send.isFinishing(); }
        });
        List<Map<String, Object>> posts = SERVER.store("colleague_info").where("content", "今天签了两单");
        assertEquals(1, posts.size());
        // imageUrlSet is read as a comma-joined list, so two photos give two entries.
        assertEquals(2, Store.str(posts.get(0).get("imageUrlSet")).split(",").length);
        // The compose screen's result goes back to the circle so it shows the new post.
        back(circle, send);
        awaitText(circle, "今天签了两单");
        // tapping the second photo of the post opens the viewer on it
        android.widget.GridView grid = (android.widget.GridView) row(circle, "今天签了两单").findViewById(R.id.share_pics);
        // Position 1 is the second photo, which is why the viewer is expected to open at index 1
        // with both URLs.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, viewer.getStringArrayListExtra("imageUrls").size());
        assertEquals(1, viewer.getIntExtra("imageIndex", -1));
    }

    @Test
    public void commentReplyAndDeleteComment() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14714000003", "李三", "secret3");
        Map<String, Object> staff = member(boss, "14714000013", "周三", "secret3");
        Object postId = post(boss, "新品上市").get("tid");
        // The staff member's comment is seeded through the server, so it is already there when the
        // boss opens the list.
        comment(staff, "新品上市", "恭喜");
        Activity circle = speedDial(Screens.login("14714000003", "secret3"), "同事圈");
        // hit_comment_opt on the post's row opens the comment input at the bottom of the circle.
        View row = row(circle, "新品上市");
        Screens.click(row.findViewById(R.id.hit_comment_opt));
        Screens.type(circle, R.id.messageEditText, "谢谢大家");
        Screens.click(circle, R.id.sendButton);
        awaitText(circle, "谢谢大家");
        // tapping another's comment replies to it
        Screens.click(find(row(circle, "新品上市"), "周三 : 恭喜"));
        Screens.type(circle, R.id.messageEditText, "同喜");
        Screens.click(circle, R.id.sendButton);
        // A reply is shown as "replier 回复 target : text".
        awaitText(circle, "李三 回复 周三 : 同喜");
        // Three comments now exist: the seeded one, the boss's own comment and the reply.
        assertEquals(3, SERVER.store("colleague_discuss").where("colleagueInfoId", postId).size());
        // tapping one's own comment deletes it
        Screens.click(find(row(circle, "新品上市"), "李三 : 谢谢大家"));
        // Deleting a comment asks first, so the positive button of the latest alert dialog
        // confirms it.
        confirm();
        awaitGone(circle, "谢谢大家");
        assertEquals(2, SERVER.store("colleague_discuss").where("colleagueInfoId", postId).size());
    }

    @Test
    public void deleteOwnPost() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14714000004", "赵四", "secret4");
        post(boss, "要删的动态");
        post(boss, "留下的动态");
        Activity circle = speedDial(Screens.login("14714000004", "secret4"), "同事圈");
        Screens.click(row(circle, "要删的动态").findViewById(R.id.delete));
        confirm();
        awaitGone(circle, "要删的动态");
        // The post is gone from the server's table as well as from the screen.
        assertTrue(SERVER.store("colleague_info").where("content", "要删的动态").isEmpty());
        assertTrue(texts(circle).contains("留下的动态"));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14714000005", "吴五", "secret5");
        final Object postId = post(boss, "点赞的动态").get("tid");
        Activity circle = speedDial(Screens.login("14714000005", "secret5"), "同事圈");
        Screens.click(row(circle, "点赞的动态").findViewById(R.id.hit));
        // A count of 2 means the name shows as the poster and once more as a liker; the second tap
        // goes back to 1.
        awaitNameShown(circle, "吴五", 2);
        assertEquals(1, SERVER.store("colleague_praise").where("colleagueInfoId", postId).size());
        Screens.click(row(circle, "点赞的动态").findViewById(R.id.hit));
        awaitNameShown(circle, "吴五", 1);
        assertTrue(SERVER.store("colleague_praise").where("colleagueInfoId", postId).isEmpty());
    }

    @Test
    public void messageCenterOpensThePostAndMarksTheNoticeRead() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14714000006", "郑六", "secret6");
        Map<String, Object> staff = member(boss, "14714000016", "王六", "secret6");
        post(boss, "周会纪要");
        // Eleven comments plus 收到 give twelve notices for the boss, two more than the message
        // center's first page.
        for (int i = 1; i <= 11; i++) comment(staff, "周会纪要", "第" + i + "条");
        comment(staff, "周会纪要", "收到");
        Activity home = Screens.login("14714000006", "secret6");
        // shown finds the message-center button of the title bar in the home window.
        Screens.click(shown(home.getWindow().getDecorView(), R.id.titleBarMessageCenter));
        final Activity center = Screens.next();
        awaitText(center, "王六 评论了您的同事圈：收到");
        // The first page shows ten notices, and pulling up adds the remaining two.
        assertEquals(10, rows(center));
        pullUp(center);
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return rows(center) == 12; }
        });
        tapRow(center, "王六 评论了您的同事圈：收到");
        final Activity detail = Screens.next();
        awaitText(detail, "周会纪要");
        assertTrue(texts(detail), texts(detail).contains("王六 : 收到") && texts(detail).contains("王六 : 第1条"));
        // After the notice is opened, the first matching notice row reads receiverFlag 1 and the
        // second still reads 0.
        assertEquals(1L, Store.lng(SERVER.store("message_center").where("receiverId", boss.get("tid")).get(0).get("receiverFlag")));
        assertEquals(0L, Store.lng(SERVER.store("message_center").where("receiverId", boss.get("tid")).get(1).get("receiverFlag")));
        // a comment from the post's screen
        Screens.click(detail, R.id.hit_comment_opt);
        Screens.type(detail, R.id.messageEditText, "好的");
        Screens.click(detail, R.id.sendButton);
        awaitText(detail, "郑六 : 好的");
    }

    @Test
    public void aBlankPostOrCommentIsRefused() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("14714000007", "褚七", "secret7");
        Object postId = post(boss, "已有动态").get("tid");
        Activity circle = speedDial(Screens.login("14714000007", "secret7"), "同事圈");
        Screens.click(row(circle, "已有动态").findViewById(R.id.hit_comment_opt));
        Screens.type(circle, R.id.messageEditText, "  "); // blanks alone are no content
        Screens.click(circle, R.id.sendButton);
        // Only blanks are refused with a toast, and nothing is sent.
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        Screens.click(circle, R.id.titleBarRightButton);
        Activity send = Screens.next();
        Screens.type(send, R.id.mtitle, "  ");
        Screens.click(send, R.id.titleBarRightButton);
        // The compose screen refuses a post with neither text nor photos and stays open.
        assertEquals("请填写内容或添加图片", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertTrue(SERVER.store("colleague_discuss").where("colleagueInfoId", postId).isEmpty());
        // Only the seeded post exists for the company.
        assertEquals(1, SERVER.store("colleague_info").where("companyId", boss.get("companyId")).size());
    }

    @org.junit.Before
    public void phoneStorage() {
        // External storage is reported as mounted before each test, so screens that check the card
        // find it available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    // ---- helpers ----

    /** The pull-up gesture's end: the list's listener asked for the next page. */
    private static void pullUp(Activity activity) throws Exception {
        // The helper climbs from the ListView up to the PullToRefreshBase that wraps it.
        View ptr = list(activity);
        while (!(ptr instanceof com.handmark.pulltorefresh.library.PullToRefreshBase)) ptr = (View) ptr.getParent();
        // The listener sits in a private field, so reflection reads it and calls onPullUpToRefresh
        // directly instead of simulating the drag.
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) f.get(ptr))
                .onPullUpToRefresh((com.handmark.pulltorefresh.library.PullToRefreshBase) ptr);
        // Idling runs the page load that the listener queued.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Rows of the list's data (its adapter without the pull-to-refresh header and footer). */
    private static int rows(Activity activity) {
        android.widget.ListAdapter a = list(activity).getAdapter();
        // With headers or footers, ListView wraps the adapter, so ten posts plus a header and a
        // footer would count 12 on the wrapper but 10 inside.
        return (a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
    }

    private static Map<String, Object> member(Map<String, Object> boss, String phone, String name, String pwd) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        // The password is sent MD5-hashed, and the member is a saler whose leader is the boss.
        r.p = CrmServer.map("companyId", boss.get("companyId"), "userName", name, "telphone", phone, "password", CodeUtil.md5(pwd),
                "roleCode", "role_saler", "leaderId", boss.get("tid"), "status", 1);
        SERVER.call("/base/user/add-user", r);
        // The new member is read back by phone number; get(0) throws if no row matched.
        return SERVER.store("sys_user").where("telphone", phone).get(0);
    }

    private static Map<String, Object> post(Map<String, Object> user, String content) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map("userId", user.get("tid"), "companyId", user.get("companyId"), "content", content, "mediaType", 0);
        // The server's reply map is returned, and tests read the new post's id from its "tid".
        return SERVER.call("/base/colleague/add-colleague", r);
    }

    private static void comment(Map<String, Object> user, String post, String content) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        // The post is found by its exact content, taking the first match, so post texts must be
        // distinct.
        r.p = CrmServer.map("colleagueInfoId", SERVER.store("colleague_info").where("content", post).get(0).get("tid"),
                "content", content, "discussantId", user.get("tid"), "replyerId", 0, "userId", user.get("tid"), "companyId", user.get("companyId"));
        SERVER.call("/base/colleague/add-colleaguedis", r);
    }

    /** Hands the finished screen's result back to the screen that opened it, as Android would. */
    private static void back(Activity opener, Activity opened) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Started-for-result intents are popped until one names the same FRAGMENT_NAME as the
        // opened screen; if the queue runs out, started is null and the loop throws.
        do {
            started = shadowOf(opener).getNextStartedActivityForResult();
        } while (!opened.getIntent().getStringExtra("FRAGMENT_NAME").equals(started.intent.getStringExtra("FRAGMENT_NAME")));
        // The opened screen's result code and intent are delivered under the request code that
        // started it.
        shadowOf(opener).callOnActivityResult(started.requestCode, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static void clickInDialog(Activity activity, int id) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Only dialog fragments whose view is created and holds the id are searched, and the
            // first one found is clicked.
            if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                Screens.click(f.getView().findViewById(id));
                return;
            }
        }
        throw new AssertionError("no dialog with the button");
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Waits until the name is shown so many times (the poster, and once more among the likers). */
    private static void awaitNameShown(final Activity activity, final String name, final int times) throws Exception {
        Screens.await(new Callable<Boolean>() {
            // With limit -1, split keeps trailing empty pieces, so the count is pieces minus one;
            // for example, "吴五…吴五" splits into 3 pieces, which means 2 occurrences.
            public Boolean call() { return texts(activity).split(name, -1).length - 1 == times; }
        });
    }

    private static void awaitGone(final Activity activity, final String text) throws Exception {
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return !texts(activity).contains(text); }
        });
    }

    private static ListView list(Activity activity) {
        // The first ListView in the window is taken, so this helper assumes screens with one list.
        return Screens.find(activity.getWindow().getDecorView(), ListView.class).get(0);
    }

    private static void tapRow(Activity activity, String text) throws Exception {
        ListView list = list(activity);
        View row = row(activity, text);
        // The position is worked out from the row view and the id from the adapter, so the click
        // reaches onItemClick as a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The list row showing the text. */
    private static View row(Activity activity, String text) throws Exception {
        awaitText(activity, text);
        ListView list = list(activity);
        // Only the children currently laid out are searched; rows scrolled out of the list are not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in\n" + texts(activity));
    }

    /** Taps the home speed-dial item with the text and returns the screen it opens. */
    private static Activity speedDial(final Activity home, final String text) throws Exception {
        // The home loads its speed-dial items asynchronously, so the helper waits until the item
        // is shown.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return findText(shown(home.getWindow().getDecorView(), R.id.speeddialView), text) != null; }
        });
        View item = findText(shown(home.getWindow().getDecorView(), R.id.speeddialView), text);
        while (!item.isClickable()) item = (View) item.getParent();
        Screens.click(item);
        return Screens.next();
    }

    /** Taps the view showing the text (or its clickable parent) and returns the screen it opens. */
    private static Activity open(Activity activity, String text) throws Exception {
        Screens.click(find(activity.getWindow().getDecorView(), text));
        return Screens.next();
    }

    /** The clickable view showing the text, or holding it. */
    private static View find(View view, String text) {
        View v = findText(view, text);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }
}
