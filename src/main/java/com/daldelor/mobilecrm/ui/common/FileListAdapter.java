/*
 * Backs a grid of attachment thumbnails. Each cell loads one small image URL, and tapping any cell
 * opens ShowPhotosPagerFragmentActivity with both URL lists and the tapped position. The thumbnail
 * list and the large-image list are held by reference and read index by index, so they need to
 * line up.
 */
package com.daldelor.mobilecrm.ui.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;

import java.util.ArrayList;

/**
 * 附件缩略图列表，点击打开大图浏览
 */
public class FileListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mImageUrlList;
	private ArrayList<String> mBigImageUrlList;

	public FileListAdapter(Context context, ArrayList<String> imageUrlList, ArrayList<String> bigImageUrlList) {
		mContext = context;
		mImageUrlList = imageUrlList;
		mBigImageUrlList = bigImageUrlList;
	}

	/**
	 * Replaces both lists without notifying; notifyDataSetChanged is needed for the grid to
	 * redraw.
	 */
	public void setList(ArrayList<String> imageUrlList, ArrayList<String> bigImageUrlList) {
		mImageUrlList = imageUrlList;
		mBigImageUrlList = bigImageUrlList;
	}

	@Override
	public int getCount() {
		return mImageUrlList == null ? 0 : mImageUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled cell is offered and caches the image view in a ViewHolder
		// tag, so scrolling avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_common_file_list_grid_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (RafNetworkImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageView.setImageUrl(mImageUrlList.get(position));
		// The listener is set on every bind, not only on inflation, because a recycled cell may
		// now show a different position. The final position is captured here.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowPhotosPagerFragmentActivity.class);
				// The lists are read when the cell is tapped, so a setList call made after binding
				// is reflected.
				intent.putStringArrayListExtra(ShowPhotosPagerFragmentActivity.INTENT_IMAGE_URLS_NAME, mImageUrlList);
				intent.putStringArrayListExtra(ShowPhotosPagerFragmentActivity.INTENT_HD_IMAGE_URLS_NAME, mBigImageUrlList);
				intent.putExtra(ShowPhotosPagerFragmentActivity.INTENT_CURRENT_SELECT_IMAGE, position);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
