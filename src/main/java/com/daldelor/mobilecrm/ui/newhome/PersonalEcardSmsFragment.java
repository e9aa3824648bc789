/*
 * Builds a business-card SMS text from the cached company and user records and stores it under the
 * "currentSmsCodeContent" key of the "app_cache" preferences. It then shows that text and lets the
 * user pick customers and hand their numbers and the text to PhoneUtils.smsPhone. onViewCreated
 * rebuilds the stored text only when it is empty or equal to ESMS_CODE_MODE; initData and
 * refreshData read it back into strContent, so they see the built text only if they run after that
 * step. Customer ids, phone numbers and FlowLayout labels are kept in parallel lists at the same
 * index, so a long-press removal drops one index from each. The edit button saves the displayed
 * text before opening PersonalEcardSmsEditFragment.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.user.Company;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.SelectCustomerActivity;
import com.daldelor.mobilecrm.ui.view.flowlayout.FlowItem;
import com.daldelor.mobilecrm.ui.view.flowlayout.FlowLayout;
import com.daldelor.mobilecrm.util.MatcherUtil;
import com.daldelor.raf.ui.view.button.ColorBlockButton;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PhoneUtils;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 功能描述：个人名片短信
 */
public class PersonalEcardSmsFragment extends CrmBaseTitleBarLoadDataFragment {

    /** 初始化号码文本框 */
    @InjectView(R.id.flowLayout)
    private FlowLayout mFlowLayout;

    /** 不是手机号码提示 */
    @InjectView(R.id.phoneNoteLayout)
    private LinearLayout mPhoneNoteLayout;

    /**
     * Send button; its click listener is set in refreshView, so it has no action until refreshView
     * has run.
     */
    @InjectView(R.id.btnSendSmsECode)
    private ColorBlockButton mBtnSendSmsECode;

    /** 普通短信文本框 */
    @InjectView(R.id.smsContentTextView)
    private TextView mSmsContentTextView;

    /** 添加号码 */
    @InjectView(R.id.addPhoneNumImageView)
    private ImageView mAddPhoneNumImageView;

    /** 选择发送人的跳转代码 */
    private static final int SELECT_RECEIVER_REQUEST_CODE = 1;

    /** 发送短信人ID */
    private ArrayList<String> mSelectReceiverIdList;

    /**
     * Labels shown in mFlowLayout, one per picked customer that has a phone number, in the same
     * order as mListPhoneNumbers.
     */
    private List<FlowItem> mFlowItems;
    /**
     * Reset to an empty string on each picker result; the trim in onActivityResult runs only when
     * it is non-empty.
     */
    private String customerNames;

    /** 号码列表 */
    private List<String> mListPhoneNumbers;

    /**
     * Card text read from preferences by initData and refreshData; the send button shows a toast
     * instead of sending while it is empty.
     */
    private String strContent;

    /** 默认短信模式 */
    public static final String ESMS_CODE_MODE = "您好！我是xxx公司xxx，职务：xxx，电话：xxx，公司地址：xxx。敬请惠存！";

