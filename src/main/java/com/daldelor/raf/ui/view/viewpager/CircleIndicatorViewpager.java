/*
 * A concrete IndicatorViewpager that supplies a CirclePageIndicator and styles it, together with
 * the placeholder image, from the CircleIndicatorViewpager XML attributes. The parent constructor
 * calls getIndicator first and setAttributeSets afterwards, so both hooks run during construction.
 */
package com.daldelor.raf.ui.view.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.daldelor.raf.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

/**
 * Title: CircleIndicatorViewpager
 */
public class CircleIndicatorViewpager extends IndicatorViewpager {

	public CircleIndicatorViewpager(Context context) {
		this(context, null);
	}
	public CircleIndicatorViewpager(Context context,AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public CircleIndicatorViewpager(Context context, AttributeSet attrs,
	        int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void setAttributeSets(AttributeSet attrs) {
		// This runs from the superclass constructor after getIndicator, so the cast below sees the
		// CirclePageIndicator created there; mContext and mDefaultImage are already set by then.
		TypedArray ta = mContext.obtainStyledAttributes(attrs,
		        R.styleable.CircleIndicatorViewpager);
		mDefaultImage.setImageResource(ta.getResourceId(
		        R.styleable.CircleIndicatorViewpager_civ_defaultImage,
		        R.drawable.view_image_default));
		    CirclePageIndicator indicator = (CirclePageIndicator) mViewPagerIndicator;
		    // One padding value is applied to all four sides. An unset radius falls back to 0 and
		    // an unset stroke width to 1 pixel.
		    int padding = (int) ta.getDimension(R.styleable.CircleIndicatorViewpager_civ_indicatorPadding, 0);
		    indicator.setPadding(padding, padding, padding, padding);
		    indicator.setFillColor(ta.getColor(R.styleable.CircleIndicatorViewpager_fillColor, Color.WHITE));
		    indicator.setRadius(ta.getDimension(R.styleable.CircleIndicatorViewpager_radius, 0));
		    indicator.setSnap(ta.getBoolean(R.styleable.CircleIndicatorViewpager_snap, false));
		    indicator.setStrokeColor(ta.getColor(R.styleable.CircleIndicatorViewpager_strokeColor, Color.WHITE));
		    indicator.setStrokeWidth(ta.getDimension(R.styleable.CircleIndicatorViewpager_strokeWidth, 1));
		    indicator.setPageColor(ta.getColor(R.styleable.CircleIndicatorViewpager_pageColor, Color.WHITE));
		    ta.recycle();
	}
	
	@Override
	protected PageIndicator getIndicator() {
		return new CirclePageIndicator(mContext);
	}
}
