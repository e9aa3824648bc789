/*
 * Builds a verification-code line: an input item on the left, a thin divider, and a "获取验证码" text
 * button on the right. setItems creates the three children. The public setters switch the button
 * between a clickable blue state and a grey countdown state, and set its click listener. They all
 * use the button that setItems creates, so setItems must have run with exactly one item before any
 * of them is called.
 */
package com.daldelor.mobilecrm.ui.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.form.DetailItemFloatLabelView;
import com.daldelor.raf.ui.view.form.DetailItemView;
import com.daldelor.raf.ui.view.form.DetailLineView;
import com.daldelor.raf.util.DrawableUtil;

import java.util.List;

/**
 * <b>验证码行</b>
 */
public class DetailAuthCodeLineView extends DetailLineView {

	private TextView mGetAuthCodeBtn;

	public DetailAuthCodeLineView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DetailAuthCodeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailAuthCodeLineView(Context context) {
		super(context);
	}

	@Override
	protected DetailItemView getDetailItemView(Context context, DetailItem item,
			AttributeSet attrs) {
		if (item == null) {
			return null;
		}
		// Every non-null item gets the float-label view, whatever its type or style.
		DetailItemView view = new DetailItemFloatLabelView(context, attrs,
				R.style.detailinfo_form_text_float);
		return view;
	}

	@Override
	public void setItems(List<DetailItem> items) {
		mItems = items;
		// Only a list of exactly one item builds the row. An empty, null or longer list adds no
		// children here, though mItems still holds the list.
		if (mItems != null && mItems.size() == 1) {
			DetailItem item = mItems.get(0);
			DetailItemView itemView = getDetailItemView(mContext, item, attrs);
			if (itemView != null) {
				itemView.setItem(item);
				// 用户输入验证码
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT);
				// With zero widths and weights of 0.6 and 0.4, the input and the button share the
				// space left after the divider. For example, 300 px of spare width gives 180 px to
				// the input and 120 px to the button.
				params1.weight = 0.6F;
				addView(itemView, params1);
				
				// 分割线
				View divider = new View(mContext);
				DrawableUtil.setBackground(dividerItemBackground, divider);
				// The divider's background, width and top and bottom margins come from the base
				// line view's divider fields, and it fills the line's height.
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						dividerItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				params2.setMargins(0, dividerItemMarginTop,
						0, dividerItemMarginBottom);
				addView(divider, params2);
				
				// 获取验证码按钮
				mGetAuthCodeBtn = new TextView(mContext);
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.MATCH_PARENT);
				params3.gravity = Gravity.CENTER;
				params3.weight = 0.4F;
				mGetAuthCodeBtn.setGravity(Gravity.CENTER);
				// The button starts in its enabled state, so it shows the prompt text before any
				// countdown.
				setGetAuthCodeBtnEnabled();
				addView(mGetAuthCodeBtn, params3);
			}
		}
	}

	/**
	 * 设置"获取验证码"按钮的可用状态
	 */
	public void setGetAuthCodeBtnEnabled() {
		// Restores the prompt text, which the countdown tip replaced while the button was
		// disabled.
		mGetAuthCodeBtn.setText("获取验证码");
		mGetAuthCodeBtn.setTextColor(getResources().getColor(R.color.blue));
		mGetAuthCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mGetAuthCodeBtn.setClickable(true);
	}

	/**
	 * 设置"获取验证码"按钮的不可用状态
	 */
	public void setGetAuthCodeBtnDisabled() {
		// Leaves the text unchanged; setGetAuthCodeBtnDisabledTip supplies the countdown text.
		mGetAuthCodeBtn.setTextColor(getResources().getColor(R.color.grey7));
		mGetAuthCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mGetAuthCodeBtn.setClickable(false);
	}

	/**
	 * 设置"获取验证码"按钮的不可用状态时的文字
	 */
	public void setGetAuthCodeBtnDisabledTip(long second) {
		// For example, 42 shows "42秒后重新获取".
		mGetAuthCodeBtn.setText(second + "秒后重新获取");
	}

	public void setGetAuthCodeBtnOnclickListener(View.OnClickListener listener) {
		mGetAuthCodeBtn.setOnClickListener(listener);
	}
}
