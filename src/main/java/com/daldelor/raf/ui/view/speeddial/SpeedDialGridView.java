/*
 * RecyclerView that swallows drag moves while its adapter holds at most SCROLL_SCOUNT items. Once
 * it has a laid-out height, it remeasures to exactly that height, raised to at least minHeight.
 * Its colors, item drawable and column count are set from outside, and SpeedDialAdapter reads the
 * column count to work out rows.
 */
package com.daldelor.raf.ui.view.speeddial;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SpeedDialGridView extends RecyclerView {

	
	/**
	 * 绘制点击背景颜色
	 */
	private ColorDrawable mItemDrawable;
	/**
	 * 当前选中的背景颜色
	 */
	private int mSelectColor;
	/**
	 * 标准背景颜色
	 */
	private int mItemColor;
	
	private int columnNum;
	private int minHeight;

	

	
	public ColorDrawable getItemDrawable() {
		return mItemDrawable;
	}

	
	public void setItemSelectColor(int color) {
		this.mSelectColor = color;
	}

	public int getItemSelectColor() {
		return mSelectColor;
	}
	
	public void setItemColor(int color) {
		this.mItemColor = color;
	}
	public int getItemColor() {
		return mItemColor;
	}

	public void setItemDrawable(ColorDrawable mItemDrawable) {
		this.mItemDrawable = mItemDrawable;
	}
	
	public int getColumnNum() {
		return columnNum;
	}

	public void setColumnNum(int columnNum) {
		this.columnNum = columnNum;
	}

	public int getMinHeight() {
		return minHeight;
	}


	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}


	public SpeedDialGridView(Context context) {
		this(context, null);
	}

	public SpeedDialGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpeedDialGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Requires an adapter to be set before touch events arrive; returning true consumes the
		// move, so neither the list nor its children see it.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// item数量不超过SCROLL_SCOUNT时拦截滑动
			if (getAdapter().getItemCount() <= SCROLL_SCOUNT) {
				return true;
			}

		}

		return super.dispatchTouchEvent(ev);

	}
	

	private static final int SCROLL_SCOUNT = 9;
	
    
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass has no height yet and keeps the parent's spec. Example: a current height
		// of 120 with minHeight 200 is measured as exactly 200.
		int height = getHeight();
		
		if(height <= 0){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			if(height < minHeight){
				height = minHeight;
			}
			int expandSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);  
			super.onMeasure(widthMeasureSpec, expandSpec);  
		}
	}

	public interface IContainerRefresher {
		void refreshContainerView(View view);
	}
	
	
}
