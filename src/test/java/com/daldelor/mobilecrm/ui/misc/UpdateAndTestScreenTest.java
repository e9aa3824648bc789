/*
 * Checks the in-app update prompt and the raf test screen under Robolectric. The update tests
 * register and log in, publish version code 20 on the server, start the home activity again, and
 * poll until an AlertDialog titled 软件更新 shows; its positive button starts a download, whose
 * failure toast or progress dialog is then checked. The before-hook mounts external storage and
 * registers StatFs sizes for its directory, and it points System.out at a buffer so the test
 * screen's printed output can be awaited; the after-hook puts the original stream back.
 */
package com.daldelor.mobilecrm.ui.misc;

import static com.daldelor.mobilecrm.Screens.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.raf.R;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.test.TestMainActivity;
import com.daldelor.raf.ui.view.badge.BadgeView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import crmserver.AppUpdate;
import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndTestScreenTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    /**
     * Collects everything printed during a test; awaitPrinted polls it for a substring.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The System.out in place before the test, restored in restorePrints.
     */
    private PrintStream out;

    @Before
    public void capturePrints() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        out = System.out;
        // Autoflush is on, so each println reaches the buffer at once and polling sees it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restorePrints() {
        System.setOut(out);
    }

    /**
     * Polls until the captured output contains the text; the output accumulates, so text printed
     * earlier in the test also matches.
     */
    private void awaitPrinted(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return printed.toString().contains(text); }
        });
    }

    /** Logs in once, then starts home again as the next use would, with a new version on the server. */
    private AlertDialog updateDialogOnTheSecondStart(String phone) throws Exception {
        Screens.registerCompany(phone, "郑一", "secret1");
        Screens.login(phone, "secret1");
        // Publishes version code 20, name 2.0, notes 修复问题, and a three-byte archive that is not an
        // installable package.
        AppUpdate.publish(SERVER, 20, "2.0", "修复问题", 0, new byte[] {1, 2, 3});
        // The login already opened home once; this new launch is the start expected to show the
        // prompt.
        Screens.launch(HomeFragmentActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper by up to two seconds, so posts delayed by up
                // to that long get to run.
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a null title into "null" instead of throwing, so the poll
                // keeps waiting.
                return dialog != null && "软件更新".equals(String.valueOf(shadowOf(dialog).getTitle()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void secondStartOffersTheNewVersionAndDownloadsIt() throws Exception {
        AlertDialog dialog = updateDialogOnTheSecondStart("13500000001");
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog message must carry both the published version name and its notes.
        assertTrue(message, message.contains("发现版本：2.0") && message.contains("修复问题"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download of the published archive is expected to end with the 文件下载失败 toast, which is
        // polled for.
        await(new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.showedToast("文件下载失败"); }
        });
        ShadowLooper.idleMainLooper();
        // After idling, the update dialog must be closed, so nothing was installed.
        assertFalse("an archive not signed like the app is not installed", dialog.isShowing());
    }

    @Test
    public void cancellingTheDownloadClosesItsProgress() throws Exception {
        updateDialogOnTheSecondStart("13500000002").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the update must show a ProgressDialog for the download; the test waits until
        // it is the latest dialog.
        await(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() instanceof ProgressDialog; }
        });
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancels it as a user would; after idling it must no longer show.
        progress.cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
    }

    @Test
    public void testScreenPostsToTheStandInWritesItsDatabaseAndShowsABadge() throws Exception {
        // Publishes version code 3 so the server holds an update record when the test screen calls
        // it.
        AppUpdate.publish(SERVER, 3, "1.2", "", 0, new byte[] {1});
        TestMainActivity screen = Screens.launch(TestMainActivity.class);
        // The second child of the testAccount view's parent must be a BadgeView, meaning the
        // screen put a badge beside it.
        assertTrue(((ViewGroup) screen.findViewById(R.id.testAccount).getParent()).getChildAt(1) instanceof BadgeView);
        // testNet takes a View and is given null; its response must be printed as JSON containing
        // a versionName key.
        screen.testNet(null);
        awaitPrinted("\"versionName\":");
        // raf keeps one database helper per process: none may be left open by the screens before
        DaoHelperManager.destoryDaoHelperAll();
        screen.testDatabase(null);
        // The database test must print its run of y characters and a row starting with aaa0-.
        awaitPrinted("yyyyyyyyyyyyyyyyyyyyyyyyy");
        assertTrue(printed.toString().contains("aaa0-"));
    }
}
