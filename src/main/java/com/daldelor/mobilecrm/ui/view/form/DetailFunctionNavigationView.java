/*
 * Lays out the "more" page as a list of navigation rows separated by dividers. initItems rebuilds
 * everything. It groups the items through groupingItems and turns each group into one
 * DetailFunctionNavigationLineView. It places a full-width divider above the first row and below
 * the last, and an indented short divider between rows.
 */
package com.daldelor.mobilecrm.ui.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.form.DetailLineView;
import com.daldelor.raf.ui.view.form.DetailView;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.DrawableUtil;

import java.util.List;

public class DetailFunctionNavigationView extends DetailView {

	/**
	 * 短分割线的左边距(dp)
	 */
	public static int contentmargins = 20;

	public DetailFunctionNavigationView(Context context) {
		super(context);
	}

	public DetailFunctionNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailFunctionNavigationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 */
	@Override
	public void initItems() {
		// Values and child views are cleared first, so repeated calls rebuild the list instead of
		// appending to it.
		values.clear();
		removeAllViews();
		if (items != null) {
			SparseArray<List<DetailItem>> buckets = groupingItems();
			// SparseArray.valueAt walks keys in ascending order, so groups appear sorted by their
			// key.
			int count = buckets.size();
			// 一组一组的进行添加
			for (int i = 0; i < count; i++) {
				// 取出这组的内容
				List<DetailItem> clone = buckets.valueAt(i);
				// The top divider is always requested and the bottom one only for the last group.
				// Three groups give: full divider, row, short divider, row, short divider, row,
				// full divider. One group gives: full divider, row, full divider.
				initDetailLineView(clone, i == 0, true, i == count - 1);
			}
		}
	}

	@Override
	public DetailLineView getDetailLineView(Context context, AttributeSet attr) {
		// Ignores the passed context and attrs; each row is built from the view's mContext with
		// default attributes.
		return new DetailFunctionNavigationLineView(mContext);
	}

	/**
	 * 监听事件
	 */
	public void setFunctionNavigationOnClickListener(
			View.OnClickListener onClickListener) {
		// Registers the listener on the whole container, while each row runs its own item
		// callback.
		setOnClickListener(onClickListener);
	}

	/**
	 * 添加新的层
	 */
	private void initDetailLineView(List<DetailItem> items, boolean isFirstItem,
			boolean showTopDivider, boolean showBottomDivider) {
		Context context = getContext();
		// 获取新的DetailLineView
		DetailLineView detailLineView = getDetailLineView(context, attrs);
		detailLineView.setItems(items);
		if (showTopDivider) {
			// 第一个分割线比较长
			if (isFirstItem) {
				addView(getDivider());
			} else {
				addView(getShortDivider());
			}
		}
		addView(detailLineView);
		if (showBottomDivider) {
			addView(getDivider());
		}
	}

	/**
	 * 添加很宽的分割线
	 */
	private View getDivider() {
		View divider = new View(mContext);
		// A width of -1 is MATCH_PARENT; the height, the side margins and the background come from
		// the base view's divider fields.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1,
				dividerLineHeight);
		params2.setMargins(dividerLineMarginLeft, 0, dividerLineMarginRight, 0);
		DrawableUtil.setBackground(dividerLineBackground, divider);
		divider.setLayoutParams(params2);
		return divider;
	}

	/**
	 * 添加的比较窄的分割线
	 */
	private View getShortDivider() {
		View divider = new View(mContext);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1,
				dividerLineHeight);
		// Indents only the left side, by contentmargins dp converted to pixels for the screen
		// density; the default 20 dp becomes 40 px at density 2.
		params2.setMargins(DisplayUtil.dip2px(mContext, contentmargins), 0, 0, 0);
		DrawableUtil.setBackground(dividerLineBackground, divider);
		divider.setLayoutParams(params2);
		return divider;
	}

}
