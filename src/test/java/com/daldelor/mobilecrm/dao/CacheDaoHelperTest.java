/*
 * Saves a user parsed from JSON through the cache DAO helper on the app's database, then reads it
 * back by id and checks that its JSON matches. The helper the manager holds is torn down after
 * each test.
 */
package com.daldelor.mobilecrm.dao;

import static org.junit.Assert.assertEquals;

import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.dao.DaoHelperManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDaoHelperTest {

    @After
    public void closeDatabase() {
        // Drops the helper the manager keeps, so the next test opens the database again instead of
        // reusing this one.
        DaoHelperManager.destoryDaoHelper();
    }

    @Test
    public void userSavedOnTheShippedDatabaseReadsBackEqual() throws Exception {
        CacheDaoHelper helper = DaoHelperManager.getDaoHelper(RuntimeEnvironment.getApplication(), CacheDaoHelper.class, new CrmDbNameGetter());
        User user = new User();
        user.fromJsonObject(new JSONObject("{\"tid\":7,\"companyId\":3,\"userName\":\"李四\",\"telphone\":\"13800000007\",\"roleCode\":\"saler\",\"leaderId\":5}"));
        helper.saveUserAccount(user);
        // Comparing the JSON strings checks every field toJsonObject writes, not object identity;
        // the id 7 is the tid given in the JSON.
        assertEquals(user.toJsonObject().toString(), helper.getUserAccountById(7).toJsonObject().toString());
    }
}
