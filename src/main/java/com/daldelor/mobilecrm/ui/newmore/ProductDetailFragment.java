/*
 * Shows one product's name and description, loaded from the server by an id cached in shared
 * preferences, and lets the user share it through the social share board. initData reads the id,
 * and refreshData fetches the product and calls refreshView, which fills the text views and builds
 * the page dots and pager. onViewCreated reads the application meta-data before initSocialSDK,
 * because the share platforms are configured from its keys. The share board's visibility is
 * tracked in isShown so that onKeyDown can let the back key close the board first.
 */
package com.daldelor.mobilecrm.ui.newmore;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.net.InterfaceManagerProduct;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.more.GuidePageAdapter;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ProductDetailFragment  extends CrmBaseTitleBarLoadDataFragment {

	@InjectView(R.id.productDetailTitleTextView)
	private TextView mProductDetailTitleTextView;

	@InjectView(R.id.productDetailSubTitleTextView)
	private TextView mProductDetailSubTitleTextView;

	@InjectView(R.id.productDetailContentTextView)
	private TextView mProductDetailContentTextView;

	@InjectView(R.id.viewpagers)
	protected ViewPager mViewPager;

	@InjectView(R.id.productDetailImageView)
	private RafNetworkImageView mProductDetailImageView;

	/**
	 * Read from the "app_cache" preferences in initData and passed unchanged to the detail request
	 * in refreshData.
	 */
	private long currentProductId;

	/**
	 * Null until the detail request succeeds; refreshView and showCustomUI both do nothing while
	 * it is null.
	 */
	private Product currentProduct;

	/**
	 * One indicator per pager page, sized from lstViews in initView and indexed by page position
	 * in refreshPointImages.
	 */
	private ImageView[] dotImageViews;

	private ViewGroup grpViews, grpCirclDot;

	/**
	 * Pager pages, created empty in onViewCreated; initView sizes the dot array and the adapter
	 * from whatever it holds at the moment it runs.
	 */
	private ArrayList<View> lstViews;

	private View mView;

	private ScheduledExecutorService scheduledExecutorService;

	private static final int CHANGE_TIME = 2000;

	private int[] arrImages = {};

	/**
	 * Current pager page, updated by page selection and by ViewPagerTask, and applied to the pager
	 * through handler.
	 */
	private int currentItem = 0;

	/**
	 * True while the share board is visible, set by the board listener in initSocialSDK; onKeyDown
	 * reads it to decide whether back closes the board.
	 */
	private boolean isShown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_product_detail, container,
				false);

		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		lstViews = new ArrayList<View>();

		try {
			// GET_META_DATA is needed for metaData to be filled. If the lookup fails, metaData
			// stays null and initSocialSDK shows a toast instead of registering any platform.
			metaData = mActivity.getPackageManager().getApplicationInfo(
					mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("DATABASE", "系统错误", e);
		}
		initSocialSDK();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Creates one 30x30 dot per page with a 20-pixel left margin, marks the first dot focused, and
	 * adds the dots to the dot container. It then attaches the pages to the pager and keeps
	 * currentItem and the dots in step with page selection.
	 */
	private void initView() {
		dotImageViews = new ImageView[lstViews.size()];
		grpCirclDot = (ViewGroup) mView.findViewById(R.id.viewGroup);
		// Re-reads the pager from the inflated root, replacing the injected reference with the
		// view found under the same id.
		mViewPager = (ViewPager) mView.findViewById(R.id.viewpagers);
		for (int i = 0; i < lstViews.size(); i++) {
			LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rp.setMargins(20, 0, 0, 0);
			ImageView imageView = new ImageView(getActivity());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(30, 30);
			imageView.setLayoutParams(lp);
			// 为指点向量添加资源
			dotImageViews[i] = imageView;
			if (i == 0) {
				dotImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				dotImageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			grpCirclDot.addView(dotImageViews[i], rp);
		}
		mViewPager.setAdapter(new GuidePageAdapter(lstViews));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				refreshPointImages(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Focuses the dot at index and unfocuses the rest; e.g. with 3 pages and index 1, dots 0 and 2
	 * get the unfocused drawable.
	 */
	private void refreshPointImages(int index) {
		for (int i = 0; i < lstViews.size(); i++) {
			if (i == index) {
				dotImageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				dotImageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	@Override
	protected void initData() {
		// Only a positive cached id posts message 1001; refreshData loads the product by this id.
		currentProductId = SharedPreferencesUtil.getSharePreLong(getActivity(), "app_cache", "currentProductId");
		if(currentProductId > 0)
			mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
	}

	@Override
	protected void refreshView() {
		// Guarded so dots are added to grpCirclDot only once, after refreshData has loaded
		// currentProduct.
		if(isFirstLoad && currentProduct != null) {
			isFirstLoad = false;
			initView();
			mProductDetailTitleTextView.setText(currentProduct.getName());
			// Eight leading spaces indent the first line of the description.
			mProductDetailContentTextView.setText("        " + currentProduct.getDescription());
		}
	}

	/**
	 * Each success replaces currentProduct, but the isFirstLoad guard in refreshView means only
	 * the first product loaded is drawn.
	 */
	@Override
	public void refreshData() {
		InterfaceManagerProduct.getProductDetailById(getActivity(), currentProductId, new ISuccessResponseHandler<Object>() {
			@Override
			public void success(Object retObj) throws Exception {
				currentProduct = new Product();
				currentProduct.fromJsonObject(mActivity, (JSONObject) retObj);
				refreshView();
			}
		}, null);
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("产品详情");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		// The share button has an effect only after a product has loaded, because showCustomUI
		// returns early while currentProduct is null.
		super.setRightBtnShare(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomUI();
			}
		});
	}

	/**
	 * Application meta-data holding the share platform keys read by initSocialSDK; null if the
	 * package lookup failed.
	 */
	private Bundle metaData;

	/**
	 * Share service looked up under the "com.umeng.share" descriptor; platform handlers, share
	 * content and the share board all go through this one instance.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Registers each share platform with the SDK using ids and keys from the meta-data, sets the
	 * board's platform order, and hooks the board listener that keeps isShown current. Both WX
	 * handlers use the same id and secret; setToCircle(true) is what sets the second one apart.
	 */
	private void initSocialSDK() {
		if (metaData == null) {
			ToastUtil.msgShow(mActivity, "获取分享平台失败", Toast.LENGTH_SHORT);
		} else {
			String appId = metaData.getString("WX_APPID");
			String appSecrect = metaData.getString("WX_APPSECRET");

			// 添加微信好友平台
			UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId,
					appSecrect);
			wxHandler.addToSocialSDK();

			// 添加微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId,
					appSecrect);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();

			// 添加QQ平台
			String qqAppId = metaData.getString("QQ_APPID");
			String qqAppKey = metaData.getString("QQ_APPKEY");
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
					qqAppId, qqAppKey);
			qqSsoHandler.addToSocialSDK();

			// 添加QQ空间
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
					getActivity(), qqAppId, qqAppKey);
			qZoneSsoHandler.addToSocialSDK();


			// These two platforms are set as SSO handlers on the controller's config instead of
			// being added through addToSocialSDK, and they take no keys from the meta-data.
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
			
			// 添加邮件和短信平台
			EmailHandler emailHandler = new EmailHandler();
			emailHandler.addToSocialSDK();
			SmsHandler smsHandler = new SmsHandler();
			smsHandler.addToSocialSDK();
			
			// 设置分享所含平台的顺序
			// 每个平台图标排列顺序，依次为微信、微信朋友圈、QQ、QQ空间、新浪微博、腾讯微博、
			// Email,短信
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
					SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
					SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);

			// 监听分享界面显示和隐藏事件
			mController
					.setShareBoardListener(new SocializeListeners.UMShareBoardListener() {
						@Override
						public void onShow() {
							isShown = true;
						}

						@Override
						public void onDismiss() {
							isShown = false;
						}
					});

		}
	}
	
	/**
	 * Forwards the result to the SSO handler that the config maps to this request code, so that
	 * platform's authorization can complete; request codes with no handler are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// 实现回调监听用来进行操作结果的提示
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {

		}

		// Any status other than 200 shows a failure toast with the code, and -101 appends an extra
		// message; e.g. stCode 500 shows only the code. A 200 status shows nothing.
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			String showText = "分享";
			if (stCode != 200) {
				String eMsg = "";
				if (stCode == -101) {
					eMsg = "没有授权";
				}
				ToastUtil.msgShow(mActivity, showText + "失败[" + stCode + "] "
						+ eMsg, Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * The share text is the name, a space, then a fixed prefix joined to the description, with
	 * that joined part cut to its first 50 characters plus "..." when longer; e.g. a prefix and
	 * description of 80 characters in total keep only the first 50.
	 */
	private void showCustomUI() {
		if (currentProduct == null) {
			return;
		}
		String shareTitle = currentProduct.getName();
		String shareContent = "来自方寸销售管理 - " + currentProduct.getDescription();
		if (shareContent.length() > 50) {
			shareContent = shareContent.substring(0, 50) + "...";
		}
		mController.setShareContent(shareTitle + " " + shareContent);
		mController.openShare(getActivity(), mShareListener);
	}

	/**
	 * Consumes back only while the share board is visible, closing it; any other key, and back
	 * while the board is hidden, returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isShown) {
			mController.dismissShareBoard();
			return true;
		}
		return false;
	}

	/**
	 * Advances currentItem by one and wraps it to 0 at arrImages.length, then asks handler to move
	 * the pager; e.g. with 3 images, item 2 becomes 3 and wraps to 0.
	 */
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			if (currentItem>=0&&currentItem<arrImages.length) {
				currentItem++;// 下一张的页面
			}
			// 如果当前页的位置等于最后一页就把它赋值为0重头开始
			if (currentItem >= arrImages.length) {
				currentItem = 0;
			}

			handler.sendEmptyMessage(SwitchImg);
		}
	}

	private static final int SwitchImg = 0x00;

	/**
	 * Cleared by refreshView the first time a loaded product is drawn.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Bound to the looper of the thread that constructs the fragment; SwitchImg applies
	 * currentItem to the pager, and other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SwitchImg:
				mViewPager.setCurrentItem(currentItem);
				break;
			default:
				break;
			}

		}

	};
}
