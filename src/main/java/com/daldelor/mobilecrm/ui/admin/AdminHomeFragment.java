/*
 * Administrator home screen whose two entries open the company info and member management screens,
 * each hosted in FragmentContainerActivity.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;

import roboguice.inject.InjectView;

/**
 * 管理员首页
 */
public class AdminHomeFragment extends CrmBaseTitleBarLoadDataFragment {

	@InjectView(R.id.companyInfo)
	private LinearLayout mCompanyInfo;
	@InjectView(R.id.companyMember)
	private LinearLayout mCompanyMember;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		return inflater.inflate(R.layout.fragment_admin_home, container, false);
	}
	
	@Override
	protected void initData() {
	}

	@Override
	protected void refreshView() {
		// Listeners are attached in refreshView, once the injected layouts are available; each tap
		// opens a new container activity without finishing this one.
		mCompanyInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoFragmentInActivity(FragmentContainerActivity.class, AdminCompanyInfoFragment.class.getName());
			}
			
		});

		mCompanyMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoFragmentInActivity(FragmentContainerActivity.class, AdminCompanyMemberManagerFragment.class.getName());
			}
			
		});
	}
	
	@Override
	public void refreshData() {
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("管理员首页");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
	}
	

}
