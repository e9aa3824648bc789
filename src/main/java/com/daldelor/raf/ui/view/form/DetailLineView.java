/*
 * Lays out one row of a detail form. After divider styling is read from XML, setItems asks the
 * subclass's getDetailItemView for a view per DetailItem and adds the views side by side with
 * equal weights, separated by divider views. Each created item view is bound to its item via
 * setItem and pointed back at this row. The AttributeSet is kept so each item view is built from
 * the same XML attributes.
 */
package com.daldelor.raf.ui.view.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.daldelor.raf.R;
import com.daldelor.raf.util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 详细信息项目行视图
 */
public abstract class DetailLineView extends LinearLayout {

	protected List<DetailItem> mItems;
	
	protected List<DetailItemView> mItemViews;
	
	protected Context mContext;

	/**
	 * 0 unless the three-argument constructor ran; used as the style resource when reading divider
	 * attributes.
	 */
	protected int defStyle;
	
	/**
	 * 列表项之间的分隔图片分隔条的的宽度
	 */
	protected int dividerItemWidth;

	/**
	 * 列表项之间的分隔图片分隔条的的上边距的宽度
	 */
	protected int dividerItemMarginTop;

	/**
	 * 列表项之间的分隔图片下边距的宽度
	 */
	protected int dividerItemMarginBottom;
	
	protected Drawable dividerItemBackground;
	
	/**
	 * Kept from construction and handed to getDetailItemView for every item; null when the row is
	 * built without XML.
	 */
	protected AttributeSet attrs;
	
	public DetailLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.defStyle = defStyle;
		initView(context, attrs);
	}

	public DetailLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public DetailLineView(Context context) {
		super(context);
		initView(context,null);
	}
	
	/**
	 * 初始化当前视图
	 * @param context Context 上下文
	 * @param attrs AttributeSet 属性集合
	 */
	public void initView(Context context, AttributeSet attrs){
		this.removeAllViews();//删除所有视图元素
		this.mContext = context;
		
		//获取属性集合中的各属性
		if (attrs != null) {
			setAttributes(attrs);
		}
	}
	
	private void setAttributes(AttributeSet attrs) {
		this.attrs = attrs;
		TypedArray dividerArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.DetailViewItem_Divider, 0, defStyle);
		dividerItemWidth = dividerArray.getDimensionPixelSize(R.styleable.DetailViewItem_Divider_dvi_divider_item_width, 0);
		dividerItemMarginTop = dividerArray.getDimensionPixelSize(R.styleable.DetailViewItem_Divider_dvi_divider_item_marginTop, 0);
		dividerItemMarginBottom = dividerArray.getDimensionPixelSize(R.styleable.DetailViewItem_Divider_dvi_divider_item_marginBottom, 0);
		dividerItemBackground = dividerArray.getDrawable(R.styleable.DetailViewItem_Divider_dvi_divider_item_background);
		dividerArray.recycle();
	}

	/**
	 * 设置条目
	 * @param items List<DetailItem> DetailItem条目数据数组
	 */
	public void setItems(List<DetailItem> items) {
		// The list is stored even when null or empty; in those cases no child views are added.
		this.mItems = items;
		if (mItems == null || mItems.size() < 1) {
			return;
		}
		int size = mItems.size();

		// Equal share per item, e.g. 4 items give each a weight of 0.25 so all take the same share
		// of the row.
		float weight = 1.0f / size;
		DetailItemView itemView = null;
		for (int i = 0; i < size; i++) {
			DetailItem item = mItems.get(i);
			itemView = getDetailItemView(mContext,item,attrs);
			// Items for which the subclass returns null get no view and no divider after them.
			if(itemView != null){
				itemView.setItem(item);
				itemView.setLineView(this);
				LinearLayout.LayoutParams layoutParams = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.weight = weight;
				addView(itemView, layoutParams);
				// A divider follows every item except the last index: with 3 items the children
				// are item, divider, item, divider, item.
				if (i < size - 1) {
					View divider = new View(mContext);
					DrawableUtil.setBackground(dividerItemBackground, divider);
					// The divider spans the row's height at the configured width, inset by the top
					// and bottom margins.
					LinearLayout.LayoutParams dLayoutParams = new LinearLayout.LayoutParams(
							dividerItemWidth, LayoutParams.FILL_PARENT);
					dLayoutParams.setMargins(0, dividerItemMarginTop, 0,
							dividerItemMarginBottom);
					addView(divider, dLayoutParams);
				}
			}
		}
	}
	
	protected abstract DetailItemView getDetailItemView(Context context,DetailItem item,AttributeSet attrs);

	/**
	 * 设置条目
	 * @param mItems DetailItem[] DetailItem条目数据数组
	 */
	public void setItems(DetailItem[] mItems) {
		// A null array is ignored and leaves mItems unchanged; otherwise the elements are copied
		// in order into a new list, nulls included.
		if (mItems != null) {
			List<DetailItem> items = new ArrayList<DetailItem>();
			for(DetailItem item:mItems){
				items.add(item);
			}
			setItems(items);
		}
	}
	
	
}
