/*
 * Base for tab-host fragment activities. onCreate does three things in order: it locks the screen
 * to portrait, reads the cached user, then obtains a cache DAO helper through DaoHelperManager.
 * initActionBar replaces the action bar's content with a MultipleTitleBar. The activity exposes
 * that action bar and its helper so hosted tab fragments can reach the same title bar and helper.
 */
package com.daldelor.mobilecrm.ui.base;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.dao.CrmDbNameGetter;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.ui.base.BaseTabHostFragmentActivity;
import com.daldelor.raf.ui.base.IGetBaseActivity;
import com.daldelor.raf.ui.view.titlebar.MultipleTitleBar;

public abstract class CrmBaseTabFragmentActivity extends BaseTabHostFragmentActivity implements
        IGetBaseActivity {

    protected User userAccount;
    protected CacheDaoHelper cacheDaoHelper;
    /**
     * Declared here and filled by initActionBar; getActivityActionBar returns null until then or
     * when the theme has no action bar.
     */
    protected ActionBar mActionBar;
    protected MultipleTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置只支持竖屏模式
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        userAccount = User.getUserFromCache(mContext);
        // Runs after the user is read; a subclass can override initDaoHelper to choose another
        // helper.
        initDaoHelper();
    }

    protected void initDaoHelper() {
        cacheDaoHelper = DaoHelperManager.getDaoHelper(this, CacheDaoHelper.class,
                new CrmDbNameGetter());
    }

    @Override
    public ActionBar getActivityActionBar() {
        return mActionBar;
    }

    /**
     * Returns null if called before onCreate has run initDaoHelper.
     */
    public CacheDaoHelper getCacheDaoHelper() {
        return cacheDaoHelper;
    }

    // *********************************************************
    // 重写(RAF)
    // *********************************************************

    @Override
    protected void initActionBar() {
        mActionBar = getActionBar();
        // getActionBar is null for themes without an action bar, in which case no title bar is
        // created.
        if (mActionBar != null) {
            mTitleBar = new MultipleTitleBar(mContext);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar
                    .setCustomView(mTitleBar, new ActionBar.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The default home icon and title are hidden so only the custom title bar stays
            // visible.
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            // 设置ActionBar背景
            mActionBar.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.background_default)));
        }
    }

}
