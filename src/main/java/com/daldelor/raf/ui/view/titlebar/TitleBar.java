/*
 * A horizontal bar that inflates a layout holding a back ImageButton, a centre TextView and a
 * right-hand Button, then styles them from the TitleBar XML attributes. The two-argument
 * constructor opens the attributes as a TypedArray and lets init apply height, background, text
 * and button settings before recycling it. Since the array is gone after construction, init copies
 * what later public calls need (height, button resources, button text) into fields.
 */
package com.daldelor.raf.ui.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.util.DisplayUtil;

/**
 * Title: TiTleBar
 * 
 * Description: 顶部标题栏：左边可显示返回按钮（默认点击关闭当前 Activity），中间显示标题文字，
 * 右边可显示一个扩展按钮（文字或图片），字体大小、颜色和背景可通过属性设定。
 */
public class TitleBar extends LinearLayout {
	private Button mAdvancedbtn;
	private ImageButton mBackbtn;
	private TextView mText;

	private LinearLayout mTitleBar;
	private float height = 0;
	// The title bar's attribute set.
	private TypedArray ta;
	/**
	 * These are cached from the TypedArray in init so that the button setters still work after the
	 * array has been recycled.
	 */
	private int backBtnRes;
	private String advancedBtnText;
	private int advancedBtnRes;

	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true must come first, because the findViewById calls below
		// search the children inflated into this layout.
		LayoutInflater.from(context).inflate(R.layout.view_title_bar, this,
		        true);
		mTitleBar = (LinearLayout) findViewById(R.id.titleBar);
		mBackbtn = (ImageButton) findViewById(R.id.titleBarBackBtn);
		mText = ((TextView) findViewById(R.id.titleBarText));
		mAdvancedbtn = (Button) findViewById(R.id.titleBarAdvancedBtn);
		// The array stays open only while init reads it; recycle follows init because every
		// attribute read happens there.
		ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		init();
		ta.recycle();
	}

	private void init() {

		// getDimension returns pixels, so an unset or non-dimension height means 60 px. The buttons
		// later reuse this height as their width, which keeps them square.
		TypedValue tvHeight = ta.peekValue(R.styleable.TitleBar_android_layout_height);
		height = (tvHeight != null && tvHeight.type == TypedValue.TYPE_DIMENSION) ? ta.getDimension(
		        R.styleable.TitleBar_android_layout_height, 60) : 60;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, (int) height);
		mTitleBar.setLayoutParams(lp);
		// A resource id wins when the attribute points at a resource; otherwise the same attribute
		// is read as a colour, defaulting to black.
		int rid = ta.getResourceId(R.styleable.TitleBar_tb_barBackground, 0);
		if (rid != 0) {
			mTitleBar.setBackgroundResource(rid);
		} else {
			mTitleBar.setBackgroundColor(ta.getColor(
			        R.styleable.TitleBar_tb_barBackground, Color.BLACK));
		}
		backBtnRes = ta.getResourceId(R.styleable.TitleBar_tb_backBtn,
		        R.drawable.view_title_bar_back_btn);
		// The tb_advancedBtn attribute is read twice: as a string for a text button and as a
		// resource id for an image button, with the back-button drawable as the fallback image.
		advancedBtnText = ta.getString(R.styleable.TitleBar_tb_advancedBtn);
		advancedBtnRes = ta.getResourceId(R.styleable.TitleBar_tb_advancedBtn,
		        R.drawable.view_title_bar_back_btn);
		boolean showBackBtn = ta.getBoolean(R.styleable.TitleBar_tb_showBackBtn,
		        false);
		setTitleBackBtn(showBackBtn);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size from getDimensionPixelSize, or the
		// fallback 20, is applied as raw pixels.
		mText.setTextSize(0, ta.getDimensionPixelSize(
		        R.styleable.TitleBar_tb_textSize, 20));
		mText.setTextColor(ta
		        .getColor(R.styleable.TitleBar_tb_textColor, Color.WHITE));
		mText.setText(ta.getString(R.styleable.TitleBar_tb_title));
		boolean showAdvancedBtn = ta.getBoolean(
		        R.styleable.TitleBar_tb_showAdvancedBtn, false);
		// Passing isText true means a button shown through XML always displays advancedBtnText
		// rather than advancedBtnRes.
		setTitleAdvancedBtn(showAdvancedBtn, true);
		mText.setPadding(mBackbtn.getWidth(), 0, mAdvancedbtn.getWidth(), 0);

	}

	/**
	 * @param text
	 *            设置标题文字
	 */
	public void setTitleText(String text) {
		mText.setText(text);
	}

	public void setAdvancedBtnOnClickListener(OnClickListener listener) {
		mAdvancedbtn.setOnClickListener(listener);
	}

	/**
	 *            设置标题栏是否显示返回按纽，若显示,默认点击返回上一个Activity
	 */
	public void setTitleBackBtn(boolean showBtn) {
		if (showBtn) {
			mBackbtn.setVisibility(VISIBLE);
			ViewGroup.LayoutParams lpBtn = mBackbtn.getLayoutParams();
			lpBtn.width = (int) height;
			mBackbtn.setLayoutParams(lpBtn);
			mBackbtn.setImageResource(backBtnRes);
			mBackbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (getContext() instanceof Activity) {
						((Activity) getContext()).finish();
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the button's slot in the layout.
			mBackbtn.setVisibility(INVISIBLE);
		}

	}

	/**
	 * @param 设置按钮，是文本字符还是图片,默认是文本字符串
	 */
	public void setTitleAdvancedBtn(boolean showBtn, boolean isText) {
		if (showBtn) {
			mAdvancedbtn.setVisibility(VISIBLE);
			ViewGroup.LayoutParams lpBtn = mAdvancedbtn.getLayoutParams();
			lpBtn.width = (int) height;
			mAdvancedbtn.setLayoutParams(lpBtn);
			if (isText) {
				mAdvancedbtn.setText(advancedBtnText);
			} else {
				mAdvancedbtn.setBackgroundResource(advancedBtnRes);
			}
		} else {
			mAdvancedbtn.setVisibility(INVISIBLE);
		}

	}

	/**
	 *            设置按钮，可以是图标也可以是文字，均由resId设置
	 */
	public void setTitleAdvancedBtn(int resId, boolean isText) {
		mAdvancedbtn.setVisibility(VISIBLE);
		ViewGroup.LayoutParams lpBtn = mAdvancedbtn.getLayoutParams();
		// Unlike the boolean form, this one sizes the button to its content and adds right padding
		// from DisplayUtil.dip2px(context, 10).
		lpBtn.width = LayoutParams.WRAP_CONTENT;
		mAdvancedbtn.setLayoutParams(lpBtn);
		mAdvancedbtn.setPadding(0, 0, DisplayUtil.dip2px(getContext(), 10), 0);
		if (isText) {
			// Here resId is a string resource, and in the else branch a drawable resource. The
			// text colour is forced to white, which setTitleAdvancedBtnTextColor can override
			// afterwards.
			mAdvancedbtn.setText(resId);
			mAdvancedbtn.setTextColor(Color.WHITE);
		} else {
			mAdvancedbtn.setBackgroundResource(resId);
		}

	}

	/**
	 * @param 设置文字的颜色
	 */
	public void setTitleAdvancedBtnTextColor(int color) {
		mAdvancedbtn.setTextColor(color);
	}

}
