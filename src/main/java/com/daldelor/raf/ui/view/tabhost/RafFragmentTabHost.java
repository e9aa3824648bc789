/*
 * Extends FragmentTabHost so that one tab, named with setSkipTab, only reports its selection to
 * the listener stored by setOnTabChangedListener and never reaches the parent's fragment
 * switching. Every other tab id is remembered as the last tab and then handled by FragmentTabHost
 * as usual.
 */
package com.daldelor.raf.ui.view.tabhost;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * FragmentTabHost，可设置一个不切换内容的tab(如弹出菜单的按钮)
 *
 */
public class RafFragmentTabHost extends FragmentTabHost {

	private String mSkipTabTag;

	private String mLastTabTag;

	private OnTabChangeListener mOnTabChangeListener;

	public RafFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 选中该tab时只通知监听，不切换fragment(该tab可以没有fragment)
	 */
	public void setSkipTab(String tag) {
		mSkipTabTag = tag;
	}

	/**
	 * @return 最近一次切换到的非跳过tab的tag
	 */
	public String getLastTabTag() {
		return mLastTabTag;
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		super.setOnTabChangedListener(l);
		mOnTabChangeListener = l;
	}

	@Override
	public void onTabChanged(String tabId) {
		// While no skip tab is set, mSkipTabTag is null, equals returns false and every tab
		// switches normally.
		if (tabId.equals(mSkipTabTag)) {
			if (mOnTabChangeListener != null) {
				mOnTabChangeListener.onTabChanged(tabId);
			}
			return;
		}
		mLastTabTag = tabId;
		super.onTabChanged(tabId);
	}

}
