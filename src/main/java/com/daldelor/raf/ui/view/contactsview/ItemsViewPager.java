/*
 * ViewPager that starts paging only on a mostly horizontal drag, and sets its height to its
 * tallest child or to a chosen view. Move events are withheld from the pager until a drag
 * qualifies. After that, the parent is told not to intercept until the gesture ends.
 */
package com.daldelor.raf.ui.view.contactsview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daldelor.raf.util.DisplayUtil;

public class ItemsViewPager extends ViewPager {
    private View displayView;

    private float xDown;// node点击down坐标

    private float yDown;

    private float xMove;// node点击move坐标

    private float yMove;

    /**
     * Set once a drag qualifies as horizontal; cleared on up or cancel.
     */
    private boolean viewpagersroll = false;

    /**
     * Checked only for move events in dispatchTouchEvent; setEnabled stores it without calling the
     * superclass.
     */
    private boolean enabled = true;

    public ItemsViewPager(Context context) {
        super(context);
    }

    public ItemsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayView(View displayView) {
        this.displayView = displayView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            xDown = ev.getRawX();
            yDown = ev.getRawY();

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            xMove = ev.getRawX();
            yMove = ev.getRawY();
            if (!enabled) {
                return dispatchTouchEvent;
            }
            if (viewpagersroll) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            } else if (Math.abs(yMove - yDown) < 50 && Math.abs(xMove - xDown) > 20) {
                viewpagersroll = true;
            } else {
                // Returning false without calling super means the pager never sees this move.
                return dispatchTouchEvent;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            viewpagersroll = false;
        }
        dispatchTouchEvent = super.dispatchTouchEvent(ev);

        return dispatchTouchEvent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (displayView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Children are measured with unlimited height so that their natural height is
                // found.
                child.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0,
                                MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height)
                    height = h;
            }
        } else {
            displayView.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED));
            height = displayView.getMeasuredHeight();
        }
        if (height == 0) {
            // Falls back to 80 dp when nothing reports a height, for example when there are no
            // children.
            height = DisplayUtil.dip2px(getContext(), 80);
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
