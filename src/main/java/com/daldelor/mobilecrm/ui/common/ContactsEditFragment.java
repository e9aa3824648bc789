/*
 * Edits the contact methods (phone, email and so on) of a customer, user or linkman whose source
 * and id come from intent extras. initData loads the contact-type dictionary and, for a customer,
 * its cached contact list. refreshView then draws one editable row per contact plus a trailing
 * blank row, and typing into the blank row appends the next blank row. Each row's Holder is kept
 * in lines in the same order as the layout's children. On save, getDataFromView compares the rows
 * with the original list to build add, edit and delete records, validate checks them, and saveData
 * sends them in one batch request.
 */
package com.daldelor.mobilecrm.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.common.ContactInfo;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.util.Consts;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.EditTextUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 联系方式编辑Fragment
 */
public class ContactsEditFragment extends CrmBaseTitleBarSaveDataFragment {
	// 联系人来源客户
	public static final String CONTACT_TYPE_CUSTOMER = "customer";
	// 联系人来源联系人
	public static final String CONTACT_TYPE_LINKMAN = "linkman";
	// 联系人来源用户
	public static final String CONTACT_TYPE_USER = "user";

	// 操作状态，增加
	private static final int OPT_ADD = 1;
	// 操作状态，修改
	private static final int OPT_EDIT = 2;
	// 操作状态，删除
	private static final int OPT_DELETE = 3;

	/**
	 * Id given to rows not yet saved; getNewContactInfos treats rows carrying it as candidates for
	 * new records instead of matching them to an original contact.
	 */
	private static final int DEFAULT_ADD_ID = -100;

	// 当前联系方式的来源的Id
	private long currentContactSourceId;

	// 当前联系方式的来源，可能是客户，联系人或用户
	private String currentContactSource;

	// The class type the server keeps the source's contacts under (ContactListResponseHandler)
	private String currentClassType;

	// 选择框需要使用到的Items
	private String[] items = null;
	// 联系方式类型中代表电话的联系方式，用于判断是否需填写电话
	private String[] phoneTypes = null;

	// 上下文
	private Context mContext;

	// 联系信息容器
	@InjectView(R.id.contactInfoLayout)
	private LinearLayout mContactInfoLayout;

	// 原有的联系方式信息
	private List<ContactInfo> lstContactInfos;

	// 存放新建和修改后的联系人数据
	private List<ContactInfo> resultContactInfos;
	// 没有任何变化的原有联系方式
	private List<ContactInfo> noChangeContactInfos;

	// 所有的操作行
	private List<Holder> lines;

