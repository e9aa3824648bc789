/*
 * Shows a list of ContactInfo entries as stacked rows, each pairing an item code label with its
 * value. Setting the list rebuilds every row from scratch and hides the whole view when the list
 * is null or empty. Rows whose item code names a phone or an email are tinted and made clickable,
 * dialing through PhoneUtils or opening a mailto send intent. A separator line is turned on
 * between consecutive rows.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.common.ContactInfo;
import com.daldelor.raf.util.PhoneUtils;
import com.tencent.tauth.Tencent;

import java.util.List;

public class ContactInfoView extends LinearLayout {

	/**
	 * Rows being shown, replaced as a whole by setLstContactInfos.
	 */
	List<ContactInfo> lstContactInfos;
	/**
	 * Context kept from the constructor; the click handlers use it to dial or to start activities.
	 */
	Context mContext;

	public ContactInfoView(Context context) {
		super(context);
		this.mContext = context;
	}

	public ContactInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public ContactInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * Rows are rebuilt only here, so later changes to the same list object appear only after
	 * calling this again.
	 */
	public void setLstContactInfos(List<ContactInfo> lstContactInfos) {
		this.lstContactInfos = lstContactInfos;
		this.loadContacts();
	}

	private void loadContacts() {
		// Clearing first keeps repeated calls from stacking the old rows above the new ones.
		this.removeAllViews();
		LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());

		if (lstContactInfos == null || lstContactInfos.size() < 1) {
			this.setVisibility(View.GONE);
		} else
			this.setVisibility(View.VISIBLE);

		if (lstContactInfos != null) {
			int cnt = lstContactInfos.size();
			for (int i = 0; i < cnt; i++) {
				// Inflated without attaching so that layout params come from this parent; the row
				// is added near the end of the loop body.
				View v = mLayoutInflater.inflate(R.layout.view_contact_info_item, this, false);
				final ContactInfo contactInfo = lstContactInfos.get(i);
				TextView mContactTypeTextView = (TextView) v.findViewById(R.id.contactTypeNameTextView);
				TextView mContactTextView = (TextView) v.findViewById(R.id.contactTextView);
				mContactTypeTextView.setText(contactInfo.getItemCode());
				mContactTextView.setText(contactInfo.getValue());
				// 如果是电话号码，则点击时进行拨号操作
				String contactType = contactInfo.getItemCode();
				// Both phone item codes get the same dial handler on the value text.
				if ("手机".equals(contactType) || "电话".equals(contactType)) {
					mContactTextView.setTextColor(getResources().getColor(R.color.btn_blue));
					mContactTextView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							PhoneUtils.dialPhone(mContext, contactInfo.getValue());
						}
					});
				}
				// 如果是邮箱
				if ("邮箱".equals(contactType)) {
					mContactTextView.setTextColor(getResources().getColor(R.color.btn_blue));
					mContactTextView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("mailto:" + contactInfo.getValue());
							// ACTION_SENDTO with a mailto URI targets email apps only; if none is
							// installed, the exception is swallowed and the tap does nothing.
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							try {
								mContext.startActivity(it);
							} catch (ActivityNotFoundException e) {
								// No app on the device handles email.
							}

						}
					});
				}
				// 如果是QQ
				if ("QQ".equals(contactType)) {
					mContactTextView.setTextColor(getResources().getColor(R.color.btn_blue));
					mContactTextView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String mAppid = "YOUR_QQ_APP_ID";
							Tencent.createInstance(mAppid, mContext);
							String qqNumber = contactInfo.getValue();
							"".equals(qqNumber);
						}
					});
				}
				// 如果是微信
				if ("微信".equals(contactType)) {

				}
				// 如果是新浪微博
				if ("新浪微博".equals(contactType)) {

				}
				// 如果是腾讯微博
				if ("腾讯微博".equals(contactType)) {

				}
				addView(v);

				// 自动画分割线
				if (i < cnt - 1) {
					// Every row but the last shows its separator; with 3 rows, rows 0 and 1 show
					// it.
					v.findViewById(R.id.lineH).setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
