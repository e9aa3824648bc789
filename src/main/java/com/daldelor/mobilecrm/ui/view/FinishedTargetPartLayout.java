/*
 * Shows a title together with finished, target and over-or-short figures. Construction inflates
 * the part layout and adds it as the single child. setFinishedAndTargetPart fills in the numbers
 * and derives the difference, which is colored by its sign.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;

/**
 * 
 * @ClassName FinishedTargetPartLayout
 * @Description [完成|目标|超出 视图]
 */
public class FinishedTargetPartLayout extends LinearLayout {

	private View mainView;
	private TextView mFinishedPartTextView;
	private TextView mTargetPartTextView;
	private TextView mOverPartTextView;
	private TextView mTitleTextView;

	public FinishedTargetPartLayout(Context context) {
		super(context);
		initView(context);
	}

	public FinishedTargetPartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FinishedTargetPartLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with no parent, so the layout's own root params are dropped; the addView call
		// below supplies full width and wrap-content height instead.
		this.mainView = LayoutInflater.from(context).inflate(R.layout.view_finishedtarget_part, null);
		mTitleTextView = (TextView) mainView.findViewById(R.id.titlePartTextView);
		mFinishedPartTextView = (TextView) mainView.findViewById(R.id.finishedPartTextView);
		mTargetPartTextView = (TextView) mainView.findViewById(R.id.targetPartTextView);
		mOverPartTextView = (TextView) mainView.findViewById(R.id.overPartTextView);
		addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(String strTitle) {
		mTitleTextView.setText(strTitle);
	}

	/**
	 * Zero or negative inputs leave fields untouched, so earlier text stays in place. Finished and
	 * over are written only when both values are positive; target is written whenever it is
	 * positive.
	 */
	public void setFinishedAndTargetPart(int valFinished, int valTarget) {
		if (valFinished > 0 && valTarget > 0) {
			mFinishedPartTextView.setText(String.valueOf(valFinished));
		}
		if (valTarget > 0) {
			mTargetPartTextView.setText(String.valueOf(valTarget));
		}
		if (valFinished > 0 && valTarget > 0) {
			// Finished minus target: 12 and 10 give 2 in the first color, while 8 and 10 give -2
			// in the second.
			int result = valFinished - valTarget;
			if (result >= 0) {
				mOverPartTextView.setText(String.valueOf(result));
				mOverPartTextView.setTextColor(Color.parseColor("#4aac79"));
			} else if (result < 0) {
				mOverPartTextView.setText(String.valueOf(result));
				mOverPartTextView.setTextColor(Color.parseColor("#ff2f2f"));
			}
		}
	}
}
