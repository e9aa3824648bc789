/*
 * Compound view that inflates a title and a SpeedDialGridView into itself. It reads styled
 * attributes for the title, grid background, item and selector colors, column count and minimum
 * height, and hands them to the grid along with a GridLayoutManager of that many columns. An
 * adapter must be given through setAdapter before setMenuBadge has any effect, since badges are
 * routed through that adapter's manager.
 */
package com.daldelor.raf.ui.view.speeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.view.badge.BadgeItem;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.util.DrawableUtil;

public class SpeedDialView extends FrameLayout {

	private TextView mTitle;
	private SpeedDialGridView mSpeeddialGridView;

	private String mText;

	private Drawable mGridDrawable;
	private int mGridItemColor;
	private int mGridItemSelector;
	
	private int numColumns;
	private int mGridMinHeight;

	private ColorDrawable mGridItemDrawable;// 当前条目的背景颜色

	
	public static int DEFAULT_ROW_NUMBER = 3;  
    public static int DEFAULT_COUNT = 9;  
	
	private SpeedDialAdapter mAdapter;

	private static final int DEFAULT_COLUMS = 3;
	public static final int DEFAULT_MAX_NUM = 99;
    
	
	
	
	public SpeedDialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Gives the field a value before attributes are read; init overwrites it with the
		// attribute or the same default.
		numColumns = DEFAULT_COLUMS;
		setWillNotDraw(false);
		init(context, attrs, defStyle);
	}

	public SpeedDialView(Context context) {
		this(context, null);
	}

	public SpeedDialView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

		// attrs is null when the view is built from code, in which case reads fall back to the
		// style, theme or the defaults given below.
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SpeedDialGridView, defStyle, 0);

		// 标题
		mText = a.getString(R.styleable.SpeedDialGridView_title);
		// 表格背景
		mGridDrawable = a
				.getDrawable(R.styleable.SpeedDialGridView_grid_backgroud);
		// 条目背景颜色
		mGridItemColor = a.getColor(R.styleable.SpeedDialGridView_item_backgroud, android.graphics.Color.WHITE);
		mGridItemDrawable = new ColorDrawable(mGridItemColor);
		mGridItemSelector = a.getColor(R.styleable.SpeedDialGridView_listSelector, -1);

		numColumns = a.getInt(R.styleable.SpeedDialGridView_numColumns, DEFAULT_COLUMS);
		
		mGridMinHeight = a.getDimensionPixelSize(R.styleable.SpeedDialGridView_minHeight, 0);
		//清除
		a.recycle();

		// Attaching the inflated layout to this view lets the findViewById calls below find the
		// grid and the title.
		LayoutInflater.from(context).inflate(R.layout.view_speeddial_layout, this, true);
		mSpeeddialGridView = (SpeedDialGridView) findViewById(R.id.speeddialGridView);
		//设置布局管理器
		GridLayoutManager mgr = new GridLayoutManager(context, numColumns);		
		mSpeeddialGridView.setLayoutManager(mgr);
		
		// 设置表格背景
		DrawableUtil.setBackground(mGridDrawable, mSpeeddialGridView);
		mSpeeddialGridView.setItemSelectColor(mGridItemSelector);
		mSpeeddialGridView.setItemColor(mGridItemColor);
		// SpeedDialAdapter reads this count to work out rows, so it has to match the layout
		// manager's span count.
		mSpeeddialGridView.setColumnNum(numColumns);
		mSpeeddialGridView.setMinHeight(mGridMinHeight);

		
		mTitle = (TextView) findViewById(R.id.title);
		setTitle(mText);

	}
	
	
	
	
	public SpeedDialGridView getSpeeddialGridView() {
		return mSpeeddialGridView;
	}

	public TextView getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mText = title;
		// A null or empty title hides the view with GONE, so it takes no space.
		if (!TextUtils.isEmpty(mText)) {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(mText);
		} else {
			mTitle.setVisibility(View.GONE);
		}
	}
	
	
	public void setAdapter(SpeedDialAdapter adapter){
		this.mAdapter =  adapter;
		// The item drawable is handed to the grid before the adapter is attached.
		mSpeeddialGridView.setItemDrawable(mGridItemDrawable);
		mSpeeddialGridView.setAdapter(mAdapter);
	}
	
	
	public void setMenuBadge(MenuItem menu, BadgeItem badge) {
		// Badge updates are ignored until an adapter is set.
		if (menu == null || mAdapter == null) {
			return;
		}
		mAdapter.getManager().setBadgeItem(menu, badge);
	}


}
