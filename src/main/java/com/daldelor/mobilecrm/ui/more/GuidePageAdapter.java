/*
 * Shows a fixed list of prebuilt Views as ViewPager pages. A page's View is added when the pager
 * asks for it and removed when the page is destroyed, and each View serves as its own page key.
 */
package com.daldelor.mobilecrm.ui.more;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以View列表为页面的ViewPager适配器
 */
public class GuidePageAdapter extends PagerAdapter {

	private List<View> views;

	public GuidePageAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// A View can have only one parent, so it is detached first; otherwise addView would throw
		// IllegalStateException.
		ViewGroup p = (ViewGroup) views.get(position).getParent();
		if (p != null) {
			p.removeView(views.get(position));
		}
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
