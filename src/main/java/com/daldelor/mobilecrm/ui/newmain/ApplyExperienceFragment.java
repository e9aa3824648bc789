/*
 * Runs a two-step phone check for the experience sign-up: the user enters a mobile number and
 * requests an SMS code, then submits the code. getAuthCode reads the number into telephone,
 * validates that it is present and accepted by MatcherUtil.isMobile, starts the code view's
 * countdown, and asks the server for a code of type "authcodeExperience". saveData reads the code
 * and sends it to applyExperience together with the stored telephone. On success, it opens
 * ApplyExperienceSelectRoleFragment in a FragmentContainerActivity and finishes the current
 * activity. The countdown timer is stopped in onDestroy.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.ui.view.form.DetailAuthCodeView;
import com.daldelor.mobilecrm.util.MatcherUtil;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.ToastErrorResponseHandler;
import com.daldelor.raf.ui.view.button.BaseColorBlockButton;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 申请体验
 */
public class ApplyExperienceFragment extends CrmBaseTitleBarSaveDataFragment{

	@InjectView(R.id.appExperienceDetailInfoBase)
	private CrmDetailView mAppExperienceDetailInfoBase;

	@InjectView(R.id.experienceAuthCodeDetailInfoBase)
	private DetailAuthCodeView mExperienceAuthCodeDetailInfoBase;

	@InjectView(R.id.appExperienceSubmit)
	private BaseColorBlockButton mAppExperienceSubmit;

	/**
	 * Read from the code view again on each saveData call.
	 */
	private String authCode;

	/**
	 * Set only by getDataFromView, which this class calls from getAuthCode. saveData therefore
	 * sends the number captured when a code was last requested, and null if no code was requested.
	 */
	private String telephone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_applyexperience, container,
				false);
		return view;
	}

	@Override
	protected void initDaoHelper() {
		
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("申请体验");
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

	}

	@Override
	protected void refreshView() {
		List<DetailItem> mItems = new ArrayList<DetailItem>();
		// The key "phone" is what getDataFromView reads back with getValue.
		mItems.add(new DetailItem(1, "phone", "edit", "联系电话", ""));
		mAppExperienceDetailInfoBase.setItems(mItems);

		List<DetailItem> itemCodes = new ArrayList<DetailItem>();
		// The key "authcode" is what saveData reads back with getValue.
		itemCodes.add(new DetailItem(1, "authcode", "edit", "手机验证码", ""));
		mExperienceAuthCodeDetailInfoBase.setItems(itemCodes);
		mExperienceAuthCodeDetailInfoBase.setGetAuthCodeBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAuthCode();
			}
		});

		mAppExperienceSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the "currentSmsCodeContent" entry in the "app_cache" preferences before
				// the submit runs.
				SharedPreferencesUtil.putSharePre(mActivity, "app_cache", "currentSmsCodeContent","");

				saveDateProcess();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown that startGetAuthCode began.
		mExperienceAuthCodeDetailInfoBase.stopTimer();
	}

	@Override
	protected void saveData() {
		authCode = mExperienceAuthCodeDetailInfoBase.getValue("authcode");

		// An empty code only shows a toast, and no request is sent.
		if (TextUtils.isEmpty(authCode)) {
			ToastUtil.msgShow(mActivity, "验证码" + this.getString(R.string.error_field_required), Toast.LENGTH_SHORT);
		} else {
			InterfaceManagerBase.applyExperience(getActivity(), -1l, -1l, telephone, authCode, new ISuccessResponseHandler<Object>() {

				@Override
				public void success(Object retObj) throws Exception {
					// The role screen is opened before this activity finishes, so pressing back
					// from it does not return to this form.
					gotoFragmentInActivity(FragmentContainerActivity.class, ApplyExperienceSelectRoleFragment.class.getName());
					mActivity.finish();
				}
			}, new ToastErrorResponseHandler(mActivity));
		}

	}

	/**
	 * Requests an SMS code only for a number that passes validate; otherwise validate's toast is
	 * the only effect.
	 */
	protected void getAuthCode() {
		getDataFromView();
		if (validate()) {
			// The countdown starts before the request goes out. The success handler is null, so
			// only failures are visible, shown as a toast by ToastErrorResponseHandler.
			mExperienceAuthCodeDetailInfoBase.startGetAuthCode();
			InterfaceManagerBase.getAuthCode(mActivity, -1l, -1l, telephone, 0l, "authcodeExperience", null, new ToastErrorResponseHandler(mActivity));
		}
	}

	@Override
	protected void getDataFromView() {
		telephone = mAppExperienceDetailInfoBase.getValue("phone");
	}

	@Override
	protected boolean validate() {
		boolean ret = false;
		// Checks run in order: an empty number gives the required-field toast, and a non-empty
		// number that isMobile rejects gives the format toast. The method returns true only when
		// both checks pass.
		if (TextUtils.isEmpty(telephone)) {
			ToastUtil.msgShow(mActivity, "联系电话" + this.getString(R.string.error_field_required), Toast.LENGTH_SHORT);
		} else if (!MatcherUtil.isMobile(telephone)) {
			ToastUtil.msgShow(mActivity, "联系电话格式不对，请重新输入", Toast.LENGTH_SHORT);
		} else {
			ret = true;
		}
		return ret;
	}

	@Override
	public void refreshData() {

	}
}
