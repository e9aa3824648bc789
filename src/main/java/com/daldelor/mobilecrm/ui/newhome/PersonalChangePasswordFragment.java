/*
 * Lets the signed-in user change their password, confirmed by an SMS verification code sent to the
 * phone number on their account. refreshView builds the three password inputs and the code input.
 * Their values are read back by key, so the keys set there must match those used in
 * getDataFromView and saveData. Requesting a code first reads and validates the password inputs,
 * then starts the code view's countdown and asks the server to send the code. Saving hashes the
 * old and new passwords with MD5 and submits them with the code. On success it logs in again with
 * the new hash and stores that hash in preferences.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.ui.view.form.DetailAuthCodeView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.ToastErrorResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.CodeUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Description:个人中心的修改密码
 */
public class PersonalChangePasswordFragment extends CrmBaseTitleBarSaveDataFragment {

    @InjectView(R.id.PwdDetailBase)
    private CrmDetailView mEditPwdDetailBase;
    @InjectView(R.id.getAuthCodeDetailBase)
    private DetailAuthCodeView mGetAuthCodeDetailBase;

    /**
     * Trimmed values from the three password inputs, filled by getDataFromView; saveData hashes
     * oldpassword and newpassword from these fields rather than reading the views again, so they
     * must be current when it runs.
     */
    private String oldpassword;
    private String newpassword;
    private String newpassword2;
    /**
     * Taken from the account rather than from any input, and used both to request the code and to
     * submit the change.
     */
    private String telephone;

    private String authCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_personalcenter_changepwd, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreateView because it needs the hosting activity; it fills
        // the inherited mProgress field.
        mProgress = new ProgressDialogUtil(getActivity(), false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the countdown begun by startGetAuthCode when the fragment is destroyed.
        mGetAuthCodeDetailBase.stopTimer();
    }

    @Override
    protected void initData()
    {
    }

    @Override
    protected void refreshView()
    {
        //密码相关的
        List<DetailItem> itemsPwd = new ArrayList<DetailItem>();
        // The second argument is the key that getDataFromView passes to getValue, e.g.
        // "passwordnew" for the new password.
        itemsPwd.add(new DetailItem(1, "password", "edit", "DetailItemOneLineView", "旧密码", ""));
        itemsPwd.add(new DetailItem(2, "passwordnew", "edit", "DetailItemOneLineView", "新密码", ""));
        itemsPwd.add(new DetailItem(3, "passwordnew2", "edit", "DetailItemOneLineView", "确认新密码", ""));
        mEditPwdDetailBase.setItems(itemsPwd);

        List<DetailItem> itemCodes = new ArrayList<DetailItem>();
        // Read back in saveData with the same "authcode" key.
        itemCodes.add(new DetailItem(1, "authcode", "edit", "手机验证码", ""));
        mGetAuthCodeDetailBase.setItems(itemCodes);
        mGetAuthCodeDetailBase.setGetAuthCodeBtnOnclickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getAuthCode();
            }
        });
    }

    @Override
    protected void saveData()
    {
        // Both passwords leave this method only as MD5 hashes; newString is reused for the
        // re-login and the saved preference so all three agree.
        final String oldString = CodeUtil.md5(oldpassword);
        final String newString = CodeUtil.md5(newpassword);
        authCode = mGetAuthCodeDetailBase.getValue("authcode");
        // An empty code stops the save with a toast before any request is made.
        if (TextUtils.isEmpty(authCode))
        {
            ToastUtil.msgShow(mActivity, "验证码" + getString(R.string.error_field_required), Toast.LENGTH_SHORT);
        } else
        {
            addProgressSave();
            InterfaceManagerBase.updateUserPwd(mActivity, userAccount.getId(), telephone, oldString, newString, authCode, new SaveSuccessCallbackResponseHandler(new ICallbackListener()
            {
                @Override
                public void callback(Object obj)
                {
                    // Once the server accepts the change, logs in again with the account name and
                    // the new hash; the stored password is replaced only if that login succeeds,
                    // otherwise the user is asked to log in again.
                    InterfaceManagerBase.loginUser(getActivity(), -1, -1, userAccount.getAccount(), newString, new ISuccessResponseHandler<Object>()
                    {
                        @Override
                        public void success(Object retObj) throws Exception
                        {
                            SharedPreferencesUtil.putSharePre(getActivity(), "user_config", "password", newString);
                        }
                    }, new IErrorResponseHandler<String>()
                    {
                        @Override
                        public void error(String retObj) throws Exception
                        {
                            ToastUtil.msgShow(getActivity(), "请重新登录", Toast.LENGTH_SHORT);
                        }
                    });
                }
            }), new SaveErrorResponseHandler());
        }
    }

    protected void getAuthCode()
    {
        getDataFromView();
        // The code is requested only when the password inputs pass validate, so the countdown
        // never starts for a form that would fail its checks.
        if (this.validate())
        {
            mGetAuthCodeDetailBase.startGetAuthCode();
            // Passes null for the success handler, so only failures produce feedback, shown as a
            // toast.
            InterfaceManagerBase.getAuthCode(mActivity, -1, -1, telephone, 0, "authcodeUpdatePassword", null, new ToastErrorResponseHandler(mActivity));
        }
    }

    @Override
    protected void getDataFromView()
    {
        oldpassword = mEditPwdDetailBase.getValue("password").trim();
        newpassword = mEditPwdDetailBase.getValue("passwordnew").trim();
        newpassword2 = mEditPwdDetailBase.getValue("passwordnew2").trim();
        telephone = userAccount.getTelphone();
    }

    @Override
    protected boolean validate()
    {
        // Checks run in order and stop at the first failure, each with its own toast: old, new and
        // confirm inputs non-empty, new equals confirm, new differs from old, new at least 6
        // characters after trimming. E.g. old "abc123" with new and confirm "abc123" fails the
        // sameness check; old "abc123" with "12345" twice fails the length check.
        boolean flag = false;
        if (TextUtils.isEmpty(oldpassword))
        {
            ToastUtil.msgShow(getActivity(), "请填写旧密码", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(newpassword))
        {
            ToastUtil.msgShow(getActivity(), "请填写新密码", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(newpassword2))
        {
            ToastUtil.msgShow(getActivity(), "请填写确认新密码", Toast.LENGTH_SHORT);
        } else if (!newpassword.equals(newpassword2))
        {
            ToastUtil.msgShow(getActivity(), "两次填写密码不一致", Toast.LENGTH_SHORT);
        } else if (oldpassword.equals(newpassword2))
        {
            ToastUtil.msgShow(getActivity(), "新旧密码一致", Toast.LENGTH_SHORT);
        } else if (newpassword.length() < 6)
        {
            ToastUtil.msgShow(getActivity(), "密码位数不能低于6位", Toast.LENGTH_SHORT);
        } else
        {
            flag = true;
        }
        return flag;
    }


    @Override
    public void refreshData()
    {
    }

    @Override
    protected void setTitleBarTitles()
    {
        super.setOnlyOneTitle("密码修改");
    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        super.setLeftBtnCancel();
    }

}
