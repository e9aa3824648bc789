/*
 * Navigation row with an icon, a function name, optional status text and a bottom line.
 * Construction inflates the row layout into this view and looks up its parts. setItem sets the
 * icon, name, line and click action together, and setStatusText shows the status only when it has
 * content.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;

/**
 * 
 * @ClassName FunctionNavigationView
 * @Description [核心功能导航]
 */
public class FunctionNavigationView extends LinearLayout {

	private Context mContext;
	private ImageView mIconImageView;
	private TextView mFunctionNameTextView;
	private TextView mFunctionStatusTextView;
	private View mLineView;

	public FunctionNavigationView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public FunctionNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public FunctionNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		// Inflating with this as root attaches the layout's children directly, so the lookups
		// below find them.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_navigation_function, this);
		mIconImageView = (ImageView) findViewById(R.id.iconImageView);
		mFunctionNameTextView = (TextView) findViewById(R.id.functionNameTextView);
		mFunctionStatusTextView = (TextView) findViewById(R.id.functionStatusTextView);
		mLineView = findViewById(R.id.lineView);
	}

	/**
	 * showLine is unboxed, so passing null throws; the listener goes on the whole row rather than
	 * on the inner views.
	 */
	public void setItem(int iconResource, String functionName, Boolean showLine, OnClickListener listenerClick) {
		// The icon is set as a background resource, so it is stretched to the view's bounds.
		mIconImageView.setBackgroundResource(iconResource);
		mFunctionNameTextView.setText(functionName);
		if (showLine) {
			mLineView.setVisibility(View.VISIBLE);
		} else {
			mLineView.setVisibility(View.GONE);
		}
		setOnClickListener(listenerClick);
	}

	/**
	 * Null or empty text hides the status view; the text is set either way.
	 */
	public void setStatusText(String strStatus) {
		if (!TextUtils.isEmpty(strStatus)) {
			mFunctionStatusTextView.setVisibility(View.VISIBLE);
		} else {
			mFunctionStatusTextView.setVisibility(View.GONE);
		}
		mFunctionStatusTextView.setText(strStatus);
	}
}
