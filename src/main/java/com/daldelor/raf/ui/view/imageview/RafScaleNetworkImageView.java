/*
 * Zoomable network image that calls a stored callback each time a non-null bitmap is set, which is
 * how network images arrive.
 */
package com.daldelor.raf.ui.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * 可缩放的网络图片，图片加载成功后回调
 *
 */
public class RafScaleNetworkImageView extends RafNetworkScaleImageView {

	public interface ImageLoaderOverCallBack {
		void onLoaderSuccess();
	}

	private ImageLoaderOverCallBack mCallBack;

	public RafScaleNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The callback is stored before loading starts, so a result that comes back during setImageUrl
	 * still reaches it. It stays in place for later bitmaps.
	 */
	public void setImageUrl(String url, ImageLoaderOverCallBack callBack) {
		mCallBack = callBack;
		setImageUrl(url);
	}

	/**
	 * The network image arrives here as a bitmap; the default image goes through setImageResource.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null && mCallBack != null) {
			mCallBack.onLoaderSuccess();
		}
	}

}
