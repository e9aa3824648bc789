/*
 * Settings screen with three rows: the cache size, which clears the cache on tap; the app version,
 * which gets a "NEW" badge and opens the updater when an update exists; and a push switch. The
 * switch state is kept in the "app_cache" preferences under "isReceivePush". initData measures the
 * cache and reads the version name, and refreshView binds the three rows from those fields.
 * refreshData asks the server for a newer version, and its success callback rebinds the version
 * row.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.common.VersionInfo;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.push.PushUtil;
import com.daldelor.mobilecrm.util.CrmUpdateUtil;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.badge.BadgeView;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.AppUtil;
import com.daldelor.raf.util.CacheUtil;
import com.daldelor.raf.util.DeviceUtil;
import com.daldelor.raf.util.FileUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.Map;

import roboguice.inject.InjectView;

public class SettingFragment extends CrmBaseTitleBarLoadDataFragment {

	@InjectView(R.id.appCacheSize)
	private TextView mAppCacheSize;

	@InjectView(R.id.appCacheSizeLayout)
	private RelativeLayout mAppCacheSizeLayout;

	@InjectView(R.id.appVersionLayout)
	private RelativeLayout mAppVersion;

	@InjectView(R.id.appVersioContent)
	private TextView mAppVersionContent;

	@InjectView(R.id.appVersionTitle)
	private TextView mAppVersionTitle;

	@InjectView(R.id.noticeRelativeLayout)
	private RelativeLayout mNoticeRelativeLayout;

	@InjectView(R.id.noticeImageView)
	private ImageView mNoticeImageView;

	/**
	 * Cache size as last measured; the clear handler re-measures it after clearing.
	 */
	private long cacheSize;
	private String appVersion;
	private VersionInfo version;
	/**
	 * Set only in the version check success callback, together with version, so the version row
	 * click only runs update() once version has been assigned.
	 */
	private boolean isExistUpdate;
	/**
	 * Push switch state; the default true is replaced by the stored preference in initView.
	 */
	private boolean isPush = true;
	/**
	 * The title view that already carries a badge, so repeated refreshes don't stack badges.
	 */
	private TextView mBadgedVersionTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_setting, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		//版本号在界面显示带V
		Map<String, String> versionInfos = DeviceUtil.collectDeviceInfo(mActivity);
		// The version text set here is later replaced by refreshViewAppVersion with the name from
		// AppUtil.
		String VersionName = "V" + versionInfos.get("versionName");
		mAppVersionContent.setText(VersionName);
		SharedPreferences sp = this.mActivity.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
		// Defaults to true when the preference has never been written.
		isPush = sp.getBoolean("isReceivePush", true);
		setSwitch();
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("设置");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {

	}

	@Override
	protected void initData() {
		initDataCacheSize();
		initDataAppVersion();
	}

	@Override
	protected void refreshView() {
		refreshViewCacheSize();
		refreshViewAppVersion();
		refreshViewNoticeSwitch();
	}

	@Override
	public void refreshData() {
		CrmUpdateUtil.getServerVersion(mActivity, AppUtil.getMobileVerCode(mActivity), new ISuccessResponseHandler<VersionInfo>() {

			@Override
			public void success(VersionInfo retObj) throws Exception {
				isExistUpdate = true;
				version = retObj;
				// When isRemind is 1 the update starts at once; otherwise the user only sees the
				// badge and a tappable version row.
				if (retObj.getIsRemind() == 1) {
					update();
				}
				refreshViewAppVersion();
			}
		});
	}

	private void initDataCacheSize() {
		cacheSize = CacheUtil.getCacheSize(mActivity);
	}

	private void initDataAppVersion() {
		appVersion = AppUtil.getMobileVerName(mActivity);
	}

	private void refreshViewNoticeSwitch() {
		mNoticeRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the flag, stores it, redraws the switch icon, then unregisters or
				// registers push so the stored state and the registration match.
				if (isPush) {
					isPush = false;
					SharedPreferencesUtil.putSharePre(mActivity, "app_cache", "isReceivePush", isPush);
					setSwitch();
					// 注销消息推送
					PushUtil.unregisterPush(mActivity);
				} else {
					isPush = true;
					SharedPreferencesUtil.putSharePre(mActivity, "app_cache", "isReceivePush", isPush);
					setSwitch();
					// 注册消息推送
					PushUtil.registerPush(mActivity, userAccount);
				}
			}
		});
	}

	private void refreshViewCacheSize() {
		// With any cache the row shows the size in red and can be tapped; at zero it shows "无缓存",
		// loses its background and stops reacting to taps.
		if (cacheSize > 0) {
			mAppCacheSize.setText(FileUtil.FormetFileSize(cacheSize));
			mAppCacheSize.setTextColor(Color.RED);
			mAppCacheSizeLayout.setBackgroundResource(R.drawable.view_click_item_background);
			mAppCacheSizeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The toast reports the freed amount as the size before clearing minus the
					// size measured after it; for example 5 MB before and 1 MB left reports 4 MB.
					// The rebind afterwards makes the row inert if nothing remains.
					long oldCacheSize = cacheSize;
					CacheUtil.clearCache(mActivity);
					initDataCacheSize();
					String nowSize = FileUtil.FormetFileSize(oldCacheSize - cacheSize);
					ToastUtil.msgShow(mActivity, "清除缓存" + nowSize, Toast.LENGTH_SHORT);
					refreshViewCacheSize();
				}
			});
		} else {
			mAppCacheSize.setText("无缓存");
			mAppCacheSize.setTextColor(getResources().getColor(R.color.default_subtitle_text));
			mAppCacheSizeLayout.setBackgroundResource(0);
			mAppCacheSizeLayout.setOnClickListener(null);
		}
	}

	private void refreshViewAppVersion() {
		mAppVersionContent.setText("V" + appVersion);

		if (isExistUpdate) {
			// The badge is attached once per title view, as this method also runs from the update
			// callback.
			if (mBadgedVersionTitle != mAppVersionTitle) {
				mBadgedVersionTitle = mAppVersionTitle;
				BadgeView badge = new BadgeView(mActivity, mAppVersionTitle);
				// The margin uses the title's current width, which is 0 if the view has not been
				// laid out yet.
				badge.setBadgeMargin(mAppVersionTitle.getWidth(), 0);
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				badge.setBadgePosition(BadgeView.POSITION_CENTER_VERTICAL_LEFT);
				badge.setTextHiddenEmpty("NEW");
			}

			mAppVersion.setBackgroundResource(R.drawable.view_click_item_background);
			mAppVersion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					update();
				}
			});
		} else {
			mAppVersion.setBackgroundResource(0);
			mAppVersion.setOnClickListener(null);
		}
	}

	private void update() {
		// Passes the VersionInfo stored by the version check callback; this runs only after that
		// callback has set version.
		CrmUpdateUtil.doNewVersionUpdate(mActivity, version, new ProgressDialogUtil(mActivity, false), null);
	}

	private void setSwitch() {
		// Shows the icon that matches isPush; it must run after each change to the flag.
		if (isPush) {
			mNoticeImageView.setImageResource(R.drawable.switch_on);
		} else {
			mNoticeImageView.setImageResource(R.drawable.switch_off);
		}
	}
}
