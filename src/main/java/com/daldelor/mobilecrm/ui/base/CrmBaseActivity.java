/*
 * Base for the app's plain activities. In onCreate it locks the screen to portrait, reads the
 * cached user and obtains a cache DAO helper from DaoHelperManager. initActionBar swaps the action
 * bar's content for a full-size MultipleTitleBar on the default background color.
 * getActivityActionBar and getCacheDaoHelper expose that action bar and helper to fragments hosted
 * here.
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
import com.daldelor.raf.ui.base.BaseActivity;
import com.daldelor.raf.ui.base.IGetBaseActivity;
import com.daldelor.raf.ui.view.titlebar.MultipleTitleBar;

public abstract class CrmBaseActivity extends BaseActivity implements IGetBaseActivity {

    protected User userAccount;
    protected CacheDaoHelper cacheDaoHelper;
    protected MultipleTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置只支持竖屏模式
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The user comes from the local cache keyed by mContext, not from a request, so it
        // reflects whatever was last stored there.
        userAccount = User.getUserFromCache(mContext);
        initDaoHelper();
    }

    /**
     * Protected so a subclass can supply a different helper; onCreate calls it right after the
     * user is read.
     */
    protected void initDaoHelper() {
        cacheDaoHelper = DaoHelperManager.getDaoHelper(this, CacheDaoHelper.class,
                new CrmDbNameGetter());
    }

    @Override
    public ActionBar getActivityActionBar() {
        return mActionBar;
    }

    public CacheDaoHelper getCacheDaoHelper() {
        return cacheDaoHelper;
    }

    // *********************************************************
    // 重写(RAF)
    // *********************************************************

    @Override
    protected void initActionBar() {
        mActionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar; then mTitleBar also stays
        // null, so code using it must expect that.
        if (mActionBar != null) {
            mTitleBar = new MultipleTitleBar(mContext);
            mActionBar.setDisplayShowCustomEnabled(true);
            // MATCH_PARENT in both directions makes the title bar fill the whole action bar; home
            // icon and title are then hidden so only the custom view shows.
            mActionBar
                    .setCustomView(mTitleBar, new ActionBar.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            // 设置ActionBar背景
            mActionBar.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.background_default)));
        }
    }

}
