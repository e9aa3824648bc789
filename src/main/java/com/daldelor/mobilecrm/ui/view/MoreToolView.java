/*
 * Shows menu entries in a grid, each with an icon, a title and an optional badge, inflated from
 * view_more_tool. Construction inflates the layout and binds a MoreToolAdapter to the GridView.
 * setItems hands the list to that adapter, and its getView builds each cell from a MenuItem and
 * wires the item's click listener to the cell. Badges go through the inherited manager, and
 * setBadgeRoundView overrides where the badge sits.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.adapter.ViewHolder;
import com.daldelor.raf.ui.view.badge.BadgeItem;
import com.daldelor.raf.ui.view.badge.BadgeView;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.menubadge.MenuBadgeAdapter;
import com.daldelor.raf.util.DisplayUtil;

import java.util.List;

/**
 * 更多菜单View
 */
public class MoreToolView extends LinearLayout {

    private GridView              mToolGridView;
    private MoreToolAdapter       mAdapter;
    private Context               mContext;

    public MoreToolView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MoreToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MoreToolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_more_tool, this);
        mToolGridView = (GridView) findViewById(R.id.toolGridView);
        mAdapter = new MoreToolAdapter(mContext);
        mToolGridView.setAdapter(mAdapter);
    }

    public void setItems(List<MenuItem> menuItems) {
        // A null or empty list is ignored rather than clearing the grid, so the previous items
        // stay on screen.
        if (menuItems == null || menuItems.size() < 1) {
            return;
        }
        mAdapter.setmItems(menuItems);
    }

    public class MoreToolAdapter extends MenuBadgeAdapter {

        public MoreToolAdapter(Context context) {
        	super(context, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mItems == null) {
                return null;
            }
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
                    R.layout.view_more_tool_gridview_item, position);
            ImageView img = (ImageView) holder.getView(R.id.itemImage);
            TextView txt = (TextView) holder.getView(R.id.itemNameTextView);
            // A fresh BadgeView is attached to the icon on every bind, recycled cells included.
            BadgeView bgNum = new BadgeView(mContext, img);
            MenuItem mi = mItems.get(position);
            // When no recycled view is passed in, the cell returned and given the click listener
            // is the view the holder built.
            if (convertView == null) {
                convertView = holder.getConvertView();
            }
            if (mi != null) {
                // Icon id 0 means no icon. INVISIBLE keeps the image's space in the cell, so the
                // title stays where it would be with an icon.
                if (mi.getIconId() != 0) {
                    img.setImageDrawable(mContext.getResources().getDrawable(
                            mi.getIconId()));
                    img.setVisibility(View.VISIBLE);
                } else {
                    img.setVisibility(View.INVISIBLE);
                }
                txt.setText(mi.getTitle());
                BadgeItem badge = mi.getBadgeItem();
                mManager.setBadgeView(bgNum, badge, 2);
                convertView.setOnClickListener(mi.getOnClickListener());
            }
            return convertView;
        }

        @Override
        public void setBadgeRoundView(BadgeView bgNum, BadgeItem badge) {
            // Only the top margin is set, to -2dp converted to pixels, which pulls the badge up
            // over the icon. The badge item itself is not read here.
            bgNum.setBadgeMargin(0,
                    DisplayUtil.dip2px(mContext, -2));
        }

        @Override
        public void notifyAdapterDataSetChanged() {
            // Fills the inherited refresh hook with the standard adapter refresh.
            this.notifyDataSetChanged();
        }

    }
}
