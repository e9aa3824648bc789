/*
 * Draws a ring gauge onto a given Canvas. It paints a grey background ring, either full or half,
 * then one coloured arc per data item, then optional tick lines with labels inside the ring, then
 * a caption in the centre. Callers set the size through setChartRange, along with type, data,
 * ticks and caption, and then call render. render draws nothing until both sizes are positive.
 * Every length comes from the shorter side, so the ring stays round inside any rectangle.
 */
package com.daldelor.mobilecrm.ui.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.daldelor.raf.util.DisplayUtil;

import org.xclcharts.chart.PieData;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 环形进度图：数据值为0~1的比例。HALF时为上半圆，从左(0°)到右(180°)；FULL时为整圆，从顶部顺时针。
 * 刻度标签按角度画在圆环内侧，属性文字画在圆心。
 */
public class CircleChart {

	private float mWidth;
	private float mHeight;
	private String mAttributeInfo = "";
	private XEnum.CircleType mCircleType = XEnum.CircleType.FULL;
	private List<PieData> mDataSource = new ArrayList<PieData>();

	/**
	 * Scale applied in render to the space inside the ring's inner edge when ticks are placed;
	 * padding is then taken off.
	 */
	private float mTickRadiusPct = 1;
	private List<Float> mTickAngles = new ArrayList<Float>();
	private List<String> mTickLabels = new ArrayList<String>();

	private Paint mLabelPaint;
	private Paint mTickPaint;
	private Paint mBgPaint;
	private Paint mArcPaint;
	private float mPadding;

	public CircleChart(Context context) {
		mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
		mLabelPaint.setTextSize(DisplayUtil.sp2px(context, 18));
		mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTickPaint.setColor(Color.GRAY);
		mTickPaint.setTextSize(DisplayUtil.sp2px(context, 11));
		mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBgPaint.setStyle(Paint.Style.STROKE);
		mBgPaint.setColor(Color.rgb(230, 230, 230));
		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mPadding = DisplayUtil.dip2px(context, 4);
	}

	public void setChartRange(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public void setAttributeInfo(String info) {
		mAttributeInfo = info;
	}

	public void setCircleType(XEnum.CircleType type) {
		mCircleType = type;
	}

	public void setDataSource(List<PieData> dataSource) {
		mDataSource = dataSource;
	}

	public Paint getLabelPaint() {
		return mLabelPaint;
	}

	public void addInnerTicksAxis(float radiusPct, List<Float> angles, List<String> labels) {
		mTickRadiusPct = radiusPct;
		mTickAngles = angles;
		mTickLabels = labels;
	}

	public void render(Canvas canvas) throws Exception {
		if (mWidth <= 0 || mHeight <= 0) {
			return;
		}
		boolean half = mCircleType == XEnum.CircleType.HALF;
		float cx = mWidth / 2;
		float cy = mHeight / 2;
		// Example: a 200x100 range with 8 px padding gives outer 42, ring width 7.56 and stroke
		// radius 38.22, so the stroke's outer edge lands on outer.
		float outer = Math.min(mWidth, mHeight) / 2 - mPadding;
		float ringWidth = outer * 0.18f;
		float radius = outer - ringWidth / 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		// Canvas angles run clockwise from 3 o'clock. 180 with a 180 sweep covers the upper half
		// from left to right, and 270 starts a full ring at the top.
		float startAngle = half ? 180 : 270;
		float totalSweep = half ? 180 : 360;

		mBgPaint.setStrokeWidth(ringWidth);
		mArcPaint.setStrokeWidth(ringWidth);
		canvas.drawArc(oval, startAngle, totalSweep, false, mBgPaint);
		float start = startAngle;
		for (PieData data : mDataSource) {
			// Arcs follow one another from startAngle. On a full ring, values 0.25 and 0.5 sweep
			// 90 and then 180 degrees.
			float sweep = (float) (totalSweep * data.getValue());
			mArcPaint.setColor(data.getColor());
			canvas.drawArc(oval, start, sweep, false, mArcPaint);
			start += sweep;
		}

		float tickRadius = (outer - ringWidth) * mTickRadiusPct - mPadding;
		float tickHeight = mTickPaint.getTextSize();
		for (int i = 0; i < mTickAngles.size() && i < mTickLabels.size(); i++) {
			float angle = mTickAngles.get(i);
			// Tick angles use a 0 to 180 scale, and a full ring doubles them. So 90 lands at the
			// top of a half ring and at the bottom of a full one.
			double rad = Math.toRadians(startAngle + (half ? angle : angle * 2));
			float x = cx + (float) (tickRadius * Math.cos(rad));
			float y = cy + (float) (tickRadius * Math.sin(rad));
			float rx = cx + (float) (outer * Math.cos(rad));
			float ry = cy + (float) (outer * Math.sin(rad));
			canvas.drawLine(x, y, rx, ry, mTickPaint);
			float cos = (float) Math.cos(rad);
			// Labels near the left or right edge (|cos| above 0.7) are aligned so their text runs
			// toward the centre.
			if (cos < -0.7f) {
				mTickPaint.setTextAlign(Paint.Align.LEFT);
			} else if (cos > 0.7f) {
				mTickPaint.setTextAlign(Paint.Align.RIGHT);
			} else {
				mTickPaint.setTextAlign(Paint.Align.CENTER);
			}
			float sin = (float) Math.sin(rad);
			// Because y grows downward, labels in the upper half (sin below 0) drop one text
			// height toward the centre. On a half ring, labels at or below the horizontal are
			// lifted by a quarter height.
			canvas.drawText(mTickLabels.get(i), x, y + (sin < 0 ? tickHeight : 0) - (half && sin > -0.1f ? tickHeight / 4 : 0), mTickPaint);
		}

		// On a half ring the caption baseline sits descent plus one tick-text height above cy,
		// inside the arch. On a full ring, averaging ascent and descent centres the text on cy.
		float textY = half ? cy - mLabelPaint.descent() - tickHeight
				: cy - (mLabelPaint.ascent() + mLabelPaint.descent()) / 2;
		canvas.drawText(mAttributeInfo, cx, textY, mLabelPaint);
	}
}
