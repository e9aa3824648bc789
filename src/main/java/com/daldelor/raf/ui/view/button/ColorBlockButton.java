/*
 * Adds press feedback to the colour block button. Acting as its own touch listener, it fades the
 * view to 70% opacity on touch down and back to full opacity on release or cancel, over 200 ms
 * each time.
 */
package com.daldelor.raf.ui.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**-----------------------------------------------------------------------
 * 类名：ColorBlockButton
 * 功能： 支持的功能：
 * 		button背景色设置
 * 		button背景上的标题文字设置，设置颜色和大小
 ------------------------------------------------------------------------
 */

public class ColorBlockButton extends BaseColorBlockButton implements View.OnTouchListener{

	protected Animation pressAlphaAnimation = null;
	protected Animation releaseAlphaAnimation = null;
	
	public ColorBlockButton(Context context)
	{
		super(context);
		// This call is needed after super(). The base constructor already ran this override, but
		// the "= null" field initializers run afterwards and clear the animations, so this call
		// rebuilds them.
		init(context, null, 0);
	}
	
	public ColorBlockButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ColorBlockButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	@Override
	protected void init(Context context, AttributeSet attrs, int defStyle) 
	{
		super.init(context, attrs, defStyle);
		
		initAnimation();
		setOnTouchListener(this);
	}
	
	private void initAnimation() 
	{
	    pressAlphaAnimation = new AlphaAnimation(1f, 0.7f);
	    
	    releaseAlphaAnimation = new AlphaAnimation(0.7f, 1f);
	    
    }


	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		int act = event.getAction();
		if(act == MotionEvent.ACTION_DOWN)
		{
		    pressAlphaAnimation.setDuration(200);
		    pressAlphaAnimation.setFillAfter(true);
            this.startAnimation(pressAlphaAnimation);
		}
		else if(act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL)
		{
		    releaseAlphaAnimation.setDuration(200);
		    releaseAlphaAnimation.setFillAfter(true);
		    this.startAnimation(releaseAlphaAnimation);
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling, including
		// clicks, still runs.
		return false;
	}
}
