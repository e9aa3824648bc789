/*
 * Shows a contact list of customers. Customers with flag 2 are read from the local cache and
 * turned into Contacts entries, which are shown in a ContactsView. A pull-to-refresh asks the
 * server for customers newer than the cached maximum timestamp. initData fills mContacts and
 * refreshView binds it and installs the listeners. The flag isBackFromMain lets onStart tell a
 * return from a screen opened by this fragment apart from other starts.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.contactsview.Contacts;
import com.daldelor.raf.ui.view.contactsview.ContactsView;
import com.daldelor.raf.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerContactFragment extends CrmBaseTitleBarLoadDataFragment {

	private View mRootView;

	private ContactsView contactsView;

	private List<Contacts> mContacts;
	
	private List<Customer> mCustomers;

	private LongSparseArray<String> customers;
	
	/**
	 * The click, dial and SMS listeners set this before leaving. onStart reads it once, so a
	 * return from those screens skips the reset.
	 */
	private boolean isBackFromMain = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_customer_manager, container, false);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		contactsView = (ContactsView) mRootView.findViewById(R.id.contacts);
		contactsView.setIsNoPicture(true);
		
		// The contacts view itself serves as the progress target.
		mProgress = contactsView;
		isOnlyInitOnce = true;
	}

	@Override
	public void onStart() {
		// The flag is cleared on use, so only the first start after a listener-driven navigation
		// is skipped. Any other start clears isInitedOnce and shows progress.
		if (isBackFromMain == true)
		{
			isBackFromMain = false;
		}
		else {
			isInitedOnce = false;
			contactsView.showProgress();
		}
		super.onStart();
	}
	

	@Override
	protected void initData() {
		// Both collections are recreated on each call, so the id-to-name map keeps no entries from
		// an earlier load.
		mContacts = new ArrayList<Contacts>();
		customers = new LongSparseArray<String>();
		try {
			getAllCustomer();
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}
	
	/**
	 * 查找Customer
	 * 
	 * @throws SQLException
	 */
	public void getAllCustomer() throws SQLException {
		// If the query returns null or an empty list, mContacts stays empty.
		mCustomers = cacheDaoHelper.getCustomerListByFlag(2);
		if (mCustomers != null && mCustomers.size() > 0) {
			mContacts.clear();
			for (Customer customer : mCustomers) {	
				if (customer != null) {
					// The id-to-name pair is recorded even for customers whose empty name makes
					// the loop skip them below.
					customers.put(customer.getId(), customer.getName());
					// Empty or all-digit pinyin becomes "#". For example, "123" is stored as "#",
					// which groups such names under one index key.
					if (TextUtils.isEmpty(customer.getPinyin()) || TextUtils.isDigitsOnly(customer.getPinyin())) {
						customer.setPinyin("#");	
					}
					if(TextUtils.isEmpty(customer.getName())){
						continue;
					}
					// The label uses the stored manager name if there is one. Otherwise it falls
					// back to a user lookup by managerId, and stays null when both are absent.
					String managerName = null;
					if(!TextUtils.isEmpty(customer.getManagerName())){
						managerName = !TextUtils.isEmpty(customer.getManagerName())?"跟进人："+customer.getManagerName():null;
					}else{
						User manageUser = cacheDaoHelper.getUserAccountById(customer.getManagerId());
						managerName = manageUser != null ? "跟进人：" + manageUser.getUserName():null;
					}
					// Only the role_manager and role_boss roles get the follow-up label. For every
					// other role it is cleared to null.
					if ("role_manager".equals(userAccount.getRoleCode()) || "role_boss".equals(userAccount.getRoleCode())) {
						customer.setManagerUserName(managerName);
					}else {
						customer.setManagerUserName(null);	
					}
					mContacts.add(customer);
				}		
			}
		}
	}

	@Override
	protected void refreshView() {
		contactsView.setContacts(mContacts);
		contactsView.setOnClickListener(new ContactsView.CallBackInterface() {
			@Override
			public void todo(View v, Contacts contacts) {
				try {
					// The flag is set before the lookup, so it stays true even if the lookup
					// throws or finds nothing.
					isBackFromMain = true;
					Customer customer = cacheDaoHelper.getCustomerById(contacts.getId());
					if (customer != null) {
						gotoFragmentInActivity(FragmentContainerActivity.class,PersonalCustomerMainFragment.class.getName(), "customer", customer);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		
		contactsView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// refreshData runs on a new thread, away from the UI thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								refreshData();
							}
						}).start();
					}
				});

		contactsView.setOnDragToRightListener(contactsView.new DialCallBack() {
			@Override
			public void todo(View v, Contacts o) {
				isBackFromMain = true;
				super.todo(v, o);
			}
		});

		contactsView.setOnDragToLeftListener(contactsView.new SmsCallBack() {
			@Override
			public void todo(View v, Contacts o) {
				isBackFromMain = true;
				super.todo(v, o);
			}
		});
	}

	@Override
	public void refreshData() {
		try {
			// A refresh starts only when processCounter is zero, so a pull made while one is
			// pending is ignored.
			if (processCounter.get() == 0)
			{
				addProgress();
				// The newest cached timestamp is passed so the server is asked only for customers
				// changed since then.
				long customerTimestamp = cacheDaoHelper.getMaxTimestampFromCustomer();
				InterfaceManagerCustomer.getCustomerList(getActivity(), 
														userAccount.getCompanyId(), 
														userAccount.getId(),
														userAccount.getRoleCode(),
														customerTimestamp, new ISuccessResponseHandler<Object>() {
	
					@Override
					public void success(Object retObj) throws Exception {
						removeProgress();
						// The list is reloaded through initDataProcess only when the counter is
						// back to zero and the reply has a non-empty customerList. An empty list
						// leaves the shown data unchanged.
						if (processCounter.get() == 0 && retObj != null && retObj instanceof org.json.JSONObject)
						{
							JSONObject json = (JSONObject)retObj;
							if (json.has("customerList"))
							{
								JSONArray customers = json.getJSONArray("customerList");
								if (customers != null && customers.length() > 0)
								{
									initDataProcess();
								}
							}
						}
					}
				}, new RefreshErrorResponseHandler());
			}
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}
	
	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("客户通讯录");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
	}
}
