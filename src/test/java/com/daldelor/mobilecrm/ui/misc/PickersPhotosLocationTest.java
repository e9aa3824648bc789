/*
 * Drives a saler's visit-record entry and the screens it calls on: the single-choice customer and
 * order pickers, the location screen, the photo album and camera, and the user and product
 * multi-choice pickers used from a task and an order. Users, customers, orders and products are
 * made through server calls or straight in the stores, and the saler logs in with the password set
 * by saler(). Each picker runs as its own activity, whose result is handed back to the caller with
 * receiveResult against the intent that started it. Album serves the media rows the album screen
 * queries. Saved records are then checked in the server's stores and through the sales trends.
 */
package com.daldelor.mobilecrm.ui.misc;

import static com.daldelor.mobilecrm.Screens.awaitText;
import static com.daldelor.mobilecrm.Screens.find;
import static com.daldelor.mobilecrm.Screens.texts;
import static crmserver.CrmServer.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.ui.common.MenuGetter;
import com.daldelor.mobilecrm.ui.view.form.DetailFunctionNavigationView;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.util.CodeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

/** Photos, the common pickers, picking and showing a location, from a saler's visit record entry. */
@RunWith(RobolectricTestRunner.class)
public class PickersPhotosLocationTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    /** A fresh install: no cache database left open by an earlier test's user. */
    @Before
    public void freshCache() {
        // Runs before each test, so a login never finds a helper left open for another user.
        DaoHelperManager.destoryDaoHelperAll();
    }

    @Test
    public void visitRecordTakesThePickedCustomerOrderAndLocation() throws Exception {
        Map<String, Object> saler = saler("13600160101");
        // Two customers of the saler, only the first with an order, so the pickers must show and
        // choose the right name.
        long c = customer(saler, "甲公司");
        long o = order(saler, c, "一号订单");
        customer(saler, "乙公司");
        Activity record = visitRecord("13600160101");
        Screens.type(record, R.id.textContent, "拜访甲公司");

        // pick() opens the customer picker, taps the row of the name and relays the result; the
        // chosen name then shows on the record.
        pick(record, R.id.selectCustomer, "甲公司");
        assertEquals("甲公司", ((TextView) record.findViewById(R.id.customerTextView)).getText().toString());
        pick(record, R.id.selectOrder, "一号订单");
        assertEquals("一号订单", ((TextView) record.findViewById(R.id.orderTextView)).getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.230416);
        here.setLongitude(121.473701);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) record.getSystemService(Context.LOCATION_SERVICE);
        // The shadow LocationManager gets an enabled GPS provider whose last known position is the
        // one set above.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Screens.click(((DetailFunctionNavigationView) record.findViewById(R.id.locationDetailView)).getItem("location").getView());
        // The request intent is read before Screens.next so the location screen's result can be
        // delivered against it.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity where = Screens.next();
        // The location screen shows the position as "latitude, longitude" with six decimals.
        assertTrue(Screens.texts(where), Screens.texts(where).contains("31.230416, 121.473701"));
        Screens.type(where, R.id.locationTitleEditText, "人民广场");
        Screens.type(where, R.id.locationAddressEditText, "上海市黄浦区人民大道");
        Screens.click(where, R.id.titleBarRightButton);
        // The result comes back only by this relay; the record then shows the typed address.
        shadowOf(record).receiveResult(request, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        assertTrue(Screens.texts(record).contains("上海市黄浦区人民大道"));

        Screens.click(record, R.id.titleBarRightButton);
        awaitFinished(record);
        // The saved row carries both picked ids, the place's title in locationTitle and its
        // address in location.
        Map<String, Object> saved = SERVER.store("customer_visit_record").where("content", "拜访甲公司").get(0);
        assertEquals(c, Store.lng(saved.get("customerId")));
        assertEquals(o, Store.lng(saved.get("ordersId")));
        assertEquals("人民广场", saved.get("locationTitle"));
        assertEquals("上海市黄浦区人民大道", saved.get("location"));

        // The sales trends show the record's place; tapping it shows the point.
        MenuGetter.getSpeedDialMenuByTag(MenuGetter.MENU_SPEEDDIAL_TRENDE).getOnClickListener().onClick(null);
        // The trends were opened by calling the speed-dial item's listener with a null view, so
        // that listener must not use its view.
        Activity trends = Screens.next();
        awaitText(trends, "人民广场");
        // Taps every text view showing the place name; the screen after it shows title, address
        // and coordinates.
        for (TextView t : find(trends.getWindow().getDecorView(), TextView.class)) {
            if ("人民广场".equals(t.getText().toString())) Screens.click(t);
        }
        String shown = Screens.texts(Screens.next());
        assertTrue(shown, shown.contains("人民广场") && shown.contains("上海市黄浦区人民大道") && shown.contains("31.230416, 121.473701"));
    }

    @Test
    public void locationAndRecordRefuseWhatIsMissing() throws Exception {
        saler("13600160131");
        Activity record = visitRecord("13600160131");
        // With nothing typed the save stops at 记录不能为空; with text but no customer it stops at
        // 请选择关联的客户.
        Screens.click(record, R.id.titleBarRightButton);
        assertEquals("记录不能为空", ShadowToast.getTextOfLatestToast());
        Screens.type(record, R.id.textContent, "无客户的拜访");
        Screens.click(record, R.id.titleBarRightButton);
        assertEquals("请选择关联的客户", ShadowToast.getTextOfLatestToast());

        // No fix on the device: the place cannot be confirmed.
        View item = ((DetailFunctionNavigationView) record.findViewById(R.id.locationDetailView)).getItem("location").getView();
        // No location provider has a last known position yet, so the screen shows 无法获取当前位置, and
        // saving repeats it as a toast and stays open even with both fields filled.
        Screens.click(item);
        Activity where = Screens.next();
        assertTrue(Screens.texts(where).contains("无法获取当前位置"));
        Screens.type(where, R.id.locationTitleEditText, "公司");
        Screens.type(where, R.id.locationAddressEditText, "某路1号");
        Screens.click(where, R.id.titleBarRightButton);
        assertEquals("无法获取当前位置", ShadowToast.getTextOfLatestToast());
        assertTrue(!where.isFinishing());

        // With a fix, a place needs its name and address.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // A network position this time.
        here.setLatitude(22.543099);
        here.setLongitude(114.057868);
        LocationManager lm = (LocationManager) record.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // The same navigation item is tapped again, and a new location screen opens.
        Screens.click(item);
        where = Screens.next();
        Screens.type(where, R.id.locationTitleEditText, "公司");
        // Only the name is typed: saving asks for name and address and stays open.
        Screens.click(where, R.id.titleBarRightButton);
        assertEquals("请填写地点名称和地址", ShadowToast.getTextOfLatestToast());
        assertTrue(!where.isFinishing());
        // No record was saved for this text.
        assertEquals(0, SERVER.store("customer_visit_record").where("content", "无客户的拜访").size());
    }

    @Test
    public void taskAndOrderTakeTheUsersAndProductsTickedInThePickers() throws Exception {
        Map<String, Object> boss = Screens.registerCompany("13600160121", "蒋老板", "secret1");
        // member returns the id; u1 and u2 are the two to be ticked, and 杨五 is the one left out.
        long u1 = member(boss, "13600160122", "沈三", "role_saler"), u2 = member(boss, "13600160123", "韩四", "role_staff");
        member(boss, "13600160124", "杨五", "role_staff");
        product(boss, "软件A");
        product(boss, "服务B");
        product(boss, "硬件C");
        Activity home = Screens.login("13600160121", "secret1");

        // The send-task item of the speed dial, called with a null view.
        MenuGetter.getSpeedDialMenuByTag(MenuGetter.MENU_SPEEDDIAL_SENDTASK).getOnClickListener().onClick(null);
        Activity task = Screens.next();
        Screens.type(task, R.id.todoContentEditText, "准备投标文件");
        // The add button opens the user picker that tick() works in.
        Screens.click(task, R.id.addPhoneNumImageView);
        tick(task, "沈三", "韩四");
        String shown = Screens.texts(task);
        assertTrue(shown, shown.contains("沈三") && shown.contains("韩四") && !shown.contains("杨五"));
        Screens.click(task, R.id.titleBarRightButton);
        awaitFinished(task);
        Map<String, Object> sent = SERVER.store("task_send_info").where("content", "准备投标文件").get(0);
        // The sent task lists the receivers' ids joined by a comma, 沈三's first: ids 7 and 8 would
        // give "7,8".
        assertEquals(u1 + "," + u2, sent.get("receiveUserIds"));

        // The home's tab host is found by type; tab 2 shows the quick-add dialog.
        List<TabHost> tabs = find(home.getWindow().getDecorView(), TabHost.class);
        tabs.get(0).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The grid item whose MenuItem title is 创建订单 is clicked by position, with a null view.
            if ("创建订单".equals(((com.daldelor.raf.ui.view.common.MenuItem) grid.getAdapter().getItem(i)).getTitle())) grid.performItemClick(null, i, i);
        }
        Activity order = Screens.next();
        Screens.click(order, R.id.addContractProduct);
        tick(order, "软件A", "硬件C");
        // The picked products' names show joined by a comma.
        assertEquals("软件A,硬件C", ((TextView) order.findViewById(R.id.productNames)).getText().toString());
    }

    @Test
    public void photosPickedFromTheAlbumAndTakenAreUploadedWithTheRecordAndShownInTheCustomersRecords() throws Exception {
        // A phone with a memory card: the upload is compressed into its cache first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<String, Object> saler = saler("13600160111");
        customer(saler, "丙公司");
        // Album photos are written as PNGs under the app's external DCIM folder.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        // Registered under the "media" authority, Album answers MediaStore queries made by the
        // album screen.
        Robolectric.buildContentProvider(Album.class).create("media");
        // Three photo paths for the album to list, in the order a, b, c.
        Album.add(photo(dir, "a.png"), photo(dir, "b.png"), photo(dir, "c.png"));
        Activity record = visitRecord("13600160111");
        Screens.type(record, R.id.textContent, "拜访丙公司");
        pick(record, R.id.selectCustomer, "丙公司");

        Screens.click(record, R.id.addImageButton);
        // The add-image dialog's choose_img item opens the album.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_img));
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        final Activity album = Screens.next();
        // The counter starts at 0 of at most 9.
        awaitText(album, "选中0/9个");
        List<ImageView> ticks = Album.ticks(album);
        assertEquals(3, ticks.size());
        // Ticking the first and third photos raises it to 2/9.
        Screens.click(ticks.get(0));
        Screens.click(ticks.get(2));
        assertTrue(Screens.texts(album).contains("选中2/9个"));
        Screens.click(album, R.id.titleBarRightButton);
        shadowOf(record).receiveResult(request, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // A third one taken with the camera, which writes where it is told.
        Screens.click(record, R.id.addImageButton);
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_phone));
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the file to write in EXTRA_OUTPUT; no camera runs here, so the
        // test writes an 8×4 JPEG there itself.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
        ExifInterface exif = new ExifInterface(shot.getPath()); // taken with the phone turned: shown turned, the file left as it is
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The bytes are kept to check, after the save, that the upload left the file as it was.
        byte[] taken = java.nio.file.Files.readAllBytes(shot.toPath());
        // RESULT_OK with no data: the picture is read from the output path.
        shadowOf(record).receiveResult(camera, Activity.RESULT_OK, null);

        Screens.click(record, R.id.titleBarRightButton);
        awaitFinished(record);
        // The file on disk is byte for byte as written, though an upload was made from it.
        assertArrayEquals(taken, java.nio.file.Files.readAllBytes(shot.toPath()));
        Object id = SERVER.store("customer_visit_record").where("content", "拜访丙公司").get(0).get("tid");
        String images = Store.str(SERVER.store("customer_visit_record").need(Store.lng(id)).get("imageUrlSet"));
        // Two photos from the album and one taken give three comma-separated image URLs.
        assertEquals(images, 3, images.split(",").length);

        // The trends link to the customer, whose records show the photos; tapping one opens the viewer.
        MenuGetter.getSpeedDialMenuByTag(MenuGetter.MENU_SPEEDDIAL_TRENDE).getOnClickListener().onClick(null);
        Activity trends = Screens.next();
        awaitText(trends, "拜访丙公司");
        // The entry's reference opens the customer, whose records show the photos.
        Screens.click(trends, R.id.timelineRefrence);
        final Activity customer = Screens.next();
        // Thumbnails count only once they have a click listener, which marks them as bound.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() {
                for (RafNetworkImageView v : find(customer.getWindow().getDecorView(), RafNetworkImageView.class)) if (v.hasOnClickListeners()) return true;
                return false;
            }
        });
        List<RafNetworkImageView> shown = new ArrayList<RafNetworkImageView>();
        for (RafNetworkImageView v : find(customer.getWindow().getDecorView(), RafNetworkImageView.class)) if (v.hasOnClickListeners()) shown.add(v);
        assertEquals(3, shown.size());
        // Tapping the second thumbnail opens the viewer at page 1 of 3.
        Screens.click(shown.get(1));
        ShowPhotosPagerFragmentActivity viewer = (ShowPhotosPagerFragmentActivity) Screens.next();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Tapping the last thumbnail below turns to its page.
        GridView thumbs = (GridView) viewer.findViewById(R.id.gridview);
        // Item 2 of the thumbnail grid turns the pager to page 2 once the looper has run.
        thumbs.performItemClick(thumbs.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
    }

    /** The device's media store: the album rows PhotoSelectFragment reads. */
    public static class Album extends ContentProvider {
        /**
         * The paths served to every query, shared by all instances; add replaces them.
         */
        private static final List<String> PATHS = new ArrayList<String>();

        /** The album screen's tick boxes, in the grid's order. */
        public static List<ImageView> ticks(Activity album) {
            List<ImageView> ticks = new ArrayList<ImageView>();
            // Ticks are the ImageViews with id photoCheckBox, in the order find walks the view
            // tree.
            for (ImageView v : find(album.getWindow().getDecorView(), ImageView.class)) if (v.getId() == R.id.photoCheckBox) ticks.add(v);
            return ticks;
        }

        public static void add(String... paths) {
            PATHS.clear();
            PATHS.addAll(Arrays.asList(paths));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection and sort order and answers every query with the same
            // rows.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < PATHS.size(); i++) {
                // One row per path, with values placed by position; MatrixCursor.addRow throws
                // when the array's length differs from the projection's column count, so only an
                // eight-column projection can be answered. Row i's last value is now minus i, so
                // path 0 is the newest.
                c.addRow(new Object[] {"p" + i + ".png", 0, 0, 100 + i, 1, "Camera", PATHS.get(i), System.currentTimeMillis() - i});
            }
            return c;
        }

        /**
         * Inserts, deletes and updates change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String photo(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 4×4 bitmap compressed to PNG at quality 100, enough to be a readable image
            // file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    // ---- helpers ----

    private static Map<String, Object> saler(String phone) throws Exception {
        // The boss's phone is the saler's first ten digits plus 9, and his name ends with the last
        // two: for 13600160101 the boss is 13600160109 named 老板01, and the saler is 销售01.
        Map<String, Object> boss = Screens.registerCompany(phone.substring(0, 10) + "9", "老板" + phone.substring(9), "secret1");
        CrmServer.Req add = new CrmServer.Req();
        // The saler gets the md5 of secret2 as password, the one visitRecord logs in with; the
        // boss keeps secret1.
        add.p = map("companyId", boss.get("companyId"), "userName", "销售" + phone.substring(9), "telphone", phone,
                "password", CodeUtil.md5("secret2"), "roleCode", "role_saler", "status", 1, "leaderId", boss.get("tid"));
        // Returns the saler's stored sys_user row, read back by the tid the add call answers.
        return SERVER.store("sys_user").need(Store.lng(SERVER.call("/base/user/add-user", add).get("tid")));
    }

    private static long member(Map<String, Object> boss, String phone, String name, String role) throws Exception {
        CrmServer.Req add = new CrmServer.Req();
        // Added without a password; only the new user's tid is returned.
        add.p = map("companyId", boss.get("companyId"), "userName", name, "telphone", phone, "roleCode", role, "status", 1, "leaderId", boss.get("tid"));
        return Store.lng(SERVER.call("/base/user/add-user", add).get("tid"));
    }

    private static long product(Map<String, Object> owner, String name) {
        return Store.lng(SERVER.store("product_info").add(map("companyId", owner.get("companyId"), "name", name)).get("tid"));
    }

    private static long customer(Map<String, Object> owner, String name) {
        // The customer is managed and created by the owner, with customerType and customerFlag 1.
        return Store.lng(SERVER.store("customer_info").add(map("companyId", owner.get("companyId"), "managerId", owner.get("tid"),
                "createUserId", owner.get("tid"), "name", name, "customerType", 1, "customerFlag", 1)).get("tid"));
    }

    private static long order(Map<String, Object> owner, long customer, String title) {
        // The order is tied to the customer and created by the owner, with orderStatus 1.
        return Store.lng(SERVER.store("orders_info").add(map("companyId", owner.get("companyId"), "customerId", customer,
                "createUserId", owner.get("tid"), "title", title, "orderStatus", 1)).get("tid"));
    }

    /** The saler logs in and opens 拜访记录录入 from the home's speed dial. */
    private static Activity visitRecord(String phone) throws Exception {
        // The password is secret2, as set by saler().
        Screens.login(phone, "secret2");
        // Robolectric lays the speed dial out at no height: its item's own tap is run.
        MenuGetter.getSpeedDialMenuByTag(MenuGetter.MENU_SPEEDDIAL_INPUTRECORD).getOnClickListener().onClick(null);
        return Screens.next();
    }

    /** Taps the button that opens a single-choice picker, taps the row of the name there and hands the answer back. */
    private static void pick(Activity caller, int button, final String name) throws Exception {
        Screens.click(caller, button);
        // Waits until the button has started the picker before reading its intent.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; }
        });
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        final Activity picker = Screens.next();
        // The rows load after the picker opens, so the name is awaited first.
        awaitText(picker, name);
        for (TextView t : find(picker.getWindow().getDecorView(), TextView.class)) {
            if (name.equals(t.getText().toString())) {
                // Climbs from the text to the first ancestor with a click listener, which is the
                // row to tap.
                View v = t;
                while (!v.hasOnClickListeners()) v = (View) v.getParent();
                Screens.click(v);
                break;
            }
        }
        // A single-choice picker closes on the tap itself.
        assertTrue(name, picker.isFinishing());
        // Relays the picker's result code and data to the caller against the intent that started
        // it.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** In the multi-choice picker the button opened, ticks the rows of the names, taps 完成 and hands the answer back. */
    private static void tick(Activity caller, final String... names) throws Exception {
        // tick expects the caller's button to have started the picker already; it presses none
        // itself.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        final Activity picker = Screens.next();
        for (String n : names) awaitText(picker, n);
        for (String n : names) {
            for (ListView l : find(picker.getWindow().getDecorView(), ListView.class)) {
                // Only the laid-out children of each ListView are searched; a row with the name
                // anywhere in its texts gets its checkBox clicked.
                for (int i = 0; i < l.getChildCount(); i++) {
                    if (texts(l.getChildAt(i)).contains(n)) Screens.click(l.getChildAt(i).findViewById(R.id.checkBox));
                }
            }
        }
        // 完成 is the title-bar right button.
        Screens.click(picker, R.id.titleBarRightButton);
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void awaitFinished(final Activity a) throws Exception {
        // Polls until the activity is finishing, the sign that its save went through.
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return a.isFinishing(); }
        });
    }
}
