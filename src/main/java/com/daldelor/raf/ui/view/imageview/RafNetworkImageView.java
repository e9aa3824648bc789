package com.daldelor.raf.ui.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daldelor.raf.util.NetworkImageViewUtil;

/**
 * 网络图片控件，使用公共的图片缓存加载，也可显示本地图片
 *
 */
public class RafNetworkImageView extends NetworkImageView {

	/**
	 * While a local bitmap is shown, layout passes must not reload the network image (an empty url
	 * would reset the view to the default image).
	 */
	private Bitmap mLocalBitmap;

	public RafNetworkImageView(Context context) {
		super(context);
	}

	public RafNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, NetworkImageViewUtil.getImageLoader(getContext()));
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		mLocalBitmap = null;
		super.setImageUrl(url, imageLoader);
	}

	/**
	 * 显示本地图片，并取消网络图片的加载
	 */
	public void setLocalImageBitmap(Bitmap bitmap) {
		setImageUrl(null);
		mLocalBitmap = bitmap;
		setImageBitmap(bitmap);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mLocalBitmap == null) {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

}
