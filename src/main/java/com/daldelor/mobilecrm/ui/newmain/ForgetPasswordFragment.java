/*
 * Runs the password-reset flow: the user enters a phone number and requests an SMS code of type
 * "authcodeForgetPassword", then submits the code. getAuthCode reads the number into telephone,
 * checks only that it is not empty, starts the code view's countdown and sends the request.
 * saveData reads the code, shows save progress, and calls resetUserPwd with the stored telephone.
 * On success, it opens ForgetPassWordResetSuccessFragment in a container activity and finishes the
 * current activity. The countdown is stopped in onDestroy.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.ui.view.form.DetailAuthCodeView;
import com.daldelor.raf.net.http.handler.ToastErrorResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.button.BaseColorBlockButton;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 忘记密码页面 -->忘记密码输入联系电话和验证码页面
 */
@SuppressLint("ResourceAsColor")
public class ForgetPasswordFragment extends CrmBaseTitleBarSaveDataFragment {

	@InjectView(R.id.forgetPassWordDetailInfoBase)
	private CrmDetailView mForgetPassWordDetailInfoBase;

	@InjectView(R.id.forgetPassWordAuthCodeDetailInfoBase)
	private DetailAuthCodeView mForgetPassWordAuthCodeDetailInfoBase;

	@InjectView(R.id.forgetSubmit)
	private BaseColorBlockButton mForgetSubmit;

	private String authCode;

	/**
	 * Set only by getDataFromView, which this class calls from getAuthCode. The reset therefore
	 * uses the number captured at the last code request, and null if no code was requested.
	 */
	private String telephone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_forgetpassword, container,
				false);
		return view;
	}

	@Override
	protected void initDaoHelper() {
		
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("忘记密码");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown that startGetAuthCode began.
		mForgetPassWordAuthCodeDetailInfoBase.stopTimer();
	}

	@Override
	protected void saveData() {
		authCode = mForgetPassWordAuthCodeDetailInfoBase.getValue("authcode");

		// An empty code only shows a toast; no progress is shown and no request is sent.
		if (TextUtils.isEmpty(authCode)) {
			ToastUtil.msgShow(mActivity, "验证码" + this.getString(R.string.error_field_required), Toast.LENGTH_SHORT);
		} else {
			// Progress is shown before the request, and the reply goes to the Save handlers from
			// CrmBaseTitleBarLoadDataFragment.
			addProgressSave();
			InterfaceManagerBase.resetUserPwd(mActivity, -1l, -1l, telephone, authCode, new CrmBaseTitleBarLoadDataFragment.SaveSuccessCallbackResponseHandler(new ICallbackListener() {
				@Override
				public void callback(Object retObj) {
					// The success screen is opened before this activity finishes, so pressing back
					// does not return to this form.
					gotoFragmentInFragmentContainerActivity(ForgetPassWordResetSuccessFragment.class.getName());
					mActivity.finish();
				}
			}), new CrmBaseTitleBarLoadDataFragment.SaveErrorResponseHandler());
		}

	}

	protected void getAuthCode() {
		getDataFromView();
		if (validate()) {
			// The countdown starts before the request. The success handler is null, so only
			// failures are reported, as a toast.
			mForgetPassWordAuthCodeDetailInfoBase.startGetAuthCode();
			InterfaceManagerBase.getAuthCode(mActivity, -1l, -1l, telephone, 0l, "authcodeForgetPassword", null, new ToastErrorResponseHandler(mActivity));
		}
	}

	@Override
	protected void getDataFromView() {
		telephone = mForgetPassWordDetailInfoBase.getValue("phone");
	}

	@Override
	protected boolean validate() {
		boolean ret = false;
		// Checks only for emptiness; unlike ApplyExperienceFragment, no mobile-format check is
		// made.
		if (TextUtils.isEmpty(telephone)) {
			ToastUtil.msgShow(mActivity, "联系电话" + this.getString(R.string.error_field_required), Toast.LENGTH_SHORT);
		} else {
			ret = true;
		}
		return ret;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshView() {
		List<DetailItem> mItems = new ArrayList<DetailItem>();
		// The key "phone" is what getDataFromView reads back with getValue.
		mItems.add(new DetailItem(1, "phone", "edit", "联系电话", ""));
		mForgetPassWordDetailInfoBase.setItems(mItems);

		mForgetSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit goes through saveDateProcess rather than calling saveData directly.
				saveDateProcess();
			}
		});

		List<DetailItem> itemCodes = new ArrayList<DetailItem>();
		// The key "authcode" is what saveData reads back with getValue.
		itemCodes.add(new DetailItem(1, "authcode", "edit", "手机验证码", ""));
		mForgetPassWordAuthCodeDetailInfoBase.setItems(itemCodes);
		mForgetPassWordAuthCodeDetailInfoBase.setGetAuthCodeBtnOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAuthCode();
			}
		});
	}

	@Override
	public void refreshData() {
		
	}
}
