/*
 * Test screen that exercises the library. On creation it adds a placeholder fragment and
 * initializes the databases. Its button handlers post an HTTP request and run a contact
 * save-and-read round trip on a worker thread. TestDaoHelper's constructor casts its context to
 * this activity and calls getDbName, which picks the database file and sets index; testDatabase
 * writes that index into every contact and checks it on read-back. The fragment prints sample
 * formatted numbers and attaches a badge to one view.
 */
package com.daldelor.raf.test;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.raf.R;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.net.http.RafHttpManager;
import com.daldelor.raf.test.dao.TestDaoHelper;
import com.daldelor.raf.test.model.Contact;
import com.daldelor.raf.test.net.http.handler.BaseResponseHandler;
import com.daldelor.raf.ui.base.BaseFragmentActivity;
import com.daldelor.raf.ui.view.badge.BadgeView;
import com.daldelor.raf.util.CodeUtil;
import com.daldelor.raf.util.DatabaseUtil;
import com.daldelor.raf.util.DecimalUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestMainActivity extends BaseFragmentActivity {

    /**
     * Last value chosen by getDbName, 0 to 4. The worker thread in testDatabase stores it as every
     * contact's telephone and expects it back.
     */
    private long index;

    @Override
    protected void initActionBar() {

    }

    /**
     * Reports no action bar for this screen.
     */
    @Override
    public ActionBar getActivityActionBar() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_main);

        // Only on first creation: after a restore the fragment manager re-adds the saved fragment
        // itself, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

        DatabaseUtil.initDatabase(this, new String[]{"cache.db"}, new String[]{"cache.db"});
    }

    /**
     * Click handler that posts three form parameters to the app-version endpoint. The base URL
     * comes from the system property crm.base.url when set, otherwise the built-in default.
     * BaseResponseHandler receives the reply.
     */
    public void testNet(View view) {
        Map<String, Object> paraMap = new HashMap();
        // The digest is only printed; it is not put into the parameters.
        String pwd = CodeUtil.md5("111111");
        System.out.println(pwd);
        paraMap.put("q", "restful");
        paraMap.put("form", 111111);
        paraMap.put("pc", "MXBR");
        RafHttpManager.post(this, System.getProperty("crm.base.url", "http://203.0.113.10") + "/api/jsonws/sales-portlet.appversion/get-app-new-version/app-code/mcrmapp/platform/Android/packagename/com.daldelor.mobilecrm", paraMap, new BaseResponseHandler(), null);
    }

    /**
     * The round trip runs on a new thread so database access stays off the UI thread.
     */
    public void testDatabase(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TestDaoHelper daoHelper = DaoHelperManager.getDaoHelper(mContext, TestDaoHelper.class, null);
                try {
                    // Clears the table first, so ids 0 to 9 are the only rows written in this run.
                    daoHelper.clearContact();

                    List<Contact> tmpcontacts = new ArrayList();
                    for(int i = 0; i < 10; i++) {
                        Contact contact = new Contact();
                        contact.setId(i);
                        contact.setName("aaa" + i);
                        // Every contact gets the same telephone, index as text; for example, index
                        // 3 gives "3".
                        contact.setTelephone(Long.toString(index));
                        tmpcontacts.add(contact);
                    }
                    daoHelper.saveAllContact(tmpcontacts);
                    List<Contact> contacts = daoHelper.getAllContact();
                    // Checks only the first returned row, and only when at least two rows come
                    // back.
                    if (contacts != null && contacts.size() > 1) {
                        Contact contact = contacts.get(0);
                        System.out.println(contact.getName() + "-" + contact.getTelephone());
                        // Prints the marker line on standard output on a match and on standard
                        // error otherwise.
                        if(contact.getTelephone().equals(Long.toString(index))) {
                            System.out.println("yyyyyyyyyyyyyyyyyyyyyyyyy");
                        } else {
                            System.err.println("nnnnnnnnnnnnnnnnnnnnnnnn");
                        }
                    }

                    DaoHelperManager.destoryDaoHelper();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Picks one of five file names from the clock and stores the choice in index as a side effect.
     * For example, getTime() 1234567 gives 1234567 % 5 = 2, so the name is cache2.db.
     */
    public String getDbName() {
        index = new Date().getTime() % 5;
        String databaseName = "cache" + index + ".db";
        System.out.println(databaseName);
        return databaseName;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_test_main, container, false);

            // Only the first element of each formatted result is printed.
            System.out.println(DecimalUtil.formatAmount(13.123123168945312)[0]);
            System.out.println(DecimalUtil.formatAmount(113.12312316894531)[0]);
            System.out.println(DecimalUtil.formatAmount(2113.123046875)[0]);
            System.out.println(DecimalUtil.formatAmount(122213.125)[0]);
            System.out.println(DecimalUtil.formatAmount(42113.125)[0]);
            System.out.println(DecimalUtil.formatAmount(5.345353534534511E16)[0]);
            // formatNumber returns the number and unit as separate parts, printed joined.
            String[] parts = DecimalUtil.formatNumber(12313113, "个");
            System.out.println(parts[0] + parts[1]);

            View target = rootView.findViewById(R.id.testAccount);
            // Badge anchored to the testAccount view, drawn at its top-right corner with rounded
            // corners of radius 3.
            BadgeView bv = new BadgeView(getActivity(), target);
            bv.setTextSize(12);
            bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            bv.setRoundBadge(true, 3);
            bv.setHiddenOnClick(true);

            return rootView;
        }
    }
}
