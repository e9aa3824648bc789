/*
 * Shows a static confirmation screen after a password reset. It inflates the layout and sets the
 * title bar with a back button and no right button; onViewCreated calls init, which is an empty
 * protected hook here.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarFragment;

public class ForgetPassWordResetSuccessFragment extends CrmBaseTitleBarFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_main_forget_password_resetsuccess, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	protected void init() {
		
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("重置密码成功");
	}
	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}
	@Override
	protected void setTitleBarRightBtn() {
		
	}

}
