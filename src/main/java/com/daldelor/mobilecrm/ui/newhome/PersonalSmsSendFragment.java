/*
 * Builds a receiver list for a bulk SMS and sends the text to it. Customers picked in
 * SelectCustomerActivity are looked up in the cache. Those with a phone number become aligned
 * entries in mSelectReceiverIdList, mListPhoneNumbers and the flow-layout tags; a name is shown in
 * red, and a warning appears, when its number fails the mobile check. A long-press removes one
 * receiver from all three at the same index. The title button passes the numbers, joined by ";",
 * and the text to PhoneUtils.smsPhone. saveData instead sends the text captured by getDataFromView
 * to each number through SmsManager and then finishes the activity.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.common.SelectCustomerActivity;
import com.daldelor.mobilecrm.ui.view.flowlayout.FlowItem;
import com.daldelor.mobilecrm.ui.view.flowlayout.FlowLayout;
import com.daldelor.mobilecrm.util.MatcherUtil;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PhoneUtils;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 群发短信
 * 
 *
 */
public class PersonalSmsSendFragment extends CrmBaseTitleBarSaveDataFragment{

	/**
	 * Prefilled text taken from the activity intent; it is null if the extra is absent.
	 */
	private String mContent = "";
	@InjectView(R.id.phoneNoteLayout)
	private LinearLayout mPhoneNoteLayout;

	@InjectView(R.id.smsContentSendTextView)
	private EditText mSmsContentSendTextView;

	@InjectView(R.id.addPhoneNumImageView)
	private ImageView mAddPhoneNumImageView;
	/**
	 * Customer ids of the current receivers. After each completed pick they stay index-aligned
	 * with mListPhoneNumbers and the flow-layout children, and they are passed back to the picker
	 * as the preselection.
	 */
	private ArrayList<String> mSelectReceiverIdList;
	private String strContent;

	// 联系人姓名拼接
	private String customerNames;

	/**
	 * Created in onCreate, so it exists before onViewCreated or onActivityResult uses it.
	 */
	private List<String> mListPhoneNumbers;

	/**
	 * Set while a pick is processed if any kept number fails MatcherUtil.isMobile; it decides
	 * whether the warning layout is shown.
	 */
	private boolean hasNoMobilenumber = false;

	// 标签显示的自定义控件
	@InjectView(R.id.flowLayout)
	private FlowLayout mFlowLayout;
	private List<FlowItem> mFlowItems;

	// 选择联系人
	private static final int SELECT_RECEIVER_REQUEST_CODE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_more_sms_forsending, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		mSelectReceiverIdList = new ArrayList<String>();
		// PersonalSmsFragment hands its text on as the extra "content".
		mContent = getActivity().getIntent().getStringExtra("content");
		mSmsContentSendTextView.setText(mContent);

		// The warning stays hidden until a pick or a removal finds a number that is not a mobile
		// number.
		mPhoneNoteLayout.setVisibility(View.GONE);

		mAddPhoneNumImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SelectCustomerActivity.class);
				// Multi-select mode; the ids already chosen are sent along only when there are
				// some.
				intent.putExtra("isMulSelect", true);
				if (mSelectReceiverIdList != null && !mSelectReceiverIdList.isEmpty()) {
					intent.putStringArrayListExtra("selectCustomerIds", mSelectReceiverIdList);
				}
				startActivityForResult(intent, SELECT_RECEIVER_REQUEST_CODE);
			}
		});

		mFlowLayout.setOnItemLongClickListener(new FlowLayout.OnItemLongClickListener(){
			public void onItemLongClick(final ViewGroup parentView,final View view, final int postion) {
				AlertDialogUtil ad = new AlertDialogUtil(getActivity());
				ad.showDialog("", "确定要删除该联系人", "确定", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 用户选择确定操作
						mSelectReceiverIdList.remove(postion);
						// One position indexes the id list, the number list and the tag views.
						// This works only because the id list was trimmed to receivers that have a
						// phone number.
						mListPhoneNumbers.remove(postion);
						parentView.removeViewAt(postion);
						parentView.requestLayout();
						// Recomputed from the remaining numbers; removing the last non-mobile
						// number, or every receiver, hides the warning.
						if (hasNoPhoneNumbers(mListPhoneNumbers)) {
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
		});
	}

	/**
	 * Returns true as soon as one number fails MatcherUtil.isMobile; an empty list gives false.
	 */
	private boolean hasNoPhoneNumbers(List<String> phoneNumbers) {
		boolean flag = false;
		for (String phoneNumber : phoneNumbers) {

			if (!MatcherUtil.isMobile(phoneNumber)) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListPhoneNumbers = new ArrayList<String>();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SELECT_RECEIVER_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// Reset only for a completed pick, so a cancelled pick keeps the current receivers.
				hasNoMobilenumber = false;
				mListPhoneNumbers.clear();
				// The picker's list replaces the old one; a null or empty result takes the else
				// branch and clears the tags.
				mSelectReceiverIdList = data.getStringArrayListExtra("customerIdList");
				customerNames = "";
				try {
					if (mSelectReceiverIdList != null && !mSelectReceiverIdList.isEmpty()) {
						mFlowItems = new ArrayList<FlowItem>();
						ArrayList<String> keptIds = new ArrayList<String>();
						for (String userId : mSelectReceiverIdList) {
							Customer customer;

							// Each id string is parsed as a long for the cache lookup; a
							// non-numeric id throws NumberFormatException.
							customer = cacheDaoHelper.getCustomerById(Long.parseLong(userId));
							String strPhone = customer.getPhoneNumber();
							// A customer without a phone gets neither a number, a tag nor an id entry.
							if (!TextUtils.isEmpty(strPhone)) {
								keptIds.add(userId);
								mListPhoneNumbers.add(strPhone);
								// A customer whose number fails isMobile is still kept and used
								// for sending, but the tag shows the name in red and the warning
								// is turned on.
								if (!MatcherUtil.isMobile(strPhone)) {
									hasNoMobilenumber = true;
									FlowItem item = new FlowItem(Html
											.fromHtml("<font color='red'>" + customer.getName() +  "</font> "));
									mFlowItems.add(item);

								} else {
									FlowItem item = new FlowItem(Html.fromHtml(customer.getName()));
									mFlowItems.add(item);
								}

								mFlowLayout.setFlowItems(mFlowItems);
							}
						}
						// Leaves out the ids of customers without a phone number, so positions
						// match mListPhoneNumbers and the tags.
						mSelectReceiverIdList = keptIds;
						if (hasNoMobilenumber) {
							mPhoneNoteLayout.setVisibility(View.VISIBLE);
						} else {
							mPhoneNoteLayout.setVisibility(View.GONE);
						}

					} else {
						mFlowItems = new ArrayList<FlowItem>();
						mFlowLayout.setFlowItems(mFlowItems);
					}
					if (!TextUtils.isEmpty(customerNames)) {
						customerNames = customerNames.substring(0, customerNames.length() - 1);
					}
				} catch (SQLException e) {
					LogUtil.e("DATABASE", "数据库错误", e);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("群发短信");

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

				if (TextUtils.isEmpty(mSmsContentSendTextView.getText().toString())) {
					ToastUtil.msgShow(getActivity(), "请输入发送内容", Toast.LENGTH_SHORT);

				} else {
					// Example: the numbers "111" and "222" become "111;222".
					String phoneAarray = createPhoneArrayStr();
					PhoneUtils.smsPhone(mActivity, phoneAarray, mSmsContentSendTextView.getText().toString());
				}
			}
		});

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshView() {

	}

	/**
	 * 拼接发送电话号码的String
	 * 
	 * @return
	 */
	private String createPhoneArrayStr() {

		// The separator goes only between numbers; an empty list gives "".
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

	@Override
	protected void saveData() {

		// Sends one message per stored number with strContent and no sent or delivery callbacks,
		// then closes the hosting activity.
		for (final String num : mListPhoneNumbers) {

			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(num, null, strContent, null, null);
		}
		getActivity().finish();
	}

	@Override
	protected void getDataFromView() {
		// Copies the current text into strContent, which validate and saveData read, so this must
		// run before both.
		strContent = mSmsContentSendTextView.getText().toString();
	}

	@Override
	protected boolean validate() {
		// Empty text returns false without a toast; text with no numbers shows a toast and returns
		// false.
		boolean result = false;
		if (!TextUtils.isEmpty(strContent)) {
			if (mListPhoneNumbers.size() > 0) {
				result = true;
			} else {
				ToastUtil.msgShow(getActivity(), "请添加目标号码", Toast.LENGTH_SHORT);
			}
		}
		return result;
	}

	@Override
	public void refreshData() {
	}
}
