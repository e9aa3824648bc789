/*
 * Draws a filled rounded rectangle the size of the view in one background colour and, when a title
 * string is set, draws that string centred on it. Colours, title, text size and corner radius come
 * from the ColorBlockButton styleable attributes, which init reads once. The setters change the
 * same fields and call invalidate, so onDraw repaints with the new values. backPaint is built in
 * init and must exist before setCBBBackgroundColor is called, while drawTitle builds a fresh Paint
 * on every draw from textColor and textSize.
 */
package com.daldelor.raf.ui.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.daldelor.raf.R;

/**-----------------------------------------------------------------------
 * 类名：BaseColorBlockButton
 * 功能： 基于透明背景的button类，单色，带文字标题，支持设置字体及颜色
  ------------------------------------------------------------------------
 */

public class BaseColorBlockButton extends View {
	
	//paint for draw the background
	protected Paint backPaint;
	/**
	 * Stays 0, which is fully transparent, when the layout gives no background colour attribute,
	 * because init only assigns attributes that are present.
	 */
	protected int backgroundColor;
	protected int backgroundColorDefault = 0xff99ccff;
	
	//title name
	protected String text;
	protected int textColor;
	protected int textColorDefault = 0xff999999;
	/**
	 * This is also 0 when no text size attribute is given, so a title set later with setCBBTitle
	 * draws at size 0 unless setCBBTitleSize is also called.
	 */
	protected float textSize;
	protected float textSizeDefault = 36f;
	
	protected RectF mRect;
	/**
	 * Corner radius in pixels, used for both axes; 0 gives square corners.
	 */
	protected float radiusBlock = 0f;
	
	
	
	public BaseColorBlockButton(Context context) 
	{
		super(context);
		init(context, null, 0);
	}
	public BaseColorBlockButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public BaseColorBlockButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	protected void init(Context context, AttributeSet attrs, int defStyle) 
	{
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorBlockButton);
		if(array != null)
		{
			int count = array.getIndexCount();
			// The loop walks only the attributes actually set in the layout, so fields for absent
			// attributes keep their Java defaults rather than the *Default values.
			for (int i = 0; i < count; i++) 
			{
				int index = array.getIndex(i);
			
				if(index == R.styleable.ColorBlockButton_cbb_backGroundColor)
				{
					backgroundColor = array.getColor(index, backgroundColorDefault);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_text) 
				{
					text = array.getString(index);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_textColor)
				{
					textColor = array.getColor(index, textColorDefault);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_textSize)
				{
					textSize = array.getDimension(index, textSizeDefault);
				}
				else if(index == R.styleable.ColorBlockButton_cbb_radiusBlock)
				  {
				      radiusBlock = array.getDimension(index,0);
				  }
			}
		}
		array.recycle();
		
		// The paint is created after the attributes are read so that it picks up backgroundColor;
		// setCBBBackgroundColor later updates this same paint.
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(backgroundColor);
		backPaint.setAntiAlias(true);
		backPaint.setStrokeWidth(2);
		backPaint.setStyle(Paint.Style.FILL);
		
		mRect = new RectF();
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

		
		//draw the background
		mRect.set(0, 0, this.getWidth(), this.getHeight());
		canvas.drawRoundRect(mRect, radiusBlock, radiusBlock, backPaint);
		

		//draw the string if exits
		if(!TextUtils.isEmpty(text))
			drawTitle(canvas);
	}
	
	
	
	protected void drawTitle(Canvas canvas)
	{
		//title alignment:CENTER
		Rect mBounds = new Rect();
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(textColor);
		mPaint.setTextSize(textSize);
		mPaint.getTextBounds(text, 0, text.length(), mBounds);
		float textWidth = mBounds.width();

		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();  
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		// Places the baseline so the font's full top-to-bottom box is vertically centred. With
		// height 100, top -30 and bottom 8, fontHeight is 38 and (100-38)/2 is 31, so the baseline
		// lands at 100-31-8=61 and the box spans 31 to 69.
		float textBaseY = getHeight() - (getHeight() - fontHeight) / 2 - fontMetrics.bottom;
		// The x value centres the measured ink width: a width of 200 and textWidth of 80 give
		// 100-40=60. getWidth()/2 is integer division, so an odd width drops half a pixel.
		canvas.drawText(text, getWidth()/2 - textWidth/2, textBaseY, mPaint);
		
	}
	
	/**
	 * 
	 * @Title: setCBBBackgroundColor
	 * @Description: 设置背景色 
	 * @param @param theColor
	 * @return void
	 * @throws
	 */
	public void setCBBBackgroundColor(int theColor)
	{
		this.backgroundColor = theColor;

		// The paint is updated as well as the field because onDraw reads only backPaint.
		backPaint.setColor(backgroundColor);
		this.invalidate();
	}

	
	/**
	 * 
	 * @Title: setCBBTitle 
	 * @Description: 设置标题文字 
	 * @param @param title
	 * @return void
	 * @throws
	 */
	public void setCBBTitle(String title)
	{
		this.text = title;
		this.invalidate();
	}
	
	public void setCBBTitleColor(int theColor)
	{
		this.textColor = theColor;

		this.invalidate();
	}
	
	public void setCBBTitleSize(float size)
	{
	    this.textSize = size;
	        
		this.invalidate();
	}
}
