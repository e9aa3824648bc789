/*
 * Binds menu items into grid cells that together fill the grid's measured height. The row count is
 * the item count divided by the column count, rounded up. Each cell's height is the grid height
 * divided by the rows, rounded half up, and each icon is a square a third of that height. Sizes
 * are worked out lazily on the first bind that finds no cell height: measureHeight measures the
 * grid, tells the container refresher, then asks getHeight. The row count, once computed, stays
 * cached in this class.
 */
package com.daldelor.raf.ui.view.speeddial;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.view.badge.BadgeItem;
import com.daldelor.raf.ui.view.badge.BadgeView;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.menubadge.MenuBadgeRecyclerAdapter;
import com.daldelor.raf.util.DisplayUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 每一个item项由一个ImageView和一个显示item标题的TextView组成,每一项的高度通过gridview的高度/行数得到
 * 行数 = ceil(item数量/列数)
 */
public class SpeedDialAdapter extends MenuBadgeRecyclerAdapter {

	private SpeedDialGridView gridView;
	private SpeedDialGridView.IContainerRefresher refresher;
	/**
	 * Cell height in pixels; below 1 means not yet measured, which makes the next bind call
	 * measureHeight.
	 */
	private int itemHeight;
	private int gridHeight;
	private int row;//行数
	private int imgHeight;
	public SpeedDialAdapter(Context context, List<MenuItem> items
			,SpeedDialGridView gridView
			,SpeedDialGridView.IContainerRefresher refresher) {
        super(context,items);
		this.gridView = gridView;
		this.refresher = refresher;
	}

	@Override
	public void setBadgeRoundView(BadgeView round, BadgeItem badge) {
		// Negative 5dp top and left margins pull the badge up and left past the corner it is laid
		// out against.
		int distance = DisplayUtil.dip2px(mContext, -5f);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) round.getLayoutParams();
		layoutParams.setMargins(distance, distance, 0, 0);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof MenuViewHolder){
			//获取每个item项的数据信息
			MenuItem menuItem = mItems.get(position);
			MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
			
			// Measurement waits until binding, when the grid may have a laid-out height; while
			// that height is still 0 the result stays 0 and every bind measures again.
			if(itemHeight < 1){
				measureHeight();
			}
			
			if(menuItem != null){
				//设置图片
				if(menuItem.getIconId() != 0){
					menuViewHolder.img.setImageDrawable(this.mContext.getResources().getDrawable(menuItem.getIconId()));				
					menuViewHolder.img.setVisibility(View.VISIBLE);
				}else{
					menuViewHolder.img.setVisibility(View.INVISIBLE);
				}
				
				//设置图片的高度和宽度
				ViewGroup.LayoutParams imgParams = menuViewHolder.img.getLayoutParams();
				imgParams.width = imgHeight;
				imgParams.height = imgHeight;
			
				
				//设置标题
				menuViewHolder.txt.setText(menuItem.getTitle());
				
				//设置角标
				BadgeItem badgeItem = menuItem.getBadgeItem();
				mManager.setBadgeView(menuViewHolder.bgNum, badgeItem, 0);
	
				//设置监听器
				menuViewHolder.itemView.setOnClickListener(menuItem.getOnClickListener());
			}
			
			// Applied even when the item is null, so every cell takes the shared row height.
			ViewGroup.LayoutParams lp = menuViewHolder.itemView.getLayoutParams();
			lp.height = itemHeight;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_speeddial_grid_item, parent, false);
		MenuViewHolder holder = new MenuViewHolder(view);
		return holder;
	}

	/**
	 * 测量高度,并将数据更新到gridview上
	 */
	public void measureHeight(){
		// Measures with the grid's current height as an exact size so gridHeight holds it before
		// the refresher and getHeight run.
		gridView.measure(
				View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), View.MeasureSpec.UNSPECIFIED), 
				View.MeasureSpec.makeMeasureSpec(gridView.getHeight(), View.MeasureSpec.EXACTLY));
		gridHeight = gridView.getMeasuredHeight();
		
		if(refresher != null){
			refresher.refreshContainerView(gridView);
		}

		//计算每个item显示的高度
		itemHeight = this.getHeight();
		//设置图片的高度
		imgHeight = itemHeight / 3;
	}
	
	/**
	 * 获得gridview的每一项的高度
	 * @return 每一项的高度,无数据或gridview高度未知时为0
	 */
	public int getHeight(){
		//每个Item选项的高度
		int itemHeight = 0;
		if(mItems != null && mItems.size() >= 1){
	
			// A column count of zero makes the division below throw ArithmeticException. Example:
			// 7 items over 3 columns is 2.33, rounded up to 3 rows.
			if(row == 0){
				BigDecimal itemCount = new BigDecimal(mItems.size());
				
				//item项的列数
				int columnNum = gridView.getColumnNum();
				
				//计算gridview的行数
				row  = itemCount.divide(new BigDecimal(columnNum),RoundingMode.UP).intValue();
			}
			
			//计算一个gridview每一项的高度
			if(gridHeight > 0){
				// Example: grid height 400 over 3 rows is 133.33, rounded half up to 133, so
				// measureHeight gives an icon size of 44.
				itemHeight = new BigDecimal(gridHeight).divide(new BigDecimal(row),RoundingMode.HALF_UP).intValue();
			}
		} 
		
		return itemHeight;
		
	}


	public static class MenuViewHolder extends RecyclerView.ViewHolder {
		ImageView img;
		TextView txt;
		BadgeView bgNum;

		MenuViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.img);
			txt = (TextView) itemView.findViewById(R.id.txt);
			bgNum = (BadgeView) itemView.findViewById(R.id.bg_num);
		}
	}
	
	

}