	private Customer customer;
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contacts_edit, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mProgress = new ProgressDialogUtil(this.getActivity(), false);
	}

	@Override
	protected void initData() {
		mContext = this.getActivity();
		currentContactSource = getActivity().getIntent().getStringExtra(Consts.CURRENT_CONTACT_SOURCE);
		// The source id falls back to 0 when the extra is absent.
		currentContactSourceId = getActivity().getIntent().getLongExtra(Consts.CURRENT_CONTACT_SOURCE_ID, 0);

		try {
			lstContactInfos = new ArrayList<ContactInfo>();
			lines = new ArrayList<ContactsEditFragment.Holder>();

			// items fills the type picker and the blank row's default type; phoneTypes is the
			// subset of types that count as a phone for the linkman rule in validate.
			items = cacheDaoHelper
					.getDictionaryItemValueArrayByDictCode("dict_contact_type");
			phoneTypes = cacheDaoHelper
					.getDictionaryItemValueArrayByCodeAndParam(
							"dict_contact_type", "电话");

			// Only a customer source sets currentClassType and replaces lstContactInfos. For a
			// user or linkman the list stays empty and currentClassType stays null, so refreshData
			// sends no request and only the blank row is drawn.
			if (CONTACT_TYPE_CUSTOMER.equals(currentContactSource)) {

				customer = cacheDaoHelper.getCustomerById(currentContactSourceId);
				currentClassType = "customer_info";
				lstContactInfos = customer.getContactList();

			} else if (CONTACT_TYPE_USER.equals(currentContactSource)) {

				user = cacheDaoHelper.getUserAccountById(currentContactSourceId);

			} else if (CONTACT_TYPE_LINKMAN.equals(currentContactSource)) {

			}
		} catch (Exception e) {
			// A failure is only logged; fields set before it keep their values.
			LogUtil.e("DATABASE", "数据异常", e);
		}
	}

	/**
	 * Picks the keyboard and accepted characters from the row's current type text. Phone and
	 * mobile rows accept only digits, '-' and '+'. QQ and postcode rows get a numeric keyboard,
	 * email and WeChat rows an email keyboard, and any other type plain text. Every non-phone
	 * branch also applies EditTextUtil.noEmojEdit to the field.
	 */
	private void setEditTextInputType(final Holder holder) {
		String textType = holder.txtType.getText().toString();
		if ("电话".equals(textType) || "手机".equals(textType)) {
			holder.editContact.setKeyListener(new DigitsKeyListener() {
				@Override
				protected char[] getAcceptedChars() {
					char[] data = { '1', '2', '3', '4', '5', '6', '7', '8',
							'9', '0', '-', '+' };
					return data;
				}

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}
			});
		} else if ("QQ".equals(textType) || "邮编".equals(textType)) {
			holder.editContact.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if ("邮箱".equals(textType) || "微信".equals(textType)) {
			holder.editContact.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			EditTextUtil.noEmojEdit(this.getActivity(), holder.editContact,
					null, false);
		} else {
			holder.editContact.setInputType(InputType.TYPE_CLASS_TEXT);
			EditTextUtil.noEmojEdit(this.getActivity(), holder.editContact,
					null, false);
		}

	}

	@Override
	protected void refreshView() {
		mContactInfoLayout.removeAllViews();
		// Each existing row gets its contact id so getNewContactInfos can match it back to its
		// original, and its delete button is shown.
		for (int i = 0; i < lstContactInfos.size(); i++) {
			ContactInfo contactInfo = lstContactInfos.get(i);
			Holder holder = generateLine(i, false);
			holder.txtType.setText(contactInfo.getItemCode());
			holder.editContact.setText(contactInfo.getValue());
			holder.id = contactInfo.getId();

			setEditTextInputType(holder);
		}
		// A blank row always follows, giving a place to start a new contact.
		addEmptyContact();
	}

	@Override
	protected void saveData() {
		try {
			addProgressSave();

			// An empty change list skips the request and finishes the save at once.
			if (resultContactInfos != null && resultContactInfos.size() > 0) {
				// All adds, edits and deletes go in one batch call under the logged-in account's
				// id.
				InterfaceManagerBase.processBatchContactList(this.getActivity(),
						userAccount.getId(), resultContactInfos,
						new SaveSuccessResponseHandler(),
						new SaveErrorResponseHandler());
			} else {
				saveDataFinished();
			}
		} catch (Exception e) {
			LogUtil.e("DATA", "数据提交错误", e);
		}
	}

	@Override
	protected void getDataFromView() {
		resultContactInfos = getNewContactInfos();
	}

	@Override
	protected boolean validate() {
		// Reads resultContactInfos, so getDataFromView must have filled it first. Values were
		// already trimmed there, so only an inner space fails: ' 13 5 ' becomes '13 5' and is
		// rejected. A new row that was typed into and then cleared keeps its delete button, so it
		// arrives as '' and fails too. Records marked for deletion are checked as well.
		if (resultContactInfos != null && resultContactInfos.size() > 0) {
			for (ContactInfo cont : resultContactInfos) {
				if (cont.getValue() == null || cont.getValue().equals("")
						|| cont.getValue().contains(" ")) {
					ToastUtil.msgShow(this.getActivity(),
							"联系方式不可为空，不可含有空格，请重新填写", Toast.LENGTH_SHORT);
					return false;
				}
			}
		}

		// 当当前的联系方式为联系人时，要判断至少有一个有效的联系方式为电话
		if (CONTACT_TYPE_LINKMAN.equals(currentContactSource)) {
			// 判断新的联系方式集合中是否有符合规则的联系方式
			if (resultContactInfos != null) {
				for (ContactInfo contactInfo : resultContactInfos) {
					// For a linkman, one non-deleted phone-type record among the changes, or one
					// phone-type contact among the unchanged ones, is enough; otherwise the save
					// is refused.
					if (contactInfo.getOperation() != OPT_DELETE) {
						for (String type : phoneTypes) {
							if (type.equals(contactInfo.getItemCode())) {
								return true;
							}
						}
					}
				}
			}
			// 判断没有发生变化的原有的联系方式集合中是否有符合规则的联系方式
			if (noChangeContactInfos != null) {
				for (ContactInfo contactInfo : noChangeContactInfos) {
					for (String type : phoneTypes) {
						if (type.equals(contactInfo.getItemCode())) {
							return true;
						}
					}
				}
			}
			ToastUtil.msgShow(this.getActivity(), "该联系人需要至少一条类型为电话的联系方式",
					Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	private void addEmptyContact() {
		// A blank row takes lstContactInfos.size() as its serial number and starts with the first
		// dictionary type when there is one.
		final Holder holder = generateLine(lstContactInfos.size(), true);
		if (items.length > 0) {
			holder.txtType.setText(items[0]);
		}

		holder.id = DEFAULT_ADD_ID;

		holder.editContact.addTextChangedListener(new TextWatcher() {

			// Per-row flag, so only the first edit of this row appends another blank row.
			boolean isCreatedNewLine = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Showing the delete button also marks the row as filled in: getNewContactInfos
				// only saves new rows whose delete button is shown. Example: typing in blank row A
				// shows A's button and appends blank row B; saving then adds A and skips B.
				if (!isCreatedNewLine) {
					// 输入框开始有变化时，调用加载行方法
					addEmptyContact();

					isCreatedNewLine = true;
					setDeleteVisible(holder, true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		setEditTextInputType(holder);
	}

	/**
	 * 生成一行联系人的方法
	 * @param serialNum 行号
	 * @param isNewLine 是否是新行
	 */
	private Holder generateLine(final int serialNum, boolean isNewLine) {
		// Inflates one row, wires its delete and type-picker clicks, then adds its Holder to lines
		// and its view to the layout in the same order, so a Holder's position in lines matches
		// its child position in mContactInfoLayout.
		final Holder holder = new Holder();
		// --------------------------动态生成row,Begin-------------------------//
		View v = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.view_contacts_edit_item, mContactInfoLayout, false);

		// 行中包含若干View，查找到各个组成元件
		// 联系方式类型名称
		TextView txtType = (TextView) v
				.findViewById(R.id.contactTypeNameEditTextView);
		FrameLayout mContactTypeNameLinearLayout = (FrameLayout) v
				.findViewById(R.id.contactTypeNameLinearLayout);
		// 联系方式输入框
		EditText editContact = (EditText) v
				.findViewById(R.id.contactEditText);
		ImageView deleteImg = (ImageView) v
				.findViewById(R.id.contactDeleteImage);
		deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				AlertDialogUtil dialogUtil = new AlertDialogUtil(
						ContactsEditFragment.this.getActivity());
				dialogUtil.showDialog("确认", "确认删除该联系方式吗？", "确认", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The tag is the serial number set on the delete button below, not
								// a layout position; deleteContactSelected maps it back to a
								// position.
								int serialSelected = (Integer) arg0.getTag();

								deleteContactSelected(serialSelected);
							}
						}, null);
			}
		});
		View deleteImgLine = v
				.findViewById(R.id.contactDeleteImageLine);
		// --------------------------设置Holder,Begin-------------------------//
		holder.index = serialNum;
		holder.txtType = txtType;
		holder.editContact = editContact;
		holder.deleteImg = deleteImg;
		holder.deleteImgLine = deleteImgLine;

		holder.deleteImg.setTag(serialNum);

		if (isNewLine) {
			setDeleteVisible(holder, false);
		} else {
			setDeleteVisible(holder, true);
		}

		v.setTag(holder);
		// --------------------------设置Holder,End-------------------------//
		lines.add(holder);

		mContactInfoLayout.addView(v);

		// 使下拉框能够显示出来
		mContactTypeNameLinearLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialogUtil dialog = new AlertDialogUtil(mContext);
						dialog.showDialog("请选择联系方式类型", items, holder.txtType);
						// Once the picker is shown, any change to the type text clears the typed
						// value and resets the allowed input for the new type.
						holder.txtType.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
								holder.editContact.setText("");

								setEditTextInputType(holder);
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
							}
						});
					}
				});

		return holder;
	}

	/**
	 * 点击每一个删除按钮可以触发的事件 删除掉选中的联系人信息
	 * 
	 * @param index 行号
	 */
	private void deleteContactSelected(int index) {
		// Removes the row at the position found in lines from both the layout and lines, relying
		// on both having been filled in the same order. An unknown serial number (-1 from
		// getHolderByIndex) removes nothing. Dropping an existing contact's row is what makes
		// getNewContactInfos mark it OPT_DELETE.
		int cnt = mContactInfoLayout.getChildCount();
		if (cnt > 0 && index >= 0) {
			int i = getHolderByIndex(index);
			if (i > -1) {
				mContactInfoLayout.removeViewAt(i);
				lines.remove(i);
			}
		}
	}

	/**
	 * Returns the position in lines of the first Holder with this serial number, or -1.
	 */
	private int getHolderByIndex(int index) {
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				Holder holder = lines.get(i);
				if (holder.index == index)
					return i;
			}

		}

		return -1;
	}

	/**
	 * Returns the first Holder with this contact id, or null when none matches, as after that
	 * contact's row was deleted.
	 */
	private Holder getHolderById(long id) {
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				Holder holder = lines.get(i);
				if (holder.id == id)
					return holder;
			}

		}

		return null;
	}

	/**
	 * 加载title 方法
	 */
	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("联系方式编辑");
	}

	/**
	 * 覆盖TitleBar
	 */
	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnCancel();
	}

	/**
	 * 把ViewHolder中的全部String都分析得到获取List<ContactInfo>
	 */
	private List<ContactInfo> getNewContactInfos() {
		// Example: originals id 5 (phone '123') and id 7 (email); the user deletes row 7, changes
		// row 5 to '124' and types '456' in the blank row. The result is id 5 as OPT_EDIT, id 7 as
		// OPT_DELETE and one new OPT_ADD, with noChangeContactInfos empty.
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		noChangeContactInfos = new ArrayList<ContactInfo>();

		for (ContactInfo cont : lstContactInfos) {
			Holder holder = getHolderById(cont.getId());
			// 编辑框没有此联系方式的删除行为
			if (holder == null) {
				cont.setOperation(OPT_DELETE);
				contacts.add(cont);
			} else {
				if (holder.txtType != null || holder.editContact != null) {
					String typeString = holder.txtType.getText().toString();
					String contactString = holder.editContact.getText()
							.toString().trim();

					// Unchanged contacts go only to noChangeContactInfos, which validate consults
					// for the linkman phone rule.
					if (typeString.equals(cont.getItemCode())
							&& contactString.equals(cont.getValue())) {
						noChangeContactInfos.add(cont);
						continue;
					}

					// The original ContactInfo object itself is updated and sent as an edit.
					cont.setItemCode(typeString);
					cont.setValue(contactString);
					cont.setOperation(OPT_EDIT);
					contacts.add(cont);
				}
			}
		}

		// 找到所有的新的联系方式
		for (Holder holder : lines) {
			if (holder.id == DEFAULT_ADD_ID) {
				if (holder.txtType != null || holder.editContact != null) {
					String typeString = holder.txtType.getText().toString();
					String contactString = holder.editContact.getText()
							.toString().trim();

					// A hidden delete button means this blank row was never typed in, so it is
					// skipped.
					if (holder.deleteImg.isShown()) {
						ContactInfo contact = new ContactInfo();
						contact.setItemCode(typeString);
						contact.setValue(contactString);
						contact.setOperation(OPT_ADD);
						// New records are tied to the source by id and class type; for a
						// non-customer source the class type is null.
						contact.setClassPk(currentContactSourceId);
						contact.setClassType(currentClassType);

						contacts.add(contact);
					}
				}
			}
		}

		return contacts;
	}

	/**
	 * 设置删除按钮是否可见
	 * 
	 * @param holder
	 * @param isVisible
	 */
	private void setDeleteVisible(Holder holder, boolean isVisible) {
		if (isVisible) {
			holder.deleteImgLine.setVisibility(View.VISIBLE);
			holder.deleteImg.setVisibility(View.VISIBLE);
		} else {
			holder.deleteImgLine.setVisibility(View.GONE);
			holder.deleteImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the cached contacts at once, then loads the source's contacts; the reply is cached on
	 * the source and shown through initData.
	 */
	@Override
	protected void init() {
		super.init();
		refreshData();
	}

	@Override
	public void refreshData() {
		// Only a customer source has a class type, so only it triggers a server request.
		if (currentClassType != null) {
			addProgress();
			InterfaceManagerBase.getContactList(mActivity, currentContactSourceId, currentClassType,
					new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
		}
	}

	/**
	 * One drawn row: id is the contact id or DEFAULT_ADD_ID, and index is the serial number also
	 * stored as the delete-button tag.
	 */
	private class Holder {
		long id; // 联系方式Id
		int index; // Row Index
		TextView txtType;
		EditText editContact;
		ImageView deleteImg;
		View deleteImgLine;
	}
}
