/*
 * Frame that pairs a label TextView with a single EditText child. The EditText is pinned to the
 * bottom. Once setTitle copies the hint into the label and reserves its height above the field,
 * the label appears whenever the field has text and is hidden whenever it is empty. A text watcher
 * on the EditText drives this, with a short fade-and-slide animation. setTitle needs the EditText
 * to have been added already, for example by inflating children, and initView styles the label.
 */
package com.daldelor.raf.ui.view.floatlabel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldelor.raf.util.DrawableUtil;

/**
 * 浮动标签输入框：包含一个EditText，其提示文字在输入内容后作为标签浮在输入框上方
 *
 */
public class FloatLabeledEditText extends FrameLayout {

	private static final long ANIMATION_DURATION = 200;

	private TextView mLabelView;
	private EditText mEditText;

	public FloatLabeledEditText(Context context) {
		super(context);
		mLabelView = new TextView(context);
		mLabelView.setVisibility(View.INVISIBLE);
		// The label is added first and starts INVISIBLE rather than GONE, so it keeps its size for
		// measuring and layout.
		addView(mLabelView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * ViewGroup's other addView overloads end here, so an EditText from XML or code is caught.
	 * Only the last EditText added is tracked, and each gets its own watcher.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof EditText) {
			mEditText = (EditText) child;
			LayoutParams lp = new LayoutParams(params);
			lp.gravity = Gravity.BOTTOM;
			super.addView(child, index, lp);
			mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					showLabel(!TextUtils.isEmpty(s), true);
				}
			});
		} else {
			super.addView(child, index, params);
		}
	}

	/**
	 * 设置标签样式
	 * @param padding 非0时四边统一使用，否则使用各边的值
	 */
	public void initView(int padding, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom,
			int gravity, Drawable background, int textAppearance) {
		// A non-zero padding wins over the four separate values; pass 0 to use them.
		if (padding != 0) {
			mLabelView.setPadding(padding, padding, padding, padding);
		} else {
			mLabelView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
		mLabelView.setGravity(gravity);
		DrawableUtil.setBackground(background, mLabelView);
		mLabelView.setTextAppearance(getContext(), textAppearance);
	}

	/**
	 * 以输入框的提示文字作为标签，并为标签在输入框上方留出位置
	 */
	public void setTitle() {
		mLabelView.setText(mEditText.getHint());
		// Measuring with UNSPECIFIED gives the label's natural height before layout. That height
		// becomes the EditText's top margin, so the label fits above it.
		mLabelView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		LayoutParams lp = (LayoutParams) mEditText.getLayoutParams();
		lp.topMargin = mLabelView.getMeasuredHeight();
		mEditText.setLayoutParams(lp);
		showLabel(!TextUtils.isEmpty(mEditText.getText()), false);
	}

	private void showLabel(boolean show, boolean animate) {
		// Returns early when the label is already in the wanted state, so typing more characters
		// does not restart the animation.
		if (show == (mLabelView.getVisibility() == View.VISIBLE)) {
			return;
		}
		if (show) {
			mLabelView.setVisibility(View.VISIBLE);
			if (animate) {
				mLabelView.setAlpha(0f);
				// The label starts transparent and one label-height lower, then slides up into
				// place over 200 ms. Hiding has no animation.
				mLabelView.setTranslationY(mLabelView.getHeight());
				mLabelView.animate().alpha(1f).translationY(0f).setDuration(ANIMATION_DURATION);
			}
		} else {
			mLabelView.setVisibility(View.INVISIBLE);
		}
	}

}
