/*
 * Shows a list of MenuItem rows inside a TransparentDialog. The list is a RoundListView that is
 * either built here, with optional selectors and background, or supplied by the caller. Callers
 * set the rows with setItems, which wraps them in ListDaliogAdapter, and the click handler with
 * setOnItemClickListener; both act on the current roundListView. The adapter draws each MenuItem
 * as an icon plus a title, inflated from a shared item layout.
 */
package com.daldelor.raf.ui.view.dialog.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.adapter.ViewHolder;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.dialog.TransparentDialog;
import com.daldelor.raf.ui.view.listview.RoundListView;
import com.daldelor.raf.util.DrawableUtil;

import java.util.List;

/**
 *
 * 列表对话框
 */
public class TransparentListDialog extends TransparentDialog {

    private AdapterView.OnItemClickListener mOnItemClickListener;

    private RoundListView roundListView = null;
    private ListDaliogAdapter adapter = null;
    /**
     * -1 means no resource was given; the constructor then leaves RoundListView's own selector or
     * background in place.
     */
    private int head_selector = -1;
    private int center_selector = -1;
    private int food_selector = -1;
    private int one_item_selector = -1;
    private int listViewBackgroud = -1;

    /**
     * These two constructors create no list view, so setRoundListView must be called before
     * setDivider or setItems, which use roundListView directly.
     */
    public TransparentListDialog(Context context) {
        super(context);

    }

    public TransparentListDialog(Context context, int theme) {
        super(context, theme);

    }

    /**
     * 需要传递多个背景值
     */
    public TransparentListDialog(Context context, int theme, int x, int y, int gravity, int windowAnimStyle, int head_selector, int food_selector, int center_selector,
                                 int one_item_selector, int listViewBackgroud) {
        super(context, theme);
        this.head_selector = head_selector;
        this.food_selector = food_selector;
        this.center_selector = center_selector;
        this.one_item_selector = one_item_selector;
        this.listViewBackgroud = listViewBackgroud;
        // Built from getContext(), the dialog's own context, which is available once super has
        // run.
        roundListView = new RoundListView(getContext());

        if (this.head_selector != -1) {
            roundListView.setHeadSelector(head_selector);
        }
        if (this.center_selector != -1) {
            roundListView.setCenterSelector(center_selector);
        }
        if (this.food_selector != -1) {
            roundListView.setFoodSelector(food_selector);
        }
        if (this.one_item_selector != -1) {
            roundListView.setOnlyOneSelector(one_item_selector);
        }
        if (this.listViewBackgroud != -1) {
            DrawableUtil.setBackground(getContext().getResources().getDrawable(listViewBackgroud), roundListView);
        }
        // 设置ListView的属性
        AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(-1, -1);
        roundListView.setLayoutParams(absParams);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);// 设置dialog的属性
        setContentView(roundListView, params);
        // Gravity, offsets and animation are applied through the parent's setters, so setLocation
        // converts x and y just as the other constructors do.
        setGravity(gravity);
        setLocation(x, y);
        setWindowAnimStyle(windowAnimStyle);
    }

    /**
     * The parent constructor has already made listView the content view and positioned the window;
     * here it is only kept for the setters.
     */
    public TransparentListDialog(Context context, RoundListView listView, int theme, int x, int y, int gravity, int windowAnimStyle) {
        super(context, theme, listView, x, y, gravity, windowAnimStyle);
        roundListView = listView;
    }

    public TransparentListDialog(Context context, int theme, int x, int y, int gravity, int windowAnimStyle) {
        // All five -1 values keep RoundListView's default selectors and background.
        this(context, theme, x, y, gravity, windowAnimStyle, -1, -1, -1, -1, -1);
    }

    /**
     * 设置分割
     *
     * @param drawableId
     */
    public void setDivider(int drawableId) {
        roundListView.setDivider(getContext().getResources().getDrawable(
                drawableId));
    }

    public void setDivider(Drawable drawable) {
        roundListView.setDivider(drawable);
    }

    public void setItems(List<MenuItem> items) {
        // Each call makes a new adapter, replacing any rows shown before.
        adapter = new ListDaliogAdapter(getContext(), items);
        roundListView.setAdapter(adapter);
    }

    public RoundListView getRoundListView() {
        return roundListView;
    }

    public class ListDaliogAdapter extends BaseAdapter {

        private List<MenuItem> items;
        private Context mContext;

        public ListDaliogAdapter(Context context, List<MenuItem> items) {
            this.items = items;
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getCount returns 0 instead of failing.
            return (items != null && items.size() > 0) ? items.size() : 0;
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
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
                    R.layout.view_list_dailog_item, position);
            convertView = holder.getConvertView();
            ImageView img = (ImageView) holder.getView(R.id.imageView1); // 列表项图标
            TextView txt = (TextView) holder.getView(R.id.textView1); // 列表项标题
            MenuItem item = (MenuItem) getItem(position);
            // Icon id 0 means no icon. The drawable is then cleared so that a recycled row does
            // not keep an earlier item's icon.
            if (item.getIconId() != 0) {
                img.setImageDrawable(mContext.getResources().getDrawable(
                        item.getIconId()));
            } else {
                img.setImageDrawable(null);
            }
            // A null or empty title writes an empty string, for the same reason.
            if (!TextUtils.isEmpty(item.getTitle())) {
                txt.setText(item.getTitle());
            } else {
                txt.setText("");
            }
            // Forces full width and content height on every row, whatever the inflated layout set.
            holder.getConvertView().setLayoutParams(
                    new AbsListView.LayoutParams(-1, -2));
            return convertView;

        }

    }

    public void setOnItemClickListener(
            AdapterView.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        // A null listener is stored but not passed on, so a listener set earlier stays on the
        // list. A list supplied later through setRoundListView does not receive the stored
        // listener.
        if (this.mOnItemClickListener != null && roundListView != null) {
            roundListView.setOnItemClickListener(mOnItemClickListener);
        }
    }

    /**
     * Only replaces the reference the setters use; it does not change the dialog's content view.
     */
    public void setRoundListView(RoundListView roundListView) {
        this.roundListView = roundListView;
    }

}
