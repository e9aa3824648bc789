/*
 * A ViewGroup that builds one rounded, bordered single-line TextView per FlowItem and places the
 * tags left to right. It moves to a new row when the next tag would pass the right padding.
 * onMeasure and onLayout use the same wrap test and the same spacing, so the measured height
 * matches where the children end up. A long press on a tag reports its current child index to the
 * listener.
 */
package com.daldelor.mobilecrm.ui.view.flowlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelor.raf.util.DisplayUtil;

import java.util.List;

/**
 * 流式布局：每项一个标签，从左到右排列，排满一行后换行；长按标签回调其当前位置
 */
public class FlowLayout extends ViewGroup {

	public interface OnItemLongClickListener {
		void onItemLongClick(ViewGroup parentView, View view, int position);
	}

	private OnItemLongClickListener mOnItemLongClickListener;
	private int mSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = DisplayUtil.dip2px(context, 6);
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	/**
	 * Each call first discards the existing tags, so the list passed in is the full set to show.
	 */
	public void setFlowItems(List<FlowItem> items) {
		removeAllViews();
		int padH = DisplayUtil.dip2px(getContext(), 10);
		int padV = DisplayUtil.dip2px(getContext(), 4);
		for (FlowItem item : items) {
			TextView tv = new TextView(getContext());
			tv.setText(item.getText());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(Color.DKGRAY);
			tv.setSingleLine(true);
			tv.setPadding(padH, padV, padH, padV);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setStroke(DisplayUtil.dip2px(getContext(), 1), Color.LTGRAY);
			bg.setCornerRadius(DisplayUtil.dip2px(getContext(), 12));
			tv.setBackgroundDrawable(bg);
			tv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mOnItemLongClickListener != null) {
						// indexOfChild is read at press time, so the position stays correct after
						// earlier tags are removed. Tags that are GONE still count in the index.
						mOnItemLongClickListener.onItemLongClick(FlowLayout.this, v, indexOfChild(v));
					}
					// Returning true consumes the long press even when no listener is set.
					return true;
				}
			});
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, every tag goes on one row.
		int maxLineWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A new row starts only if the current row already holds a tag, so a tag wider than
			// the limit gets a row of its own. Example: limit 300, spacing 12, tags 100 wide.
			// 100+12+100 is 212, and 212+12+100 is 324, which is over 300, so the third tag wraps.
			if (lineWidth > 0 && lineWidth + mSpacing + w > maxLineWidth) {
				height += lineHeight + mSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? mSpacing : 0) + w;
			lineHeight = Math.max(lineHeight, h);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		// Adds the last row, which the loop never closes. With no visible children, only the
		// padding is left.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		usedWidth += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// x already includes the spacing after the previous tag, so this test is the same as
			// the measure test lineWidth + spacing + w > limit.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
