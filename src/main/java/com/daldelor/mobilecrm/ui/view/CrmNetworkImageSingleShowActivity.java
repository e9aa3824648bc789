/*
 * Full-screen viewer for one network image. The image URL arrives in the launching intent under
 * INTENT_KEY_IMG_SRC and is handed to the scaling image view; a tap on the container closes the
 * screen.
 */
package com.daldelor.mobilecrm.ui.view;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseActivity;
import com.daldelor.raf.ui.view.imageview.RafNetworkScaleImageView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * @ClassName CrmNetworkImageSingleShowActivity
 * @Description [新的CRM应用-网络图片浏览控件]
 */
@ContentView(R.layout.activity_single_image_show)
public class CrmNetworkImageSingleShowActivity extends CrmBaseActivity {

	@InjectView(R.id.rafImageView)
	private RafNetworkScaleImageView mRafImageView;
	@InjectView(R.id.container)
	private LinearLayout container;

	private String url = "";
	/**
	 * Extra key that callers must use when putting the image URL into the intent.
	 */
	public static final String INTENT_KEY_IMG_SRC = "imgSrc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView dereferences the injected views, so it runs only after super.onCreate.
		super.onCreate(savedInstanceState);
		// Null if the extra is absent, replacing the empty default.
		url = getIntent().getStringExtra(INTENT_KEY_IMG_SRC);
		initView();
	}

	private void initView() {
		mRafImageView.setImageUrl(url);
		container.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
