/*
 * Lets the user pick customers and sends the stored business-card text, read from
 * "currentSmsCodeContent" in "app_cache", to their phone numbers. The picker result fills parallel
 * lists of ids, numbers and FlowLayout labels, and a long-press removal drops the same index from
 * each. saveData sends the text in the background through SmsManager, one multipart message per
 * number, and then finishes the activity; validate first requires a non-empty text and at least
 * one number. The right title button instead starts an activity for the messaging type, passing
 * the joined numbers and the shown text. Mobile numbers are told apart with the local isMobileNum
 * regex.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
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
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.common.SelectCustomerActivity;
import com.daldelor.mobilecrm.ui.view.flowlayout.FlowItem;
import com.daldelor.mobilecrm.ui.view.flowlayout.FlowLayout;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 功能描述：名片短信发送
 */
public class PersonalEcardSmsSendFragment extends CrmBaseTitleBarSaveDataFragment {

    /** 初始化号码文本框 */
    @InjectView(R.id.flowLayout)
    private FlowLayout mFlowLayout;

    /** 不是手机号码提示 */
    @InjectView(R.id.phoneNoteLayout)
    private LinearLayout mPhoneNoteLayout;

    /** 短信内容发送界面 */
    @InjectView(R.id.smsContentSendTextView)
    private TextView mSmsContentSendTextView;

    /** 添加号码 */
    @InjectView(R.id.addPhoneNumImageView)
    private ImageView mAddPhoneNumImageView;

    /** 选择发送人的跳转代码 */
    private static final int SELECT_RECEIVER_REQUEST_CODE = 1;

    /** 发送短信人ID */
    private ArrayList<String> mSelectReceiverIdList;

    /**
     * Labels shown in mFlowLayout, one per picked customer with a phone number, in the same order
     * as mListPhoneNumbers.
     */
    private List<FlowItem> mFlowItems;

    /**
     * Reset to an empty string on each picker result; trimmed of its last character only when
     * non-empty.
     */
    private String customerNames;

    /**
     * Card text read from preferences; validate refuses to send while it is empty.
     */
    private String strContent;
    /** 号码列表 */
    private List<String> mListPhoneNumbers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance; each picker result clears it rather than replacing
        // it.
        mListPhoneNumbers = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_ecode_sms_forsending, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passed to the picker as a preselection only when it is non-empty.
        mSelectReceiverIdList = new ArrayList<String>();
        mPhoneNoteLayout.setVisibility(View.GONE);

        mAddPhoneNumImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the customer picker in multi-select mode; its result replaces the whole
                // selection in onActivityResult.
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

                        // Removes the same index from ids, numbers and label views, relying on the
                        // alignment kept by onActivityResult; the note is then shown only if a
                        // remaining number fails isMobileNum, and an empty list hides it.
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

    /**
     * 功能描述：是否有非手机号码
     */
    private boolean hasNoPhoneNumbers(List<String> phoneNumbers) {
        // Stops at the first number that isMobileNum rejects; an empty list returns false.
        boolean flag = false;
        for (String phoneNumber : phoneNumbers) {
            if (!isMobileNum(phoneNumber)) {
                flag = true;
                break;
            }
        }

        return flag;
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
                // Each result resets the flag, the numbers and the names, so the new selection
                // replaces the old one.
                hasNoMobilenumber = false;
                mListPhoneNumbers.clear();
                mSelectReceiverIdList = data.getStringArrayListExtra("customerIdList");
                customerNames = "";
                try {
                    // Only null is excluded here; an empty list gives no labels and hides the
                    // note.
                    if (null != mSelectReceiverIdList) {
                        mFlowItems = new ArrayList<FlowItem>();
                        ArrayList<String> shownIds = new ArrayList<String>();
                        for (String userId : mSelectReceiverIdList) {
                            Customer customer = cacheDaoHelper.getCustomerById(Long.parseLong(userId));
                            String strPhone = customer.getPhoneNumber();
                            if (!TextUtils.isEmpty(strPhone)) {
                                shownIds.add(userId);
                                mListPhoneNumbers.add(strPhone);
                                // A rejected number is still kept and sent, but its label is
                                // wrapped in a red font tag.
                                if (!isMobileNum(strPhone)) {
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
                        // The id list keeps only customers with a label, in the same order.
                        mSelectReceiverIdList = shownIds;
                        // Called once with the full list, also when it is empty.
                        mFlowLayout.setFlowItems(mFlowItems);

                        if (hasNoMobilenumber) {
                            mPhoneNoteLayout.setVisibility(View.VISIBLE);
                        } else {
                            mPhoneNoteLayout.setVisibility(View.GONE);
                        }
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

    @Override
    protected void initData() {
        // Reads the stored text and then posts the refresh message to mHandler.
        strContent = SharedPreferencesUtil.getSharePreStr(getActivity(), "app_cache", "currentSmsCodeContent");
        mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
    }

    @Override
    protected void refreshView() {
        // Shows the text read by initData or refreshData; the title-bar send button takes its body
        // from this view.
        mSmsContentSendTextView.setText(strContent);
    }

    @Override
    public void refreshData() {
        // Rereads the stored text without updating the TextView.
        strContent = SharedPreferencesUtil.getSharePreStr(getActivity(), "app_cache", "currentSmsCodeContent");
    }

    @Override
    protected void saveData() {

        // The content is sent to each number in the background, split into parts as needed. With
        // null sent and delivery intents, no result comes back.
        for (String num : mListPhoneNumbers) {
            //后台发送短信
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits the text into parts that each fit one SMS, and
            // sendMultipartTextMessage sends them to the number as one message.
            ArrayList<String> parts = smsManager.divideMessage(strContent);
            smsManager.sendMultipartTextMessage(num, null, parts, null, null);

        }
        // Finishes the host activity right after the sends are queued; with an empty list nothing
        // is sent.
        getActivity().finish();
    }

    @Override
    protected void getDataFromView() {
    }

    @Override
    protected boolean validate() {
        // An empty text returns false without a toast; an empty number list shows a toast and also
        // returns false.
        boolean result = false;
        if (TextUtils.isEmpty(strContent)) {
        } else {
            if (mListPhoneNumbers.size() > 0) {
                result = true;
            } else {
                ToastUtil.msgShow(getActivity(), "请添加目标号码", Toast.LENGTH_SHORT);
            }
        }
        return result;
    }

    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("电子名片群发");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
        mTitleBar.setRightButton("发送", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent has no action; it carries the joined numbers as "address" and the
                // displayed text as "sms_body", and it is typed for the messaging content type.
                Intent intent = new Intent();
                //目标电话号码
                String phoneAarray = createPhoneArrayStr();
                intent.putExtra("address", phoneAarray);
                intent.putExtra("sms_body", mSmsContentSendTextView.getText().toString());
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
            }
        });
    }

    /**
     * 功能描述：拼接电话字符串
     */
    private String createPhoneArrayStr() {
        // Joins numbers with ";" and adds no trailing separator; an empty list gives "".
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
     * Null or empty input gives false, and matches needs the whole string to fit: "13812345678"
     * passes, while "12812345678" and the ten-digit "1381234567" fail.
     */
    public static boolean isMobileNum(String mobilenumber) {
        String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
        if (TextUtils.isEmpty(mobilenumber))
            return false;
        else
            return mobilenumber.matches(telRegex);
    }
}
