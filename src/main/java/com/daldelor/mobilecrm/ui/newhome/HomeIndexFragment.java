/*
 * Hosts the home screen: a head fragment chosen by role, the speed-dial body fragment, a title
 * bar, and a refresh that syncs company data into the local cache. refreshData reserves one
 * progress slot per request through addProgress, and each HomeRefreshSuccessResponseHandler gives
 * one back through removeProgress. When processCounter returns to zero, initDataProcess runs and
 * the first-run flag is cleared. On a first run, progress is a modal dialog shown and hidden by
 * ThisHandler messages; otherwise the base handler's wait and complete messages are used.
 * ThisHandler also shows the update dialog two seconds after newer version info arrives, and
 * onStop cancels any pending show messages.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.model.common.VersionInfo;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.newmain.ApplyExperienceSelectRoleFragment;
import com.daldelor.mobilecrm.ui.push.PushUtil;
import com.daldelor.mobilecrm.util.CrmUpdateUtil;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.AppUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用首页页面
 */
public class HomeIndexFragment extends CrmBaseTitleBarLoadDataFragment {

	private FragmentManager manager;

	private VersionInfo versionInfo;// 新版本信息
	/**
	 * Set true in onStart and false in onStop; refreshView rebuilds the title bar only while it is
	 * true.
	 */
	private boolean isInVisible;
	/**
	 * Created lazily by addProgress on a first run and then reused; ThisHandler ignores show and
	 * hide messages while it is null.
	 */
	private ProgressDialogUtil processFirstInit;
	private ThisHandler mThisHandler;
	private static final int UPDATE_DELAYED = 2000;// 检查新版本的延迟时间

	private static final int MSG_WHAT_SHOW_UPDATE_DIALOG = 9999;// 显示更新的消息类型
	private static final int MSG_WHAT_SHOW_FIRST_INIT_DIALOG = 9998;// 显示首次加载进度条的消息类型
	private static final int MSG_WHAT_HIDE_FIRST_INIT_DIALOG = 9997;// 隐藏首次加载进度条的消息类型

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 获取fragment的布局
		return inflater.inflate(R.layout.fragment_home_index, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		manager = getChildFragmentManager();
		// Roles role_boss, role_manager and role_saler get the statistics head, and every other
		// role gets the other head; with no user account no head is added, but the body below is
		// still added.
		if (userAccount != null) {
			String roleCode = userAccount.getRoleCode();
			if ("role_boss".equals(roleCode) || "role_manager".equals(roleCode)
					|| "role_saler".equals(roleCode)) {
				manager.beginTransaction().replace(R.id.fragmentHead, new HomeIndexHeadStaticsFragment()).commit();
			} else {
				manager.beginTransaction().replace(R.id.fragmentHead, new HomeIndexHeadMateriaFragment()).commit();
			}

		}
		manager.beginTransaction().replace(R.id.fragmentBody, new HomeIndexBodyFragment()).commit();

		// addProgress and removeProgress check this for null, so first-run dialog messages sent
		// before this point are skipped.
		mThisHandler = new ThisHandler(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		isInVisible = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dropping the pending show messages keeps the update and first-init dialogs from opening
		// after the fragment stops; a pending hide message is left so a dialog already open can
		// still close.
		mThisHandler.removeMessages(MSG_WHAT_SHOW_UPDATE_DIALOG);
		mThisHandler.removeMessages(MSG_WHAT_SHOW_FIRST_INIT_DIALOG);
		isInVisible = false;
	}

	/**
	 * 设置标题栏的标题
	 */
	@Override
	protected void setTitleBarTitles() {
		// 设置标题栏
		mTitleBar.setImageAndName(userAccount.getPhotoCompressedSrc(mActivity), userAccount.getUserName(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到个人中心
						gotoFragmentInFragmentContainerActivity(PersonalCenterFragment.class.getName());
					}
				});

		super.setTag("首页");
	}

	/**
	 * 设置左侧按钮
	 */
	@Override
	protected void setTitleBarLeftBtn() {
	}

