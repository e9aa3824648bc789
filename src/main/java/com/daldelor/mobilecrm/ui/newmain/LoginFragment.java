/*
 * Shows the login form, checks the account and password, sends an MD5 hash of the password to the
 * login interface, and then acts on the cached user's status. init wires the widgets once the view
 * exists. The password IME action and the sign-in button both call attemptLogin, which validates,
 * disables the form and calls InterfaceManagerBase.loginUser. On success loginStateProcess reads
 * the cached user and opens activation, opens the home activity, or re-enables the form with a
 * tip. On error the form is re-enabled and the server message is toasted.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragment;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.listener.ClickableSpan;
import com.daldelor.raf.ui.view.button.ColorBlockButton;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.ActivityUtil;
import com.daldelor.raf.util.CodeUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.TextViewUtils;
import com.daldelor.raf.util.ToastUtil;

import roboguice.inject.InjectView;

/**
 * A fragment representing the login screen.
 */
public class LoginFragment extends CrmBaseFragment {
	
	@InjectView(R.id.forgetPasswordTextView)
	private TextView mforgetPasswordTextView;
	@InjectView(R.id.passwordEditText)
	private EditText mPasswordEditText;
	@InjectView(R.id.accountEditText)
	private EditText mAccountEditText;
	@InjectView(R.id.registerColorBlockButton)
	private ColorBlockButton mSignInColorBlockButton;
	
	/**
	 * Filled from the inputs on each attempt; mPassword is replaced by its MD5 hash once
	 * validation passes, and that hash is what gets stored after a successful login.
	 */
	private String mAccount;
	private String mPassword;
	
	private IProgress mProgress;
	
