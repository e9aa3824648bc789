/*
 * Detail module whose lines are built as CrmDetailLineView with the detailinfo_form_line style, so
 * each item's view is chosen there by type and style name.
 */
package com.daldelor.mobilecrm.ui.view.form;

import android.content.Context;
import android.util.AttributeSet;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.form.DetailLineView;
import com.daldelor.raf.ui.view.form.DetailView;

/**
 * <b>CRM详细信息模块</b>
 */
public class CrmDetailView extends DetailView {

	public CrmDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CrmDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrmDetailView(Context context) {
		super(context);
	}

	/**
	 * The passed context and attrs are forwarded unchanged, and only the style is fixed here.
	 */
	@Override
	public DetailLineView getDetailLineView(Context context, AttributeSet attrs) {
		// 如果需要改变DetailLineView的形式,就重写这个方法
		return new CrmDetailLineView(context, attrs,
				R.style.detailinfo_form_line);
	}
	
}
