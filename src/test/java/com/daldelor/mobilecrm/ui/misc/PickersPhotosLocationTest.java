package com.daldelor.mobilecrm.ui.misc;

import static crmserver.CrmServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.ui.common.MenuGetter;
import com.daldelor.mobilecrm.ui.view.form.DetailFunctionNavigationView;
import com.daldelor.raf.util.CodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.Store;

/** P5 photos, P6 the common pickers, P7 picking and showing a location, from a saler's visit record entry. */
@RunWith(RobolectricTestRunner.class)
public class PickersPhotosLocationTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void visitRecordTakesThePickedCustomerOrderAndLocation() throws Exception {
        Map<String, Object> saler = saler("13600160101");
        long c = customer(saler, "甲公司");
        long o = order(saler, c, "一号订单");
        customer(saler, "乙公司");
        Activity record = visitRecord("13600160101");
        Screens.type(record, R.id.textContent, "拜访甲公司");

        pick(record, R.id.selectCustomer, "甲公司");
        assertEquals("甲公司", ((TextView) record.findViewById(R.id.customerTextView)).getText().toString());
        pick(record, R.id.selectOrder, "一号订单");
        assertEquals("一号订单", ((TextView) record.findViewById(R.id.orderTextView)).getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.230416);
        here.setLongitude(121.473701);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) record.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Screens.click(((DetailFunctionNavigationView) record.findViewById(R.id.locationDetailView)).getItem("location").getView());
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity where = Screens.next();
        assertTrue(Screens.texts(where), Screens.texts(where).contains("31.230416, 121.473701"));
        Screens.type(where, R.id.locationTitleEditText, "人民广场");
        Screens.type(where, R.id.locationAddressEditText, "上海市黄浦区人民大道");
        Screens.click(where, R.id.titleBarRightButton);
        shadowOf(record).receiveResult(request, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        assertTrue(Screens.texts(record).contains("上海市黄浦区人民大道"));

        Screens.click(record, R.id.titleBarRightButton);
        awaitFinished(record);
        Map<String, Object> saved = SERVER.store("customer_visit_record").where("content", "拜访甲公司").get(0);
        assertEquals(c, Store.lng(saved.get("customerId")));
        assertEquals(o, Store.lng(saved.get("ordersId")));
        assertEquals("人民广场", saved.get("locationTitle"));
        assertEquals("上海市黄浦区人民大道", saved.get("location"));
    }

    // ---- helpers ----

    private static Map<String, Object> saler(String phone) throws Exception {
        Map<String, Object> boss = Screens.registerCompany(phone.substring(0, 10) + "9", "老板" + phone.substring(9), "secret1");
        CrmServer.Req add = new CrmServer.Req();
        add.p = map("companyId", boss.get("companyId"), "userName", "销售" + phone.substring(9), "telphone", phone,
                "password", CodeUtil.md5("secret2"), "roleCode", "role_saler", "status", 1, "leaderId", boss.get("tid"));
        return SERVER.store("sys_user").need(Store.lng(SERVER.call("/base/user/add-user", add).get("tid")));
    }

    private static long customer(Map<String, Object> owner, String name) {
        return Store.lng(SERVER.store("customer_info").add(map("companyId", owner.get("companyId"), "managerId", owner.get("tid"),
                "createUserId", owner.get("tid"), "name", name, "customerType", 1, "customerFlag", 1)).get("tid"));
    }

    private static long order(Map<String, Object> owner, long customer, String title) {
        return Store.lng(SERVER.store("orders_info").add(map("companyId", owner.get("companyId"), "customerId", customer,
                "createUserId", owner.get("tid"), "title", title, "orderStatus", 1)).get("tid"));
    }

    /** The saler logs in and opens 拜访记录录入 from the home's speed dial. */
    private static Activity visitRecord(String phone) throws Exception {
        Screens.login(phone, "secret2");
        // Robolectric lays the speed dial out at no height: its item's own tap is run.
        MenuGetter.getSpeedDialMenuByTag(MenuGetter.MENU_SPEEDDIAL_INPUTRECORD).getOnClickListener().onClick(null);
        return Screens.next();
    }

    /** Taps the button that opens a single-choice picker, taps the row of the name there and hands the answer back. */
    private static void pick(Activity caller, int button, final String name) throws Exception {
        Screens.click(caller, button);
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; }
        });
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        final Activity picker = Screens.next();
        awaitText(picker, name);
        for (TextView t : find(picker.getWindow().getDecorView(), TextView.class)) {
            if (name.equals(t.getText().toString())) {
                View v = t;
                while (!v.hasOnClickListeners()) v = (View) v.getParent();
                Screens.click(v);
                break;
            }
        }
        assertTrue(name, picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void awaitFinished(final Activity a) throws Exception {
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return a.isFinishing(); }
        });
    }

    private static void awaitText(final Activity a, final String text) throws Exception {
        Screens.await(new Callable<Boolean>() {
            public Boolean call() { return Screens.texts(a).contains(text); }
        });
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        for (TextView t : find(v, TextView.class)) b.append(t.getText()).append('\n');
        return b.toString();
    }

    private static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collect(v, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}
