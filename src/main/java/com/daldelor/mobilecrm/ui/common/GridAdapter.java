/*
 * Backs a photo grid in which each entry of mShowPhotoList is either an image path or the marker
 * COLOR_BUTTON_KEY, which draws an add button. The list is held by reference: delete removes the
 * entry from it and from the optional mSelectPhotoPath, then redraws. Add opens a GetPhotoDialog
 * given that same list, shown through mFragment's fragment manager.
 */
package com.daldelor.mobilecrm.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.ui.base.BaseFragment;
import com.daldelor.raf.ui.view.button.ColorBlockScaleButton;
import com.daldelor.raf.util.diskimageloader.DiskImageLoaderUtil;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

	/**
	 * getView compares entries with equals, so only an exact match draws the add button instead of
	 * an image.
	 */
	public static final String COLOR_BUTTON_KEY = "colorButton";

	private BaseFragment mFragment;
	private Context mContext;
	private ArrayList<String> mSelectPhotoPath;
	private GetPhotoDialog mModifyHeadPictureDialog;

	private ArrayList<String> mShowPhotoList;

	public GridAdapter(Context context, BaseFragment fragment,
			ArrayList<String> showPhotoList) {
		mContext = context;
		mFragment = fragment;
		mShowPhotoList = showPhotoList;
	}

	/**
	 * Only the reference is swapped, so the caller must call notifyDataSetChanged to redraw.
	 */
	public void setShowPhotoList(ArrayList<String> showPhotoList) {
		mShowPhotoList = showPhotoList;
	}

	public void setSelectPhotoPath(ArrayList<String> selectPhotoPath) {
		mSelectPhotoPath = selectPhotoPath;
	}

	public void setGetPhotoDialog(GetPhotoDialog modifyHeadPictureDialog) {
		mModifyHeadPictureDialog = modifyHeadPictureDialog;
	}

	@Override
	public int getCount() {
		return mShowPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShowPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final String photo = mShowPhotoList.get(position);
		ViewHolder holder;
		// A recycled view carries its ViewHolder in its tag, so the three child lookups happen
		// once per inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_new_time_line_grid_item, parent, false);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.photo);
			holder.addButton = (ColorBlockScaleButton) convertView
					.findViewById(R.id.addImageButton);
			holder.deleteButtom = (ImageView) convertView
					.findViewById(R.id.deleteButton);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are set on every call, so a recycled view always acts on the photo at its
		// current position.
		holder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectPhotoPath == null)
					mSelectPhotoPath = new ArrayList<String>();
				// A new dialog is built on each click, replacing any dialog passed to
				// setGetPhotoDialog. It receives mShowPhotoList, not mSelectPhotoPath.
				mModifyHeadPictureDialog = new GetPhotoDialog(mFragment,
						mShowPhotoList, false);
				mModifyHeadPictureDialog.show(mFragment.getFragmentManager(),
						"");
			}
		});

		holder.deleteButtom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// remove(Object) drops the first equal string, so with duplicate paths the
				// earliest matching entry goes.
				mShowPhotoList.remove(photo);
				if (mSelectPhotoPath != null)
					mSelectPhotoPath.remove(photo);
				notifyDataSetChanged();
			}
		});
		// All three visibilities are reset each time, because a recycled view may come from the
		// add-button cell or from a photo cell.
		holder.imageView.setVisibility(View.VISIBLE);
		holder.deleteButtom.setVisibility(View.VISIBLE);
		holder.addButton.setVisibility(View.GONE);
		if (photo.equals(COLOR_BUTTON_KEY)) {
			holder.imageView.setVisibility(View.GONE);
			holder.addButton.setVisibility(View.VISIBLE);
			holder.deleteButtom.setVisibility(View.GONE);
		} else {
				// The default picture is set before loadBitmap, so a recycled cell starts from it
				// rather than from the previous photo.
				holder.imageView
							.setImageResource(R.drawable.customerphoto_default_pic);
					DiskImageLoaderUtil.getInstance().loadBitmap(mContext,
							holder.imageView, 0, photo);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView imageView;
		public ColorBlockScaleButton addButton;
		public ImageView deleteButtom;
	}
}
