/*
 * Sets up the Umeng social SDK's share board for a chosen set of platforms and publishes one
 * ShareItem through it. The constructor runs init, which picks the platform list, registers a
 * handler for each platform that has the credentials it needs, and records the board order.
 * share() then trims the text, opens the board with a result listener and builds content for each
 * platform from the same item. The host Activity must forward onActivityResult so SSO logins can
 * finish, and onKeyDown so Back closes an open board. isShown, kept by the board listener, ties
 * the board's state to that key handling.
 */
package com.daldelor.raf.ui.view.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.daldelor.raf.ui.base.ICallbackListener;
import com.daldelor.raf.util.MetaDataUtil;
import com.daldelor.raf.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调起第三方分享控制类
 * 
 */
public class ShareByUmeng {

	/**
	 * Platform keys accepted in the sharePlatforms array. Any other string matches neither switch
	 * statement, so it adds no handler and no content.
	 */
	public static final String PLATFORM_EMAIL = "email";
	public static final String PLATFORM_SMS = "sms";
	public static final String PLATFORM_WX = "wx";
	public static final String PLATFORM_WX_CIRCLE = "wx_circle";
	public static final String PLATFORM_QQ = "qq";
	public static final String PLATFORM_QZONE = "qzone";
	public static final String PLATFORM_SINA = "sina";
	public static final String PLATFORM_TENCENT = "tencent";
	/**
	 * Used when the caller passes null or an empty array. Its order becomes the board order for
	 * those platforms that manage to register.
	 */
	public static final String[] DEFAULT_PLATFOMRS = { PLATFORM_WX,
			PLATFORM_WX_CIRCLE, PLATFORM_QQ, PLATFORM_QZONE, PLATFORM_SINA,
			PLATFORM_TENCENT, PLATFORM_SMS, PLATFORM_EMAIL };

	private Activity mActivity;
	private String[] sharePlatforms;
	private ShareItem shareItem;
	/**
	 * Board order built by initSharePlatform. A platform is appended only when its handler is set
	 * up, so the WX and QQ entries drop out when their manifest meta-data is missing.
	 */
	private List<SHARE_MEDIA> platOrders;
	private ICallbackListener mCallbackListener;

	/**
	 * True only while the share board is on screen. It is kept by the board listener from
	 * initSocialSDK and read by onKeyDown.
	 */
	private boolean isShown = false;

