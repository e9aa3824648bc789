/*
 * Adds an optional icon and subtitle to the colour block button, with optional pixel positions for
 * the title, icon and subtitle, and a press effect that can combine the inherited fade with a
 * slight shrink. init reads the extra ColorBlockButton attributes into fields, and the setters
 * change those fields and call invalidate. onDraw then paints the background, title, icon and
 * subtitle in that order from those fields. A position of -1 means unset, and title and icon use
 * their top values only when the subtitle pair is also set.
 */
package com.daldelor.raf.ui.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.daldelor.raf.R;

/**-----------------------------------------------------------------------
 * 类名：ColorBlockScaleButton
 * 功能： 支持的功能：
 * 		button背景色设置
 * 		button背景上的标题文字设置，设置颜色和大小
 * 		button中间图标设置
 * 		button子标题文字设置，设置颜色和大小
 ------------------------------------------------------------------------
 */

public class ColorBlockScaleButton extends ColorBlockButton implements View.OnTouchListener
{
	
	/**
	 * Drawable resource id of the icon; 0 means no icon is drawn.
	 */
	private int mImage = 0;
	
	//sub title name
	private String subTitle;
	private int subTitleColor;
	private int subTitleColorDefault = 0xff666666;
	private float subTitleSize;
	private float subTitleSizeDefault = 24f;
	
	/**
	 * -1 is the unset sentinel, tested with "> -1" in the draw methods, so any attribute or setter
	 * value of -1 or below counts as unset.
	 */
	private float leftText = -1;
	private float leftSubTitle = -1;
	private float leftImg = -1;
	private float topText = -1;
	private float bottomSubTilte = -1;
	private float topImg = -1;
	
	/**
	 * Both press effects start off, so with neither enabled the touch animation set is empty and
	 * the view shows no visible reaction.
	 */
	private boolean scaleable = false;
	private boolean colorChangeable = false;
	
	
	public ColorBlockScaleButton(Context context)
	{
		super(context);
		init(context, null, 0);
	}
	
