/*
 * Activates an account by setting a new password confirmed with an SMS verification code, then
 * logs in with that password and opens the home screen. refreshView builds two password fields and
 * one code field. Pressing the get-code button reads and validates the passwords, starts the code
 * view's countdown and requests a code. Pressing save reads the code and sends activation; success
 * triggers login and failure is shown as a toast. saveData uses password1 as captured by the last
 * get-code press.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.ui.view.form.DetailAuthCodeView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.ToastErrorResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.util.ActivityUtil;
import com.daldelor.raf.util.CodeUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 激活用户
 */
public class UserActivationFragment extends CrmBaseTitleBarSaveDataFragment {

    @InjectView(R.id.activationPasswordDetailBase)
    private CrmDetailView mActivationPasswordDetailBase;
    @InjectView(R.id.activationAuthCodeDetailInfoBase)
    private DetailAuthCodeView mActivationAuthCodeDetailInfoBase;
    
    /**
     * Filled by getDataFromView; each get-code press refreshes them.
     */
    private String authCode;
    private String password1;
    private String password2;
    private String telephone;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_user_activation, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); 
        // Stops the verification-code countdown that getAuthCode starts in the code view.
        mActivationAuthCodeDetailInfoBase.stopTimer();
    }

    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("用户激活");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
        super.setRightBtnSave(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDateProcess();
            }
        });
    }
    @Override
    protected void initData() {
        
    }

    @Override
    protected void refreshView() {
        List<DetailItem> items = new ArrayList<DetailItem>();
        // The keys passwordnew and passwordnew2 are the names getDataFromView uses to read the two
        // entries back.
        items.add(new DetailItem(1, "passwordnew", "edit", "DetailItemOneLineView", "新密码", ""));
        items.add(new DetailItem(2, "passwordnew2", "edit", "DetailItemOneLineView", "确认新密码", ""));
        mActivationPasswordDetailBase.setItems(items);
        List<DetailItem> itemCodes = new ArrayList<DetailItem>();
        // The key authcode is the name saveData uses to read the entered code.
        itemCodes.add(new DetailItem(1, "authcode", "edit", "手机验证码", ""));
        mActivationAuthCodeDetailInfoBase.setItems(itemCodes);
        mActivationAuthCodeDetailInfoBase.setGetAuthCodeBtnOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAuthCode();
            }
        });
    }
    
    @Override
    public void refreshData() { }

    @Override
    protected void saveData() {
        authCode = mActivationAuthCodeDetailInfoBase.getValue("authcode");
        // An empty code stops here with a toast. Activation is sent only when a code was entered,
        // and the passwords are not validated again at this step.
        if(TextUtils.isEmpty(authCode)){
            ToastUtil.msgShow(mActivity, "验证码" + getString(R.string.error_field_required), Toast.LENGTH_SHORT);
        }else {
            // 激活用户
            String oldPwd = userAccount.getPassword();
            // localKey and parentId are -1 in every request this class makes.
            long localKey = -1;
            long parentId = -1;
            long id = userAccount.getId();
            String telephone = userAccount.getTelphone();
            String password = oldPwd;// oldPwd为原密码
            String newpassword = CodeUtil.md5(password1); // password1为用户设置的密码
            String code = authCode; // authCode为验证码
            InterfaceManagerBase.activateUser(mActivity, localKey, parentId, id, telephone, password, newpassword,
                    code,
                    new ISuccessResponseHandler<Object>() {

                        @Override
                        public void success(Object retObj) throws Exception {
                            // 激活成功后进行登录
                            long localKey = -1;
                            long parentId = -1;
                            // Login uses the account phone and the same MD5 of password1, so it
                            // signs in with the password just sent as newpassword.
                            String telephone = userAccount.getTelphone();
                            String password = CodeUtil.md5(password1);
                            InterfaceManagerBase.loginUser(mActivity, localKey, parentId, telephone, password,
                                    new ISuccessResponseHandler<Object>() {

                                        @Override
                                        public void success(Object retObj) throws Exception {
                                            // Login state is set before navigating, so the splash
                                            // container will open the logged-in screen next time,
                                            // unless the trial flag is set.
                                            SystemStatus.setLogined(mActivity, true);
                                            // 激活并登录后，跳转到主界面
                                            ActivityUtil.gotoActivity(getActivity(), HomeFragmentActivity.class);
                                            // 激活并登录后，关闭登录界面，显示主界面，并将结果返回启动页
                                            mActivity.setResult(Activity.RESULT_OK);
                                            mActivity.finish();
                                        }
                                    }, new IErrorResponseHandler<String>() {
                                        @Override
                                        public void error(String retObj) throws Exception {
                                            // If login fails after activation succeeded, the user
                                            // is asked to log in again and this screen closes
                                            // without setting a result.
                                            ToastUtil.msgShow(getActivity(), "请重新登录", Toast.LENGTH_SHORT);
                                            mActivity.finish();
                                        }
                                    });

                        }
                    },
                    new ToastErrorResponseHandler(mActivity)
            );
        }
    }
    
    /**
     * 获取验证码
     */
    protected void getAuthCode() {
        // Reads the fields first so that validate checks the current input and saveData later has
        // password1.
        getDataFromView();
        if (validate()) {
            long localKey = -1;
            long parentId = -1;
            // The countdown starts before the request is sent. No success handler is passed, and
            // errors are shown as toasts.
            mActivationAuthCodeDetailInfoBase.startGetAuthCode();
            InterfaceManagerBase.getAuthCode(mActivity, localKey, parentId, telephone, userAccount.getId(),  "authcodeActivate",null,new ToastErrorResponseHandler(mActivity));
        }
    }

    @Override
    protected void getDataFromView() {
        password1 = mActivationPasswordDetailBase.getValue("passwordnew");
        password2 = mActivationPasswordDetailBase.getValue("passwordnew2");
        telephone = userAccount.getPhoneNumber();
    }

    @Override
    protected boolean validate() {
       // Checks run in order and stop at the first failure with one toast: empty password, fewer
       // than 6 characters, empty confirmation, then mismatch. It returns true only when all pass.
       // For example, "abc12" fails the length check, and "abc123" confirmed as "abc124" fails on
       // the mismatch.
       if(TextUtils.isEmpty(password1)){
           ToastUtil.msgShow(mActivity, getString(R.string.error_password_field_required), Toast.LENGTH_SHORT);
       }else if (password1.length() < 6) {
           ToastUtil.msgShow(mActivity, getString(R.string.error_invalid_password), Toast.LENGTH_SHORT);
       }else if(TextUtils.isEmpty(password2)){
           ToastUtil.msgShow(mActivity, getString(R.string.error_confirm_password_field_required), Toast.LENGTH_SHORT);
       }else if(!password2.equals(password1)){
           ToastUtil.msgShow(mActivity, getString(R.string.error_disaffinity_password), Toast.LENGTH_SHORT);
       }else {
           return true;
       }
       return false;
    }
}
