/*
 * Base fragment that reads the cached user and gets a cache DAO helper once its view exists, and
 * asks DaoHelperManager to release helpers on destroy. The navigation helpers all build an Intent
 * for a target activity that carries the fragment name under the extra key "FRAGMENT_NAME", plus
 * optional Serializable params or a Bundle. Short overloads wrap a single param in a new HashMap
 * and delegate to the Map or Bundle variant. The FragmentContainerActivity overloads fill in that
 * class, and the result overloads default the request code to NEED_RESULT.
 */
package com.daldelor.mobilecrm.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.dao.CrmDbNameGetter;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.ui.base.BaseFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class CrmBaseFragment extends BaseFragment {

    protected User userAccount;
    protected CacheDaoHelper cacheDaoHelper;

    /**
     * Default request code (100) that the result overloads use when none is given; compare against
     * it in onActivityResult. It is an instance field, so each fragment has its own copy of the
     * same value.
     */
    protected final int NEED_RESULT = 100;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set in onViewCreated, not onCreate, so userAccount and cacheDaoHelper are still null
        // before the view exists.
        userAccount = User.getUserFromCache(mActivity);
        initDaoHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only runs if this fragment obtained a helper; the call takes no argument, so
        // DaoHelperManager decides what is released, not this field.
        if (cacheDaoHelper != null) {
            DaoHelperManager.destoryDaoHelper();
        }
    }

    /**
     * Default handles no key and returns false; subclasses override it to claim a key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected void initDaoHelper() {
        cacheDaoHelper = DaoHelperManager.getDaoHelper(mActivity, CacheDaoHelper.class,
                new CrmDbNameGetter());

    }

    // *********************************************************
    // FragmentContainerActivity 相关方法
    // *********************************************************

    public void gotoFragmentInFragmentContainerActivity(String fragmentName) {
        gotoFragmentInActivity(FragmentContainerActivity.class, fragmentName);
    }

    public void gotoFragmentInActivity(Class<?> activity, String fragmentName) {
        // An empty map means the Intent carries only FRAGMENT_NAME.
        gotoFragmentInActivity(activity, fragmentName, new HashMap<String, Serializable>());
    }

    public void gotoFragmentInActivity(Class<?> activity, String fragmentName, String paramName,
            Serializable param) {
        Map<String, Serializable> params = new HashMap<String, Serializable>();
        // Example: (A.class, "X", "id", 5L) starts A with extras FRAGMENT_NAME="X" and id=5L.
        params.put(paramName, param);
        gotoFragmentInActivity(activity, fragmentName, params);
    }

    public void gotoFragmentInActivity(Class<?> activity, String fragmentName,
            Map<String, Serializable> params) {
        Intent intent = new Intent(mActivity, activity);
        intent.putExtra("FRAGMENT_NAME", fragmentName);
        // A null map is accepted and sends just the fragment name; params are added after
        // FRAGMENT_NAME, so a param keyed "FRAGMENT_NAME" would replace it.
        if (params != null) {
            for (Map.Entry<String, Serializable> param : params.entrySet()) {
                intent.putExtra(param.getKey(), param.getValue());
            }
        }
        startActivity(intent);
    }

    public void gotoFragmentInActivity(Class<?> activity, String fragmentName, Bundle extras) {
        Intent intent = new Intent(mActivity, activity);
        intent.putExtra("FRAGMENT_NAME", fragmentName);
        // The bundle is merged after FRAGMENT_NAME, so a same-named key in extras replaces the
        // fragment name.
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void gotoFragmentInFragmentContainerActivity(String fragmentName,
            Map<String, Serializable> params) {
        gotoFragmentInActivity(FragmentContainerActivity.class, fragmentName, params);
    }

    public void gotoFragmentInFragmentContainerActivity(String fragmentName, Bundle extras) {
        gotoFragmentInActivity(FragmentContainerActivity.class, fragmentName, extras);
    }

    public void gotoFragmentInFragmentContainerActivityForResult(String fragmentName) {
        gotoFragmentInActivityForResult(FragmentContainerActivity.class, fragmentName);
    }

    public void gotoFragmentInActivityForResult(Class<?> activity, String fragmentName) {
        // Uses NEED_RESULT (100) as the request code.
        gotoFragmentInActivityForResult(activity, fragmentName, NEED_RESULT);
    }

    public void gotoFragmentInActivityForResult(Class<?> activity, String fragmentName,
            int requestCode) {
        gotoFragmentInActivityForResult(activity, fragmentName, requestCode,
                new HashMap<String, Serializable>());
    }

    public void gotoFragmentInActivityForResult(Class<?> activity, String fragmentName,
            int requstCode, String paramName, Serializable param) {
        Map<String, Serializable> params = new HashMap<String, Serializable>();
        params.put(paramName, param);
        gotoFragmentInActivityForResult(activity, fragmentName, requstCode, params);
    }

    public void gotoFragmentInActivityForResult(Class<?> activity, String fragmentName,
            int requstCode, Map<String, Serializable> params) {
        Intent intent = new Intent(mActivity, activity);
        intent.putExtra("FRAGMENT_NAME", fragmentName);
        if (params != null) {
            for (Map.Entry<String, Serializable> param : params.entrySet()) {
                intent.putExtra(param.getKey(), param.getValue());
            }
        }
        // Started through the fragment, so the result returns to this fragment's onActivityResult
        // with requstCode.
        startActivityForResult(intent, requstCode);
    }

    public void gotoFragmentInActivityForResult(Class<?> activity, String fragmentName,
            int requstCode, Bundle extras) {
        Intent intent = new Intent(mActivity, activity);
        intent.putExtra("FRAGMENT_NAME", fragmentName);
        // As in the Map variant, extras are merged after FRAGMENT_NAME and can replace it.
        intent.putExtras(extras);
        startActivityForResult(intent, requstCode);
    }

}
