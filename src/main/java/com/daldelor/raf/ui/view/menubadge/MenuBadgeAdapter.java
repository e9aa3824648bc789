/*
 * Abstract list adapter for badge menu items: the constructor builds a MenuBadgeManager over the
 * same item list and hands it this adapter as its IMenuBadgeAdapter, whose
 * notifyAdapterDataSetChanged just calls notifyDataSetChanged; subclasses supply the row views.
 */
package com.daldelor.raf.ui.view.menubadge;

import android.content.Context;
import android.widget.BaseAdapter;

import com.daldelor.raf.ui.view.common.MenuItem;

import java.util.List;

/**
 * 角标菜单基础适配(AdapterView版)
 *
 */
public abstract class MenuBadgeAdapter extends BaseAdapter implements IMenuBadgeAdapter {

	protected List<MenuItem> mItems;

	protected Context mContext;

	protected MenuBadgeManager mManager;

	public MenuBadgeAdapter(Context context, List<MenuItem> items) {
		mItems = items;
		mContext = context;
		mManager = new MenuBadgeManager(mItems, this);
	}

	/**
	 * The adapter's own list follows the manager's, so getView sees the new items.
	 */
	public void setmItems(List<MenuItem> items) {
		mItems = items;
		mManager.setmItems(items);
	}

	@Override
	public void notifyAdapterDataSetChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list counts as 0 rows, so the list shows nothing.
		return (mItems != null && mItems.size() > 0) ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
