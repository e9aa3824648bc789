/*
 * Shows chosen photo paths in a four-column RecyclerView grid, followed by an add cell while more
 * photos may be chosen. mSelectPhotoPath holds the real paths. setShowImageList rebuilds
 * mShowPhotoList from those paths, appends COLOR_BUTTON_KEY for the add cell, and hands the list
 * to PhotoAdapter. The add cell opens a GetPhotoDialog only after setFragment has supplied a
 * fragment, and setPhotoImage then appends the path from that dialog. Each list change resizes the
 * RecyclerView to 90dp per row.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragment;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.ui.view.imageview.RafDiskImageView;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectImageGrideView extends LinearLayout {
	
	private RecyclerView mRecyclerView;
	
	/**
	 * Marker entry for the add cell. The adapters compare each entry with this string, so a path
	 * with exactly this value would be drawn as the add cell.
	 */
	public static final String COLOR_BUTTON_KEY = "colorButton";
	
	/**
	 * Selected paths. The list is null until the first selection or add click, and
	 * getSelectedImageList returns it as it is.
	 */
	private ArrayList<String> mSelectPhotoPath;
	
	private ArrayList<String> mShowPhotoList;
	//可选图片数量上限, -1为不限
	private int mSelectImageSumLimiter = -1;
	
	private CrmBaseFragment mFragment;
	
	private BaseAdapter mAdapter;
	
	private PhotoAdapter mDefaultAdapter;
	
	/**
	 * Set when the add cell is clicked and read by setPhotoImage. It is null until the add cell
	 * has been clicked with a fragment set.
	 */
	private GetPhotoDialog mModifyHeadPictureDialog;
	
	public SelectImageGrideView(Context context) {
		super(context);
		init();
	}
	public SelectImageGrideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_select_image_grid_view, this, true);
		mRecyclerView = (RecyclerView)findViewById(R.id.photoRecyclerView);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(gridLayoutManager);
		// mAdapter is still null during construction, so the PhotoAdapter is installed here.
		// mDefaultAdapter must exist before setShowImageList below, which passes the list to it.
		if (mAdapter == null) {
			mDefaultAdapter = new PhotoAdapter();
			mRecyclerView.setAdapter(mDefaultAdapter);
		}
		//默认只显示添加按钮
		mShowPhotoList = new ArrayList<String>();
		setShowImageList(true);
	}
	
	public void setFragment(CrmBaseFragment crmBaseFragment){
		setFragment(crmBaseFragment, -1);
	}
	/**
	 * @param crmBaseFragment
	 * @param selectImageSumLimiter - 选取的时候限定数量
	 */
	public void setFragment(CrmBaseFragment crmBaseFragment , int selectImageSumLimiter){
		this.mFragment = crmBaseFragment;
		mSelectImageSumLimiter = selectImageSumLimiter;
	}
	
	/**
	 * Builds a new shown list from the selected paths instead of editing the old one. For example,
	 * two paths with the button give [p1, p2, marker], and the height is then recomputed for three
	 * cells.
	 */
	private void setShowImageList(boolean isShowAddButton){
		mShowPhotoList = null;
		mShowPhotoList = new ArrayList<String>();
		if(mSelectPhotoPath != null && !mSelectPhotoPath.isEmpty()){
			mShowPhotoList.addAll(mSelectPhotoPath);
			
		}
		if(isShowAddButton){
			mShowPhotoList.add(COLOR_BUTTON_KEY);
			
		}
		mDefaultAdapter.setList(mShowPhotoList);
		setViewHeight();
	}
	
	/**
	 * A null list changes nothing. Over the limit, for example five paths with limit 3, a toast is
	 * shown, only the first three are kept and the add cell is dropped. A list of exactly three is
	 * kept whole and still shows the add cell.
	 */
	public void setSelectImage(List<String> photoList){
		if(photoList != null){
			if(mSelectImageSumLimiter != -1){//有限制
				if(photoList.size()>mSelectImageSumLimiter){
					ToastUtil.msgShow(getContext(), "所选择的图片超过"+mSelectImageSumLimiter+"张!", 1);
					mSelectPhotoPath = new ArrayList<String>();
					for(int i=0 ; i<mSelectImageSumLimiter ; i++){
						mSelectPhotoPath.add(photoList.get(i));
					}
					setShowImageList(false);
					
				}else{
					// The caller's list is copied, so later adds and deletes do not change it.
					mSelectPhotoPath = new ArrayList<String>(photoList);
					setShowImageList(true);
					
				}
			}else{
				mSelectPhotoPath = new ArrayList<String>(photoList);
				setShowImageList(true);
			}
		}
	}
	
	/**
	 * Must follow an add cell click, because the new path comes from mModifyHeadPictureDialog.
	 * With limit 3 and two paths already chosen, the third brings the size to 3, which is not
	 * below the limit, so a toast is shown and the add cell is hidden.
	 */
	public void setPhotoImage(){
		if(mSelectPhotoPath == null){
			mSelectPhotoPath = new ArrayList<String>();
		}
		mSelectPhotoPath.add(mModifyHeadPictureDialog.getPhotoPath());
		if(mSelectImageSumLimiter == -1){
			setShowImageList(true);
		}else{
			if(mSelectPhotoPath.size()<mSelectImageSumLimiter){
				setShowImageList(true);
			}else{
				ToastUtil.msgShow(getContext(), "图片不能超过"+mSelectImageSumLimiter+"张!", 1);
				setShowImageList(false);
			}
		}
		
	}
	
	/**
	 * Returns the internal list itself, not a copy, and null if nothing was ever selected or
	 * added.
	 */
	public List<String> getSelectedImageList(){
		return mSelectPhotoPath;
	}
	/**
	 * 设置recyclerView高度
	 */
	private void setViewHeight(){
		// Each row is 90dp, and up to four cells fit in one row. Above four cells the row count is
		// rounded up: five cells give 5/4+1 = 2 rows = 180dp, and eight cells give exactly 2 rows.
		int height = DisplayUtil.dip2px(getContext(), 90);
		if (mShowPhotoList != null && mShowPhotoList.size() > 4) {
			int itemSize = mShowPhotoList.size();
			if (itemSize % 4 == 0) {
				height = DisplayUtil.dip2px(getContext(), 90) * (itemSize / 4);
			} else {
				height = DisplayUtil.dip2px(getContext(), 90) * (itemSize / 4 + 1);
			}
		}

		ViewGroup.LayoutParams tGvLp = mRecyclerView.getLayoutParams();
		tGvLp.height = height;
		mRecyclerView.setLayoutParams(tGvLp);
	}
	/*************************recyclerView 的Adapter*********************************/
	class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder>{
		
		/**
		 * Passed to each ViewHolder when it is created, so a listener set later reaches only the
		 * holders made after that.
		 */
		private OnItemClickListener onItemClickListener;
		
		private List<String> list;
		public void setList(List<String> list){
			if(this.list != null){
				this.list = new ArrayList<String>();
			}
			this.list = list;
			notifyDataSetChanged();
		}
		
		public void setOnItemClickListener(OnItemClickListener onItemClickListener){
			this.onItemClickListener = onItemClickListener;
		}

		@Override
		public int getItemCount() {
			return list != null?list.size():0;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			

			final String photo = list.get(position);
			holder.deleteButtom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the first entry equal to this path from both lists. If the marker
					// was left out because the limit had been reached, it is appended again, and
					// the height is recomputed. The adapter's list is the same object as
					// mShowPhotoList, so notifying is enough to redraw.
					mShowPhotoList.remove(photo);
					mSelectPhotoPath.remove(photo);
					if (!mShowPhotoList.contains(COLOR_BUTTON_KEY)) {
						mShowPhotoList.add(COLOR_BUTTON_KEY);
					}
					setViewHeight();
					PhotoAdapter.this.notifyDataSetChanged();
				}
			});
			
			// Every view is reset before the marker check because holders are recycled. A holder
			// that last showed the add cell must get its image and delete button back.
			holder.imageView.setImageResource(R.drawable.view_image_default);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.deleteButtom.setVisibility(View.VISIBLE);
			holder.addButton.setVisibility(View.GONE);
			
			if (photo.equals(COLOR_BUTTON_KEY)) {
				holder.imageView.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.VISIBLE);
				holder.deleteButtom.setVisibility(View.GONE);
				holder.addButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mSelectPhotoPath == null) {
							mSelectPhotoPath = new ArrayList<String>();
						}
						if(mFragment != null){
							// The dialog receives the shown list, marker included, and the limit.
							// Without a fragment the click does nothing beyond creating the empty
							// selection list.
							mModifyHeadPictureDialog = new GetPhotoDialog(mFragment, mShowPhotoList, mSelectImageSumLimiter);
							mModifyHeadPictureDialog.show(mFragment.getFragmentManager(), "");
						}
					}
				});
			}else{
				holder.imageView.setImagePath(photo);
			}
			
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.fragment_new_time_line_grid_item, parent,
					false);
			return new ViewHolder(v,onItemClickListener);
		}
		
		class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener{
			
			public RafDiskImageView imageView;
			public LinearLayout addButton;
			public ImageView deleteButtom;
			public OnItemClickListener onItemClickListener;

			public ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
				super(itemView);
				imageView = (RafDiskImageView) itemView.findViewById(R.id.photo);
				addButton = (LinearLayout) itemView.findViewById(R.id.addImageButton);
				deleteButtom = (ImageView) itemView.findViewById(R.id.deleteButton);
				this.onItemClickListener = onItemClickListener;
				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				if(onItemClickListener != null){
					this.onItemClickListener.onItemClick(v, getAdapterPosition());
				}
			}
			
		}
	}
	interface OnItemClickListener{
		public void onItemClick(View view, int postion);
	}
	/*************************网格的Adapter*********************************/
	class GridAdapter extends BaseAdapter {

		private List<String> list;

		public void setList(List<String> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String photo = list.get(position);
			ViewHolder viewHolder;
			// A new cell stores its holder in the view tag, so later calls that pass the recycled
			// view skip the lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_new_time_line_grid_item, parent, false);

				viewHolder.imageView = (RafDiskImageView) convertView.findViewById(R.id.photo);
				
				viewHolder.addButton = (LinearLayout) convertView.findViewById(R.id.addImageButton);
				viewHolder.deleteButtom = (ImageView) convertView.findViewById(R.id.deleteButton);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			
			viewHolder.deleteButtom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mShowPhotoList.remove(photo);
					mSelectPhotoPath.remove(photo);
					if (!mShowPhotoList.contains(COLOR_BUTTON_KEY)) {
						mShowPhotoList.add(COLOR_BUTTON_KEY);
					}
					// Unlike the RecyclerView path, deleting here does not recompute the grid
					// height.
					GridAdapter.this.notifyDataSetInvalidated();
				}
			});
			
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.deleteButtom.setVisibility(View.VISIBLE);
			viewHolder.addButton.setVisibility(View.GONE);
			
			if (photo.equals(COLOR_BUTTON_KEY)) {
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.addButton.setVisibility(View.VISIBLE);
				viewHolder.deleteButtom.setVisibility(View.GONE);
				viewHolder.addButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mSelectPhotoPath == null) {
							mSelectPhotoPath = new ArrayList<String>();
						}
						if(mFragment != null){
							mModifyHeadPictureDialog = new GetPhotoDialog(mFragment, mShowPhotoList, mSelectImageSumLimiter);
							mModifyHeadPictureDialog.show(mFragment.getFragmentManager(), "");
						}
					}
				});
			}else{
				viewHolder.imageView.setImagePath(photo);
			}
			return convertView;
		}

		public class ViewHolder {
			public RafDiskImageView imageView;
			public LinearLayout addButton;
			public ImageView deleteButtom;
		}
	}
	
}