    /**
     * 初始化短信内容
     */
    private void buildPersonalESmsCode() {
        // The local strContent declared below shadows the field and only decides whether to
        // rebuild; the field itself is filled later by initData or refreshData.
        try {
            //1.从sharePreference中取出现有的短信内容
            String strContent = SharedPreferencesUtil.getSharePreStr(getActivity(), "app_cache",
                    "currentSmsCodeContent");
            //2.如果找不到默认的内容
            if (TextUtils.isEmpty(strContent) || ESMS_CODE_MODE.equals(strContent)) {
                // A missing company or user record falls back to the ESMS_CODE_MODE placeholder,
                // so unless an exception is thrown first, a non-empty text is always stored.
                Company company = cacheDaoHelper.getCompanyById(userAccount.getCompanyId());
                StringBuilder builder = new StringBuilder();
                if (company != null) {
                    User user = cacheDaoHelper.getUserAccountById(userAccount.getId());
                    if (user != null) {
                        builder.append("您好！我是");
                        if (!TextUtils.isEmpty(company.getCompanyName())) {
                            // A name such as "Acme" is stored as "Acme公司", while a name that
                            // already contains "公司" is appended unchanged, so the suffix is never
                            // doubled.
                            if (company.getCompanyName().contains("公司")) {
                                builder.append(company.getCompanyName());
                            } else {
                                builder.append(company.getCompanyName()+"公司");
                            }
                        }
                        // Each optional part is skipped when empty; with only company "X公司" and
                        // user name "U" the result is "您好！我是X公司U。敬请惠存！".
                        if (!TextUtils.isEmpty(user.getUserName())) {
                            builder.append(user.getUserName());
                        }
                        if (!TextUtils.isEmpty(user.getJobTitle())) {
                            builder.append("，职务：" + user.getJobTitle());
                        }
                        if (!TextUtils.isEmpty(user.getTelphone())) {
                            builder.append("，电话：" + user.getTelphone());
                        }
                        if (!TextUtils.isEmpty(company.getAddress())) {
                            builder.append("，公司地址：" + company.getAddress());
                        }
                        builder.append("。敬请惠存！");
                    } else {
                        builder.append(ESMS_CODE_MODE);
                    }
                } else {
                    builder.append(ESMS_CODE_MODE);
                }
                // Once stored, a later opening finds a text other than the placeholder and skips
                // rebuilding, so edits saved under the same key survive.
                SharedPreferencesUtil.putSharePre(mActivity, "app_cache", "currentSmsCodeContent", builder.toString());
            }
        } catch (Exception e) {
            // Any error only prints a stack trace; the stored text stays as it was, and the screen
            // shows whatever initData then reads, possibly an empty string.
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The number list is created once per fragment instance; selection results clear it rather
        // than replace it.
        mListPhoneNumbers = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_ecode_sms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化短信模式
        buildPersonalESmsCode();
        // The add button passes this list to the picker as a preselection only when it is
        // non-empty.
        mSelectReceiverIdList = new ArrayList<String>();

        mPhoneNoteLayout.setVisibility(View.GONE);

        mAddPhoneNumImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the customer picker in multi-select mode; the picker's result replaces the
                // whole selection in onActivityResult under request code 1.
                Intent intent = new Intent(getActivity(), SelectCustomerActivity.class);
                intent.putExtra("isMulSelect", true);
                if (null != mSelectReceiverIdList && !mSelectReceiverIdList.isEmpty()) {
                    intent.putStringArrayListExtra("selectCustomerIds", mSelectReceiverIdList);
                }
                startActivityForResult(intent, SELECT_RECEIVER_REQUEST_CODE);

            }
        });

        //初始化监听事件
        mFlowLayout.setOnItemLongClickListener(new FlowLayout.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(final ViewGroup parentView, View view, final int postion) {
                AlertDialogUtil ad = new AlertDialogUtil(getActivity());
                ad.showDialog("", "确定要删除该联系人", "确定", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The same index is removed from the ids, the numbers and the label views,
                        // which relies on onActivityResult keeping the three aligned. Afterwards
                        // the note shows only if a remaining number fails MatcherUtil.isMobile, so
                        // removing the only landline hides it, and an empty list hides it too.
                        mSelectReceiverIdList.remove(postion);
                        mListPhoneNumbers.remove(postion);
                        parentView.removeViewAt(postion);
                        parentView.requestLayout();
                        if (hasNoPhoneNumbers(mListPhoneNumbers))

                        {
                            mPhoneNoteLayout.setVisibility(View.VISIBLE);
                        } else {
                            mPhoneNoteLayout.setVisibility(View.GONE);
                        }
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });// end longClickListener

    }

    @Override
    protected void initData() {
        strContent = SharedPreferencesUtil.getSharePreStr(getActivity(), "app_cache", "currentSmsCodeContent");
        // Posts the refresh message to mHandler after the text has been read.
        mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
    }

    @Override
    protected void refreshView() {
        // The click listener reads the strContent field at click time, so a later refreshData
        // value is used without rebinding.
        mSmsContentTextView.setText(strContent);
        mBtnSendSmsECode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // An empty text stops the send with a toast; otherwise the numbers are joined with
                // ";", and with no receivers an empty string is passed to smsPhone.
                if (TextUtils.isEmpty(strContent)) {
                    ToastUtil.msgShow(getActivity(), "请输入短信名片内容", Toast.LENGTH_SHORT);
                } else {
                    //目标电话号码
                    String phoneAarray = createPhoneArrayStr();
                    //发送短信
                    PhoneUtils.smsPhone(mActivity, phoneAarray, strContent);
                }
            }
        });
    }

    @Override
    public void refreshData() {
        // Rereads the stored text into strContent but does not update the TextView itself.
        strContent = SharedPreferencesUtil.getSharePreStr(getActivity(), "app_cache", "currentSmsCodeContent");
    }

    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("短信名片");
    }

    @Override
    protected void setTitleBarLeftBtn() {

        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
        setRightBtnEdit(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The displayed text is saved first, so the edit screen reads the same text from
                // preferences.
                SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "currentSmsCodeContent",
                        mSmsContentTextView.getText().toString());
                gotoFragmentInActivity(FragmentContainerActivity.class, PersonalEcardSmsEditFragment.class.getName());
            }
        });
    }

    /**
     * 标记是否有号码非手机号
     */
    private boolean hasNoMobilenumber = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case SELECT_RECEIVER_REQUEST_CODE:
            if (resultCode == Activity.RESULT_OK) {
                // Each result resets the flag, the numbers and the names before the new selection
                // is processed, so it replaces rather than adds to the old one.
                hasNoMobilenumber = false;
                mListPhoneNumbers.clear();
                mSelectReceiverIdList = data.getStringArrayListExtra("customerIdList");
                customerNames = "";
                try {
                    if (null != mSelectReceiverIdList && !mSelectReceiverIdList.isEmpty()) {
                        mFlowItems = new ArrayList<FlowItem>();
                        ArrayList<String> phoneReceiverIds = new ArrayList<String>();
                        for (String userId : mSelectReceiverIdList) {
                            // Each id is parsed as a long and looked up in the cache; only
                            // SQLException is caught below.
                            Customer customer = cacheDaoHelper.getCustomerById(Long.parseLong(userId));
                            String strPhone = customer.getPhoneNumber();
                            // Customers without a phone number get no label, no number and no id.
                            if (!TextUtils.isEmpty(strPhone)) {
                                mListPhoneNumbers.add(strPhone);
                                phoneReceiverIds.add(userId);
                                // Numbers that fail MatcherUtil.isMobile are still kept and sent,
                                // but their label is wrapped in a red font tag and the note is
                                // shown.
                                if (!MatcherUtil.isMobile(strPhone)) {
                                    hasNoMobilenumber = true;
                                    FlowItem item = new FlowItem(Html.fromHtml("<font color='red'>" + customer.getName()
                                            + "</font> "));
                                    mFlowItems.add(item);
                                } else {
                                    FlowItem item = new FlowItem(Html.fromHtml(customer.getName()));
                                    mFlowItems.add(item);
                                }
                            }
                        }
                        // Called once after the loop, also when no customer has a number.
                        mFlowLayout.setFlowItems(mFlowItems);
                        // The id list is replaced by the filtered one, so index i in ids, numbers
                        // and labels refers to the same customer.
                        mSelectReceiverIdList = phoneReceiverIds;

                        if (hasNoMobilenumber) {
                            mPhoneNoteLayout.setVisibility(View.VISIBLE);
                        } else {
                            mPhoneNoteLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty or null selection clears the labels; the numbers were already
                        // cleared above, and the note keeps its previous visibility.
                        mFlowItems = new ArrayList<FlowItem>();
                        mFlowLayout.setFlowItems(mFlowItems);
                    }
                    if (!TextUtils.isEmpty(customerNames)) {
                        customerNames = customerNames.substring(0, customerNames.length() - 1);
                    }

                } catch (SQLException e) {
                    // A database error is only logged; the lists keep whatever was added before
                    // the failure.
                    LogUtil.e("DATABASE", "数据库错误", e);
                }

            }
            break;
        default:
            break;
        }
    }

    /**
     * 功能描述：拼接电话字符串
     */
    private String createPhoneArrayStr() {
        // Joins numbers with ";" and adds no trailing separator: ["13800000000", "02100000000"]
        // gives "13800000000;02100000000", and an empty list gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mListPhoneNumbers.size(); i++) {
            if (i == mListPhoneNumbers.size() - 1) {
                sb.append(mListPhoneNumbers.get(i));
            } else {
                sb.append(mListPhoneNumbers.get(i)).append(";");
            }
        }
        return sb.toString();
    }

    /**
     * 功能描述：是否有非手机号码
     */
    private boolean hasNoPhoneNumbers(List<String> phoneNumbers) {
        // Returns true at the first number that fails MatcherUtil.isMobile; an empty list gives
        // false.
        boolean flag = false;
        for (String phoneNumber : phoneNumbers) {
            if (!MatcherUtil.isMobile(phoneNumber)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

}
