/*
 * Horizontal menu bar of HorizontalMenuItemView cells inside a scroll view, with blinking left and
 * right arrows that hint at hidden cells. setItems builds equal-width cells, turns the arrows on
 * when there are more than four items, and clicks the first cell. After a touch ends, a handler
 * polls the scroll position every 100 ms until it stops changing; handleStop then picks which
 * arrows to show. Movement during the touch runs the same check, and ItemOnClickListener
 * highlights the tapped cell and swaps in its fragment.
 */
package com.daldelor.mobilecrm.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName HorizontalMenuView
 * @Description [水平菜单栏]
 */
public class HorizontalMenuView extends FrameLayout
{

	/**
	 * Static, so all instances share these colors; each initView reloads them from resources.
	 */
	private static int defaultColor;
	private static int pressedColor;

	private LinearLayout mHorizontalMenuContainer;
	private HorizontalScrollView mHorizontalScrollView;
	private ImageView mImageViewLeft, mImageViewRight;

	private List<HorizontalMenuItem> items = new ArrayList<HorizontalMenuItem>();

	/**
	 * Scroll position seen on the previous poll, which ThisHandler compares against to detect that
	 * scrolling has stopped.
	 */
	protected int lastX = 0;

	/**
	 * Message what code that marks a scroll-poll message.
	 */
	protected int touchEventId = -9983761;

	protected Handler handler = null;

	/**
	 * Highlighted cell; setCurrentItem restores its background before highlighting the next one.
	 */
	private View currentView = null;

	/**
	 * Requested arrow states read by displayArrows, which then stores the inverse of each, so
	 * callers set both flags right before each call.
	 */
	private Boolean isLeftArrowDisplay = false;
	private Boolean isRightArrowDisplay = false;

	private AlphaAnimation leftAnimation;
	private AlphaAnimation rightAnimation;

	private static final int DEFAULT_DISPLAY_COUNT = 4;

	/**
	 * Cell width in pixels, fixed on each setItems call.
	 */
	private int itemWidth;

	/**
	 * True only when the items exceed DEFAULT_DISPLAY_COUNT; otherwise handleStop does nothing.
	 */
	private boolean isNeedArrow = false;

	public HorizontalMenuView(Context context)
	{
		super(context);
		initView();
	}

	public HorizontalMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public HorizontalMenuView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	public void initView()
	{
		handler = new ThisHandler(this);
		defaultColor = getResources().getColor(R.color.white);
		pressedColor = getResources().getColor(R.color.menu_item_blue);
		LayoutInflater.from(getContext()).inflate(R.layout.view_horizontal_menu, this, true);
		mHorizontalMenuContainer = (LinearLayout) findViewById(R.id.horizontalMenuContainer);
		mImageViewLeft = (ImageView) findViewById(R.id.left);
		mImageViewRight = (ImageView) findViewById(R.id.right);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mHorizontalScrollView.setClickable(false);
		mHorizontalMenuContainer.setClickable(false);
		mHorizontalScrollView.setOnTouchListener(new OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{

				switch (event.getAction())
				{
				case MotionEvent.ACTION_UP:
					if (handler != null)
					{
						// The scroll can keep moving after the finger lifts, so the position is
						// polled from the handler instead of being checked now. Returning false
						// lets the scroll view still handle the event.
						handler.sendMessageDelayed(handler.obtainMessage(touchEventId, view), 100);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					handleStop(view);
					break;
				}
				return false;
			}
		});
		initAnimation();
	}

	protected void handleStop(Object scrollView)
	{
		if (isNeedArrow)
		{
			HorizontalScrollView sView = (HorizontalScrollView) scrollView;
			View view = sView.getChildAt(0);
			// The 2 pixel slack treats a position within 2 pixels of the end as the end. With
			// content 800 wide, a 400 wide viewport and scrollX 399, 800 <= 801 holds, so only the
			// left arrow shows.
			if (view.getMeasuredWidth() <= sView.getScrollX() + sView.getWidth() + 2)
			{
				isLeftArrowDisplay = true;
				isRightArrowDisplay = false;
			}
			else
			{
				// At the left edge only the right arrow shows; anywhere in between, both show.
				if (sView.getScrollX() == 0)
				{
					isLeftArrowDisplay = false;
					isRightArrowDisplay = true;
				}
				else
				{
					isLeftArrowDisplay = true;
					isRightArrowDisplay = true;
				}
			}
			displayArrows();
		}
	}

	public void setCurrentItem(int position)
	{
		// An out-of-range position gives null, which only clears the previous highlight.
		setCurrentItem(mHorizontalMenuContainer.getChildAt(position));
	}

	public void setCurrentItem(View view)
	{
		if (currentView != null)
		{
			currentView.setBackgroundColor(defaultColor);
		}
		currentView = view;
		if (currentView != null)
		{
			currentView.setBackgroundColor(pressedColor);
		}
	}

	public void setItemSubTitle(int position, String subTitle)
	{
		// Assumes the child at the given position exists and is a menu cell.
		HorizontalMenuItemView itemView = (HorizontalMenuItemView) mHorizontalMenuContainer.getChildAt(position);
		itemView.setSubTitle(subTitle);
	}

	public List<HorizontalMenuItem> getItems()
	{
		return items;
	}

