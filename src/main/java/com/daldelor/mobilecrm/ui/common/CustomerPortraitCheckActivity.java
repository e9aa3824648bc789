/*
 * Shows portrait images full-size from a fixed list of three URLs, with a thumbnail gallery for
 * choosing among them. On start the first image is shown, and the background, title and gallery
 * are set by how many URLs there are. With one URL the title and gallery are hidden and tapping
 * the image closes the screen; with more, tapping the image toggles title and gallery. Picking a
 * thumbnail loads its URL into the large view, and tapping the cancel area closes the screen.
 */
package com.daldelor.mobilecrm.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseActivity;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.imageview.RafNetworkScaleImageView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * @ClassName: CustomerPortraitCheckActivity
 * @Description: 查看大尺寸头像的Activity
 */
@ContentView(R.layout.activity_customer_portrait_check)
public class CustomerPortraitCheckActivity extends CrmBaseActivity {

	private Context mContext = this;

	@InjectView(R.id.portraitGalleryLinearLayout)
	private LinearLayout mPortraitGalleryLinearLayout;
	@InjectView(R.id.portraitsGallery)
	private Gallery mPortraitsGallery;

	@InjectView(R.id.netImgContainer)
	private LinearLayout mNetImgContainer;
	// 总布局
	@InjectView(R.id.portraitSelectLinearLayout)
	private LinearLayout mPortraitSelectLinearLayout;
	// 取消框
	@InjectView(R.id.portraitCancelLayout)
	private LinearLayout mPortraitCancelLayout;
	// 标题
	@InjectView(R.id.portraitTitleLinearLayout)
	private LinearLayout mPortraitTitleLinearLayout;

	// 本页要显示的图片
	@InjectView(R.id.portraitRafImageView)
	private RafNetworkScaleImageView mPortraitRafImageView;

	private String urlProtrait = "";
	private String[] arrayUrl = {
			"http://files.example:8080/documents/portrait-1",
			"http://files.example:8080/documents/portrait-2",
			"http://files.example:8080/documents/portrait-3" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();

		initView();

		refreshCurrentPortrait();
	}

	private void initView() {
		mPortraitGalleryLinearLayout
				.setBackgroundResource(R.color.background_default);
		mPortraitRafImageView.setImageUrl(arrayUrl[0]);
		mPortraitRafImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i("ccc", "ccc---onClick");
				// A lone image has no gallery to reveal, so a tap closes the screen instead.
				if (arrayUrl.length == 1) {
					finish();
				} else {
					if (mPortraitTitleLinearLayout.getVisibility() == View.VISIBLE) {
						hideTitleAndGallery();
					} else {
						showTitleAndGallery();
					}
				}

			}
		});

		ImageAdapter adapter = new ImageAdapter();
		mPortraitsGallery.setAdapter(adapter);
		mPortraitsGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The gallery position indexes arrayUrl directly, matching the adapter's
						// getView.
						mPortraitRafImageView.setImageUrl(arrayUrl[arg2]);
					}
				});
		// 点击框关闭当前页面
		mPortraitCancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// 按图片数量是否多于一张,改变背景色
	private void changeBackground() {
		// White behind the selection area when a gallery is shown, black for a lone image.
		if (arrayUrl.length > 1) {
			mPortraitSelectLinearLayout.setBackgroundResource(R.color.white);
		} else {
			mPortraitSelectLinearLayout.setBackgroundResource(R.color.black);
		}
	}

	private void hideTitleAndGallery() {
		mPortraitTitleLinearLayout.setVisibility(View.GONE);
		mPortraitGalleryLinearLayout.setVisibility(View.GONE);
	}

	private void showTitleAndGallery() {
		mPortraitTitleLinearLayout.setVisibility(View.VISIBLE);
		mPortraitGalleryLinearLayout.setVisibility(View.VISIBLE);
	}

	// 刷新页面信息
	private void refreshCurrentPortrait() {
		changeBackground();
		mPortraitRafImageView.setImageUrl(arrayUrl[0]);
		// The title and gallery are shown only when there is more than one image to choose from.
		if (arrayUrl.length == 1) {
			hideTitleAndGallery();
		} else if (arrayUrl.length > 1) {
			showTitleAndGallery();
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayUrl != null ? arrayUrl.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Items are known only by position; getItem and getItemId carry no data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new thumbnail view is built for each requested position, 120 by 120 pixels, since
			// layout parameter sizes are in pixels.
			RafNetworkImageView rafImg = new RafNetworkImageView(
					CustomerPortraitCheckActivity.this);
			rafImg.setImageUrl(arrayUrl[position]);
			rafImg.setLayoutParams(new Gallery.LayoutParams(120, 120));
			return rafImg;
		}
	}
}
