/*
 * A form screen for creating a new customer, either a business customer or a personal customer
 * that belongs to a parent customer. It swaps between two field lists on one detail view and keeps
 * the choice in customerFlag. getDataFromView copies the fields into the shared Customer and
 * validate checks them, then saveData or addMoreInfo posts it. CallbackListener handles each
 * server reply in a chain: it records the new id, may upgrade a clue and upload the first selected
 * photo, then either finishes the save or refreshes the cached customer list and opens the edit
 * screen.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerClue;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.SelectCustomerActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.ToastErrorResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.button.ColorBlockScaleButton;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.imageview.RafDiskImageView;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 新增客户（企业，个人）
 */
public class CustomerAddFragment extends CrmBaseTitleBarSaveDataFragment {

	@InjectView(R.id.customerDetailBase)
	private CrmDetailView mCustomerDetailBase;// 详细信息
	@InjectView(R.id.addImageView) // 显示选择的图片
	private RafDiskImageView mAddImageView;
	@InjectView(R.id.addImageButton) // 选择图片
	private ColorBlockScaleButton mAddImageButton;
	@InjectView(R.id.addCustomer)
	private LinearLayout mAddCustomer;
	@InjectView(R.id.customers)
	private TextView mCustomerName;
	@InjectView(R.id.chanceCustomerFlag)
	private TextView mChanceCustomerFlagTextView;
	@InjectView(R.id.moreDetailLine)
	private LinearLayout mMoreDetailLine;
	/**
	 * Stays 0 until a save response carries a "tid"; saveData only posts while it is 0, so a
	 * second save after success sends nothing.
	 */
	private long customerId = 0; // 保存成功后返回的客户ID
	/**
	 * Filled from the photo picker or the photo dialog; only the first entry is ever shown or
	 * uploaded.
	 */
	private ArrayList<String> mSelectPhotoPath = new ArrayList<String>();
	private Customer customer;
	/**
	 * A value above 0 from the launching intent opens the form as a personal customer under that
	 * parent.
	 */
	private long parentId = 0; // 父客户id
	private String parentName; // 父客户名字

	private GetPhotoDialog mModifyHeadPictureDialog;
	private static final String BUSINESS_CUSTOMER = "企业";// 新增客户--企业
	private static final String PERSONAL_CUSTOMER = "个人";// 新增客户--个人
	/**
	 * Decides which field list is shown, how getDataFromView maps the fields and which rules
	 * validate applies, so it must change together with the item list.
	 */
	private int customerFlag = 1; // 1：企业客户，2：个人客户
	/**
	 * Index order matters: initData uses index 0 for business and index 1 for personal.
	 */
	final String[] selectItems = { BUSINESS_CUSTOMER, PERSONAL_CUSTOMER };
	private String customerType; // 客户类型
	private static final int REQUEST_CODE_SELECT_CUSTOMER = 1;
	/**
	 * Stays -1 when the activity was started without "leadID"; any other value makes a successful
	 * add also upgrade that clue.
	 */
	private long mClueID;

