/*
 * A ViewPager subclass whose only change is in onInterceptTouchEvent, which turns an
 * IllegalArgumentException from the parent into a logged warning.
 */
package com.daldelor.raf.ui.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daldelor.raf.util.LogUtil;

/**
 * 可容忍触摸拦截异常的 ViewPager 滑动切换控件
 */
public class RafViewPager extends ViewPager
{

    public RafViewPager(Context context) {
	super(context);
    }

    public RafViewPager(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    /*
     * 父类的 onInterceptTouchEvent 可能抛出 IllegalArgumentException，
     * 此处捕获并记录日志后返回 false。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
	try {
	    return super.onInterceptTouchEvent(event);
	} catch (IllegalArgumentException e) {
	    LogUtil.w("UI", "ViewPager", e.getMessage());
	    // Returning false means the event is not intercepted, so it passes on to the child views.
	    return false;
	}
    }
}
