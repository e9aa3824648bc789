/*
 * Adapts a pull-to-refresh list to the IProgress interface, so code that shows and hides progress
 * drives the list's refreshing header instead: showProgress enters the refreshing state,
 * hideProgress and stopProgress both end it, and isShowing reports whether it is on.
 */
package com.daldelor.raf.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.daldelor.raf.ui.view.progress.IProgress;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新控件
 *
 */
public class RafPullToRefreshListView extends PullToRefreshListView implements
		IProgress {

	public RafPullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public RafPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RafPullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		init();
	}

	public RafPullToRefreshListView(Context context, Mode mode,
			AnimationStyle style) {
		super(context, mode, style);
		init();
	}

	private void init(){
	}

	@Override
	public void showProgress() {
		setRefreshing();
	}

	@Override
	public void hideProgress() {
		onRefreshComplete();
	}

	@Override
	public int getProgressCount() {
		// Returns 0 whether or not a refresh is running; no count is kept.
		return 0;
	}

	@Override
	public void stopProgress() {
		onRefreshComplete();
	}

	@Override
	public boolean isShowing() {
		return isRefreshing();
	}

}
