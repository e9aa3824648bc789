/*
 * Network image view with pinch zoom from 1× to 4×, dragging while zoomed, double tap to toggle 2×
 * zoom, and single tap as a click. Two matrices are kept: a base matrix that fits the drawable
 * centred in the view, and a user matrix for zoom and pan. applyMatrix joins them and clamps the
 * result so the image stays centred or edge-filling, and the sum becomes the image matrix. A new
 * drawable or a resized frame resets the user matrix and refits the base.
 */
package com.daldelor.raf.ui.view.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可缩放的网络图片：双指缩放、拖动、双击放大/还原，单击触发点击事件
 *
 */
public class RafNetworkScaleImageView extends RafNetworkImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** fits the drawable into the view (like FIT_CENTER) */
	private Matrix mBaseMatrix;
	/** the user's zoom and pan on top of the base matrix */
	private Matrix mSuppMatrix;
	/**
	 * Reused buffer for base followed by user matrix; never read outside applyMatrix.
	 */
	private Matrix mDrawMatrix;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public RafNetworkScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		mDrawMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the total zoom to the 1 to 4 range. At scale 3.5 a factor of 1.5 would
				// give 5.25, so the factor becomes 4 / 3.5 ≈ 1.14; below 1 the factor snaps back
				// to exactly 1.
				if (scale * factor < 1f) {
					factor = 1f / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles the zoom: any zoom above 1× resets to the fitted view, otherwise it
				// zooms 2× around the tapped point.
				if (getScale() > 1f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are the previous position minus the current one, hence the
				// negation. At 1× dragging does nothing, because the image already fits.
				if (getScale() > 1f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
		resetMatrix();
	}

	/**
	 * Uses only the X scale of the user matrix. Every scale here is uniform, so it stands for the
	 * whole zoom.
	 */
	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// A zoomed image keeps the drag for itself instead of letting a pager take it.
		getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		// Always consumes the event so that both detectors keep getting the rest of each gesture.
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Only a real change of size or position refits the image, so a layout pass at the same
		// size keeps the user's zoom.
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			resetMatrix();
		}
		return changed;
	}

	/**
	 * Called from ImageView's constructor too (android:src), before init has run.
	 */
	private void resetMatrix() {
		if (mSuppMatrix == null) {
			return;
		}
		mSuppMatrix.reset();
		RectF drawableRect = getDrawableRect();
		if (drawableRect == null) {
			mBaseMatrix.reset();
		} else {
			// Fits the drawable's intrinsic size inside the view, keeping its aspect ratio and
			// centring it.
			mBaseMatrix.setRectToRect(drawableRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * @return the drawable's intrinsic bounds, or null when it has none (ImageView then sizes it to
	 *         the view)
	 */
	private RectF getDrawableRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		return new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	}

	/**
	 * Combines both matrices, keeping the image centred while smaller than the view and its edges
	 * inside the view while larger.
	 */
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		// Without intrinsic bounds the drawable fills the view, so the view's rectangle stands in
		// for the image bounds.
		RectF rect = getDrawableRect();
		if (rect == null) {
			rect = new RectF(0, 0, getWidth(), getHeight());
		}
		mDrawMatrix.mapRect(rect);
		float dx = getBoundOffset(rect.left, rect.right, getWidth());
		float dy = getBoundOffset(rect.top, rect.bottom, getHeight());
		// The correction is also added to the user matrix, so the next gesture starts from the
		// clamped position instead of jumping back.
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.postTranslate(dx, dy);
		setImageMatrix(mDrawMatrix);
	}

	/**
	 * Returns the shift along one axis. For example, a 200-wide image at 50 in a 300 view moves by
	 * (300 − 200) / 2 − 50 = 0. A 600-wide image spanning 20 to 620 moves by −20 so its left edge
	 * meets 0, and one inside the view on neither side is left alone.
	 */
	private static float getBoundOffset(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

}
