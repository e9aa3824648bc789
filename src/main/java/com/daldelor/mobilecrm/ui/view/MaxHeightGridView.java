/*
 * A GridView whose measure pass asks for as much height as all of its rows need, so it does not
 * scroll by itself inside a scrolling parent.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度展开到全部行的GridView，用于ListView或ScrollView中
 */
public class MaxHeightGridView extends GridView {

	public MaxHeightGridView(Context context) {
		super(context);
	}

	public MaxHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a MeasureSpec,
		// so with AT_MOST the grid measures every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
