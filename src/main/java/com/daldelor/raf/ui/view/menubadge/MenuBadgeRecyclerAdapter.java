/*
 * Base RecyclerView adapter for badge menus: it owns a MenuBadgeManager built over the same item
 * list and answers the manager's redraw requests with notifyDataSetChanged. Subclasses supply the
 * view holders and binding.
 */
package com.daldelor.raf.ui.view.menubadge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.daldelor.raf.ui.view.common.MenuItem;

import java.util.List;

/**
 * 角标菜单基础适配
 *
 */
public abstract class MenuBadgeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IMenuBadgeAdapter{

	protected List<MenuItem> mItems;

	protected Context mContext;

	protected MenuBadgeManager mManager;

	public MenuBadgeRecyclerAdapter(){
		this(null,null);
	}

	public MenuBadgeRecyclerAdapter(Context context,List<MenuItem> items){
		mItems=items;
		mContext=context;
		// The manager is created here because it needs this adapter as its callback; the
		// no-argument constructor gives it a null list.
		mManager=new MenuBadgeManager(mItems, this);
	}

	public void setmItems(List<MenuItem> items){
		mManager.setmItems(items);
	}

	@Override
	public void notifyAdapterDataSetChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null or empty list counts as zero rows.
		return (mItems!=null&&mItems.size()>0)?mItems.size():0;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row index, so they are only stable while the list order is unchanged.
		return position;
	}

	public MenuBadgeManager getManager(){
		return mManager;
	}

}
