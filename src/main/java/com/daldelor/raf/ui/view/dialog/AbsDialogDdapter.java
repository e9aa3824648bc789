/*
 * Base adapter for lists or grids inside dialogs that holds a context and the list of items. A
 * missing list counts as zero items, and item ids are just positions. getView passes convertView,
 * the parent and the subclass's getLayoutId() to ViewHolder.get. It then lets the subclass bind
 * data through initView and returns the holder's view.
 */
package com.daldelor.raf.ui.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldelor.raf.ui.adapter.ViewHolder;

import java.util.List;

/**
 * 对话框列表/网格的基础适配器，子类提供布局和绑定
 *
 */
public abstract class AbsDialogDdapter<T> extends BaseAdapter {

	protected Context context;

	protected List<T> items;

	public AbsDialogDdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, getLayoutId(), position);
		initView(holder, position, convertView, parent);
		return holder.getConvertView();
	}

	protected abstract void initView(ViewHolder holder, int position, View convertView, ViewGroup parent);

	protected abstract int getLayoutId();

}
