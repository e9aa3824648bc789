/*
 * ScrollView pull-to-refresh widget that implements IProgress by mapping show to setRefreshing and
 * both hide and stop to onRefreshComplete. Each constructor runs init, so every instance gets the
 * viewport setting regardless of how it was created.
 */
package com.daldelor.raf.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.daldelor.raf.ui.view.progress.IProgress;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 下拉刷新
 *
 */
public class RafPullToRefreshScrollView extends PullToRefreshScrollView
		implements IProgress {

	public RafPullToRefreshScrollView(Context context) {
		super(context);
		init();
	}

	public RafPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RafPullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
		init();
	}

	public RafPullToRefreshScrollView(Context context, Mode mode,
			AnimationStyle style) {
		super(context, mode, style);
		init();
	}

	private void init(){
        // Stretches short content to the full scroll view height, so the pull area covers the
        // whole widget.
        getRefreshableView().setFillViewport(true);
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
	public void stopProgress() {
		onRefreshComplete();
	}

	@Override
	public boolean isShowing() {
		return isRefreshing();
	}

	@Override
	public int getProgressCount() {
		// The refresh state is a single flag, so no show count is kept.
		return 0;
	}
}
