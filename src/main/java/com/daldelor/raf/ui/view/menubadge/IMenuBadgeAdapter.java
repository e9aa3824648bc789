/*
 * Contract a menu adapter implements so the badge manager can request a redraw and have it style
 * non-text badge views.
 */
package com.daldelor.raf.ui.view.menubadge;

import com.daldelor.raf.ui.view.badge.BadgeItem;
import com.daldelor.raf.ui.view.badge.BadgeView;

/**
 * 角标计数基础类
 *
 */
public interface IMenuBadgeAdapter {

	public void notifyAdapterDataSetChanged();

	public void setBadgeRoundView(BadgeView badgeView,BadgeItem badge);

}
