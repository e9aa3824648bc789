/*
 * Styles the RadioButton children of a RadioGroup as one joined segmented control. After
 * inflation, updateBackground gives each button a state-list background. Only the group's outer
 * ends get rounded corners, the checked button is filled with TINT_COLOR, and the text color swaps
 * with the checked state. Border width and corner radius are converted from dp to pixels once in
 * init, which must run before updateBackground reads them. Children that are not RadioButtons are
 * skipped but still count when deciding which button is first or last.
 */
package com.daldelor.raf.ui.view.radiogroup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daldelor.raf.util.DisplayUtil;

/**
 * 分段选择控件：子RadioButton连成一组，选中项填充主题色
 *
 */
public class SegmentedGroup extends RadioGroup {

	/**
	 * Used for every segment's border, the checked fill and the unchecked text, so one value sets
	 * the whole control's accent.
	 */
	private static final int TINT_COLOR = 0xFF2B7CD3;
	private static final int CHECKED_TEXT_COLOR = Color.WHITE;

	private int mBorderWidth;
	private float mCornerRadius;

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBorderWidth = DisplayUtil.dip2px(getContext(), 1f);
		mCornerRadius = DisplayUtil.dip2px(getContext(), 5f);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once the XML children exist; buttons added in code afterwards keep their old look
		// until updateBackground is called again.
		updateBackground();
	}

	/**
	 * 依据子项的数量和位置重新设置每个RadioButton的背景、文字颜色和间距，添加子项后调用
	 */
	public void updateBackground() {
		int count = getChildCount();
		boolean horizontal = getOrientation() == HORIZONTAL;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			RadioButton button = (RadioButton) child;
			// With three horizontal buttons, index 0 rounds its two left corners, index 2 its two
			// right corners and index 1 none; a lone button is both first and last, so all four
			// corners are rounded.
			float[] radii = getRadii(i == 0, i == count - 1, horizontal);
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked }, createDrawable(radii, TINT_COLOR));
			// StateListDrawable uses the first entry whose states match, and the empty set matches
			// everything, so this fallback must come after the checked entry.
			background.addState(new int[] {}, createDrawable(radii, Color.TRANSPARENT));
			button.setBackgroundDrawable(background);
			button.setButtonDrawable(null);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { CHECKED_TEXT_COLOR, TINT_COLOR }));
			// Neighbouring borders overlap, so the line between two segments is one border wide.
			LayoutParams params = (LayoutParams) button.getLayoutParams();
			if (horizontal) {
				params.leftMargin = i == 0 ? 0 : -mBorderWidth;
			} else {
				params.topMargin = i == 0 ? 0 : -mBorderWidth;
			}
			button.setLayoutParams(params);
		}
	}

	/**
	 * Builds the eight values setCornerRadii expects, an x,y pair per corner clockwise from
	 * top-left; in a vertical group the first segment rounds its top two corners and the last its
	 * bottom two.
	 */
	private float[] getRadii(boolean first, boolean last, boolean horizontal) {
		float r = mCornerRadius;
		// top-left, top-right, bottom-right, bottom-left (x,y pairs)
		float tl = first ? r : 0, tr, br = last ? r : 0, bl;
		if (horizontal) {
			tr = last ? r : 0;
			bl = first ? r : 0;
		} else {
			tr = first ? r : 0;
			bl = last ? r : 0;
		}
		return new float[] { tl, tl, tr, tr, br, br, bl, bl };
	}

	private GradientDrawable createDrawable(float[] radii, int fillColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadii(radii);
		drawable.setColor(fillColor);
		// The stroke is drawn in both states, so the outline stays visible whether or not the
		// segment is checked.
		drawable.setStroke(mBorderWidth, TINT_COLOR);
		return drawable;
	}

}
