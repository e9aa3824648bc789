/*
 * Base activity. In onCreate it stores itself as mContext, registers in BaseApplication's list of
 * live activities and has the subclass set up its action bar. onDestroy unregisters it before the
 * superclass teardown. It also keeps the progress indicator that the page sets through
 * setProgress.
 */
package com.daldelor.raf.ui.base;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;

import com.daldelor.raf.ui.BaseApplication;
import com.daldelor.raf.ui.view.progress.IProgress;

import roboguice.activity.RoboActivity;

/**
 * Base activity: sets mContext and calls initActionBar in onCreate, holds the page's IProgress.
 */
public abstract class BaseActivity extends RoboActivity implements IGetBaseActivity {

    protected Context mContext;

    protected ActionBar mActionBar;

    protected IProgress mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registering lets BaseApplication's finishActivity and finishClearTopActivity reach this
        // page.
        BaseApplication.getInstance().addActivity(this);
        // Runs after super.onCreate and after mContext is set, so subclasses can use mContext
        // here.
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract void initActionBar();

    @Override
    public IProgress getProgress() {
        return mProgress;
    }

    @Override
    public void setProgress(IProgress progress) {
        mProgress = progress;
    }
}
