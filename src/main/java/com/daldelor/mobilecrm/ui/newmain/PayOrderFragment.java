/*
 * A payment-order page that inflates its layout and sets up a title bar with a back button and a
 * submit button. Submit opens RegisterSuccessFragment in a FragmentContainerActivity. The data
 * hooks from the save-data base class have empty bodies, and validate always returns false.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;

/**
 * 支付订单页
 */
public class PayOrderFragment extends CrmBaseTitleBarSaveDataFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay_order,
				container, false);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initPayOrder();
	}
	
	private void initPayOrder() {
	}
	
	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("支付订单");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}
	
	@Override
	protected void setTitleBarRightBtn() {
		// The submit button goes straight to the success page; nothing on this page is read or
		// checked first.
		super.setRightBtnSubmit(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentInActivity(FragmentContainerActivity.class, RegisterSuccessFragment.class.getName());
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshView() {
	}

	@Override
	protected void saveData() {
	}

	@Override
	protected void getDataFromView() {
	}

	@Override
	protected boolean validate() {
		// Always false, so any base-class step that depends on validate never passes for this
		// page.
		return false;
	}

	@Override
	public void refreshData() {
	}
}
