/*
 * Holds a menu item list and changes the badges on those items, then calls back into the
 * IMenuBadgeAdapter so the owning view redraws. Every method that changes a badge or the list ends
 * with notifyAdapterDataSetChanged. setBadgeView is the exception: it changes no data and only
 * applies a BadgeItem to a BadgeView. The adapter must be non-null before any changing method
 * runs.
 */
package com.daldelor.raf.ui.view.menubadge;

import com.daldelor.raf.ui.view.badge.BadgeItem;
import com.daldelor.raf.ui.view.badge.BadgeView;
import com.daldelor.raf.ui.view.common.MenuItem;

import java.util.List;

public class MenuBadgeManager {

	protected List<MenuItem> mItems;

	protected IMenuBadgeAdapter mAdapter;

	public MenuBadgeManager(List<MenuItem> items,IMenuBadgeAdapter adapter) {
		mItems=items;
		mAdapter=adapter;
	}

	public void setmItems(List<MenuItem> items) {
		mItems = items;
		mAdapter.notifyAdapterDataSetChanged();
	}

	public MenuItem getMenuItem(int position){
		// A null list or a position at or past the end yields null, so callers can probe freely; a
		// negative position is not guarded and reaches List.get.
		return (mItems!=null&&mItems.size()>position)?mItems.get(position):null;
	}

	/**
	 * 清空某个角标
	 * @param position 菜单位置
	 */
	public void clearBadge(int position){
		MenuItem menuItem=getMenuItem(position);
		if(menuItem!=null){
			BadgeItem badge=menuItem.getBadgeItem();
			if(badge!=null){
				badge.clearBadge();
				mAdapter.notifyAdapterDataSetChanged();
			}
		}
	}

	/**
	 * 清空所有角标
	 */
	public void clreaAllBadges(){
		if(mItems!=null){
			for(MenuItem item:mItems){
				if(item!=null){
					BadgeItem badge=item.getBadgeItem();
					if(badge!=null){
						badge.clearBadge();
						// The notify call sits inside the loop, so three cleared badges cause
						// three refreshes and an empty list causes none.
						mAdapter.notifyAdapterDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * 设置角标
	 * @param position 菜单位置
	 * @param badge    角标Item
	 */
	public void setBadgeItem(int position,BadgeItem badge){
		MenuItem menuItem=getMenuItem(position);
		if(menuItem!=null){
			menuItem.setBadgeItem(badge);
			mAdapter.notifyAdapterDataSetChanged();
		}
	}

	/**
	 * 设置角标
	 * @param menuItem 菜单
	 * @param badge    角标Item
	 */
	public void setBadgeItem(MenuItem menuItem,BadgeItem badge){
		// Unlike the position overload, this does no null check, so menuItem must be non-null.
		menuItem.setBadgeItem(badge);
		mAdapter.notifyAdapterDataSetChanged();
	}

	/**
	 * 设置角标
	 * @param badgeView 角标
	 * @param badge     模式
	 * @param position  悬浮位置
	 */
	public void setBadgeView(BadgeView badgeView, BadgeItem badge, int position){
		if(badgeView!=null){
			// Only non-text badges get the adapter's round-view styling. The view still receives a
			// null badge at the next step.
			if(badge!=null&&!badge.isText()){
				mAdapter.setBadgeRoundView(badgeView, badge);
			}
			badgeView.setBadgeView(badge, position);
		}
	}

}
