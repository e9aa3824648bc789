/*
 * A View that plots numbers as a connected line of dots. onDraw writes the title and unit at the
 * top, then horizontal grid lines with value labels at the left, then one point per value with its
 * number above it and its label on the axis below. initView replaces all four inputs and requests
 * a redraw. With no values, only the title and unit are drawn.
 */
package com.daldelor.mobilecrm.ui.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.daldelor.raf.util.DisplayUtil;

import java.util.LinkedList;

/**
 * 折线图：标题、单位，每个数值一个点，横轴为对应的标签
 */
public class LineChartView extends View {

	private static final int GRID_LINES = 4;

	private String mTitle = "";
	private String mUnit = "";
	private LinkedList<Double> mValues = new LinkedList<Double>();
	private LinkedList<String> mLabels = new LinkedList<String>();

	private Paint mTitlePaint;
	private Paint mTextPaint;
	private Paint mGridPaint;
	private Paint mLinePaint;
	private Paint mPointPaint;

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTitlePaint.setColor(Color.DKGRAY);
		mTitlePaint.setTextSize(DisplayUtil.sp2px(context, 16));
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextSize(DisplayUtil.sp2px(context, 11));
		mGridPaint = new Paint();
		mGridPaint.setColor(Color.LTGRAY);
		mGridPaint.setStrokeWidth(1);
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(Color.rgb(72, 201, 176));
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(DisplayUtil.dip2px(context, 2));
		mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointPaint.setColor(Color.rgb(72, 201, 176));
	}

	public void initView(String title, String unit, LinkedList<Double> values, LinkedList<String> labels) {
		mTitle = title;
		mUnit = unit;
		mValues = values;
		mLabels = labels;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float textHeight = mTextPaint.getTextSize();
		float top = getPaddingTop() + mTitlePaint.getTextSize();
		canvas.drawText(mTitle, width / 2f, top, mTitlePaint);
		top += textHeight * 1.5f;
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(mUnit, getPaddingLeft(), top, mTextPaint);
		top += textHeight;

		int n = mValues.size();
		if (n == 0) {
			return;
		}
		// Both bounds start at 0, so 0 is always on the scale. Values 2 and 4 give a 0 to 4 axis
		// with grid labels 0, 1, 2, 3 and 4.
		double max = 0;
		double min = 0;
		for (Double v : mValues) {
			max = Math.max(max, v);
			min = Math.min(min, v);
		}
		// Values that are all equal, such as all 0, would leave a zero range for the divisions
		// below, so the top is raised by 1.
		if (max == min) {
			max = min + 1;
		}
		// The left margin is the width of the top value's label plus one text height.
		float left = getPaddingLeft() + mTextPaint.measureText(formatValue(max)) + textHeight;
		float right = width - getPaddingRight() - textHeight;
		float bottom = height - getPaddingBottom() - textHeight * 2;
		if (right <= left || bottom <= top) {
			return;
		}

		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= GRID_LINES; i++) {
			double v = min + (max - min) * i / GRID_LINES;
			float y = bottom - (bottom - top) * i / GRID_LINES;
			canvas.drawLine(left, y, right, y, mGridPaint);
			canvas.drawText(formatValue(v), left - textHeight / 2, y + textHeight / 3, mTextPaint);
		}

		// Each value gets an equal column, and its point sits at the column centre. With left 40,
		// right 240 and four values, x is 65, 115, 165 and 215.
		float step = (right - left) / n;
		float radius = DisplayUtil.dip2px(getContext(), 3);
		Path path = new Path();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i++) {
			float x = left + step * (i + 0.5f);
			// Maps min to bottom and max to top, in proportion.
			float y = (float) (bottom - (bottom - top) * (mValues.get(i) - min) / (max - min));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			canvas.drawCircle(x, y, radius, mPointPaint);
			canvas.drawText(formatValue(mValues.get(i)), x, y - radius * 2, mTextPaint);
			// Labels are optional per point; a point with no label leaves the axis blank under it.
			if (i < mLabels.size()) {
				canvas.drawText(mLabels.get(i), x, bottom + textHeight * 1.5f, mTextPaint);
			}
		}
		canvas.drawPath(path, mLinePaint);
	}

	/**
	 * Whole numbers print without decimals (3.0 becomes 3). Other values get one decimal in the
	 * default locale, so 2.34 becomes 2.3.
	 */
	private String formatValue(double v) {
		if (v == Math.rint(v)) {
			return Long.toString((long) v);
		}
		return String.format("%.1f", v);
	}
}
