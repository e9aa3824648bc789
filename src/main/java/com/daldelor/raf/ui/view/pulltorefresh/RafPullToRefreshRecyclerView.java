/*
 * Pull-to-refresh container wrapping a vertical RecyclerView that also serves as an IProgress. The
 * base class asks the two isReadyFor methods whether a pull may start at the top or bottom edge.
 * Those methods read positions from the layout manager, so the RecyclerView must have a
 * GridLayoutManager set before it is scrolled. Show, hide and stop map onto the base refresh
 * calls.
 */
package com.daldelor.raf.ui.view.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.daldelor.raf.ui.view.progress.IProgress;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新RecyclerView
 *
 */
public class RafPullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> implements IProgress {

	public RafPullToRefreshRecyclerView(Context context) {
		super(context);
	}

	public RafPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RafPullToRefreshRecyclerView(Context context, Mode mode) {
		super(context, mode);
	}

	public RafPullToRefreshRecyclerView(Context context, Mode mode,
			AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		return new RecyclerView(context,attrs);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// The cast throws if the layout manager is not a GridLayoutManager, and it is also null
		// until one is set.
		GridLayoutManager manager = (GridLayoutManager) getRefreshableView()
				.getLayoutManager();
		int lastVisiableItemPosit = manager.findLastCompletelyVisibleItemPosition();
		RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
		int childCount = adapter == null ? 0 : adapter.getItemCount();
		// Example: with 10 items, a pull from the end is allowed once item 9 is fully visible.
		// With no adapter, the count is 0 and the last position is -1 when nothing is laid out, so
		// -1 ≥ -1 allows it.
		if (lastVisiableItemPosit >= childCount - 1) {
			return true;
		}
		return false;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridLayoutManager manager = (GridLayoutManager) getRefreshableView()
				.getLayoutManager();
		int firstVisiableItemPosit = manager.findFirstCompletelyVisibleItemPosition();
		// A pull from the start is allowed only when the first item is completely visible, not
		// merely partly scrolled into view.
		if (firstVisiableItemPosit == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void showProgress() {
		setRefreshing();
	}

	@Override
	public void hideProgress() {
		onRefreshComplete();
		// Forces a redraw after the refresh header is reset.
		invalidate();
	}

	@Override
	public int getProgressCount() {
		// No counting is kept, so the count is always 0.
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
