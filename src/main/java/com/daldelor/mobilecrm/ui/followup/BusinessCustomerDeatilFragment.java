/*
 * Shows one customer's details as four groups of labelled rows plus a logo, inside a
 * FragmentContainerActivity. The customer comes in as a serializable "customer" extra on the host
 * activity's intent. onViewCreated reads it, sets up the title bar and keeps its id for
 * refreshData. refreshData fetches the detail from the server, then rereads the customer from the
 * local cache and posts MSG_WHAT_REFRSH_VIEW to mHandler. refreshView turns the current customer
 * into rows, and the edit actions appear only when the logged-in user's id equals the customer's
 * manager id.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.ContactsEditFragment;
import com.daldelor.mobilecrm.ui.view.ContactInfoView;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.Consts;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PhoneUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class BusinessCustomerDeatilFragment extends
		CrmBaseTitleBarLoadDataFragment {

	@InjectView(R.id.headCheckLinearLayout)
	private FrameLayout mHeadCheckLLayout;

	@InjectView(R.id.customerInfoLayout)
	private LinearLayout mCustomerInfoLayout;

	@InjectView(R.id.myInfoHeadDetailBase)
	private CrmDetailView mMyInfoHeadDetailBase;

	@InjectView(R.id.custromerHeadportraitImageView)
	private RafNetworkImageView mCustromerHeadportraitImageView;

	@InjectView(R.id.myInfoContactsDetailBase)
	private CrmDetailView mMyInfoContactsDetailBase;

	@InjectView(R.id.customerContactsLayout)
	private ContactInfoView mCustomerContactsLayout;

	@InjectView(R.id.myInfoDetailBase)
	private CrmDetailView mMyInfoDetailBase;

	@InjectView(R.id.myInfoDetailMore)
	private CrmDetailView mMyInfoDetailMore;

	/**
	 * Null until onViewCreated finds the extra, then replaced on each successful refreshData. The
	 * row and logo callbacks read this field when tapped, so they act on the customer last loaded,
	 * not the one present when the row was built.
	 */
	private Customer customer;

	/**
	 * Stays 0 when the intent has no customer, and refreshData then requests id 0.
	 */
	private long customerId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_customer_detail, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((FragmentContainerActivity) getActivity())
				.setProgress(new ProgressTitleUtil(mTitleBar));
		// The progress indicator is set on the activity and then read back, so this fragment's
		// mProgress is the title-bar one just created.
		mProgress = ((FragmentContainerActivity) getActivity()).getProgress();
		// Read from the host activity's intent, not from fragment arguments, so the activity must
		// be started with this extra.
		customer = (Customer) getActivity().getIntent().getSerializableExtra(
				"customer");
		// Without the extra the title bar is left unset and customerId keeps its default of 0.
		if (customer != null) {
			setTitleBarTitles();
			setTitleBarLeftBtn();
			setTitleBarRightBtn();
			customerId = customer.getId();
		}
	}

	 @Override
	 public void onStart() {
		 super.onStart();
		// Runs on every start, and each run replaces the previous click listener.
		setListenerToView();
	}

	private void setListenerToView() {
		// Tapping the logo opens it in the full-screen photo viewer
		mCustromerHeadportraitImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The full-size logo source is shown as a one-item list, so the pager opens with a
				// single image.
				if(customer != null && !TextUtils.isEmpty(customer.getLogoSrc(mActivity))){
					ArrayList<String> photoList = new ArrayList<String>();
					photoList.add(customer.getLogoSrc(mActivity));
					Intent intent = new Intent();
					intent.setClass(getActivity(), ShowPhotosPagerFragmentActivity.class);
					intent.putStringArrayListExtra("imageUrls", photoList);
					startActivity(intent);
				}
			}
			
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshView() {
		// With no customer, no group receives rows and the views keep whatever they showed before.
		if (customer != null) {
			// Any exception in this block is caught below and logged, and the setItems calls after
			// the failing step are then skipped.
			try {

				List<DetailItem> itemsHead = new ArrayList<DetailItem>();
				List<DetailItem> items = new ArrayList<DetailItem>();
				List<DetailItem> itemsContacts = new ArrayList<DetailItem>();
				List<DetailItem> itemsMore = new ArrayList<DetailItem>();

				itemsHead.add(new DetailItem(1, "name",
						"content", "客户名称", customer.getName()));

				mMyInfoHeadDetailBase.setItems(itemsHead);
				itemsContacts.add(new DetailItem(2,
						"mainlinkman", "content", "联系人姓名", customer
								.getMainLinkmanName()));
				itemsContacts.add(new DetailItem(2,
						"job", "content", "联系人职务", customer.getJob()));
				itemsContacts.add(new DetailItem(
						3, "phone", "call",
						"DetailItemFloatLabelView",
						"联系人手机", customer.getMainLinkmanPhone(),
						new DetailItem.CallbackListener() {

							@Override
							public void callback(Object obj) {
								// The call record is skipped for an empty number, but dialPhone
								// is still called with it.
								if(!TextUtils.isEmpty(customer.getMainLinkmanPhone())){
									// A call record is written through CustomerManagerFragment
									// before dialing, using the customer and the logged-in
									// account.
									CustomerManagerFragment.autoAddRecord(mActivity,
											userAccount, customer, "电话");
								}
								PhoneUtils
										.dialPhone(mActivity, customer.getMainLinkmanPhone());
							}

						}));
				itemsContacts.add(new DetailItem(3,
						"telephone", "call",
						"DetailItemFloatLabelView",
						"联系人座机", customer.getMainLinkmanZuoji(),
						new DetailItem.CallbackListener() {

							@Override
							public void callback(Object obj) {
								// The landline, QQ and WeChat rows only launch the contact action
								// and write no record.
								PhoneUtils
								.dialPhone(mActivity, customer.getMainLinkmanZuoji());
							}

						}));
				itemsContacts.add(new DetailItem(4,
						"qq", "call",
						"DetailItemFloatLabelView",
						"联系人QQ", customer.getMainLinkmanQq(),
						new DetailItem.CallbackListener() {

							@Override
							public void callback(Object obj) {
								PhoneUtils
								.gotoQQContact(mActivity, customer.getMainLinkmanQq());
							}

						}));
				itemsContacts.add(new DetailItem(4,
						"wx", "call",
						"DetailItemFloatLabelView",
						"联系人微信号", customer.getMainLinkmanWeixin(),
						new DetailItem.CallbackListener() {

							@Override
							public void callback(Object obj) {
								PhoneUtils
											.gotoWeixinContact(mActivity, customer.getMainLinkmanWeixin());
							}

						}));
				itemsContacts.add(new DetailItem(5,
						"email", "call",
						"DetailItemFloatLabelView",
						"联系人邮箱", customer.getMainLinkmanEmail(),
						new DetailItem.CallbackListener() {

							@Override
							public void callback(Object obj) {
								// Same pattern as the mobile row: record only for a non-empty
								// address, but sendEmail always runs.
								if(!TextUtils.isEmpty(customer.getMainLinkmanEmail())){
									CustomerManagerFragment.autoAddRecord(mActivity,
											userAccount, customer, "邮件");
								}
								PhoneUtils.sendEmail(mActivity, customer.getMainLinkmanEmail());
							}

						}));
				itemsContacts.add(new DetailItem(6,
						"address", "content", "地址", customer.getAddress()));
				// The contact-edit row is added on the same manager check that guards the
				// title-bar edit button.
				if (userAccount.getId() == customer.getManagerId()) {
					itemsContacts.add(new DetailItem(7, "contacts", "click", null, "联系方式", "编辑",
							new DetailItem.CallbackListener() {

								@Override
								public void callback(Object obj) {
									// ContactsEditFragment receives the contact source type and
									// the customer id, not the customer object.
									Map<String, Serializable> params = new HashMap<String, Serializable>();
									params.put(Consts.CURRENT_CONTACT_SOURCE, ContactsEditFragment.CONTACT_TYPE_CUSTOMER);
									params.put(Consts.CURRENT_CONTACT_SOURCE_ID, customer.getId());
									gotoFragmentInFragmentContainerActivity(ContactsEditFragment.class.getName(), params);
								}

							}));
				}
				mMyInfoContactsDetailBase.setItems(itemsContacts);

				items.add(new DetailItem(6, "business",
						"content", "行业", customer.getBusiness()));
				items.add(new DetailItem(6, "level",
						"content", "级别", customer.getLevel()));
				items.add(new DetailItem(7, "scale",
						"content", "规模", customer.getScale()));
				items.add(new DetailItem(7, "province",
						"content", "省份", customer.getProvince()));
				items.add(new DetailItem(8, "city",
						"content", "城市", customer.getCity()));
				items.add(new DetailItem(8, "area",
						"content", "行政区", customer.getArea()));
				mMyInfoDetailBase.setItems(items);

				// Prefer the stored manager name, else look the user up in the cache
				String manager = "";
				// The cache is searched only for a positive id. For example, an empty stored name
				// with manager id 0 leaves the row blank, and a user missing from the cache does
				// the same.
				long managerid = customer.getManagerId();
				if (!TextUtils.isEmpty(customer.getManagerName())) {
					manager = customer.getManagerName();
				} else if (managerid > 0){
					User user =cacheDaoHelper.getUserAccountById(managerid);
					if(user != null){
						manager = user.getUserName();
					}
				}

				itemsMore.add(new DetailItem(1,
						"manager", "content", "跟进人", manager));
				itemsMore.add(new DetailItem(2,
						"comment", "content", "备注", customer.getContent()));
				mMyInfoDetailMore.setItems(itemsMore);
				
				// The compressed logo is shown here, while tapping opens the full-size source.
				mCustromerHeadportraitImageView.setImageUrl(customer.getLogoCompressedSrc(mActivity));
			} catch (SQLException e) {
				// The checked SQLException raised by this block's cache access is logged under the
				// DATABASE tag, and everything else under DATA.
				LogUtil.e("DATABASE", "数据库错误", e);
			} catch (Exception e) {
				LogUtil.e("DATA", "数据错误", e);
			}
		}
	}

	@Override
	public void refreshData() {
		// The server reply itself is not used.
		InterfaceManagerCustomer.getCustomerDetail(getActivity(), customerId,
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						// The customer is reread from the cache by id after the request succeeds.
						// If the cache has no entry, customer becomes null and refreshView then
						// leaves the views unchanged.
						customer = cacheDaoHelper.getCustomerById(customerId);
						// The redraw goes through mHandler rather than calling refreshView
						// directly from this callback.
						mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
					}
				}, new RefreshErrorResponseHandler());
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("客户详情");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		// Only the customer's manager may edit it
		if (userAccount != null
				&& customer != null
				&& userAccount.getId() == customer.getManagerId()) {
			super.setRightBtnEdit(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The edit fragment gets the current customer object under the same "customer"
					// key this fragment reads.
					gotoFragmentInActivity(FragmentContainerActivity.class,
							BusinessCustomerEditFragment.class.getName(),
							"customer", customer);
				}
			});
		}
	}

}
