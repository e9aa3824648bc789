/*
 * Forwards a click on a span of text to the View.OnClickListener given at construction, passing
 * along the widget that was clicked.
 */
package com.daldelor.raf.ui.listener;

import android.view.View;

/**
 * 把文字片段的点击转给OnClickListener
 */
public class ClickableSpan extends android.text.style.ClickableSpan {

	private View.OnClickListener mListener;

	public ClickableSpan(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View widget) {
		mListener.onClick(widget);
	}

}
