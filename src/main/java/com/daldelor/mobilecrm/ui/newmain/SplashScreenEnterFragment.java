/*
 * A splash page for a user who has logged in before. It reads network status when the view is
 * created and, after a short delay, goes to the login page if offline or re-logs in with the
 * cached account and password. On success it opens the home activity, passing on the host intent's
 * extras. In every other case it shows a toast and opens LoginFragment. Each path finishes the
 * host activity.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragment;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.util.ActivityUtil;
import com.daldelor.raf.util.ToastUtil;

/**
 * 启动页
 */
public class SplashScreenEnterFragment extends CrmBaseFragment {

	/**
	 * Delay in milliseconds before deciding, so 500 keeps the splash on screen for half a second.
	 */
	private final int splashTimeOut = 500; // 延迟停留0.5秒

	private boolean isOnline = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_splash_screen_enter,
				container, false);
		return view;
	}

	@Override
	protected void initDaoHelper() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Online status is read once here, so a connection change during the delay is not seen.
		isOnline = SystemStatus.isOnline(mActivity);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isOnline) {
					// 无网络，跳转到登录页
					gotoLoginFragment("无法连接，请检查网络");
				} else {
					// 重新登录
					relogin();
				}
			}
		}, splashTimeOut);

		super.setTag("已登录启动");
	}

	//重新登录
	private void relogin() {
		final User userAccount = User.getUserFromCache(getActivity());
		if(userAccount != null 
				&& !TextUtils.isEmpty(userAccount.getAccount())
				&& !TextUtils.isEmpty(userAccount.getPassword())) {
			// The cached password is sent as it is, with no MD5 applied here, unlike the hash step
			// in LoginFragment.
			InterfaceManagerBase.loginUser(
					getActivity(),
					-1L,
					-1L,
					userAccount.getAccount(),
					userAccount.getPassword(),
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							// Extras from the intent that launched the splash are passed to the
							// home activity; without an intent, null extras are passed.
							Intent thisIntent = mActivity.getIntent();
							Bundle extras = null;
							if(thisIntent != null) {
								extras = thisIntent.getExtras();
							}
							ActivityUtil.gotoActivity(mActivity, HomeFragmentActivity.class, extras);
							mActivity.finish();
						}
					}, new IErrorResponseHandler<String>() {
						@Override
						public void error(String retObj) throws Exception {
							gotoLoginFragment("登录信息过期，请重新登录");
						}
					});
		} else {
			// A missing user, account or password takes the same path as a failed login.
			gotoLoginFragment("登录信息过期，请重新登录");
		}
	}

	/**
	 * 跳转到登录页
	 */
	private void gotoLoginFragment(String toast) {
		// Shows the reason, opens the login page in a container activity and finishes this
		// activity so back does not return to the splash.
		ToastUtil.msgShow(mActivity, toast, Toast.LENGTH_SHORT);
		gotoFragmentInFragmentContainerActivity(LoginFragment.class.getName());
		mActivity.finish();
	}
}
