/*
 * Picks the first splash screen on a fresh start and shows it in the container layout. On first
 * creation it adds a new fragment, while after recreation it only looks up the fragment the
 * fragment manager restored, so the screen is not added twice.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.os.Bundle;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragmentActivity;
import com.daldelor.raf.util.LogUtil;

public class SplashScreenFragmentContainerActivity extends CrmBaseFragmentActivity{
	/**
	 * 当前显示的 Fragment
	 */
	protected CrmBaseFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment_container);
		// A null state means a fresh start; otherwise the fragment manager has already put the
		// fragment back into the container.
		if (savedInstanceState == null) {
			init();
		} else {
			fragment = (CrmBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
	}

	private void init() {
		//进入主界面，进入逻辑
		if (SystemStatus.isLogined(mContext)&&!SystemStatus.isExperienceAccount(mContext)) {
			//已登陆直接进入
			fragment = new SplashScreenEnterFragment();
		}else {
			//未登陆进入
			fragment = new SplashScreenIntroFragment();
		}
		gotoFragment(fragment);
		
	}
	
	/**
	 * 跳转到指定的 CrmBaseFragment
	 */
	public void gotoFragment(CrmBaseFragment targetFragment) {
		if (targetFragment != null) {
			try {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, targetFragment).commit();
			} catch (Exception e) {
				LogUtil.e("UI", "跳转错误", e);
			}
		}
	}
}