	/**
	 * 设置右侧按钮
	 */
	@Override
	protected void setTitleBarRightBtn() {
		if (SystemStatus.isExperienceAccount(mActivity)) {
			// 设置标题栏
			mTitleBar.setRightButton("切换角色", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 清空记录的验证码短信内容
					SharedPreferencesUtil.putSharePre(mActivity, "app_cache",
							"currentSmsCodeContent", "");
					Map<String, Serializable> params = new HashMap<String, Serializable>();
					params.put("fromHome", true);
					gotoFragmentInFragmentContainerActivity(ApplyExperienceSelectRoleFragment.class.getName(), params);
				}
			});
		} else {
			mTitleBar.setRightButton(R.drawable.home_sms_ecard, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gotoFragmentInFragmentContainerActivity(PersonalEcardFragment.class.getName());
				}
			});
			mTitleBar.setMessageCenter(R.drawable.home_message_center_clock, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 打开消息中心
					gotoFragmentInFragmentContainerActivity(MessageCenter.class.getName());
				}
			}, true);
		}
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		userAccount = User.getUserFromCache(mActivity);
	}

	/**
	 * 刷新UI界面
	 */
	@Override
	protected void refreshView() {
		if (isInVisible) {
			setTitleBarTitles();
			setTitleBarRightBtn();
		}

		// Sends 0 for both timestamps and reads only messageCount; the badge is shown when the
		// count is above zero and never hidden here.
		InterfaceManagerBase.getBoxCornerCount(mActivity, userAccount.getId(), userAccount.getCompanyId(),
				userAccount.getRoleCode(), 0, 0, new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						if (retObj != null && retObj instanceof JSONObject) {
							JSONObject jsonResult = (JSONObject) retObj;
							// messageCount 消息数量
							if (jsonResult.has("messageCount")) {
								int messageCount = jsonResult.getInt("messageCount");
								if (messageCount > 0) {
									mTitleBar.showMessageCenterBadgeView();
								}
							}
						}
					}
				}, null);
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void refreshData() {
		PushUtil.registerPush(mActivity, userAccount);

		// Reserved slots whose request has not been sent yet.
		int unsentCount = 0;
		try {
			// Reloaded so the company id and the account used by the requests below match the
			// cache.
			userAccount = User.getUserFromCache(mActivity);// 重新获取
			long companyId = userAccount.getCompanyId();

			// One slot for each of the six requests below: company, dictionaries, dictionary
			// items, users, person card and the customer-list task. The version check takes no
			// slot. Starting from zero, six successes bring the counter from 6 back to 0, and only
			// the last success runs initDataProcess.
			addProgress();
			addProgress();
			addProgress();
			addProgress();
			addProgress();
			addProgress();
			unsentCount = 6;

			// 下载当前公司
			InterfaceManagerBase.getCompanyById(mActivity, companyId, new HomeRefreshSuccessResponseHandler(),
					new RefreshErrorResponseHandler());
			unsentCount--;
			// 下载字典列表
			long maxDictionaryTimestamp = cacheDaoHelper.getMaxTimestampFromDictionary();
			InterfaceManagerBase.queryDiction(mActivity, companyId, maxDictionaryTimestamp,
					new HomeRefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
			unsentCount--;
			// 下载字典项列表
			long maxDictionaryItemTimestamp = cacheDaoHelper.getMaxTimestampFromDictionaryItem();
			InterfaceManagerBase.queryDictionItem(mActivity, companyId, maxDictionaryItemTimestamp,
					new HomeRefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
			unsentCount--;

			// 下载用户信息列表
			// Step 1 取出最大时间戳
			long maxUserAccountTimestamp = cacheDaoHelper.getMaxTimestampFromUserAccount();

			// Step 2 请求接口
			InterfaceManagerBase.getUserListByCompanyId(mActivity, companyId, maxUserAccountTimestamp,
					new HomeRefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
			unsentCount--;

			// 获取名片信息存入缓存
			InterfaceManagerLeaflet.getPersonCardInfo(mActivity, userAccount.getId(), userAccount.getCompanyId(),
					new HomeRefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
			unsentCount--;

			// 下载客户列表
			AsyncAllDataTask task = new AsyncAllDataTask();
			task.execute();
			// The task releases its own slot if its request is not sent.
			unsentCount--;

			// 检查新版本
			if (!SystemStatus.isFirst(mActivity, userAccount)) {
				CrmUpdateUtil.getServerVersion(mActivity, AppUtil.getMobileVerCode(mActivity),
						new ISuccessResponseHandler<VersionInfo>() {
							@Override
							public void success(VersionInfo retObj) throws Exception {
								versionInfo = retObj;
								mThisHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_UPDATE_DIALOG, UPDATE_DELAYED);
							}
						});
			}

		} catch (SQLException e) {
			// Gives back the slots reserved for requests that were never sent.
			for (; unsentCount > 0; unsentCount--) {
				// If reading the dictionary-item timestamp throws after two requests have gone
				// out, unsentCount is 4, so four slots are released here, and the two sent
				// requests release their own.
				removeProgress();
			}
			LogUtil.e("DATABASE", "数据异常", e);
		}
	}

	/**
	 * Reads the customer timestamp and sends the request off the main thread; if either step
	 * throws, no response handler will run, so the task releases its slot itself.
	 */
	private class AsyncAllDataTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				long maxCustomerTimestamp = cacheDaoHelper.getMaxTimestampFromCustomer();
				InterfaceManagerCustomer.getCustomerList(getActivity(), userAccount.getCompanyId(), userAccount.getId(),
						userAccount.getRoleCode(), maxCustomerTimestamp, new HomeRefreshSuccessResponseHandler(),
						new RefreshErrorResponseHandler());
			} catch (SQLException e) {
				removeProgress();
				LogUtil.e("DATABASE", "数据库错误", e);
			} catch (Exception e) {
				removeProgress();
				LogUtil.e("DATA", "数据加载错误", e);
				return false;
			}
			return true;
		}
	}

	@Override
	public void addProgress() {
		// Incremented before any message is posted, so the count is already up to date when the
		// response handlers check it.
		processCounter.incrementAndGet();

		// The first-run flag decides between the dedicated dialog and the base handler's wait
		// indicator.
		if (SystemStatus.isFirst(mActivity, userAccount)) {
			
			if (processFirstInit == null) {
				processFirstInit = new ProgressDialogUtil(mActivity, false, "", "首次加载时间较长，请稍候...");
			}
			if (mThisHandler != null) {
				mThisHandler.sendEmptyMessage(MSG_WHAT_SHOW_FIRST_INIT_DIALOG);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_WHAT_ONWAIT);
			}
		}
	}

	@Override
	public void removeProgress() {
		// Decremented first so HomeRefreshSuccessResponseHandler sees the new count right after
		// this call returns.
		processCounter.decrementAndGet();

		if (SystemStatus.isFirst(mActivity, userAccount)) {
			if (mThisHandler != null) {
				mThisHandler.sendEmptyMessage(MSG_WHAT_HIDE_FIRST_INIT_DIALOG);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_WHAT_ONCOMPLETE);
			}
		}
	}

	/**
	 * 更新新版本
	 */
	private void update() {
		CrmUpdateUtil.doNewVersionUpdate(mActivity, versionInfo, new ProgressDialogUtil(mActivity, false), null);
	}

	public class HomeRefreshSuccessResponseHandler implements ISuccessResponseHandler<Object> {
		@Override
		public void success(Object retObj) throws Exception {
			// Releases this request's slot before checking, so only the response that brings the
			// counter to zero runs initDataProcess and clears the first-run flag.
			removeProgress();

			if (processCounter.get() == 0) {
				initDataProcess();

				// 如果还是第一次进入首页，设置为否
				if (SystemStatus.isFirst(mActivity, userAccount)) {
					SystemStatus.setFirst(mActivity, userAccount, false);
				}
			}
		}
	}

	/**
	 * 使用static + weakref 代替 handler
	 */
	private static class ThisHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep the fragment alive; messages for a
		 * fragment already collected are ignored.
		 */
		private WeakReference<HomeIndexFragment> mOuter;

		public ThisHandler(HomeIndexFragment homeIndexFragment) {
			mOuter = new WeakReference<HomeIndexFragment>(homeIndexFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeIndexFragment outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case MSG_WHAT_SHOW_UPDATE_DIALOG:
					// The update runs only if version info has arrived and the fragment is
					// resumed; otherwise the message is dropped and not retried.
					if (outer.versionInfo != null && outer.isResumed()) {
						outer.update();
					}
					break;
				case MSG_WHAT_SHOW_FIRST_INIT_DIALOG:
					if (outer.processFirstInit != null) {
						outer.processFirstInit.showProgress();
					}
					break;
				case MSG_WHAT_HIDE_FIRST_INIT_DIALOG:
					if (outer.processFirstInit != null) {
						outer.processFirstInit.hideProgress();
					}
					break;
				}
			}
		}
	}

}
