/*
 * A form row whose editable value field sits inside a floating-label container, with an image to
 * its right. initSubViews builds and lays out the views, initSubViewsAttruibutes applies the
 * inherited padding, alignment, background and text settings to them, and initViewsContent fills
 * them from mItem, choosing the behaviour by the item's type string.
 */
package com.daldelor.raf.ui.view.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldelor.raf.ui.listener.ClickableSpan;
import com.daldelor.raf.ui.view.floatlabel.FloatLabeledEditText;
import com.daldelor.raf.util.DrawableUtil;

/**
 * 具有悬浮功能的EditText
 * 
 * 
 */
public class DetailItemFloatLabelView extends DetailItemTextView {


	private FloatLabeledEditText floatEditText;

	public static final String TYPE_STYLE = "DetailItemFloatLabelView";

	public DetailItemFloatLabelView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DetailItemFloatLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailItemFloatLabelView(Context context) {
		super(context);
	}

	@SuppressLint("RtlHardcoded")
        @Override
	protected void initSubViews() {
		setOrientation(LinearLayout.HORIZONTAL);

		mValueTextView = new EditText(mContext);
		mMoreImg = new ImageView(mContext);
		floatEditText = new FloatLabeledEditText(mContext);

		// The float container stands in as the title view, so inherited code that works on
		// mTitleView acts on the container rather than on a separate label.
		mTitleView = floatEditText;
		floatEditText.addView(mValueTextView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams fLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 gives the container all width left over after the wrap-content image on the
		// right.
		fLayoutParams.weight = 1;
		addView(floatEditText, fLayoutParams);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mLayoutParams.gravity = Gravity.RIGHT;
		mMoreImg.setScaleType(ImageView.ScaleType.CENTER);
		addView(mMoreImg, mLayoutParams);
	}

	@Override
	protected void initSubViewsAttruibutes() {
		// Title styling goes to the float container, since there is no separate title text view.
		floatEditText.initView(titlePadding, titlePaddingLeft, titlePaddingTop,
				titlePaddingRight, titlePaddingBottom, titleAlign,
				titleBackground, titleTextAppearance);
		initContentView(contentPadding, contentPaddingLeft, contentPaddingTop,
				contentPaddingRight, contentPaddingBottom, contentAlign,
				contentBackground, contentTextAppearance);
		mMoreImg.setPadding(moretipPaddingHorizontal, 0,
				moretipPaddingHorizontal, 0);
		mMoreImg.setImageDrawable(moretipSrc);

	 DrawableUtil.setBackground(clickBackground, this);
	}

	@Override
	protected void initViewsContent() {
		// With no item set, the views keep whatever they had and no type handling runs.
		if (mItem != null) {
			// The item's title is shown as the field's hint rather than as fixed label text.
			mValueTextView.setHint(mItem.getTitle());
			floatEditText.setTitle();
			setValue(mItem.getValue());
			String type = mItem.getType();
			if (DetailItem.TYPE_SELECT.equals(type)) {
				initTypeSelect();
			} else if (DetailItem.TYPE_DATEPICKER.equals(type)) {
				initTypeDatePicker();
			} else if (DetailItem.TYPE_EDIT.equals(type)) {
				initTypeEdit();
			} else if (DetailItem.TYPE_CLICK.equals(type)) {
				// For click items the callback receives the clicked view itself, and only when a
				// listener is set.
				OnClickListener clickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mItem.getCallbackListener() != null) {
							mItem.getCallbackListener().callback(v);
						}
					}
				};
				initTypeSelect(clickListener);
				// Right padding is zeroed so the value text runs up to the image.
				mValueTextView.setPadding(mValueTextView.getPaddingLeft(),
						mValueTextView.getPaddingTop(), 0,
						mValueTextView.getPaddingBottom());
				// The fallback hint applies only when there is no title, because the title already
				// became the hint above.
				if (TextUtils.isEmpty(mItem.getTitle())) {
					mValueTextView.setHint("请选择");
				}
			} else if (DetailItem.TYPE_CALL.equals(type)) {
				// setValue has already run, so the placeholder replaces an empty value.
				if (TextUtils.isEmpty(mItem.getValue())) {
					mValueTextView.setText("暂无内容");
				}
				// For call items the same callback is reached through a ClickableSpan handed to
				// initTypeCall.
				ClickableSpan clickableSpan = new ClickableSpan(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mItem.getCallbackListener() != null) {
									mItem.getCallbackListener().callback(v);
								}
							}
						});
				initTypeCall(clickableSpan);
			} else {
				// Any other type, including null, is shown as plain content, with the placeholder
				// when the value is empty.
				if (TextUtils.isEmpty(mItem.getValue())) {
					mValueTextView.setText("暂无内容");
				}
				initTypeContent();
			}
		}
	}
	
}
