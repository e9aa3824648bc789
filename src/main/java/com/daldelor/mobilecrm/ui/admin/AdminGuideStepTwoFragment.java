/*
 * Second step of the admin guide, where the administrator enters company members as name and phone
 * rows, typed by hand or imported from the device contacts. Each row is a view in
 * mContactInfoContainer paired with a Holder at the same position in mLines, and refreshView
 * rebuilds both from mSelectedContacts, a list of "name=phone" strings. Importing first saves the
 * typed rows into that list and opens ContactsSelectFragment for a result, which onActivityResult
 * puts in place of the list. The next button gathers the filled rows, validates them and sends
 * them with addBatchUser before moving to the third step, or goes to AdminGuideStepOverFragment
 * when no row is filled.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.util.ContactsSelectFragment;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import roboguice.inject.InjectView;

public class AdminGuideStepTwoFragment extends CrmBaseTitleBarLoadDataFragment {

	private static final int DEFAULT_ADD_ID = -100;
	public static final String INTENT_PARAM_NAME_SELECTED_CONTACT = "selectedContacts";
	public static final int REQUEST_CODE = 1;

	@InjectView(R.id.contactInfoLayout)
	private LinearLayout mContactInfoContainer;
	@InjectView(R.id.addNewLine)
	private LinearLayout mAddNewLineButton;
	@InjectView(R.id.importContacts)
	private LinearLayout mImportContactsButton;

	/**
	 * Kept in step with the container's children: entry i is child i, which updateHolderIndex and
	 * the delete handler both rely on.
	 */
	private List<Holder> mLines;
	private List<User> mUserAccounts;
	/**
	 * Each entry is "name=phone"; when null or empty, refreshView shows one blank row instead.
	 */
	private ArrayList<String> mSelectedContacts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_admin_guide_step_two,
				container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Set before super.onViewCreated: the keyboard stays hidden when the step opens, and the
		// window pans rather than resizes when a field takes focus.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as handled and never reaches the super handling; only the next button
		// moves on from this step.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initData() {
		mLines = new ArrayList<Holder>();
	}

	@Override
	protected void refreshView() {
		mContactInfoContainer.removeAllViews();
		// Rows are rebuilt from scratch, so typed text survives only if it was first saved into
		// mSelectedContacts, as the import button does.
		mLines.clear();
		if (mSelectedContacts != null && !mSelectedContacts.isEmpty()) {
			for (String nameAndPhone : mSelectedContacts) {
				User account = getAccountFromString(nameAndPhone);
				if(null!=account){
					Holder holder = getViewHolder(false);
					holder.companyMemberName.setText(account.getUserName());
					holder.companyMemberPhone.setText(account.getTelphone());
					// Renumbering after each row labels contact rows 1, 2, 3 in order; unlike
					// blank rows they get no id and no length cap on the phone.
					updateHolderIndex();
				}
			}
		} else {
			addEmptyMemberRow();
		}
		mImportContactsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Typed rows are saved into mSelectedContacts before the picker opens, so they are
				// passed along with the imported ones; strings already present are skipped, so a
				// repeated import adds no duplicates.
				getResultUsers();
				if (mSelectedContacts == null) {
					mSelectedContacts = new ArrayList<String>();
				}
				for (User user : mUserAccounts) {
					String nameAndPhone = new StringBuilder(String.valueOf(user.getUserName()))
							.append("=").append(user.getTelphone()).toString();
                    if(mSelectedContacts.contains(nameAndPhone)) {
                        continue;
                    }
					mSelectedContacts.add(nameAndPhone);
				}
				gotoFragmentInActivityForResult(FragmentContainerActivity.class,
						ContactsSelectFragment.class.getName(), REQUEST_CODE, INTENT_PARAM_NAME_SELECTED_CONTACT,
						mSelectedContacts);
			}
		});
		mAddNewLineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addEmptyMemberRow();
			}
		});
	}

	private void addEmptyMemberRow() {
		Holder holder = getViewHolder(true);
		holder.id = DEFAULT_ADD_ID;
		// getViewHolder has already added the row, so mLines.size() is its 1-based number: with
		// two rows present the new one shows 3.
		holder.companyMemberNum.setText(String.valueOf(mLines.size()));
		// Typed phone numbers are capped at 11 characters.
		holder.companyMemberPhone.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(11) });
	}

	/**
	 * 新建一行成员输入项，并用Holder缓存该行的控件
	 */
	private Holder getViewHolder(boolean isNewLine) {
		Holder holder = new Holder();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_admin_guide_step_two_phone_item,
				mContactInfoContainer, false);
		holder.companyMemberNum = (TextView) view.findViewById(R.id.companyMemberNum);
		holder.companyMemberName = (EditText) view.findViewById(R.id.companyMemberName);
		holder.companyMemberPhone = (EditText) view.findViewById(R.id.companyMemberPhone);
		holder.deleteImg = (ImageView) view.findViewById(R.id.contactDeleteImage);
		holder.deleteImgLine = view.findViewById(R.id.contactDeleteImageLine);

		mLines.add(holder);
		
		mContactInfoContainer.addView(view);
		
		// The child count right after addView is the new row's 1-based position; it becomes the
		// delete button's tag and is rewritten by updateHolderIndex whenever rows shift.
		holder.index = mContactInfoContainer.getChildCount();

		holder.deleteImg.setTag(Integer.valueOf(holder.index));
		holder.deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialogUtil dialogUtil = new AlertDialogUtil(AdminGuideStepTwoFragment.this.getActivity());
				dialogUtil.showDialog("确认", "确认删除该企业成员吗？",
						"确认", "取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The tag is read on confirm, so it reflects any renumbering since
								// the row was made. Tag 3 becomes position 2, removed from mLines
								// and the container together, and from mSelectedContacts when that
								// position lies inside it.
								int serialSelected = ((Integer) v.getTag()) - 1;
                                if(mSelectedContacts != null && serialSelected < mSelectedContacts.size()) {
                                    mSelectedContacts.remove(serialSelected);
                                }
								mLines.remove(serialSelected);
								mContactInfoContainer.removeViewAt(serialSelected);
								updateHolderIndex();
							}
						}, null);
			}
		});

		view.setTag(holder);

		return holder;
	}

	/**
	 * 当push新的returned plan， remove旧returned plan 的时候， 都需要更新相应index
	 */
	private void updateHolderIndex() {
		// Walks the container's children and reads mLines at the same positions, so every add or
		// remove has to change both lists.
		int childCount = mContactInfoContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			Holder holder = mLines.get(i);
			holder.index = i + 1;
			holder.companyMemberNum.setText(String.valueOf(holder.index));
			holder.deleteImg.setTag(Integer.valueOf(holder.index));
		}
	}

	/**
	 * Splits "name=phone": "Tom=138" gives name Tom and phone 138, a string without "=" gives an
	 * empty phone, and a string of only "=" splits into no parts and returns null, which
	 * refreshView skips.
	 */
	private User getAccountFromString(String string) {
		User account = null;
		String[] strings = string.split("=");
		if (strings != null && strings.length > 0) {
			account = new User();
			account.setUserName(strings[0]);
			account.setTelphone(strings.length > 1 ? strings[1] : "");
		}
		return account;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves mSelectedContacts as it was.
		if(resultCode != Activity.RESULT_OK) {
		    return;
		}
		if (requestCode == REQUEST_CODE) {
			// The returned list takes the old one's place, typed rows saved before the picker
			// opened included.
			mSelectedContacts = data.getStringArrayListExtra(INTENT_PARAM_NAME_SELECTED_CONTACT);
		}
	}

	@Override
	public void refreshData() {

	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("2/4 企业成员管理");
	}

	@Override
	protected void setTitleBarLeftBtn() {
	}

	@Override
	protected void setTitleBarRightBtn() {
		mTitleBar.setRightButton("下一步", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getResultUsers();
				// With no filled rows the guide jumps to its final step, skipping validation and
				// upload.
				if (mUserAccounts == null || mUserAccounts.isEmpty()) {
					gotoFragmentInActivity(FragmentContainerActivity.class, AdminGuideStepOverFragment.class.getName());
					getActivity().finish();
				} else {
					// A failed check shows a toast and keeps the user on this step.
					if(isValidateData()){
						try {
							InterfaceManagerBase.addBatchUser(getActivity(),mUserAccounts,
									new ISuccessResponseHandler<Object>() {
										@Override
										public void success(Object retObj)
												throws Exception {
											gotoFragmentInActivity(
													FragmentContainerActivity.class,
													AdminGuideStepThreeFragment.class
															.getName());
											getActivity().finish();
										}

									},
									new IErrorResponseHandler<String>() {

										@Override
										public void error(String retObj)
												throws Exception {
											ToastUtil.msgShow(getActivity(),
													retObj, Toast.LENGTH_LONG);
										}

									});
						} catch (Exception e) {
							LogUtil.e("NET", "接口错误", e);
						}
					}
				}
			}

		});
	}
	
	/**
	 * Reads the current rows into a fresh mUserAccounts list; validation and upload read that
	 * list, so this must run first.
	 */
	private void getResultUsers(){
		mUserAccounts = new ArrayList<User>();
		for (int i = 0; i < mLines.size(); i++) {
			Holder holder = mLines.get(i);
			String name = holder.companyMemberName.getText().toString();
			String phone = holder.companyMemberPhone.getText().toString();
			// Only rows with both fields empty are skipped; a row with just one field stays so
			// isValidateData can report it.
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) {
				continue;
			}
			User account = new User();
			account.setCompanyId(userAccount.getCompanyId());
			account.setUserName(name);
			account.setTelphone(phone);
			// Serial is the position among all rows, skipped ones included: with row 1 blank, rows
			// 0 and 2 keep serials 0 and 2.
			account.setSerial(i);
			account.setOperation(0);
			
			mUserAccounts.add(account);
		}
	}
	
	private boolean isValidateData(){
		// Counts the rows using each phone number; an empty name or phone stops the check at the
		// first such row.
		Map<String, Integer> phoneMap = new HashMap<String, Integer>();
		for (User user : mUserAccounts) {
			if(TextUtils.isEmpty(user.getUserName())){
				ToastUtil.msgShow(getActivity(), "有用户的名称为空，请填写用户名称!", Toast.LENGTH_LONG);
				return false;
			}
			if(TextUtils.isEmpty(user.getTelphone())){
				ToastUtil.msgShow(getActivity(), "用户"+user.getUserName()+"的手机号码为空!", Toast.LENGTH_LONG);
				return false;
			}
			if(phoneMap.containsKey(user.getTelphone())){
				Integer sum = phoneMap.get(user.getTelphone());
				sum = sum+1;
				phoneMap.put(user.getTelphone(), sum);
			}else{
				phoneMap.put(user.getTelphone(), 1);
			}
		}
		String telePhone = null;
		// HashMap order is not fixed, so when several numbers repeat, which one gets reported can
		// vary; only one is reported per check.
		Iterator<Entry<String, Integer>> iter = phoneMap.entrySet().iterator();
		while (iter.hasNext()) {
		    Entry<String, Integer> entry = iter.next();
		    int val = entry.getValue();
		    if(val>1){
		    	telePhone = entry.getKey();
		    	break;
		    }
		}
		if(null!=telePhone){
			StringBuffer userNameBuffer =  new StringBuffer();
			for (User user : mUserAccounts) {
				if(telePhone.equals(user.getTelphone())){
					userNameBuffer.append(user.getUserName());
					userNameBuffer.append(",");
				}
			}
			// Drops the trailing comma: Amy and Bob both on 138 give "Amy,Bob". The buffer is
			// never empty here, since the repeated number came from these users.
			String userNames = userNameBuffer.replace(userNameBuffer.length()-1, userNameBuffer.length(), "").toString();
			ToastUtil.msgShow(getActivity(), "用户"+userNames+"的手机号码相同，请更换不同号码!", Toast.LENGTH_SHORT);
			return false;
		}
		
		return true;
	}

	private class Holder {
		long id;
		int index;
		TextView companyMemberNum;
		EditText companyMemberName;
		EditText companyMemberPhone;
		ImageView deleteImg;
		View deleteImgLine;
	}

}
