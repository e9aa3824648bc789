/*
 * A base FrameLayout that stacks a placeholder image, a full-size ViewPager and a page indicator
 * pinned to the bottom, with subclasses choosing the indicator and reading XML attributes.
 * setViewpager fills the pager with ViewFragment pages through a ViewFragmentAdapter and links the
 * indicator. It can also start an AutoPlayHandler loop, which startAutoPlay and stopAutoPlay
 * control.
 */
package com.daldelor.raf.ui.view.viewpager;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldelor.raf.R;
import com.viewpagerindicator.PageIndicator;

/**
 * Title: IndicatorViewpager
 */
public abstract class IndicatorViewpager extends FrameLayout {
    protected Context mContext;
    protected ImageView mDefaultImage;
    protected ViewPager mViewpager;
    protected ViewFragmentAdapter mViewFragmentAdapter;
    protected PageIndicator mViewPagerIndicator;
    protected AutoPlayHandler autoHandler;
    /**
     * This is the delay in milliseconds before each page change, kept so startAutoPlay can restart
     * the loop with the same timing.
     */
    private int autoPlayTime;

    public IndicatorViewpager(Context context) {
	this(context, null);
    }

    public IndicatorViewpager(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public IndicatorViewpager(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	this.mContext = context;
	initView(attrs);
    }

    public void setViewpager(FragmentManager fm, Object[] contents, String viewType, boolean autoPlay, int autoPlayTime) {
	mViewFragmentAdapter = new ViewFragmentAdapter(mContext, fm, viewType, R.drawable.view_image_default, contents);
	mViewpager.setAdapter(mViewFragmentAdapter);
	mViewPagerIndicator.setViewPager(mViewpager);
	if (autoPlay) {
	    // The old handler's pending message is removed first; otherwise its self-reposting loop
	    // would keep moving the pager alongside the new one.
	    stopAutoPlay();
	    autoHandler = new AutoPlayHandler(mViewpager, contents.length, autoPlayTime);
	    this.autoPlayTime = autoPlayTime;
	    startAutoPlay();
	}
    }

    public void startAutoPlay() {
	if (null != autoHandler) {
	    // Clearing queued messages before posting keeps a single loop running, so repeated calls
	    // do not speed up paging.
	    autoHandler.removeMessages(AutoPlayHandler.AUTO_PLAY);
	    autoHandler.sendEmptyMessageDelayed(AutoPlayHandler.AUTO_PLAY, autoPlayTime);
	}
    }

    public void stopAutoPlay() {
	if (null != autoHandler) {
	    autoHandler.removeMessages(AutoPlayHandler.AUTO_PLAY);
	}
    }

    protected void initView(AttributeSet attrs) {
	mDefaultImage = new ImageView(mContext);
	LayoutParams diLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	addView(mDefaultImage, diLayoutParams);
	mViewpager = new ViewPager(mContext);
	mViewpager.setId(R.id.viewpager);
	LayoutParams vpLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	mViewpager.setVisibility(View.GONE);
	addView(mViewpager, vpLayoutParams);
	// getIndicator must run before setAttributeSets, which styles the indicator created here; both
	// are subclass hooks called while this constructor is still running.
	mViewPagerIndicator = getIndicator();
	LayoutParams vpiLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	vpiLayoutParams.gravity = Gravity.BOTTOM;
	((View) mViewPagerIndicator).setVisibility(View.GONE);
	addView((View) mViewPagerIndicator, vpiLayoutParams);
	setAttributeSets(attrs);
	// initViewPagers hides the placeholder and shows the pager and indicator straight away.
	initViewPagers();
    }

    protected void initViewPagers() {
	mDefaultImage.setVisibility(View.GONE);
	((View) mViewPagerIndicator).setVisibility(View.VISIBLE);
	mViewpager.setVisibility(View.VISIBLE);
    }

    protected abstract void setAttributeSets(AttributeSet attrs);

    protected abstract PageIndicator getIndicator();
}
