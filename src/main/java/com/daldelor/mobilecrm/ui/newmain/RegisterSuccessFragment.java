/*
 * A page shown after registration succeeds, with only a title and no title-bar buttons. Its enter
 * button opens the first admin guide step in a container activity, then finishes its own activity
 * and the splash container activity, so back from the guide does not lead to either of them.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.admin.AdminGuideStepOneFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarFragment;
import com.daldelor.raf.ui.BaseApplication;
import com.daldelor.raf.ui.view.button.ColorBlockButton;

import roboguice.inject.InjectView;

/**
 * 注册成功后进入管理员标准指导
 */
public class RegisterSuccessFragment extends CrmBaseTitleBarFragment {

	@InjectView(R.id.enterHomeBtn)
	private ColorBlockButton mEnterHomeBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_register_success,
				container, false);
		return view;
	}

	@Override
	protected void initDaoHelper() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}
	
	/**
	 * 页面初始化
	 */
	protected void init() {
		// The guide is started first, then this activity is finished; the splash container is
		// finished through BaseApplication by its class.
		mEnterHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentInFragmentContainerActivity(AdminGuideStepOneFragment.class.getName());
				getActivity().finish();
				
				// 关闭启动页
				BaseApplication.getInstance().finishActivity(SplashScreenFragmentContainerActivity.class);
			}
		});
	
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("开通成功");
	}

	@Override
	protected void setTitleBarLeftBtn() {

	}

	@Override
	protected void setTitleBarRightBtn() {
	}
	
}