	/**
	 * Set by validate to the field to focus after a failed check; when several checks fail, the
	 * account field wins because it is checked last.
	 */
	private EditText focusView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_login, container,
				false);

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The login screen hides the host activity's action bar.
		mActivity.getActionBar().hide();
		// The progress dialog is built here, before init, so attemptLogin can show it on the first
		// submit.
		mProgress = new ProgressDialogUtil(mActivity, false);
		
		init();
		super.setTag("登录");
	}

	@Override
	protected void initDaoHelper() {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 with RESULT_OK finishes the host activity; any other result goes to the
		// base class.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
			mActivity.finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void init() {

		// Pre-fills the account field with the cached user's phone number, if there is one.
		User user = User.getUserFromCache(mActivity);
		if(user != null && !TextUtils.isEmpty(user.getTelphone())) {
	    	mAccountEditText.setText(user.getTelphone());
		}
		// Clears the logged-in flag, so opening this screen always counts as logged out until
		// loginStateProcess sets the flag again.
		SystemStatus.setLogined(mActivity, false);
		
		// Turns the forget-password text into a clickable span that opens ForgetPasswordFragment
		// in a container activity.
		TextViewUtils.setTextClickable(mforgetPasswordTextView, new ClickableSpan(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentInFragmentContainerActivity(ForgetPasswordFragment.class.getName());
			}
		}));
		
		mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Accepts either the custom login action id or IME_ACTION_GO, which the next
				// statement sets as the keyboard action, so pressing Go on the password keyboard
				// submits.
				if (id == R.id.login || id == EditorInfo.IME_ACTION_GO) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});
		mPasswordEditText.setImeOptions(EditorInfo.IME_ACTION_GO);

		mSignInColorBlockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 当要登录时，clear sms content.
				SharedPreferencesUtil.putSharePre(mActivity, "app_cache", "currentSmsCodeContent", "");
				attemptLogin();
			}
		});

		mAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Any change to the account clears a typed password, so a password is never
            	// submitted with a different account than the one it was typed for.
            	if(!TextUtils.isEmpty(mPasswordEditText.getText())) {
            		mPasswordEditText.setText("");
            	}
            }
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {  
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}

	/**
	 * 尝试登录过程
	 */
	private void attemptLogin() {
		
		mAccount = mAccountEditText.getText().toString();
		mPassword = mPasswordEditText.getText().toString();

		// When validate fails, no request is sent and focus moves to the offending field.
		if (validate()) {
			mProgress.showProgress();
			// Only the hash is sent; the plain text typed is not kept in mPassword after this
			// point.
			mPassword = CodeUtil.md5(mPassword);
			// Despite the name, false disables the button and both inputs while the request runs;
			// true re-enables them.
			setLogining(false);
			InterfaceManagerBase.loginUser(mActivity, -1L, -1L,
					mAccount, 
					mPassword,
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							mProgress.hideProgress();
							loginStateProcess();
						}
					}, new IErrorResponseHandler<String>() {
						@Override
						public void error(String retObj) throws Exception {
							mProgress.hideProgress();
							setLogining(true);
							ToastUtil.msgShow(mActivity, retObj, Toast.LENGTH_SHORT);
						}
					});
		} else {
			if (focusView != null) {
				focusView.requestFocus();
			}
		}
	}

	private void loginStateProcess() {
		boolean loginState = false;
		// Default tip for an unknown status or a missing user; status 2 and 3 get the
		// deleted-account tip and 5 the expired tip.
		String loginTip = "用户账号错误，请与管理员联系";
		userAccount = User.getUserFromCache(mActivity);
		// A user with id 0 or below, or no cached user, counts as a failed login.
		if(userAccount != null && userAccount.getId() > 0) {
			switch(userAccount.getStatus()) {
			// Status 0 opens activation and returns early, so the logged-in flag and saved
			// password are not written for an inactive account.
			case 0:
				//未激活，需激活
				gotoFragmentInFragmentContainerActivityForResult(UserActivationFragment.class.getName());
				setLogining(true);
				mActivity.setResult(Activity.RESULT_OK);
				return;
			case 1:
				//账号正常
				loginState = true;
				break;
			case 2:
				loginTip = "该账号已删除，请与管理员联系";
				break;
			case 3:
				loginTip = "该账号已删除，请与管理员联系";
				break;
			case 5:
				loginTip = "该账号服务已到期，请与管理员联系";
				break;
			}
		}
		
		if(loginState) {
			SystemStatus.setLogined(mActivity, true);
			
			// Saves the MD5 hash under user_config/password, not the typed text.
			SharedPreferencesUtil.putSharePre(mActivity, "user_config", "password", mPassword);
			mActivity.setResult(Activity.RESULT_OK);
			// The host activity is finished before the home activity is started, so back from home
			// does not return to this login screen.
			mActivity.finish();
			ActivityUtil.gotoActivity(mActivity, HomeFragmentActivity.class);
		} else {
			setLogining(true);
			ToastUtil.msgShow(mActivity, loginTip, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 验证
	 * @return 输入是否有效
	 */
	private boolean validate() {
		// Every check runs, so an empty password and an empty account each show their own toast.
		// Example: account "" with password "abc12" gives the invalid-password toast, then the
		// account-required toast.
		boolean correct = true;
		if (TextUtils.isEmpty(mPassword)) {
			ToastUtil.msgShow(mActivity, getString(R.string.error_password_field_required), Toast.LENGTH_SHORT);
			focusView = mPasswordEditText;
			correct = false;
		} else if (mPassword.length() < 6) {
			ToastUtil.msgShow(mActivity, getString(R.string.error_invalid_password), Toast.LENGTH_SHORT);
			focusView = mPasswordEditText;
			correct = false;
		}
		if (TextUtils.isEmpty(mAccount)) {
			ToastUtil.msgShow(mActivity, getString(R.string.error_account_field_required), Toast.LENGTH_SHORT);
			focusView = mAccountEditText;
			correct = false;
		}
		return correct;
	}

	/**
	 * Enables or disables the sign-in button and both text fields together.
	 */
	private void setLogining(boolean logining) {
		mSignInColorBlockButton.setEnabled(logining);
		mAccountEditText.setEnabled(logining);
		mPasswordEditText.setEnabled(logining);
	}
}
