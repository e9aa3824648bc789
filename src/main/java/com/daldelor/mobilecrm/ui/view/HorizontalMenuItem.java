/*
 * Adds a subtitle to the shared MenuItem data (title, icon id and click listener) for horizontal
 * menus. getImageId only hands back the icon id that the superclass holds.
 */
package com.daldelor.mobilecrm.ui.view;

import android.view.View.OnClickListener;

import com.daldelor.raf.ui.view.common.MenuItem;

/**
 * 横向菜单项：标题、副标题(为空时不显示)、图标(0时不显示)和点击事件
 */
public class HorizontalMenuItem extends MenuItem {

	private static final long serialVersionUID = 1L;

	private String subTitle;

	public HorizontalMenuItem(String title, String subTitle, int imageId, OnClickListener onClickListener) {
		super(title, imageId, onClickListener);
		this.subTitle = subTitle;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public int getImageId() {
		return getIconId();
	}
}