	/**
	 * Changes only the label text; callers set customerFlag and rebuild the field list themselves.
	 */
	public void setValue(String newStr) {
		mChanceCustomerFlagTextView.setText(newStr);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取线索的id
		mClueID = getActivity().getIntent().getLongExtra("leadID", -1L);
		return inflater.inflate(R.layout.fragment_customer_add, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created once the activity exists, because the dialog needs its context.
		mProgress = new ProgressDialogUtil(getActivity(), false);
	}

	@Override
	protected void initData() {
		// 默认客户类型为潜在客户
		customerType = "潜在客户";
		customer = new Customer();
		// For example, an intent customerId of 42 gives flag 2 and the personal fields, and the
		// parent name is looked up in the local cache. If the lookup returns null, the customer
		// gets no parent id and the name label stays empty.
		parentId = getActivity().getIntent().getLongExtra("customerId", 0);
		try {
			if (parentId > 0) { // 个人客户
				setValue(selectItems[1]);
				customerFlag = 2;
				addPersonalCustomer();
				Customer c = cacheDaoHelper.getCustomerById(parentId);
				if (c != null) {
					customer.setParentId(parentId);
					parentName = c.getName();
					mCustomerName.setText(parentName);
				}
			} else { // 企业客户
				addBusinessCustomer();
				mChanceCustomerFlagTextView.setText(selectItems[0]);
			}
		} catch (SQLException e) {
			// A cache failure is only logged; the personal field list has already been set by
			// then.
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}

	@SuppressWarnings("serial")
	private void addBusinessCustomer() {
		// The keys ("type", "name", "linkman" and so on) are the ones getDataFromView reads back
		// through getValue, so renaming one here breaks that mapping.
		List<DetailItem> items = new ArrayList<DetailItem>();
		// The three options are the only labels getCustomerType turns into 1, 2 and 3.
		items.add(new DetailItem(1, "type", "客户类型", customerType,
				new String[] { "潜在客户", "意向客户", "成交客户" }));

		items.add(new DetailItem(2, "name", "edit", "客户名称", ""));
		items.add(new DetailItem(3, "linkman", "edit", "联系人姓名",
				""));
		items.add(new DetailItem(3, "job", "edit", "联系人职务", ""));
		items.add(new DetailItem(4, "phone", "edit", "联系人手机", ""));
		items.add(new DetailItem(4, "telephone", "edit",
				"联系人座机", ""));
		items.add(new DetailItem(5, "qq", "edit", "联系人QQ", ""));
		items.add(new DetailItem(5, "wx", "edit", "联系人微信号", ""));
		items.add(new DetailItem(6, "email", "edit", "联系人邮箱", ""));
		items.add(new DetailItem(7, "address", "edit", "客户地址", ""));

		mCustomerDetailBase.setItems(items);

		// The business form hides the parent customer row; the personal form shows it.
		mAddCustomer.setVisibility(View.GONE);
	}

	@SuppressWarnings("serial")
	private void addPersonalCustomer() {
		List<DetailItem> items = new ArrayList<DetailItem>();
		items.add(new DetailItem(1, "type", "客户类型", customerType,
				new String[] { "潜在客户", "意向客户", "成交客户" }));
		// The personal list has no "linkman" key; getDataFromView uses the name as the main
		// linkman instead.
		items.add(new DetailItem(2, "name", "edit", "姓名", ""));
		items.add(new DetailItem(2, "job", "edit", "职务", ""));
		items.add(new DetailItem(3, "phone", "edit", "手机", ""));
		items.add(new DetailItem(3, "telephone", "edit", "座机", ""));
		items.add(new DetailItem(4, "qq", "edit", "QQ", ""));
		items.add(new DetailItem(4, "wx", "edit", "微信号", ""));
		items.add(new DetailItem(5, "email", "edit", "邮箱", ""));
		items.add(new DetailItem(6, "address", "edit", "客户地址", ""));

		mCustomerDetailBase.setItems(items);
		mAddCustomer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void refreshView() {
		try {
			// 所属客户
			mAddCustomer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							SelectCustomerActivity.class);
					intent.putExtra("isMulSelect", false);
					intent.putExtra("myManagerBusinessCustomer", true);
					startActivityForResult(intent,
							REQUEST_CODE_SELECT_CUSTOMER);
				}
			});
			// 客户类型
			mChanceCustomerFlagTextView
					.setOnClickListener(new SelectOnClickListener());

			// Saves at once through addMoreInfo, and after a successful save moves on to the edit
			// screen.
			mMoreDetailLine.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addMoreInfo();
				}
			});

			// 选择图片
			mAddImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A new dialog is made on each tap and kept in a field, because
					// onActivityResult case 6 reads its photo path. It writes into the shared
					// mSelectPhotoPath list.
					mModifyHeadPictureDialog = new GetPhotoDialog(
							CustomerAddFragment.this, mSelectPhotoPath, true);
					mModifyHeadPictureDialog.show(getFragmentManager(), "");
				}
			});
			// 显示选择的图片
			mAddImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mModifyHeadPictureDialog = new GetPhotoDialog(
							CustomerAddFragment.this, mSelectPhotoPath, true);
					mModifyHeadPictureDialog.show(getFragmentManager(), "");
				}
			});
		} catch (Exception e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}

	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("客户新增");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnCancel();
	}

	@Override
	public void refreshData() {

	}

	@Override
	protected void getDataFromView() {

		// Creator and company come from the logged-in account on every call.
		customer.setCreateUserId(userAccount.getId());
		customer.setCompanyId(userAccount.getCompanyId());
		// Each value is trimmed. If the flag were neither 1 nor 2, only the creator and company
		// would be set.
		if (customerFlag == 1) { // 企业客户
			customer.setCustomerFlag(customerFlag);
			// A business customer always has its parent id reset to 0, even if a parent was picked
			// earlier.
			customer.setParentId(0L);
			customer.setCustomerType(getCustomerType(mCustomerDetailBase
					.getValue("type").trim()));
			customer.setName(mCustomerDetailBase.getValue("name").trim());
			customer.setMainLinkmanName(mCustomerDetailBase.getValue("linkman")
					.trim());
			customer.setJob(mCustomerDetailBase.getValue("job").trim());
			customer.setMainLinkmanPhone(mCustomerDetailBase.getValue("phone")
					.trim());
			customer.setMainLinkmanZuoji(mCustomerDetailBase.getValue(
					"telephone").trim());
			customer.setMainLinkmanQq(mCustomerDetailBase.getValue("qq").trim());
			customer.setMainLinkmanWeixin(mCustomerDetailBase.getValue("wx")
					.trim());
			customer.setMainLinkmanEmail(mCustomerDetailBase.getValue("email")
					.trim());
			customer.setAddress(mCustomerDetailBase.getValue("address").trim());
		}

		else if (customerFlag == 2) { // 个人客户
			// This branch does not touch the parent id, so a parent set in initData or by the
			// picker is kept.
			customer.setCustomerFlag(customerFlag);
			customer.setCustomerType(getCustomerType(mCustomerDetailBase
					.getValue("type").trim()));
			customer.setName(mCustomerDetailBase.getValue("name").trim());
			customer.setJob(mCustomerDetailBase.getValue("job").trim());
			// A personal customer is its own main linkman.
			customer.setMainLinkmanName(customer.getName().trim());

			customer.setMainLinkmanPhone(mCustomerDetailBase.getValue("phone")
					.trim());
			customer.setMainLinkmanZuoji(mCustomerDetailBase.getValue(
					"telephone").trim());
			customer.setMainLinkmanQq(mCustomerDetailBase.getValue("qq").trim());
			customer.setMainLinkmanWeixin(mCustomerDetailBase.getValue("wx")
					.trim());
			customer.setMainLinkmanEmail(mCustomerDetailBase.getValue("email")
					.trim());
			customer.setAddress(mCustomerDetailBase.getValue("address").trim());
		}
	}

	/**
	 * 根据客户类型code，获取type
	 */
	private int getCustomerType(String type) {
		// For example, "意向客户" gives 2; an empty or unknown label gives 0.
		int customerType = 0;
		if (("潜在客户").equals(type)) {
			customerType = 1;
		} else if (("意向客户").equals(type)) {
			customerType = 2;
		} else if (("成交客户").equals(type)) {
			customerType = 3;
		}
		return customerType;
	}

	@SuppressWarnings("serial")
	@Override
	protected void saveData() {
		try {
			// Shows progress before the async request. The "add" tag tells the callback to finish
			// the screen rather than open the edit screen.
			if (customerId == 0) { // 新增
				addProgressSave();
				InterfaceManagerCustomer.addCustomerInfo(getActivity(),
						customer, new SaveSuccessCallbackResponseHandler(
								new CallbackListener("add")),
						new SaveErrorResponseHandler());
			}
		} catch (Exception e) {
			LogUtil.e("DATA", "数据提交错误", e);
		}
	}

	// 保存后跳转到详细信息编辑
	private void addMoreInfo() {
		try {
			// Unlike saveData, this reads and validates the form itself before posting, and it
			// tags the request "addMore".
			getDataFromView();
			if (validate()) {
				addProgressSave();
				InterfaceManagerCustomer.addCustomerInfo(getActivity(),
						customer, new SaveSuccessCallbackResponseHandler(
								new CallbackListener("addMore")),
						new SaveErrorResponseHandler());
			}
		} catch (Exception e) {
			LogUtil.e("DATA", "数据提交错误", e);
		}
	}

	@Override
	protected boolean validate() {
		// Checks run in order, and the first empty field shows its toast and stops the save.
		// Business customers need name, linkman, job and phone; the other fields are optional.
		if (customerFlag == 1) { // 企业客户
			if (TextUtils.isEmpty(customer.getName())) {
				ToastUtil.msgShow(getActivity(), "请填写客户名称", Toast.LENGTH_SHORT);

				return false;
			}
			if (TextUtils.isEmpty(customer.getMainLinkmanName())) {
				ToastUtil.msgShow(getActivity(), "请填写联系人姓名",
						Toast.LENGTH_SHORT);

				return false;
			}
			if (TextUtils.isEmpty(customer.getJob())) {
				ToastUtil.msgShow(getActivity(), "请填写联系人职务",
						Toast.LENGTH_SHORT);

				return false;
			}
			if (TextUtils.isEmpty(customer.getMainLinkmanPhone())) {
				ToastUtil.msgShow(getActivity(), "请填写联系人手机",
						Toast.LENGTH_SHORT);

				return false;
			}
			if (TextUtils.isEmpty(customer.getJob())) {
				ToastUtil.msgShow(getActivity(), "请填写联系人职务",
						Toast.LENGTH_SHORT);

				return false;
			}

		}

		else if (customerFlag == 2) { // 个人客户
			// Personal customers need name, job and phone.
			if (TextUtils.isEmpty(customer.getName())) {
				ToastUtil.msgShow(getActivity(), "请填写姓名",
						Toast.LENGTH_SHORT);

				return false;
			}
			if (TextUtils.isEmpty(customer.getJob())) {
				ToastUtil.msgShow(getActivity(), "请填写职务",
						Toast.LENGTH_SHORT);

				return false;
			}
			if (TextUtils.isEmpty(customer.getMainLinkmanPhone())) {
				ToastUtil.msgShow(getActivity(), "请填写手机",
						Toast.LENGTH_SHORT);

				return false;
			}
		}
		return true;
	}

	private void loadImage() {
		// Only the first path is used, and the image replaces the add button only if that file
		// exists on disk.
		if (mSelectPhotoPath != null && mSelectPhotoPath.size() > 0) {
			File file = new File(mSelectPhotoPath.get(0));
			if (file.exists()) {
				mAddImageButton.setVisibility(View.GONE);
				mAddImageView.setVisibility(View.VISIBLE);
				mAddImageView.setImageResource(R.drawable.view_image_default);
				mAddImageView.setImagePath(file.getAbsolutePath());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Replaces the selection with the picker's "photopath" list; a null list leaves the
			// selection empty.
			case 8: // 返回选择的照片列表
				mSelectPhotoPath.clear();
				ArrayList<String> photoPaths = data
						.getStringArrayListExtra("photopath");
				if (photoPaths != null) {
					mSelectPhotoPath.addAll(photoPaths);
				}
				loadImage();
				break;
			// Replaces the selection with the single path the open dialog holds.
			case 6: // 取对话框中的照片路径
				mSelectPhotoPath.clear();
				mSelectPhotoPath.add(mModifyHeadPictureDialog.getPhotoPath());
				loadImage();
				break;
			case REQUEST_CODE_SELECT_CUSTOMER:
				parentId = 0;
				// A missing or zero id leaves the customer's parent unchanged. Otherwise the
				// cached customer supplies the parent id and the name label, as in initData.
				parentId = data.getLongExtra("customerId", 0);
				try {
					if (parentId > 0) {
						Customer c = cacheDaoHelper
								.getCustomerById(parentId);
						if (c != null) {
							customer.setParentId(parentId);
							parentName = c.getName();
							mCustomerName.setText(parentName);
						}
					}
				} catch (SQLException e) {
					LogUtil.e("DATABASE", "数据库错误", e);
				}
				break;
			}
		}
	}

	/**
	 * One instance handles one response, tagged by type. The first reply ("add" or "addMore")
	 * records customerId; if a photo exists, it starts an upload whose reply comes back to a new
	 * listener tagged "addImage&" plus the type. The final step runs on whichever reply comes
	 * last.
	 */
	public class CallbackListener implements ICallbackListener {
		private String type; // add、addMore，上传图片时加 addImage& 前缀
		/**
		 * Computed again from mSelectPhotoPath on each callback.
		 */
		private boolean existPhoto = false;

		public CallbackListener(String type) {
			this.type = type;
		}

		@Override
		public void callback(Object obj) {
			try {
				if (obj instanceof JSONObject) {
					JSONObject json = (JSONObject) obj;
					// Replies that are not a JSONObject, or that lack "tid", are ignored. This
					// includes the upload reply, which needs "tid" too for the final step to run.
					if (json.has("tid")) {// 新增，保存成功
						// Upload replies keep the customerId recorded from the first reply.
						if ("addMore".equals(type) || "add".equals(type)) {
							customerId = json.getLong("tid");
							// 如果是升级线索的，此处要升级
							if (customerId > 0 && mClueID != -1L) {
								// Called with null handlers, and its result is not waited for.
								InterfaceManagerClue.upgradeClue(getActivity(),
										userAccount.getId(), mClueID, null, null);
							}
						}
						if (customerId > 0) {

							if (mSelectPhotoPath != null
									&& mSelectPhotoPath.size() > 0) {
								File file = new File(mSelectPhotoPath.get(0));
								if (file.exists()) {
									existPhoto = true;
								}
							}
							// 有图片上传的场合
							if (existPhoto && !type.contains("addImage")) {
								addProgressSave();
								InterfaceManagerBase.updateFile(getActivity(),
										userAccount.getId(),
										userAccount.getCompanyId(), customerId,
										"customer_info", mSelectPhotoPath.get(0), null,
										new SaveSuccessCallbackResponseHandler(
												new CallbackListener(
														"addImage&" + type)),
										new SaveErrorResponseHandler());
							}

							// For example, a save with no photo and type "add" goes straight to
							// the save branch. With a photo, the "add" reply matches neither
							// branch and waits for the "addImage&add" reply.
							if ((!existPhoto && ("addMore".equals(type)))
									|| (existPhoto && ("addImage&addMore"
											.equals(type)))) {// 保存并新增

								// Fetches customers newer than the newest cached timestamp, so the
								// new customer is in the cache before it is read by id for the
								// edit screen.
								long customerTimestamp = cacheDaoHelper
										.getMaxTimestampFromCustomer();
								InterfaceManagerCustomer.getCustomerList(
										getActivity(),
										userAccount.getCompanyId(),
										userAccount.getId(),
										userAccount.getRoleCode(),
										customerTimestamp,
										new ISuccessResponseHandler<Object>() {
											@Override
											public void success(Object retObj)
													throws Exception {
												gotoFragmentInActivity(
														FragmentContainerActivity.class,
														BusinessCustomerEditFragment.class
																.getName(), CustomerManagerFragment.INTENT_CURRENT_CUSTOMER,
														cacheDaoHelper.getCustomerById(customerId));
												getActivity().finish();
											}
										},
										new ToastErrorResponseHandler(
												getActivity()));

							} else if ((!existPhoto && ("add".equals(type)))
									|| (existPhoto && ("addImage&add"
											.equals(type)))) { // 保存

								// 保存成功信息状态处理
								saveDataFinished();

								// 是否需要刷新客户列表
								SharedPreferencesUtil.putSharePre(mActivity,
										"app_cache", "isNeedRefreshList",
										true);
							}
						} else {
							// A tid of 0 or less is treated as a failed save and closes the
							// screen.
							ToastUtil.msgShow(getActivity(), "数据更新异常，请重试",
									Toast.LENGTH_SHORT);
							getActivity().finish();
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e("DATA", "数据异常", e);
			}

		}
	}

	/**
	 * Lets the user switch between business and personal. It sets the label and the flag and
	 * rebuilds the field list with empty values, so text typed so far is not kept.
	 */
	public class SelectOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			if (selectItems == null || selectItems.length < 1) {
				String tip = "无可选择项";
				ToastUtil.msgShow(getActivity(), tip, Toast.LENGTH_SHORT);
			} else {

				AlertDialogUtil dialog = new AlertDialogUtil(getActivity());

				dialog.showDialog("请选择", selectItems,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Guards against an index outside the option array before reading
								// the label.
								if (selectItems.length > which) {
									String newStr = selectItems[which];
									setValue(newStr);

									 if (BUSINESS_CUSTOMER
											.equals(newStr)) { // 企业客户
										customerFlag = 1;
										addBusinessCustomer();
									} else if (PERSONAL_CUSTOMER
											.equals(newStr)) { // 个人客户
										customerFlag = 2;
										addPersonalCustomer();
									}
								}
							}
						});

			}

		}
	}
}
