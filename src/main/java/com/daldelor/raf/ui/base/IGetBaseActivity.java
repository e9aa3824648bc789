/*
 * Lets fragments reach the host activity's progress indicator and action bar without knowing its
 * class.
 */
package com.daldelor.raf.ui.base;

import android.app.ActionBar;

import com.daldelor.raf.ui.view.progress.IProgress;

public interface IGetBaseActivity {

    public IProgress getProgress();

    public void setProgress(IProgress progress);

    public ActionBar getActivityActionBar();
}
