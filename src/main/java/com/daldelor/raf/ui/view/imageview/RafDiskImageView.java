/*
 * Image view whose setImagePath hands a local path and a media id to DiskImageLoaderUtil's shared
 * instance, along with this view and its context. The one-argument form passes id 0.
 */
package com.daldelor.raf.ui.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldelor.raf.util.diskimageloader.DiskImageLoaderUtil;

/**
 * 异步加载本地图片的ImageView
 *
 */
public class RafDiskImageView extends ImageView {

	public RafDiskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImagePath(String path) {
		setImagePath(path, 0);
	}

	/**
	 * @param photoId 图片在媒体库中的id，非0时加载其缩略图
	 */
	public void setImagePath(String path, int photoId) {
		DiskImageLoaderUtil.getInstance().loadBitmap(getContext(), this, photoId, path);
	}

}
