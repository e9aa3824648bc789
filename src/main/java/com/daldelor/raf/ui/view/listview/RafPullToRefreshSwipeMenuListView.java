/*
 * Pull-to-refresh list that adds only an attribute-set constructor to RafPullToRefreshListView.
 */
package com.daldelor.raf.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表(侧滑菜单列表位置)
 *
 */
public class RafPullToRefreshSwipeMenuListView extends RafPullToRefreshListView {

	public RafPullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
