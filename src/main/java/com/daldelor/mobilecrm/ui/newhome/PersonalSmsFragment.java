/*
 * Takes the text typed for a bulk SMS and, if it is not empty, opens PersonalSmsSendFragment
 * inside FragmentContainerActivity, passing the text as parameter "content"; otherwise it shows a
 * toast. The title bar shows a single title and a back button.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.ui.view.button.ColorBlockButton;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 短信群发
 * 
 */
public class PersonalSmsFragment extends CrmBaseTitleBarLoadDataFragment {

	/**
	 * Filled by initData from the "currentSmsCodeContent" entry of the "app_cache" preferences.
	 */
	private String strContent;

	@InjectView(R.id.smsContentTextView)
	private EditText mSmsContentTextView;

	@InjectView(R.id.btnSendSmsECode)
	private ColorBlockButton mBtnSendSmsECode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_more_ecode_sms, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mBtnSendSmsECode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only non-empty text moves on; TextUtils.isEmpty treats text made only of spaces
				// as non-empty, so such text also passes.
				if (!TextUtils.isEmpty(mSmsContentTextView.getText().toString())) {
					Map<String, Serializable> params = new HashMap<String, Serializable>();
					// The key must match the extra name that PersonalSmsSendFragment reads from
					// its activity intent.
					params.put("content", (Serializable) mSmsContentTextView.getText().toString());
					gotoFragmentInActivity(FragmentContainerActivity.class, PersonalSmsSendFragment.class
							.getName(), params);

				} else {
					ToastUtil.msgShow(getActivity(), "请输入短信内容", Toast.LENGTH_SHORT);
				}

			}
		});

	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("短信群发");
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

		strContent = SharedPreferencesUtil.getSharePreStr(getActivity(), "app_cache",
				"currentSmsCodeContent");

	}

	@Override
	protected void refreshView() {

	}

	@Override
	public void refreshData() {

	}

}
