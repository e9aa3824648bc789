/*
 * Holds one choice for FilterBar: the view id, the label, the initial checked flag and the click
 * listener. All four are set once in the constructor and are only read back through getters.
 */
package com.daldelor.mobilecrm.ui.view.filter;

import android.view.View;

/**
 * 筛选项
 */
public class FilterRadioModel {
	private int id;
	private String name;
	private boolean checked;
	private View.OnClickListener listener;

	public FilterRadioModel(int id, String name, boolean checked,
			View.OnClickListener listener) {
		super();
		this.id = id;
		this.name = name;
		this.checked = checked;
		this.listener = listener;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

}
