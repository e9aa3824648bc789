/*
 * Base for fragment activities. On create it locks to portrait and reads the cached user.
 * initActionBar installs a full-size MultipleTitleBar as the action bar's only visible content.
 * Unlike the other activity bases it creates no DAO helper, and it keeps the action bar in its own
 * mActionBar field, which getActivityActionBar returns.
 */
package com.daldelor.mobilecrm.ui.base;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.ui.base.BaseFragmentActivity;
import com.daldelor.raf.ui.base.IGetBaseActivity;
import com.daldelor.raf.ui.view.titlebar.MultipleTitleBar;

public abstract class CrmBaseFragmentActivity extends BaseFragmentActivity implements IGetBaseActivity{
    
    protected User userAccount;
    /**
     * Null until initActionBar assigns it, and it stays null if the window has no action bar.
     */
    protected ActionBar mActionBar;
    protected MultipleTitleBar mTitleBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置只支持竖屏模式
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // No DAO helper is created here; subclasses that need cache access must obtain one
        // themselves.
        userAccount = User.getUserFromCache(mContext);
    }
    
    @Override
    public ActionBar getActivityActionBar() {
        return mActionBar;
    }
    
    // *********************************************************
    // 重写(RAF)
    // *********************************************************

    @Override
    protected void initActionBar() {
        mActionBar = getActionBar();
        // Guard for themes without an action bar; mTitleBar then stays null as well.
        if (mActionBar != null) {
            mTitleBar = new MultipleTitleBar(mContext);
            mActionBar.setDisplayShowCustomEnabled(true);
            // Filling both directions lets the title bar cover the whole bar before the default
            // home icon and title are hidden.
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