	public void setItems(List<HorizontalMenuItem> items)
	{
		// The list is kept by reference and the cells are rebuilt immediately.
		this.items = items;
		initItems();
	}

	public void initItems()
	{
		mHorizontalMenuContainer.removeAllViews();
		if (items != null && items.size() > 0)
		{
			int size = items.size();
			// 获取屏幕信息
			int windowWidth = DisplayUtil.getWindowPoint(getContext()).x;
			// On a 1080 pixel wide window, 6 items give 270 pixel cells with four visible at once
			// and the right arrow on; 3 items give 360 pixel cells and no arrows.
			if (size > DEFAULT_DISPLAY_COUNT)
			{
				isLeftArrowDisplay = false;
				isRightArrowDisplay = true;
				isNeedArrow = true;
				itemWidth = windowWidth / DEFAULT_DISPLAY_COUNT;
			}
			else
			{
				isLeftArrowDisplay = false;
				isRightArrowDisplay = false;
				isNeedArrow = false;
				itemWidth = windowWidth / size;
			}
			displayArrows();
			for (int i = 0; i < items.size(); i++)
			{
				HorizontalMenuItem item = items.get(i);
				HorizontalMenuItemView itemView = new HorizontalMenuItemView(getContext());
				itemView.setMenuItem(item);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				lParams.gravity = Gravity.CENTER;
				itemView.setLayoutParams(lParams);
				mHorizontalMenuContainer.addView(itemView);
			}
			View firstView = mHorizontalMenuContainer.getChildAt(0);
			if (firstView != null)
			{
				// Clicking the first cell runs its item's listener, so with ItemOnClickListener
				// the first cell is highlighted and its fragment is shown on load.
				firstView.performClick();
			}
		}
		else
		{
			isLeftArrowDisplay = false;
			isRightArrowDisplay = false;
			displayArrows();
		}
	}

	/**
	 * 左右两侧的动画
	 */
	public void initAnimation()
	{
		// Fades from transparent to opaque over 500 ms, repeating forever and reversing each time,
		// which makes the arrow blink.
		leftAnimation = new AlphaAnimation(0, 1);
		leftAnimation.setDuration(500);
		leftAnimation.setRepeatCount(-1);
		leftAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		mImageViewLeft.setAnimation(leftAnimation);

		rightAnimation = new AlphaAnimation(0, 1);
		rightAnimation.setDuration(500);
		rightAnimation.setRepeatCount(-1);
		rightAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		mImageViewRight.setAnimation(rightAnimation);
	}

	/**
	 * 显示箭头
	 */
	public void displayArrows()
	{
		if (isLeftArrowDisplay)
		{
			mImageViewLeft.setVisibility(View.VISIBLE);
			isLeftArrowDisplay = false;
			leftAnimation.start();
		}
		else
		{
			isLeftArrowDisplay = true;
			leftAnimation.cancel();
			mImageViewLeft.setVisibility(View.GONE);
		}
		if (isRightArrowDisplay)
		{
			mImageViewRight.setVisibility(View.VISIBLE);
			isRightArrowDisplay = false;
			rightAnimation.start();
		}
		else
		{
			isRightArrowDisplay = true;
			rightAnimation.cancel();
			mImageViewRight.setVisibility(View.GONE);
		}
	}

	/**
	 * 确保高度一致
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Each child is measured with unbounded height, and the tallest sets an exact height for
		// this view, so the arrows and the scroll view share it.
		int height = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();
			if (h > height)
				height = h;
		}

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * A non-static inner class, so it is created from a HorizontalMenuView instance and highlights
	 * cells of that menu; with a null fragment it only highlights.
	 */
	public class ItemOnClickListener implements OnClickListener
	{
		private FragmentManager fragmentManager;
		private Fragment toFragmnt;
		private int fragmentContainer;

		public ItemOnClickListener(FragmentManager fragmentManager, Fragment toFragmnt, int fragmentContainer)
		{
			this.fragmentManager = fragmentManager;
			this.toFragmnt = toFragmnt;
			this.fragmentContainer = fragmentContainer;
		}

		@Override
		public void onClick(View paramView)
		{
			setCurrentItem(paramView);
			if (toFragmnt != null)
				fragmentManager.beginTransaction().replace(fragmentContainer, toFragmnt).commit();
		}

	}

	/**
	 * Static and holding the view through a WeakReference, so queued poll messages do not keep the
	 * view alive.
	 */
	protected static class ThisHandler extends Handler
	{

		private WeakReference<HorizontalMenuView> mOuter;

		public ThisHandler(HorizontalMenuView mOuter)
		{
			this.mOuter = new WeakReference<HorizontalMenuView>(mOuter);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (mOuter != null)
			{
				HorizontalMenuView outer = mOuter.get();
				View scroller = (View) msg.obj;
				if (msg.what == outer.touchEventId)
				{
					// An unchanged position since the last poll means scrolling has stopped.
					// Otherwise the new position is recorded and polled again in 100 ms; a fling
					// reading 0, 300, 300 stops on the second check.
					if (outer.lastX == scroller.getScrollX())
					{
						outer.handleStop(scroller);
					}
					else
					{
						this.sendMessageDelayed(this.obtainMessage(outer.touchEventId, scroller), 100);
						outer.lastX = scroller.getScrollX();
					}
				}
			}
		}
	}
}
