/*
 * Lets the user pick photos from the device's external image store and returns their file paths to
 * the calling activity. On view creation it reads the launching intent's preselected paths, limit
 * and single-choice flag, shows a progress dialog and loads every image row on a background
 * thread. A Handler then fills the grid adapter, refreshes the title count and hides the dialog.
 * Tapping a cell's check icon updates the shared path list, the chooseNum counter and the item's
 * selected flag together. The save button returns the path list under "photopath" with RESULT_OK
 * and finishes the activity.
 */
package com.daldelor.mobilecrm.util.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarFragment;
import com.daldelor.raf.ui.view.imageview.RafDiskImageView;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PhotoSelectFragment extends CrmBaseTitleBarFragment {

	@InjectView(R.id.photoRecyclerView)
	private RecyclerView mRecyclerView;

	// 选择属性
	private boolean mIsSingleChoose;// 是否单选
	private int mSelectImageSumLimiter;// 最多可选择图片数量，-1 表示不限
	
	// 查询图片所需的字段
	private static final String[] STORE_IMAGES = new String[] {
			MediaStore.Images.Media.DISPLAY_NAME, // 显示的名称
			MediaStore.Images.Media.LATITUDE,// 纬度
			MediaStore.Images.Media.LONGITUDE,// 经度
			MediaStore.Images.Media._ID,// id
			MediaStore.Images.ImageColumns.BUCKET_ID,// dir ID
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,// dir name
			MediaStore.Images.ImageColumns.DATA,// file path
			MediaStore.Images.ImageColumns.DATE_TAKEN };// 图片拍摄时间
	
	/**
	 * Counts selected items. Loading counts only preselected paths found in the store, so a
	 * preselected path with no matching row stays in mSelectedPhotoPath and is returned, but is
	 * not counted.
	 */
	private int chooseNum = 0;
	
	/**
	 * Shared by the click handlers of both adapters and handed back unchanged by the save button.
	 */
	private ArrayList<String> mSelectedPhotoPath;// 已选中的图片路径，用于标记和比对，并作为结果返回

	private PhotoAdapter mPhotoAdapter;// 相册适配器
	/**
	 * Set only in single-choice mode, so that picking another photo can clear the previous one
	 * first.
	 */
	private Item mLastSelectPhoto;// 上一次选中的图片
	/**
	 * Assigned on the loader thread and read on the Handler's thread only after the completion
	 * message.
	 */
	private List<Item> mPhotoItems;// 数据

	private ProgressDialogUtil util;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.customerphoto_list_album_gridview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// 获取参数
		mSelectedPhotoPath = getActivity().getIntent().getStringArrayListExtra("paths");
		// Without extras there is no limit and multiple choice is allowed.
		mSelectImageSumLimiter = getActivity().getIntent().getIntExtra("maxLimiter", -1);
		mIsSingleChoose = getActivity().getIntent().getBooleanExtra("isSingleChoose", false);
		
		
		// Without a "paths" extra, an empty list means nothing is preselected and the result is
		// never null.
		if (mSelectedPhotoPath == null) {// 容错
			mSelectedPhotoPath = new ArrayList<String>();
		}

		mPhotoAdapter = new PhotoAdapter();
		
		// Three photos per row, scrolling vertically.
		GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
		manager.setOrientation(GridLayoutManager.VERTICAL);

		mRecyclerView.setAdapter(mPhotoAdapter);
		mRecyclerView.setLayoutManager(manager);
		
		// Shown before loading starts and hidden in handleMessage once the adapter has the data.
		util = new ProgressDialogUtil(getActivity(), false);
		util.showProcessDialog("提示", "正在读取相册，请稍后...");
		
		// The media query runs off this thread; the runnable only fills mPhotoItems and chooseNum,
		// then sends message 0 so that adapter and title updates run on the Handler's thread.
		new Thread(new Runnable() {// 启动新线程，获取全部图片数据

			@Override
			public void run() {
				mPhotoItems = getPhotoItemList();// 获取数据
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * The message's what and contents are ignored; any message triggers the refresh.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 收到处理完成消息
			mPhotoAdapter.setList(mPhotoItems);// 更新界面
			changeTitle();//更新界面
			util.hideProgress();
		}
	};
	
	private List<Item> getPhotoItemList() {// 用于获取相册中的图片数据
		List<Item> items = new ArrayList<Item>();
		// Sorted by date taken, newest first; a null cursor yields an empty list.
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, "datetaken desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
			
				// Indexes follow STORE_IMAGES: 3 is _ID, 6 is DATA (file path), 7 is DATE_TAKEN.
				String id = cursor.getString(3);
				String path = cursor.getString(6);
				String dateTaken = cursor.getString(7);
				Item item = new Item(Integer.valueOf(id), path, dateTaken);// 对象初始化
				// Preselection matches by exact path string.
				item.setSelect(itemIsSelected(item));
				if(item.isSelect()) {
					chooseNum++;
				}
				items.add(item);// 添加进入Itmes
			}
			cursor.close();// 关闭游标
		}
		return items;
	}
	
	private boolean itemIsSelected(Item item) {
		boolean isSelected = false;
		// contains compares with equals in a linear scan, so loading costs rows times selected
		// paths.
		if (mSelectedPhotoPath != null && mSelectedPhotoPath.contains(item.getPhotoPath())) {
			isSelected = true;
		}
		return isSelected;
	}

	/**
	 * With chooseNum 2 and limit 5 the title reads "选中2/5个"; with no limit it reads "选中2个".
	 */
	private void changeTitle() {
		if(mSelectImageSumLimiter!=-1) {
			mTitleBar.setTitleText("选中" + chooseNum + "/"+mSelectImageSumLimiter+"个", Gravity.CENTER_HORIZONTAL);
		} else {
			mTitleBar.setTitleText("选中" + chooseNum  + "个", Gravity.CENTER_HORIZONTAL);
		}
	}
	
	
	/**
	 * Builds the same text as changeTitle through the base class's initial title setup;
	 * changeTitle replaces it after loading and on each tap.
	 */
	@Override
	protected void setTitleBarTitles() {
		if(mSelectImageSumLimiter!=-1) {
			setOnlyOneTitle("选中" + chooseNum + "/" +mSelectImageSumLimiter + "个");
		} else {
			setOnlyOneTitle("选中" + chooseNum + "个");
		}
		
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		// Returns whatever the list holds at tap time, even if loading has not finished.
		setRightBtnSave(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putStringArrayListExtra("photopath", mSelectedPhotoPath);
				
				getActivity().setResult(Activity.RESULT_OK, it);
				getActivity().finish();
			}
		});
	}
	
	class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

		/**
		 * Handed to each holder when it is created; holders keep that value, so setting a listener
		 * later does not reach existing holders.
		 */
		private OnItemClickListener onItemClickListener;
		
		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}
		
		class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
			public RafDiskImageView photoImage;
			public ImageView photoIsSelect;
			
			public OnItemClickListener onItemClickListener;

			public ViewHolder(View itemView,OnItemClickListener onItemClickListener) {
				super(itemView);
				photoImage = (RafDiskImageView)itemView.findViewById(R.id.photoImageView);
				photoIsSelect = (ImageView) itemView.findViewById(R.id.photoCheckBox);
				this.onItemClickListener = onItemClickListener;
				
				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
					// pending.
					onItemClickListener.onItemClick(v, getAdapterPosition());
				}
				
			}

				
		}

		private List<Item> list;

		public void setList(List<Item> list) {
			// Copies the list but not the Item objects, so setSelect through mPhotoItems or
			// through this list changes the same item.
			this.list = new ArrayList<Item>();
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			final Item item = list.get(position);

			if (item.isSelect()) {// 根据选中状态显示对应标志
				holder.photoIsSelect.setImageResource(R.drawable.customerphoto_image_selected_icon);
			} else {
				holder.photoIsSelect.setImageResource(R.drawable.customerphoto_image_unselected_icon);
			}
			
			holder.photoImage.setImagePath(item.getPhotoPath(),item.getPhotoID());
			
			// A new listener is set on every bind so that it captures this cell's current item,
			// holder and position.
			holder.photoIsSelect.setOnClickListener(new OnClickListener() {// 点击切换选中状态

				@Override
				public void onClick(View v) {
					if (item.isSelect()) {
						mSelectedPhotoPath.remove(item.getPhotoPath());//从记录中删除
						chooseNum--;//选择数量减一
						// Same Item object as item, since setList shares the references.
						mPhotoItems.get(position).setSelect(false);//设置为未选中
						holder.photoIsSelect.setImageResource(R.drawable.customerphoto_image_unselected_icon);//前端显示未选中
					} else {//如果没有选择
						if(mIsSingleChoose) {//若是单选的情况，取消上一次选择
							// Example: A is selected (chooseNum 1) and B is tapped. A is cleared,
							// the path list emptied and chooseNum drops to 0, then B is added and
							// chooseNum returns to 1.
							if(mLastSelectPhoto != null && mLastSelectPhoto.isSelect()){//如果存在上一次选中的图片，先把上一次选中的去掉，再选中这次的
								mLastSelectPhoto.setSelect(false);
								// A full rebind redraws A's icon, which sits in a different
								// holder.
								notifyDataSetChanged();
								mSelectedPhotoPath.clear();
								chooseNum--;//选择数量减一
							}
						}
						// With limit 3 and chooseNum 3, a new pick shows the toast and returns
						// before the title or mLastSelectPhoto change.
						if(mSelectImageSumLimiter !=-1 && chooseNum >= mSelectImageSumLimiter) {//检查是否达到限制数目
							ToastUtil.msgShow(getActivity(), "你最多只能选择"+mSelectImageSumLimiter+"张图片", Toast.LENGTH_SHORT);
							return;
						}
						mSelectedPhotoPath.add(item.getPhotoPath());//添加进记录
						chooseNum++;//选择数量+1
						mPhotoItems.get(position).setSelect(true);//设置为选中
						holder.photoIsSelect.setImageResource(R.drawable.customerphoto_image_selected_icon);//显示为选中
						
					}

					changeTitle();//更新显示
					
					// Recorded after a deselect too; its flag is then false, so the next pick
					// skips the clearing step.
					if(mIsSingleChoose) {//上一次选择的数据
						mLastSelectPhoto = item;
					}
				}
			});
		}

		@Override
		public PhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated without attaching; the RecyclerView attaches the view itself.
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_photo_list_album_gridview_item, parent, false);
			return new ViewHolder(v,onItemClickListener);
		}
		
	}
	
	interface OnItemClickListener{
		public void onItemClick(View view, int position);
	}
	
	
	/**
	 * An AdapterView adapter with the same selection rules as PhotoAdapter; unlike PhotoAdapter,
	 * setList keeps the given list itself, not a copy.
	 */
	class PhotoAdapter2 extends BaseAdapter {

		private List<Item> items;
		
		public void setList(List<Item> items) {
			this.items = items;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given one, but still looks up both child views on every
			// call.
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_photo_list_album_gridview_item, parent, false);
			}
			
			final Item item = items.get(position);
			final RafDiskImageView photoImage = (RafDiskImageView)convertView.findViewById(R.id.photoImageView);
			final ImageView photoIsSelect = (ImageView) convertView.findViewById(R.id.photoCheckBox);
			
			if (item.isSelect()) {// 根据选中状态显示对应标志
				photoIsSelect.setImageResource(R.drawable.customerphoto_image_selected_icon);
			} else {
				photoIsSelect.setImageResource(R.drawable.customerphoto_image_unselected_icon);
			}
			
			photoImage.setImagePath(item.getPhotoPath(),item.getPhotoID());
			
			// Same rules as PhotoAdapter's handler; a change to one handler needs the same change
			// in the other to keep chooseNum and the path list consistent.
			photoIsSelect.setOnClickListener(new OnClickListener() {// 点击切换选中状态

				@Override
				public void onClick(View v) {
					if (item.isSelect()) {
						mSelectedPhotoPath.remove(item.getPhotoPath());//从记录中删除
						chooseNum--;//选择数量减一
						mPhotoItems.get(position).setSelect(false);//设置为未选中
						photoIsSelect.setImageResource(R.drawable.customerphoto_image_unselected_icon);//前端显示未选中
					} else {//如果没有选择
						if(mIsSingleChoose) {//若是单选的情况，取消上一次选择
							if(mLastSelectPhoto != null && mLastSelectPhoto.isSelect()){//如果存在上一次选中的图片，先把上一次选中的去掉，再选中这次的
								mLastSelectPhoto.setSelect(false);
								// Redraws all rows so that the cleared previous pick shows as
								// unselected.
								notifyDataSetChanged();
								mSelectedPhotoPath.clear();
								chooseNum--;//选择数量减一
							}
						}
						if(mSelectImageSumLimiter !=-1 && chooseNum >= mSelectImageSumLimiter) {//检查是否达到限制数目
							ToastUtil.msgShow(getActivity(), "你最多只能选择"+mSelectImageSumLimiter+"张图片", Toast.LENGTH_SHORT);
							return;
						}
						mSelectedPhotoPath.add(item.getPhotoPath());//添加进记录
						chooseNum++;//选择数量+1
						mPhotoItems.get(position).setSelect(true);//设置为选中
						photoIsSelect.setImageResource(R.drawable.customerphoto_image_selected_icon);//显示为选中
						
					}
					
					changeTitle();//更新显示
					
					if(mIsSingleChoose) {//上一次选择的数据
						mLastSelectPhoto = item;
					}
				}
			});
			
			return convertView;
		}
		
	}
	
}
