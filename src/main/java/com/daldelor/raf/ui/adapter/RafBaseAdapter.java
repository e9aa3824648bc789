/*
 * Holds the item list for a list adapter and calls notifyDataSetChanged after each change so the
 * attached list redraws; subclasses supply getView.
 */
package com.daldelor.raf.ui.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表基础适配器，子类只需实现getView
 */
public abstract class RafBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;

	public RafBaseAdapter() {
	}

	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<T> addList) {
		if (list == null) {
			// When no list is set yet, the given list itself is adopted, so later adds append to
			// that same object.
			list = addList;
		} else {
			list.addAll(addList);
		}
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	public void updateItem(int position, T item) {
		list.set(position, item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
