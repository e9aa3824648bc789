/*
 * Common contract for any loading indicator: show, hide, force stop, report state and report the
 * outstanding show count.
 */
package com.daldelor.raf.ui.view.progress;

/**
 * 加载中状态接口
 *
 */
public interface IProgress {

	public void showProgress();

	public void hideProgress();

	public int getProgressCount();

	public void stopProgress();

	public boolean isShowing();

}
