/*
 * One cell of the horizontal menu, with a title, an optional subtitle and an optional image taken
 * from a HorizontalMenuItem. The constructors build nothing. setMenuItem stores the item, inflates
 * the cell layout into this view, fills it and attaches the item's click listener, so the child
 * views exist only after that call.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.util.DisplayUtil;

/**
 * @ClassName HorizontalMenuItemView
 * @Description [一个菜单item]
 */
public class HorizontalMenuItemView extends LinearLayout
{
	private ImageView mImageView;

	private TextView mTitleView, mSubTitleView;

	private View mView;

	private HorizontalMenuItem menuItem;

	public HorizontalMenuItemView(Context context)
	{
		super(context);
	}

	public HorizontalMenuItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public HorizontalMenuItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMenuItem(HorizontalMenuItem menuItem)
	{
		this.menuItem = menuItem;
		getView(getContext());
	}

	public void getView(Context context)
	{
		// With attach set to true, inflate returns this view itself, so the click listener below
		// covers the whole cell and performClick on the cell fires it.
		mView = LayoutInflater.from(context).inflate(R.layout.view_horizontal_menu_item, this, true);
		mTitleView = (TextView) mView.findViewById(R.id.itemTitleView);
		mSubTitleView = (TextView) mView.findViewById(R.id.itemSubTitleView);
		mImageView = (ImageView) mView.findViewById(R.id.itemImageView);

		if (menuItem != null)
		{
			initdata();
			mView.setOnClickListener(menuItem.getOnClickListener());
		}
	}

	/**
	 * Valid only after setMenuItem. It changes the text only, so a subtitle that initdata hid
	 * stays hidden.
	 */
	public void setSubTitle(String subTitle)
	{
		mSubTitleView.setText(subTitle);
	}

	public void initdata()
	{
		mTitleView.setText(menuItem.getTitle());
		// With no subtitle, the subtitle is hidden and the title gets 10dp of vertical padding and
		// centered gravity, so it fills the cell alone.
		if (TextUtils.isEmpty(menuItem.getSubTitle()))
		{
			mSubTitleView.setVisibility(View.GONE);
			int padding = DisplayUtil.dip2px(getContext(), 10);
			mTitleView.setPadding(0, padding, 0, padding);
			// The cast is to LinearLayout params, so the title's parent in the layout must be a
			// LinearLayout.
			LayoutParams lParams = (LayoutParams) mTitleView.getLayoutParams();
			lParams.gravity = Gravity.CENTER;
		}
		else
		{
			mSubTitleView.setVisibility(View.VISIBLE);
			mSubTitleView.setText(menuItem.getSubTitle());
		}
		// An image id of 0 marks that there is no image, and the view is hidden.
		if (menuItem.getImageId() == 0)
		{
			mImageView.setVisibility(View.GONE);
		}
		else
		{
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setImageResource(menuItem.getImageId());
		}
	}
}
