/*
 * A plain data holder for one title entry. It keeps a name, an optional count, a background given
 * either as a Drawable or as a resource id, an image resource, text and number styles, a click
 * listener and a list of MenuItem objects. There is no logic beyond storing and returning these
 * values, so each field keeps its Java default (null or 0) until a constructor or setter assigns
 * it. The constructors differ only in which fields they fill, and callers read the values back
 * through the getters.
 */
package com.daldelor.raf.ui.view.titlebar;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.daldelor.raf.ui.view.common.MenuItem;

import java.util.List;

/**
 * Title: Title 表示一个标题栏。一个标题栏主要的要素由 {@link #mTitleName} ，{@link #mTitleNums}，{@link #mBackground},
 * {@link #mTextStyle}, {@link #mNumStyle}, {@link #mOnClickListener} 组成。mTitleName 表示
 * 标题类类别的名称，mTitleNum 表示标题名称后是否有一个统计数字不牵涉到统计东西，具体每位统计的 统计东西由应用开发者决定，mBackground 表示标题类的背景，mTextStyle
 * 表示标题类类别名称字体风格，mNumStyle 表示标题类类别后的统计数字的字体风格，mOnClickListener 表示标题类的响应事件。
 */
public class Title {
	private String mTitleName;
	private int mTitleNums;
	
	private Drawable mBackground;
	/**
	 * The Drawable constructors leave this at 0 and set mBackground instead, while the resource-id
	 * constructors set only this field, so no single constructor fills both.
	 */
	private int mBackgroundResouse=0;
	private int mImageResouse;
	
	private int mTextStyle;
	private int mNumStyle;

	private View.OnClickListener mOnClickListener;
	
	/**
	 * The constructor and setItems store the caller's list reference directly, and getItems
	 * returns that same object, so changes made through either side are seen by the other.
	 */
	private List<MenuItem> mItems;

	public Title(String titleName) {
		super();
		this.mTitleName = titleName;
	}

	public Title(String titleName, View.OnClickListener onClickListener) {
		super();
		this.mTitleName = titleName;
		this.mOnClickListener = onClickListener;
	}

	/**
	 * The deprecated constructors below all fill the count and the background. They differ in
	 * passing the background as a Drawable or as a resource id, and in whether text and number
	 * styles are given.
	 */
	@Deprecated
	public Title(String titleName, int titleNums, Drawable background, View.OnClickListener onClickListener) {
		super();
		this.mTitleName = titleName;
		this.mTitleNums = titleNums;
		this.mBackground = background;
		this.mOnClickListener = onClickListener;
	}

	@Deprecated
	public Title(String titleName, int titleNums, Drawable background, int textStyle, int numStyle, View.OnClickListener onClickListener) {
		super();
		this.mTitleName = titleName;
		this.mTitleNums = titleNums;
		this.mBackground = background;
		this.mTextStyle = textStyle;
		this.mNumStyle = numStyle;
		this.mOnClickListener = onClickListener;
	}
	
	@Deprecated
	public Title(String titleName, int titleNums, int backgroundResouse, View.OnClickListener onClickListener) {
		super();
		this.mTitleName = titleName;
		this.mTitleNums = titleNums;
		this.mBackgroundResouse = backgroundResouse;
		this.mOnClickListener = onClickListener;
	}
	@Deprecated
	public Title(String titleName, int titleNums, int backgroundResouse, int textStyle, int numStyle,View.OnClickListener onClickListener) {
		super();
		this.mTitleName = titleName;
		this.mTitleNums = titleNums;
		this.mBackgroundResouse = backgroundResouse;
		this.mTextStyle = textStyle;
		this.mNumStyle = numStyle;
		this.mOnClickListener = onClickListener;
	}

	/**
	 * This is the only non-deprecated constructor taking an image resource and menu items; it
	 * leaves the count, both backgrounds and both styles at their defaults.
	 */
	public Title(String titleName, int imageResouse,List<MenuItem> items, View.OnClickListener onClickListener) {
		super();
		this.mTitleName = titleName;
		this.mImageResouse = imageResouse;
		this.mOnClickListener = onClickListener;
		this.mItems = items;
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnClickListener(View.OnClickListener mListener) {
		this.mOnClickListener = mListener;
	}

	public int getTextStyle() {
		return mTextStyle;
	}

	public void setTextStyle(int mTextStyle) {
		this.mTextStyle = mTextStyle;
	}

	public int getNumStyle() {
		return mNumStyle;
	}

	public void setNumStyle(int mNumStyle) {
		this.mNumStyle = mNumStyle;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable mBackground) {
		this.mBackground = mBackground;
	}
	
	/**
	 * @return the mBackgroundResouse
	 */
	public int getBackgroundResouse() {
		return mBackgroundResouse;
	}

	/**
	 * @param backgroundResouse the mBackgroundResouse to set
	 */
	public void setBackgroundResouse(int backgroundResouse) {
		this.mBackgroundResouse = backgroundResouse;
	}

	/**
	 * The no-argument form leaves every field at its default, for callers that fill the object
	 * through setters.
	 */
	public Title() {
		super();
	}

	public String getTitleName() {
		return mTitleName;
	}

	public void setTitleName(String mTitleName) {
		this.mTitleName = mTitleName;
	}

	public int getTitleNums() {
		return mTitleNums;
	}

	public void setTitleNums(int mTitleNums) {
		this.mTitleNums = mTitleNums;
	}

	public int getImageResouse() {
		return mImageResouse;
	}

	public void setImageResouse(int mImageResouse) {
		this.mImageResouse = mImageResouse;
	}

	public List<MenuItem> getItems() {
		return mItems;
	}

	public void setItems(List<MenuItem> items) {
		this.mItems = items;
	}
	
	

}
