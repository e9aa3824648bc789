/*
 * Sets the network image to scale to fit and keep its aspect ratio, with each side capped at 160
 * dp. For example, a 320x160 dp picture shows at 160x80 dp.
 */
package com.daldelor.mobilecrm.ui.view.comment;

import android.content.Context;
import android.util.AttributeSet;

import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.util.DisplayUtil;

/**
 * 单张配图：保持图片比例，宽高不超过限定大小
 */
public class RafNetworkGridImageView extends RafNetworkImageView {

	private static final int MAX_SIZE_DP = 160;

	public RafNetworkGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int max = DisplayUtil.dip2px(context, MAX_SIZE_DP);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_CENTER);
		setMaxWidth(max);
		setMaxHeight(max);
	}
}
