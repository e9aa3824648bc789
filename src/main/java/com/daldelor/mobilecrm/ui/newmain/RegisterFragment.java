/*
 * Handles company account registration. It builds two detail forms, one for company, contact,
 * phone and two password fields, and one for an SMS auth code. getAuthCode reads and validates the
 * first form, starts the code countdown and asks the server to send a code to the phone number.
 * saveData needs a non-empty code and calls createCompanyAccount with the values from the latest
 * getDataFromView. It then loads the cached user's company, marks the app as logged in and opens
 * RegisterSuccessFragment. The fields from getDataFromView carry form values from one step to the
 * next.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.ui.view.form.DetailAuthCodeView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.ToastErrorResponseHandler;
import com.daldelor.raf.ui.view.button.ColorBlockButton;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.CodeUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class RegisterFragment extends CrmBaseTitleBarSaveDataFragment {

	@InjectView(R.id.registerDetailInfoBase)
	private CrmDetailView mRegisterDetailInfoBase;
	@InjectView(R.id.authCodeDetailInfoBase)
	private DetailAuthCodeView mAuthCodeDetailInfoBase;
	@InjectView(R.id.registerColorBlockButton)
	private ColorBlockButton mRegisterColorBlockButton;

	private String password1;
	private String password2;

	private String enterpriseName;
	private String name;
	private String telephone;
	private String authCode;
	
	/**
	 * Shared by both requests in saveData: it hides the save progress dialog and shows the
	 * server's message as a long toast.
	 */
	private IErrorResponseHandler<String> mErrorResponseHandler = new IErrorResponseHandler<String>() {
		@Override
		public void error(String retObj) throws Exception {
			mProgressSave.hideProgress();
			ToastUtil.msgShow(getActivity(), retObj.toString(), Toast.LENGTH_LONG);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mProgressSave is created before the layout is inflated, so both response handlers can
		// use it.
		mProgressSave = new ProgressDialogUtil(getActivity(), false);
		View view = inflater.inflate(R.layout.fragment_main_register,
				container, false);
		return view;
	}

	@Override
	protected void initDaoHelper() {

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止验证码计时
		mAuthCodeDetailInfoBase.stopTimer();
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("正式开通");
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
		List<DetailItem> items = new ArrayList<DetailItem>();
		// The second argument of each item is the key that getDataFromView and saveData pass to
		// getValue, so renaming a key here means renaming it there too.
		items.add(new DetailItem(1, "company", "edit", "企业名称", ""));
		items.add(new DetailItem(2, "linkman", "edit", "联系人", ""));
		items.add(new DetailItem(2, "phone", "edit", "联系电话", ""));
		items.add(new DetailItem(3, "passwordnew", "edit", "密码", ""));
		items.add(new DetailItem(3, "passwordnew2", "edit", "确认密码", ""));
		mRegisterDetailInfoBase.setItems(items);
		
		List<DetailItem> itemCodes = new ArrayList<DetailItem>();
		itemCodes.add(new DetailItem(1, "authcode", "edit", "手机验证码", ""));
		mAuthCodeDetailInfoBase.setItems(itemCodes);
		
		mAuthCodeDetailInfoBase.setGetAuthCodeBtnOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAuthCode();
			}
		});
		
		// 正式开通
		mRegisterColorBlockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveDateProcess is not defined in this file.
				saveDateProcess();
			}
		});
	}

	@Override
	public void refreshData() {
	}

	@Override
	protected void saveData() {

		// Only the auth code is checked here; the other fields and both passwords keep whatever
		// the latest getDataFromView read.
		authCode = mAuthCodeDetailInfoBase.getValue("authcode");
		if(TextUtils.isEmpty(authCode)) {
			ToastUtil.msgShow(mActivity, "验证码" + this.getString(R.string.error_field_required), Toast.LENGTH_SHORT);
		} else {
			// The password is sent as an MD5 hash; password2 is used only by validate.
			InterfaceManagerBase.createCompanyAccount(
					mActivity,
					-1L,
					-1L,
					enterpriseName,
					name,
					telephone,
					CodeUtil.md5(password1),
					authCode,
					new ISuccessResponseHandler<Object>() {

						@Override
						public void success(Object retObj) throws Exception {
							// The progress dialog is shown only after the account is created,
							// while the company details load, and is hidden by the next success
							// handler or by mErrorResponseHandler.
							mProgressSave.showProgress();
							final User user = User.getUserFromCache(getActivity());
							// If no user is cached after creation, no company request is made and
							// no navigation happens.
							if (user != null) {
								InterfaceManagerBase.getCompanyById(
										getActivity(), user.getCompanyId(),
										new ISuccessResponseHandler<Object>() {
											@Override
											public void success(Object retObj)
													throws Exception {
												mProgressSave.hideProgress();
												SystemStatus.setLogined(mActivity, true);

												// The success page is opened in a new container
												// activity, and this host activity is finished so
												// back does not return to the form.
												gotoFragmentInFragmentContainerActivity(RegisterSuccessFragment.class.getName());
												mActivity.finish();
											}
										}, mErrorResponseHandler);
							}
						}
					}, mErrorResponseHandler);
		}
	}
	
	protected void getAuthCode() {
		getDataFromView();
		
		//验证，调用接口获取验证码
		if(validate()) {
			mAuthCodeDetailInfoBase.startGetAuthCode();
			// The server sends the code, so a null success handler is passed; failures are toasted
			// by ToastErrorResponseHandler.
			InterfaceManagerBase.getAuthCode(
					mActivity,
					-1L,
					-1L,
					telephone,
					0L,
					"authcodeOfficiallyOpened",
					null,
					new ToastErrorResponseHandler(mActivity));
		}
	}

	@Override
	protected void getDataFromView() {
		password1 = mRegisterDetailInfoBase.getValue("passwordnew");
		password2 = mRegisterDetailInfoBase.getValue("passwordnew2");

		enterpriseName = mRegisterDetailInfoBase.getValue("company");
		name = mRegisterDetailInfoBase.getValue("linkman");
		telephone = mRegisterDetailInfoBase.getValue("phone");
	}

	@Override
	protected boolean validate() {
		// Checks stop at the first failure and show exactly one toast. Example: password "12345"
		// is shorter than 6 and gets the invalid-password toast before the confirm field is
		// checked.
		boolean correct = false;
		if(TextUtils.isEmpty(enterpriseName))
			ToastUtil.msgShow(mActivity, "企业名称" + this.getString(R.string.error_field_required), Toast.LENGTH_SHORT);
		else if(TextUtils.isEmpty(name))
			ToastUtil.msgShow(mActivity, "联系人" + this.getString(R.string.error_field_required), Toast.LENGTH_SHORT);
		else if(TextUtils.isEmpty(telephone))
			ToastUtil.msgShow(mActivity, "联系电话" + this.getString(R.string.error_field_required), Toast.LENGTH_SHORT);
		else if (TextUtils.isEmpty(password1)) {
			ToastUtil.msgShow(mActivity, getString(R.string.error_password_field_required), Toast.LENGTH_SHORT);
		} else if (password1.length() < 6) {
			ToastUtil.msgShow(mActivity, getString(R.string.error_invalid_password), Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(password2)) {
			ToastUtil.msgShow(mActivity, getString(R.string.error_confirm_password_field_required), Toast.LENGTH_SHORT);
		} else if (!(password2.equals(password1))) {
			ToastUtil.msgShow(mActivity, getString(R.string.error_disaffinity_password), Toast.LENGTH_SHORT);
		} else {
			correct = true;
		}
		return correct;
	}
}
