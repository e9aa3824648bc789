/*
 * Compound view that inflates a fixed contact-us layout into itself and makes the whole view one
 * tap target. The tap dials the number from the contact_tel string resource, and setTitle changes
 * only the text of the inflated title view.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.util.PhoneUtils;

public class ContactUsView extends LinearLayout {

	private TextView mTitleView;

	public ContactUsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ContactUsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ContactUsView(Context context) {
		super(context);
		init(context);
	}

	public void init(final Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout's children directly, so the findViewById
		// call below searches them.
		mInflater.inflate(R.layout.view_main_contact_us, this);
		mTitleView = (TextView) this.findViewById(R.id.contact_title);
		this.setClickable(true);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read from resources at tap time rather than when the view is
				// built.
				PhoneUtils.dialPhone(context, context.getResources().getString(R.string.contact_tel));
			}
		});
	}

	/**
	 * Needs init to have run, which every constructor does.
	 */
	public void setTitle(String title) {
		mTitleView.setText(title);
	}
}