	/**
	 * All handlers, the platform order, the board listener and the share content are set on this
	 * one controller.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	public ShareByUmeng(Activity activity, ShareItem shareItem,
			String[] sharePlatforms) {
		init(activity, shareItem, sharePlatforms);
	}

	public ShareByUmeng(Activity activity, ShareItem shareItem,
			String[] sharePlatforms, ICallbackListener callbackListener) {
		// Set before init so the listener is in place when share() runs. The three-argument
		// constructor leaves it null, and success is then reported only by a toast.
		this.mCallbackListener = callbackListener;
		init(activity, shareItem, sharePlatforms);
	}

	public void share() {
		if (shareItem != null) {
			String content = shareItem.getContent();
			// Content longer than 50 characters is cut to its first 50 plus "...", so 120
			// characters become 53. Null or empty content is replaced by a fixed default text.
			// Either result is written back into shareItem, which the per-platform content then
			// reads.
			if (!TextUtils.isEmpty(content)) {
				if (content.length() > 50)
					content = content.substring(0, 50) + "...";
				shareItem.setContent(content);
			} else {
				shareItem.setContent("来自方寸销帮的分享");
			}

			mController.openShare(mActivity, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int stCode,SocializeEntity entity) {

					// Status 200 counts as success, and the listener gets a map with platform,
					// result (true), stCode and entity. Any other status only shows a toast, with
					// an extra note for -101, and never reaches the callback.
					boolean callback = (mCallbackListener != null);
					if (stCode == 200) {
						ToastUtil.msgShow(mActivity, "分享成功", Toast.LENGTH_SHORT);
						if (callback) {
							boolean result = true;
							Map<String, Object> resultMap = new HashMap<String, Object>();
							resultMap.put("platform", platform);
							resultMap.put("result", result);
							resultMap.put("stCode", stCode);
							resultMap.put("entity", entity);
							mCallbackListener.callback(resultMap);
						}
					} else {
						String eMsg = "";
						if (stCode == -101) {
							eMsg = "没有授权";
						}
						ToastUtil.msgShow(mActivity, "分享失败[" + stCode + "] " + eMsg,Toast.LENGTH_SHORT);
					}
				}
			});

			// Builds a content object for each configured platform from the trimmed item and sets
			// it on the controller.
			for (String shp : sharePlatforms) {
				setShareItem(shp);
			}
		}
	}

	private void init(Activity activity, ShareItem shareItem,String[] sharePlatforms) {
		this.mActivity = activity;
		if (sharePlatforms != null && sharePlatforms.length > 0) {
			this.sharePlatforms = sharePlatforms;
		} else {
			this.sharePlatforms = DEFAULT_PLATFOMRS;
		}

		this.shareItem = shareItem;
		// mActivity must be assigned before this call, because platform setup reads manifest
		// meta-data through it and builds handlers with it.
		initSocialSDK();
	}

	private void initSocialSDK() {

		for (String shp : this.sharePlatforms) {
			initSharePlatform(shp);
		}

		// The order is applied only when at least one platform registered; otherwise no order is
		// set.
		if (platOrders != null && !platOrders.isEmpty()) {
			mController.getConfig().setPlatformOrder(platOrders.toArray(new SHARE_MEDIA[0]));
		}

		mController.setShareBoardListener(new SocializeListeners.UMShareBoardListener() {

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

	/**
	 * The host Activity must call this from its own onActivityResult. The SSO handler registered
	 * for the request code finishes authorization, and codes with no handler are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * When Back arrives while the board is shown, the board is dismissed and false is returned, so
	 * the caller should consume the key instead of leaving. Any other key, or Back with no board
	 * open, returns true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean canExit = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && isShown) {
			canExit = false;
			mController.dismissShareBoard();
		}

		return canExit;
	}

	private void initSharePlatform(String sharePlatform) {
		// Created lazily on the first platform, so every call from initSocialSDK appends to one
		// list.
		if (platOrders == null)
			platOrders = new ArrayList<SHARE_MEDIA>();

		String wxAppId = null, wxAppSecrect = null;
		// Credentials are read only for the platforms that need them. WX and circle share the WX
		// keys, and QQ and QZone share the QQ keys.
		if (PLATFORM_WX.equals(sharePlatform)
				|| PLATFORM_WX_CIRCLE.equals(sharePlatform)) {
			wxAppId = MetaDataUtil.getMetaDataByKey(this.mActivity, "WX_APPID");
			wxAppSecrect = MetaDataUtil.getMetaDataByKey(this.mActivity,
					"WX_APPSECRET");
		}
		String qqAppId = null, qqAppKey = null;
		if (PLATFORM_QQ.equals(sharePlatform)
				|| PLATFORM_QZONE.equals(sharePlatform)) {
			qqAppId = MetaDataUtil
					.getMetaDataByKey(this.mActivity, "QQ_APPID");
			qqAppKey = MetaDataUtil.getMetaDataByKey(this.mActivity,
					"QQ_APPKEY");
		}

		switch (sharePlatform) {
		case PLATFORM_WX:
			// Without both the ID and the secret, no handler is added and the platform is left out
			// of platOrders.
			if (!TextUtils.isEmpty(wxAppId) && !TextUtils.isEmpty(wxAppSecrect)) {
				UMWXHandler wxHandler = new UMWXHandler(mActivity, wxAppId,wxAppSecrect);
				wxHandler.addToSocialSDK();
				platOrders.add(SHARE_MEDIA.WEIXIN);
			}
			break;
		case PLATFORM_WX_CIRCLE:
			if (!TextUtils.isEmpty(wxAppId) && !TextUtils.isEmpty(wxAppSecrect)) {
				UMWXHandler wxCircleHandler = new UMWXHandler(mActivity,wxAppId, wxAppSecrect);
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();
				platOrders.add(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
			break;
		case PLATFORM_QQ:
			if (!TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppKey)) {
				UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity,qqAppId, qqAppKey);
				qqSsoHandler.addToSocialSDK();
				platOrders.add(SHARE_MEDIA.QQ);
			}
			break;
		case PLATFORM_QZONE:
			if (!TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppKey)) {
				QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity,qqAppId, qqAppKey);
				qZoneSsoHandler.addToSocialSDK();
				platOrders.add(SHARE_MEDIA.QZONE);
			}
			break;
		// Sina and Tencent Weibo need no manifest keys. They are set on the config as SSO handlers
		// instead of being added with addToSocialSDK.
		case PLATFORM_SINA:
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			platOrders.add(SHARE_MEDIA.SINA);
			break;
		case PLATFORM_TENCENT:
			mController.getConfig().setSsoHandler(new TencentWBSsoHandler()); 
			platOrders.add(SHARE_MEDIA.TENCENT);
			break;
		case PLATFORM_SMS:
			SmsHandler smsHandler = new SmsHandler();
			smsHandler.addToSocialSDK();
			platOrders.add(SHARE_MEDIA.SMS);
			break;
		case PLATFORM_EMAIL:
			EmailHandler emailHandler = new EmailHandler();  
			emailHandler.addToSocialSDK();  
			platOrders.add(SHARE_MEDIA.EMAIL);
			break;
		}

	}

	/**
	 * Expects shareItem to be non-null, which share() checks before calling. The Weibo platforms
	 * prefix the title, so title "A" and content "B" give "A - B". SMS puts title, content and URL
	 * into one text, and email appends the URL directly after the content.
	 */
	private void setShareItem(String sharePlatform) {
		String content = shareItem.getContent();
		String title = shareItem.getTitle();
		String url = shareItem.getUrl();
		String imgUrl = shareItem.getImgUrl();
		switch (sharePlatform) {
		case PLATFORM_WX: {
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(content);
			weixinContent.setTitle(title);
			weixinContent.setTargetUrl(url);
			// Every rich platform gets an image built from imgUrl; SMS and email send text only.
			weixinContent.setShareImage(new UMImage(this.mActivity, imgUrl));
			mController.setShareMedia(weixinContent);
			break;
		}
		case PLATFORM_WX_CIRCLE: {
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content);
			circleMedia.setTitle(title);
			circleMedia.setTargetUrl(url);
			circleMedia.setShareImage(new UMImage(this.mActivity, imgUrl));
			mController.setShareMedia(circleMedia);
			break;
		}
		case PLATFORM_QQ: {
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(content);
			qqShareContent.setTitle(title);
			qqShareContent.setShareImage(new UMImage(this.mActivity, imgUrl));
			qqShareContent.setTargetUrl(url);
			mController.setShareMedia(qqShareContent);
			break;
		}
		case PLATFORM_QZONE: {
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent(content);
			qzone.setTitle(title);
			qzone.setShareImage(new UMImage(this.mActivity, imgUrl));
			qzone.setTargetUrl(url);
			mController.setShareMedia(qzone);
			break;
		}
		case PLATFORM_SINA: {
			SinaShareContent sina = new SinaShareContent();
			sina.setShareContent(title+" - "+content);
			sina.setTitle(title);
			sina.setShareImage(new UMImage(this.mActivity, imgUrl));
			sina.setTargetUrl(url);
			mController.setShareMedia(sina);
			break;
		}
		case PLATFORM_TENCENT: {
			TencentWbShareContent tencent = new TencentWbShareContent();
			tencent.setShareContent(title + " - " + content);
			tencent.setTitle(title);
			tencent.setShareImage(new UMImage(this.mActivity, imgUrl));
			tencent.setTargetUrl(url);
			mController.setShareMedia(tencent);
			break;
		}
		case PLATFORM_SMS: {
			SmsShareContent sms = new SmsShareContent();
			sms.setShareContent(title + " - " + content + "-" + url);
			mController.setShareMedia(sms);
			break;
		}
		case PLATFORM_EMAIL: {
			MailShareContent mail = new MailShareContent();
			mail.setTitle(title);
			mail.setShareContent(content + url);
			mController.setShareMedia(mail);
			break;
		}
		}
		
		

	}

}
