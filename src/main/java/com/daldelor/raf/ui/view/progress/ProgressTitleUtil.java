/*
 * Reference-counted loading spinner in a MultipleTitleBar. Each show call raises a counter but
 * shows the bar's spinner only once. Hide lowers the counter and hides the spinner at zero.
 * stopProgress forces a hide and resets the count.
 */
package com.daldelor.raf.ui.view.progress;

import com.daldelor.raf.ui.view.titlebar.MultipleTitleBar;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 标题栏加载中
 */

public class ProgressTitleUtil implements IProgress {

    private final AtomicInteger usageTitleCounter = new AtomicInteger(0);

    private MultipleTitleBar mTitleBar;

    private boolean isStopProgress = false;

    public ProgressTitleUtil(MultipleTitleBar mTitleBar) {
        this.mTitleBar = mTitleBar;
    }

    public void showTitleProgress() {
        if (mTitleBar != null) {
            // The spinner is shown only by the first caller; later callers just add to the count.
            if (!mTitleBar.isShownTitleProgress()) {
                mTitleBar.showTitleProgress();
            }
            addProgress();
        }
    }

    public void hideTitleProgress() {
        // With a null title bar the counter is not touched. Otherwise, two shows then two hides go
        // 2→1 (spinner stays), then 1→0 (hidden).
        if (mTitleBar != null && (usageTitleCounter.decrementAndGet() == 0 || isStopProgress)) {
            mTitleBar.hideTitleProgress();
        }
    }

    @Override
    public void showProgress() {
        showTitleProgress();
    }

    @Override
    public void hideProgress() {
        hideTitleProgress();
    }

    @Override
    public int getProgressCount() {
        return usageTitleCounter.get();
    }

    @Override
    public void stopProgress() {
        isStopProgress=true;
        // The flag makes the hide unconditional, and the reset then clears whatever the decrement
        // left.
        hideTitleProgress();
        usageTitleCounter.set(0);
    }

	@Override
	public boolean isShowing() {
		return mTitleBar != null && mTitleBar.isShownTitleProgress();
	}

    private void addProgress(){
        isStopProgress=false;
        usageTitleCounter.incrementAndGet();
    }

}
