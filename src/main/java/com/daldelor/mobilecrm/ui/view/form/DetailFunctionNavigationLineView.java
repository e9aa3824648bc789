/*
 * Renders one navigation row of the "more" page: an inflated layout with an icon, a title and an
 * optional right arrow, filled from a single DetailItem. Clicking anywhere on the row passes the
 * row to that item's callback listener. setItems stores the item the click handler reads, and
 * setValue later changes only the title text.
 */
package com.daldelor.mobilecrm.ui.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.form.DetailItemFloatLabelView;
import com.daldelor.raf.ui.view.form.DetailItemView;
import com.daldelor.raf.ui.view.form.DetailLineView;

import java.util.List;

/**
 * <b>更多-页面跳转列表项</b>
 */
public class DetailFunctionNavigationLineView extends DetailLineView {

	protected Context mContext;
	protected ImageView mImageView;
	protected TextView mTitleView;
	protected ImageView mRightArrow;
	protected DetailItem item;

	public DetailFunctionNavigationLineView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public DetailFunctionNavigationLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public DetailFunctionNavigationLineView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * 设置列表项
	 */
	@Override
	public void setItems(List<DetailItem> items) {
		mItems = items;
		// Only a single-item list fills the row; any other list leaves the icon, title and arrow
		// as they were inflated.
		if (mItems != null && mItems.size() == 1) {
			item = mItems.get(0);
			DetailItemView itemView = getDetailItemView(mContext,
					item, attrs);
			if (itemView != null) {
				itemView.setItem(item);
				itemView.setLineView(this);
				// The icon comes from the item's resource id and the title from its value.
				mImageView.setImageResource(item.getResourseId());
				mTitleView.setText(item.getValue());
				if (item.isShowArrow()) {
					mRightArrow.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the arrow's space, so the row lays out the
					// same with or without the arrow.
					mRightArrow.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	public void setValue(String value){
		mTitleView.setText(value);
	}
	
	@Override
	protected DetailItemView getDetailItemView(Context context, DetailItem item,
			AttributeSet attr) {
		if (item == null) {
			return null;
		}
		// Every non-null item gets the float-label view, built from the line's attrs field.
		DetailItemView view = new DetailItemFloatLabelView(context, attrs,
				R.style.detailinfo_form_text_float);
		return view;
	}


	private void init() {
		
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view as its parent, so its children become children of
		// this line and findViewById finds them.
		inflater.inflate(R.layout.view_more_line_functionnavigation_view, this);
		mImageView = (ImageView) findViewById(R.id.itemImage);
		mTitleView = (TextView) findViewById(R.id.itemTitleTextView);
		mRightArrow = (ImageView) findViewById(R.id.rightArrowImageView);
		
		// item的监听事件
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the item has no callback, the click does nothing.
				if(item.getCallbackListener() != null){
					item.getCallbackListener().callback(v);
				}
			}
		});
	}

}
