/*
 * Fills a grid with network images from a URL list, one square, center-cropped view per URL.
 */
package com.daldelor.mobilecrm.ui.newhome.associates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;

import java.util.List;

/**
 * 九宫格配图，每格为列宽的正方形图片；点击由GridView的OnItemClickListener处理
 */
public class ImageGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mImageUrls;

	public ImageGridViewAdapter(Context context, List<String> imageUrls) {
		mContext = context;
		mImageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return mImageUrls == null ? 0 : mImageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RafNetworkImageView imageView;
		if (convertView == null) {
			// The anonymous subclass measures with the width spec for both sides, which makes each
			// cell square; for example, a 120px-wide column gives a 120px-tall image.
			imageView = new RafNetworkImageView(mContext) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, widthMeasureSpec);
				}
			};
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			// Recycled cells are always RafNetworkImageView instances, because getView only
			// creates those, so only the URL needs rebinding.
			imageView = (RafNetworkImageView) convertView;
		}
		imageView.setImageUrl(mImageUrls.get(position));
		return imageView;
	}
}
