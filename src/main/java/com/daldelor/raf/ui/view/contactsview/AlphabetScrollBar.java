/*
 * Draws 27 index entries, A to Z and "#", as evenly spaced rows down the view. Touching or
 * dragging maps the finger's y to a row and, each time the row changes, reports that letter to the
 * listener. It also shows the letter in an optional TextView and bolds it. Lifting or cancelling
 * the touch clears the background, the selection and the TextView.
 */
package com.daldelor.raf.ui.view.contactsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daldelor.raf.util.DisplayUtil;

/**
 * 竖向字母索引条，触摸时回调所触字母并在提示TextView中显示
 *
 */
public class AlphabetScrollBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private static final int TOUCHED_BACKGROUND = 0x40000000;

	public interface OnTouchBarListener {
		void onTouch(String letter);
	}

	private OnTouchBarListener mOnTouchBarListener;
	private TextView mTextView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTouchedIndex = -1;

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(DisplayUtil.dip2px(getContext(), 11f));
	}

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		mOnTouchBarListener = listener;
	}

	/**
	 * 设置显示所触字母的提示控件
	 */
	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each row gets an equal share of the height, so a 540 px bar gives 20 px rows. The
		// baseline offset centres the glyph vertically in its row, using ascent (negative) and
		// descent.
		float itemHeight = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float baselineOffset = itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setFakeBoldText(i == mTouchedIndex);
			canvas.drawText(LETTERS[i], x, itemHeight * i + baselineOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// At y = 105 on a 540 px bar the index is 105 / 540 × 27 = 5.25, truncated to 5, which is
		// "F". A cast truncates toward zero, so a y just above the top still gives index 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundColor(TOUCHED_BACKGROUND);
			// fall through: the first touch selects a letter as well
		case MotionEvent.ACTION_MOVE:
			// Indexes outside the bar, reached by dragging past its ends, are ignored. Repeats of
			// the current row are skipped, so the listener fires only once per letter change.
			if (index >= 0 && index < LETTERS.length && index != mTouchedIndex) {
				mTouchedIndex = index;
				if (mOnTouchBarListener != null) {
					mOnTouchBarListener.onTouch(LETTERS[index]);
				}
				if (mTextView != null) {
					mTextView.setText(LETTERS[index]);
					mTextView.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			// Returning true for the down event is what makes the view receive the following move
			// and up events.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mTouchedIndex = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

}
