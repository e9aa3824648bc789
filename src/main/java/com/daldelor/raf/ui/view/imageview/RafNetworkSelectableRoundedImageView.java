/*
 * Shows a network image clipped to a rounded rectangle with 6 dp corners, and can switch it to
 * greyscale. The rectangle clip wraps FramedNetworkImageView's drawing, which adds its own
 * circular clip and border inside it.
 */
package com.daldelor.raf.ui.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.daldelor.raf.util.DisplayUtil;

/**
 * 圆角网络图片，可置灰显示
 *
 */
public class RafNetworkSelectableRoundedImageView extends FramedNetworkImageView {

	private static final float CORNER_RADIUS_DP = 6f;

	private float mCornerRadius;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RafNetworkSelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.CENTER_CROP);
		mCornerRadius = DisplayUtil.dip2px(getContext(), CORNER_RADIUS_DP);
	}

	/**
	 * 置灰(去饱和)或恢复彩色显示
	 */
	public void setToGrey(boolean grey) {
		// Saturation 0 removes all colour; clearing the filter brings the original colours back.
		if (grey) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			setColorFilter(new ColorMatrixColorFilter(matrix));
		} else {
			clearColorFilter();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on each draw from the current size, so resizing needs no extra step.
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}

}
