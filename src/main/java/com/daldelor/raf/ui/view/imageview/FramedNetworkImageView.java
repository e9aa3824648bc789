/*
 * Draws a network image clipped to a circle with an optional stroked ring around it. The outer
 * radius comes from the outerRadiusRat attribute, or from half the smaller side when that is 0.
 * Border width and colour come from attributes, default to 0 and white, and the width can be
 * changed in code.
 */
package com.daldelor.raf.ui.view.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.daldelor.raf.R;

/**
 * 圆形带边框的网络图片(头像)
 * outerRadiusRat为外圆半径，为0时取控件宽高较小值的一半
 */
public class FramedNetworkImageView extends RafNetworkImageView {

	private int mOuterRadius;
	private int mBorderWidth;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();

	public FramedNetworkImageView(Context context) {
		super(context);
		init(Color.WHITE);
	}

	public FramedNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FramedNetworkImageView);
		mOuterRadius = a.getDimensionPixelSize(R.styleable.FramedNetworkImageView_outerRadiusRat, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.FramedNetworkImageView_borderWidth, 0);
		int borderColor = a.getColor(R.styleable.FramedNetworkImageView_borderColor, Color.WHITE);
		a.recycle();
		init(borderColor);
	}

	private void init(int borderColor) {
		setScaleType(ScaleType.CENTER_CROP);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(borderColor);
	}

	public void setBorderWidth(int borderWidth) {
		mBorderWidth = borderWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Worked case: a 100×80 view with no outer radius gives radius 40. With a 4 px border the
		// image is clipped to radius 36, and the stroke, centred at 38, covers 36 to 40, so ring
		// and image meet without a gap.
		float radius = mOuterRadius > 0 ? mOuterRadius : Math.min(cx, cy);
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius - mBorderWidth, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

}
