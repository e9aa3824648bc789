/*
 * A half-circle gauge view that shows a finished amount against a target amount. setAmountTarget
 * scales both amounts against 1.2 times the larger one, then sets the tick angles and labels, the
 * centre text and a single data slice. chartRender passes the centre text, the HALF type and the
 * data to the chart, and render draws it. Call setAmountTarget before chartRender, because
 * chartRender reads the mDataInfo and mlPieData fields that it fills.
 */
package com.daldelor.mobilecrm.ui.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.util.DisplayUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PieData;
import org.xclcharts.common.MathHelper;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.view.GraphicalView;

/**
 * 半圆图
 */
public class HalfCircleChartView extends GraphicalView {

	private String TAG = "HalfCircleChartView";
	private CircleChart chart = null;
	/**
	 * 图表数据
	 */
	private List<PieData> mlPieData = new LinkedList<PieData>();
	/**
	 * 图表中心显示
	 */
	private String mDataInfo = "";

	public HalfCircleChartView(Context context) {
		super(context);
		chart = new CircleChart(getContext());
	}

	public HalfCircleChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		chart = new CircleChart(getContext());
	}

	public HalfCircleChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		chart = new CircleChart(getContext());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// 获取控件高度
		int chartHeight = this.getHeight();
		// getHeight() already equals h at this point, so the chart range is twice the view's
		// height.
		chart.setChartRange(w, h + chartHeight);
	}

	/**
	 * Exceptions here are printed and swallowed, so a failed setup leaves the chart with its
	 * previous settings.
	 */
	public void chartRender() {
		try {
			chart.setAttributeInfo(mDataInfo);
			// 设置渲染模式
			chart.setCircleType(XEnum.CircleType.HALF);
			chart.setDataSource(mlPieData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses two decimal places by default.
	 */
	public void setAmountTarget(float targetAmount, float finishAmount) {
		this.setAmountTarget(targetAmount, finishAmount, 2);
	}

	/**
	 * 设置目标金额，完成金额
	 * 
	 * @param targetAmount
	 *            目标金额
	 * @param finishAmount
	 *            完成金额
	 * @param scaler
	 *            保留小数位数
	 */
	public void setAmountTarget(float targetAmount, float finishAmount, int scaler) {
		float max = targetAmount > finishAmount ? targetAmount : finishAmount;

		// This adds 20% headroom. For target 100 and finish 80, max is 120, perFinish is 0.667 and
		// perTarget is 0.833, which give tick angles of 120 and 150 degrees.
		max = max * 1.2f;
		targetAmount = MathHelper.getInstance().round(targetAmount, scaler);
		finishAmount = MathHelper.getInstance().round(finishAmount, scaler);

		float perFinish = 0;
		float perTarget = 0;
		float perDistance = 0;
		// When both amounts are zero or negative, every fraction stays 0 and no division by zero
		// occurs.
		if (max > 0) {
			perFinish = finishAmount / max;
			perTarget = targetAmount / max;
			perDistance = Math.abs((targetAmount - finishAmount) / max);
		}
		float smaller = perFinish < perTarget ? perFinish : perTarget;
		// 较小的比例过小时不显示0
		boolean showZero = true;
		// 0.02 of the arc is 3.6 degrees; labels closer together than this would overlap.
		if (smaller < 0.02) {
			showZero = false;
		}
		// 如果完成金额与目标差距过小，不要显示
		boolean showFinish = true;
		if (perDistance < 0.02) {
			showFinish = false;
		}
		float distanceAmount = finishAmount - targetAmount;
		distanceAmount = MathHelper.getInstance().round(distanceAmount, scaler);
		chart.getLabelPaint().setTextSize(DisplayUtil.sp2px(this.getContext(), 24f));
		// A distance of exactly zero is shown as "+0.0" in the green colour.
		if (distanceAmount >= 0) {
			chart.getLabelPaint().setColor(Color.rgb(72, 201, 176));
			mDataInfo = "+" + Float.toString(distanceAmount);
		} else {
			chart.getLabelPaint().setColor(getContext().getResources().getColor(R.color.red));
			mDataInfo = Float.toString(distanceAmount);
		}
		// --定制半圆
		List<String> rlabels = new ArrayList<String>();
		List<Float> angels = new ArrayList<Float>();
		rlabels.add(showZero ? "0" : "");
		angels.add(0.0f);
		rlabels.add(showFinish? "当前:" + finishAmount : "");
		angels.add(180.0f * perFinish);
		rlabels.add("目标:" + targetAmount);
		angels.add(180.0f * perTarget);
		// The end label drops the fraction of max, so 120.5 shows as "120".
		rlabels.add(Integer.toString((int) max));
		angels.add(180.0f);
		chart.addInnerTicksAxis(1, angels, rlabels);
		mlPieData.clear();
		// The single slice's percentage is relative to max, not to the target: 80 of 120 shows as
		// "66.67%".
		mlPieData.add(new PieData(Float.toString(MathHelper.getInstance().round(perFinish * 100, scaler)) + "%", perFinish, Color.rgb(72, 201, 176)));
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// Drawing errors are only logged, so a bad frame does not crash the view.
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

}