	public ColorBlockScaleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public ColorBlockScaleButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		// Runs init once more after super(). The parent constructors already invoked this
		// override, but this class's field initializers run after them and reset the positions to
		// -1, the flags to false and the scale animations to null, so this last call is what keeps
		// the attribute values.
		init(context, attrs, defStyle);
	}
	
	@Override
	protected void init(Context context, AttributeSet attrs, int defStyle) 
	{
		super.init(context, attrs, defStyle);
	        
		initAnimation();
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorBlockButton);
		if(array != null)
		{
			int count = array.getIndexCount();
			for (int i = 0; i < count; i++) 
			{
				int index = array.getIndex(i);
			
				if(index == R.styleable.ColorBlockButton_cbb_image)
				{
					// getResourceId falls back to ic_launcher only when the attribute is present
					// but is not a resource reference.
					mImage = array.getResourceId(index, R.drawable.ic_launcher);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_subTitle)
				{
					subTitle = array.getString(index);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_subTitleColor)
				{
					subTitleColor = array.getColor(index, subTitleColorDefault);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_subTitleSize)
				{
					subTitleSize = array.getDimension(index, subTitleSizeDefault);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_left_text) 
				{
					leftText = array.getDimension(index, -1.f);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_left_subTitle)
				{
					leftSubTitle = array.getDimension(index, -1.f);
				}
				
				else if(index == R.styleable.ColorBlockButton_cbb_top_text)
				{
					topText = array.getDimension(index, -1.f);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_bottom_subTitle)
				{
					bottomSubTilte = array.getDimension(index, -1.f);
				}
				
				else if(index == R.styleable.ColorBlockButton_cbb_left_img)
				{
					leftImg = array.getDimension(index, -1.f);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_top_img)
				{
					topImg = array.getDimension(index, -1.f);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_scaleable)
				{
					scaleable = array.getBoolean(index, false);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_colorchangeable)
				{
					colorChangeable = array.getBoolean(index, false);
				}
			}
		}
		array.recycle();
		
		setOnTouchListener(this);
	}

    private Animation scaleAnimation_small = null;
	private Animation scaleAnimation_large = null;
	
	
	private void initAnimation() 
	{
	    // Shrinks to 98% around a fixed pivot 50 px from the view's left and top, not around its
	    // centre. On a 200 by 100 view the right edge moves in by 3 px and the bottom edge by 1
	    // px.
	    scaleAnimation_small = new ScaleAnimation(1f, 0.98f, 1f, 0.98f, 
                ScaleAnimation.ABSOLUTE, 50f, ScaleAnimation.ABSOLUTE, 50f);
        scaleAnimation_large = new ScaleAnimation(0.98f, 1f, 0.98f, 1f, 
                ScaleAnimation.ABSOLUTE, 50f, ScaleAnimation.ABSOLUTE, 50f);
        
    }
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// super.onDraw paints the background and, because drawTitle is overridden, already runs
		// this class's drawTitle when a title is set.
		super.onDraw(canvas);

		if(!TextUtils.isEmpty(text))
			drawTitle(canvas);
		if(mImage != 0)
			drawImage(canvas);
		if(!TextUtils.isEmpty(subTitle))
			drawSubTitle(canvas);
	}
	
	@Override
	protected void drawTitle(Canvas canvas) 
	{
		
		Rect mBounds = new Rect();
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(textColor);
		mPaint.setTextSize(textSize);
		mPaint.getTextBounds(text, 0, text.length(), mBounds);
		float textWidth = mBounds.width();
		float textHeight = mBounds.height();
		
		// The title uses explicit placement only when both leftText and topText are set. topText
		// is then used as the baseline y only if the subtitle pair is also set; otherwise the text
		// is centred vertically by its ink height, so a height of 100 and textHeight of 20 give a
		// baseline of 50+10=60.
		if(leftText > -1 && topText > -1)
		{
		    if(leftSubTitle > -1 && bottomSubTilte > -1)
		        canvas.drawText(text, leftText, topText , mPaint);
		    else
		        canvas.drawText(text, leftText, getHeight()/2 + textHeight/2, mPaint);
		}
		else
		{
    		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();  
    		float fontHeight = fontMetrics.bottom - fontMetrics.top;
    		float textBaseY = getHeight() - (getHeight() - fontHeight) / 2 - fontMetrics.bottom;
    		canvas.drawText(text, getWidth()/2 - textWidth/2, textBaseY, mPaint);
		}
	}
	
	private void drawImage(Canvas canvas) 
	{
			
	    // The icon is decoded from resources on every draw.
	    Bitmap b = BitmapFactory.decodeResource(getResources(), mImage);
	    // Makes a bitmap that covers the whole decoded image with no matrix, so the drawn icon
	    // keeps its decoded size.
	    Bitmap bScaled = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), null, true);
	    
	    // Follows the same rule as the title. Explicit left and top are used together only when
	    // the subtitle pair is set; otherwise the explicit left is used with the icon centred
	    // vertically, and with no explicit position the icon is centred both ways, so a 40 px icon
	    // in a 200 by 100 view goes to (80, 30).
	    if(leftImg > -1 && topImg > -1)
        {
            if(leftSubTitle > -1 && bottomSubTilte > -1)
                canvas.drawBitmap(bScaled, leftImg , topImg,  null);
            else
                canvas.drawBitmap(bScaled, leftImg , getHeight()/2 - bScaled.getHeight()/2,  null);
        }
        else
        {
            canvas.drawBitmap(bScaled, getWidth()/2 - bScaled.getWidth()/2, getHeight()/2 - bScaled.getHeight()/2,  null);
        }
	}
	
	private void drawSubTitle(Canvas canvas)
	{
	    Log.i("ccc", "ccc---leftSubTitle is:"+leftSubTitle);
	    Paint subTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subTitlePaint.setColor(subTitleColor);
        subTitlePaint.setTextSize(subTitleSize);
        Rect subTitleBounds = new Rect();
        subTitlePaint.getTextBounds(subTitle, 0, subTitle.length(), subTitleBounds);
        float subTitleWidth = subTitleBounds.width();
        float subTitleHeight = subTitleBounds.height();
        
        // With both subtitle values set, the baseline is the height minus bottomSubTilte plus the
        // ink height: height 100, bottom 30 and ink height 12 give 82. Otherwise the subtitle is
        // centred using its ink box.
        if(leftSubTitle > -1 && bottomSubTilte > -1)
            canvas.drawText(subTitle, leftSubTitle , getHeight() - bottomSubTilte + subTitleHeight , subTitlePaint);
        else
            canvas.drawText(subTitle, getWidth()/2 - subTitleWidth/2, getHeight()/2 + subTitleHeight/2, subTitlePaint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
	    int act = event.getAction();
	    if(act == MotionEvent.ACTION_DOWN)
	    {
	        // Passing true makes the child animations share the set's interpolator, and the 200 ms
	        // duration set on the set applies to each added animation.
	        AnimationSet pressAnimation = new AnimationSet(true);
	        pressAnimation.setDuration(200);
	        
	        if(colorChangeable)
	        {
        	    // pressAlphaAnimation is the fade built by the parent class.
        	    pressAnimation.addAnimation(pressAlphaAnimation);
	        }
    	    
    	    if(scaleable)
    	    {
                pressAnimation.addAnimation(scaleAnimation_small);
    	    }
            
    	    // fillAfter keeps the pressed state showing after the animation ends, until release
    	    // starts the reverse set.
    	    pressAnimation.setFillAfter(true);
            v.startAnimation(pressAnimation);
	        
	    }
	    else if(act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL)
	    {
	        AnimationSet releaseAnimation = new AnimationSet(true);
	        releaseAnimation.setDuration(200);
	        
	        if(colorChangeable)
            {
	            releaseAnimation.addAnimation(releaseAlphaAnimation);
            }
            
            if(scaleable)
            {
                releaseAnimation.addAnimation(scaleAnimation_large);
            }
            
            releaseAnimation.setFillAfter(true);
            v.startAnimation(releaseAnimation);
	    }
		// Returns false so the event still reaches the view's own handling, such as clicks.
		return false;
	}
	
	public void setCBBIcon(int icon)
    {
        mImage = icon;
        
        invalidate();
    }
	
	/**
	 * 
	 * @Title: setCBBSubTitle 
	 * @Description: 设置子标题文字 
	 * @param @param title
	 * @return void
	 * @throws
	 */
	public void setCBBSubTitle(String title)
	{
		this.subTitle = title;
		
		this.invalidate();
	}
	
	public void setCBBSubTitleSize(float size)
	{
		this.subTitleSize = size;
		
		this.invalidate();
	}
	
	public void setCBBSubTitleColor(int theColor)
	{
		this.subTitleColor = theColor;
		
		this.invalidate();
	}
	
	
	/**
	 * 
	 * @Title: setCBBTextLeft 
	 * @Description: title文字起点距离左边界的距离（屏幕参照） 
	 * @param @param left
	 * @return void
	 * @throws
	 */
	public void setCBBTextLeft(float left)
	{
	    this.leftText = left;
	    
	    this.invalidate();
	}
	
	/**
	 * 
	 * @Title: setCBBTextTop 
	 * @Description: title文字起点距离上边界的距离（屏幕参照） 
	 * @param @param top
	 * @return void
	 * @throws
	 */
	public void setCBBTextTop(float top)
	{
	    this.topText = top;
	    
	    this.invalidate();
	}
	
	 public void setCBBSubtitleLeft(float left)
     {
         this.leftSubTitle = left;
         
         this.invalidate();
     }
     
     public void setCBBSubtitleBottom(float bottom)
     {
         this.bottomSubTilte = bottom;
         
         this.invalidate();
     }
	
	public void setCBBIconLeft(float left)
    {
	    this.leftImg = left;
        
        this.invalidate();
    }
    
    public void setCBBIconTop(float top)
    {
        this.topImg = top;
        
        this.invalidate();
    }

    /**
     * Only the flag changes, with no redraw, because the flag is read at the next touch.
     */
    public void setCBBScaleable(boolean scaleable)
    {
        this.scaleable = scaleable;
    };
	    
    public void setCBBColorChangeable(boolean colorChangeable)
	{   
        this.colorChangeable = colorChangeable;
	};
}
