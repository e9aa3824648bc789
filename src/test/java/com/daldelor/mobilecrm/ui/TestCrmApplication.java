package com.daldelor.mobilecrm.ui;

import com.daldelor.raf.dao.DaoHelperManager;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app itself, as each test's application: on a phone every start gets a new process, while tests
 * share one, so the cache database a test left open (raf keeps its helper in a static) is closed after it.
 */
public class TestCrmApplication extends CrmApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        DaoHelperManager.destoryDaoHelperAll();
    }
}
