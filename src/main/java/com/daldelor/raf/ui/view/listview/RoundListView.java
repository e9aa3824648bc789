/*
 * List view that picks its pressed-state selector by the position of the touched row: first,
 * middle, last, or the single row of a one-row list. The selectors are resource ids set
 * beforehand, and 0 means "keep the current selector".
 */
package com.daldelor.raf.ui.view.listview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 圆角列表：首行、中间行、末行、仅一行分别使用各自的背景
 *
 */
public class RoundListView extends ListView {

	private int mHeadSelector;
	private int mCenterSelector;
	private int mFootSelector;
	private int mOnlyOneSelector;

	public RoundListView(Context context) {
		super(context);
	}

	public void setHeadSelector(int headSelector) {
		mHeadSelector = headSelector;
	}

	public void setCenterSelector(int centerSelector) {
		mCenterSelector = centerSelector;
	}

	public void setFoodSelector(int footSelector) {
		mFootSelector = footSelector;
	}

	public void setOnlyOneSelector(int onlyOneSelector) {
		mOnlyOneSelector = onlyOneSelector;
	}

	/**
	 * 按下时依据所按行的位置选用对应的选择器，使按下效果与圆角背景一致
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// This is done in the intercept hook, which sees the down event before the rows handle it,
		// so the selector is set before the press shows.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != AdapterView.INVALID_POSITION) {
				int selector;
				// With 5 rows, row 0 gets the head selector, row 4 the foot selector and rows 1 to
				// 3 the centre one. The one-row check comes first, since that row is both first
				// and last.
				if (getAdapter().getCount() == 1) {
					selector = mOnlyOneSelector;
				} else if (position == 0) {
					selector = mHeadSelector;
				} else if (position == getAdapter().getCount() - 1) {
					selector = mFootSelector;
				} else {
					selector = mCenterSelector;
				}
				if (selector != 0) {
					setSelector(selector);
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

}
