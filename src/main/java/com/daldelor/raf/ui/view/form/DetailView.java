/*
 * Builds a whole detail form from a flat list of DetailItems. initItems groups items by their
 * index, creates one DetailLineView per group through the subclass's getDetailLineView, and adds
 * those rows with full-width divider views between them. While grouping it also fills a
 * key-to-item map, which getValue, setValue, getItem and getItems use afterwards, so those lookups
 * find nothing until setItems or initItems has run. Values are read back from each item's view on
 * demand and written to both item and view.
 */
package com.daldelor.raf.ui.view.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.daldelor.raf.R;
import com.daldelor.raf.util.DrawableUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 详细信息视图
 */
public abstract class DetailView extends LinearLayout {
	
	protected List<DetailItem> items = new ArrayList<DetailItem>();
	
	/**
	 * Key-to-item lookup rebuilt by every initItems; a later item with the same key replaces an
	 * earlier one.
	 */
	protected final Map<String, DetailItem> values = new HashMap<String, DetailItem>();

	protected int dividerLineHeight;

	protected int dividerLineMarginLeft;
	
	protected int dividerLineMarginRight;
	
	protected Drawable dividerLineBackground;
	
	/**
	 * Attributes from construction, passed to every getDetailLineView call; null after the
	 * one-argument constructor.
	 */
	protected AttributeSet attrs;
	
	protected int defStyle;
	
	protected Context mContext;

	public DetailView(Context context) {
		super(context);
		initView(context,null);
	}
	
	public DetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context,attrs);
	}

	public DetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.defStyle = defStyle;
		initView(context, attrs);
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
		// Unlike the row and item views, no default style is passed here, so defStyle does not
		// affect these divider attributes.
		TypedArray dividerArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.DetailViewLine_Divider);
		dividerLineHeight = dividerArray.getDimensionPixelSize(R.styleable.DetailViewLine_Divider_dvl_divider_line_height, 0);
		dividerLineMarginLeft = dividerArray.getDimensionPixelSize(R.styleable.DetailViewLine_Divider_dvl_divider_line_marginLeft, 0);
		dividerLineMarginRight = dividerArray.getDimensionPixelSize(R.styleable.DetailViewLine_Divider_dvl_divider_line_marginRight, 0);
		dividerLineBackground = dividerArray.getDrawable(R.styleable.DetailViewLine_Divider_dvl_divider_line_background);
		dividerArray.recycle();
	}

	/**
	 * 设置条目
	 * @param items List<DetailItem> 条目数据集合
	 */
	public void setItems(List<DetailItem> items) {
		// The list is kept by reference, not copied; a null list leaves the form empty.
		this.items = items;
		initItems();
	}
	
	/**
	 * 初始化列表项数据
	 */
	public void initItems(){
		// Clearing both first makes the rebuild replace the earlier rows and key lookups rather
		// than append to them.
		values.clear();
		removeAllViews();
		if (items == null) {
			return;
		}
		// SparseArray keeps keys sorted, so rows appear in ascending index order whatever the
		// order of items in the list.
		SparseArray<List<DetailItem>> groupsItems = groupingItems();
		int size = groupsItems.size();
		for(int i = 0 ; i < size ; i++){
			List<DetailItem> items = groupsItems.valueAt(i);
			boolean showTopDivider = true;
			boolean showBottomDivider = true;
			// Every row gets a divider above it and all but the last get one below, so for two
			// rows the children are divider, row, divider, divider, row.
			if(i == size - 1){
				showBottomDivider = false;
			}
			initDetailLineView(items,showTopDivider,showBottomDivider);
		}
	}
	
	/**
	 * 按索引值分组条目集合
	 * @return SparseArray<List<DetailItem>> 分组条目信息
	 */
	public SparseArray<List<DetailItem>> groupingItems(){
		SparseArray<List<DetailItem>> groupsItems = new SparseArray<List<DetailItem>>();
		int index = 0;
		// Each item must be non-null, since getIndex is called on it directly; items sharing an
		// index land in the same row in list order.
		for (DetailItem item : items) {
			index = item.getIndex();
			List<DetailItem> lineItems = groupsItems.get(index);
			if(lineItems == null){
				lineItems = new ArrayList<DetailItem>();
				groupsItems.put(index, lineItems);
			}
			lineItems.add(item);
			values.put(item.getKey(), item);
		}
		return groupsItems;
	}
	
	/**
	 * 初始化细节行视图，通常一个索引值表示一行视图
	 * @param items List<DetailItem> 条目列表
	 * @param showTopDivider boolean 是否显示顶部分割线
	 * @param showBottomDivider boolean 是否显示底部分割线
	 */
	public void initDetailLineView(List<DetailItem> items,boolean showTopDivider,boolean showBottomDivider){
		
		Context context = getContext();
		// A fresh row per call; its items are bound before the row and its dividers are added to
		// this view.
		DetailLineView detailLineView = getDetailLineView(context,attrs);
		detailLineView.setItems(items);
		if (showTopDivider) {
			addView(getDivider());
		}
		addView(detailLineView);
		if (showBottomDivider) {
			addView(getDivider());
		}
	}
	
	/**
	 * 获取Key值的值
	 * @param key String 键的名称
	 * @return String 对应key的值
	 */
	
	public String getValue(String key) {
		// Returns an empty string for an unknown key. For a known key the item's view must exist,
		// since its current value is copied into the item before being returned.
		String val = "";
		DetailItem item = values.get(key);
		if (item != null) {
			item.setValue(item.getView().getValue());
			val = item.getValue();
		}
		return val;
	}

	/**
	 * 设置key对应的值
	 * @param key String 键的名称
	 * @param value String 对应键的值
	 */
	public void setValue(String key, String value) {
		// Unknown keys are ignored; the item is updated even when it has no view yet.
		DetailItem item = values.get(key);
		if (item != null) {
			item.setValue(value);
			if(item.getView() != null){
				item.getView().setValue(value);
			}
		}
	}

	/**
	 * Full-width view dividerLineHeight pixels tall, inset left and right; without XML attributes
	 * the height is 0.
	 */
	private View getDivider() {
		View divider = new View(mContext);
		LinearLayout.LayoutParams dLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dividerLineHeight);
		dLayoutParams.setMargins(dividerLineMarginLeft, 0, dividerLineMarginRight, 0);
		DrawableUtil.setBackground(dividerLineBackground, divider);
		divider.setLayoutParams(dLayoutParams);
		return divider;
	}

	public abstract DetailLineView getDetailLineView(Context context,
			AttributeSet attrs);
	
	/**
	 * 根据key获取条目信息
	 * @param key String 键的名称
	 * @return DetailItem 条目信息
	 */
	public DetailItem getItem(String key) {
		return values.get(key);
	}
	
	/**
	 * 获取所有条目信息
	 * @return List<DetailItem> 所有条目信息
	 */
	public List<DetailItem> getItems() {
		// A new list, so changes to it do not touch the map; order follows HashMap iteration, not
		// the original item order, and items replaced by a duplicate key are absent.
		List<DetailItem> retItems = new ArrayList<DetailItem>();
		Collection<DetailItem> allItems = values.values();
		retItems.addAll(allItems);
		return retItems;
	}
}
