/*
 * Lays out menu entries as one horizontal row of equal-width cells. setMenuItems drops the current
 * children and inflates one view_quick_contact_menu_item for each non-null MenuItem, copying its
 * icon, title and click listener.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.common.MenuItem;

import java.util.List;

public class QuickContactView extends LinearLayout {

    public QuickContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuickContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickContactView(Context context) {
        super(context);
    }

    public void setMenuItems(List<MenuItem> mMenuItems) {
        removeAllViews();
        // The view stays visible even with no items; it is just left empty by removeAllViews.
        if (mMenuItems == null || mMenuItems.isEmpty()) {
            setVisibility(VISIBLE);
            return;
        }
        setVisibility(VISIBLE);
        setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < mMenuItems.size(); i++) {
            setMenuItem(mMenuItems.get(i));
        }
    }

    /**
     * 为每个分类菜单添加点击事件
     */
    private void setMenuItem(MenuItem menuItem) {
        if (menuItem != null) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(
                    getContext()).inflate(
                    R.layout.view_quick_contact_menu_item, this, false);
            ImageView img = (ImageView) item.findViewById(R.id.itemImageView);
            // Icon id 0 leaves the image that the layout itself supplies.
            if (menuItem.getIconId() != 0) {
                img.setImageResource(menuItem.getIconId());
            }
            TextView menu = (TextView) item.findViewById(R.id.itemTitleView);
            menu.setText(menuItem.getTitle());

            item.setOnClickListener(menuItem.getOnClickListener());
            // Inflating against this parent with attachToRoot false gives the item
            // LinearLayout.LayoutParams, which is why this cast holds. Weight 1 on every item
            // splits the row evenly; for example, four items get a quarter each.
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) item.getLayoutParams();
            lp.weight = 1;
            addView(item, lp);
        }
    }
}
