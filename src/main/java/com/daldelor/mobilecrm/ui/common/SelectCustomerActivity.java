/*
 * Lets the user pick one customer or several from a list and hands the chosen ids back to the
 * caller as the activity result. onCreate reads the mode flags from the launching intent and sets
 * up the title bar and list view. It then starts a worker thread that first loads customers from
 * the local cache (initData) and then asks the server for newer ones (refreshData). initData
 * builds mContacts and posts MSG_WHAT_REFRSH_VIEW to mHandler, whose refreshView gives the list to
 * the view and attaches the tap and pull-to-refresh listeners. A server reply with a non-empty
 * customerList triggers another cache read, so the list shown is always rebuilt from the cache.
 */
package com.daldelor.mobilecrm.ui.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.contactsview.Contacts;
import com.daldelor.raf.ui.view.contactsview.ContactsView;
import com.daldelor.raf.ui.view.titlebar.Title;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@SuppressLint("HandlerLeak")
@ContentView(R.layout.fragment_select_customer)
public class SelectCustomerActivity extends CrmBaseActivity {
	protected static final int MSG_WHAT_ONCOMPLETE = 1000;
	/**
	 * The one code mHandler acts on; initData sends it from whatever thread it runs on so that
	 * refreshView runs on the handler's thread.
	 */
	protected static final int MSG_WHAT_REFRSH_VIEW = 1001;
	protected static final int MSG_WHAT_ONWAIT = 1002;
	protected static final int MSG_WHAT_ONWAIT_SAVE = 1003;
	protected static final int MSG_WHAT_ONCOMPLETE_SAVE = 1004;
	public static final String INTENT_CUSTOMER_ID_NAME = "customerId";// Value表示已选客户id
	public static final String INTENT_CUSTOMER_ID_LIST = "customerIdList";// Value表示已选客户id列表
	public static final String IS_MUL_SELECT = "isMulSelect";// Value表示是否为多选，true为多选，false为单选
	/**
	 * When both this and the business flag are set, initData checks the business flag first, so it
	 * wins.
	 */
	public static final String IS_SELECT_MY_MANAGER_ALL_CUSTOMER = "myManagerAllCustomer";// Value表示我负责不分配的自己选择所有的客户
	public static final String IS_SELECT_MY_MANAGER_BUSINESS_CUSTOMER = "myManagerBusinessCustomer";// Value表示我跟进中和已赢单的自己选择所有的客户
	public static final String SELECTED_CUSTOMERS_ID = "selectCustomerIds";// Value表示已选列表id

	@InjectView(R.id.contacts)
	private ContactsView mContactsView;

	private boolean mIsMulSelect;
	private boolean mIsSelectMyManagerBusinessCustomer;
	private boolean mIsSelectMyManagerAllCustomer;

	private List<Customer> mCustomers;
	private List<Contacts> mContacts;
	private List<String> mSelectedCustomerIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All three flags default to false, so an intent without extras gives single selection
		// over every cached customer.
		mIsMulSelect = getIntent().getBooleanExtra(IS_MUL_SELECT, false);
		mIsSelectMyManagerBusinessCustomer = getIntent().getBooleanExtra(
				IS_SELECT_MY_MANAGER_BUSINESS_CUSTOMER, false);
		mIsSelectMyManagerAllCustomer = getIntent().getBooleanExtra(
				IS_SELECT_MY_MANAGER_ALL_CUSTOMER, false);

		if (mIsMulSelect) {// 如果是多选，将已选的客户列表通过intent传过来
			// getStringArrayListExtra gives null when the extra is absent, and that null is passed
			// on to the view as is.
			mSelectedCustomerIdList = getIntent().getStringArrayListExtra(
					SELECTED_CUSTOMERS_ID);
			mContactsView
					.setIsMulSelect(mIsMulSelect, mSelectedCustomerIdList);
		} else {
			mContactsView.setIsMulSelect(mIsMulSelect);
		}

		setTitleBarTitles();
		mContactsView.setIsNoPicture(true);
		mContactsView.showProgress();

		// Cache first, then network, so cached customers can appear before the server request is
		// even sent; both run off the main thread because they touch the database.
		new Thread(new Runnable() {
			public void run() {
				initData();
				refreshData();
			};
		}).start();
	}

	/**
	 * Created with the activity, so it is bound to the main thread's looper and its callbacks may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_REFRSH_VIEW:
				refreshView();
				break;
			}
		}
	};

	// 通过数据库获取数据显示在界面中
	protected void initData() {
		// A fresh list on each call, so a reload replaces the shown entries instead of appending
		// to them.
		mContacts = new ArrayList<Contacts>();
		try {
			if (mIsSelectMyManagerBusinessCustomer) {
				mCustomers = cacheDaoHelper
						.getMyManagerCustomerListByFlag(1,
								userAccount.getId());
			} else if (mIsSelectMyManagerAllCustomer) {
				mCustomers = cacheDaoHelper.getMyManagerCustomerList(userAccount
						.getId());
			} else {
				mCustomers = cacheDaoHelper.getCustomerList();
			}
			// Customers with a null or empty name are left out of the list entirely.
			if (mCustomers != null && mCustomers.size() > 0) {
				for (Customer customer : mCustomers) {
					if (!TextUtils.isEmpty(customer.getName())) {
						mContacts.add(customer);
					}
				}
			}
		} catch (SQLException e1) {
			// On a database error mContacts keeps whatever was added before the failure, possibly
			// nothing, and the refresh message below is still sent.
			LogUtil.e("DATABASE", "数据库错误", e1);
		}
		mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
	}

	// 将数据显示在界面中
	protected void refreshView() {
		mContactsView.setContacts(mContacts);// 显示在界面中
		// 如果是单选的将id通过intent返回到上一个页面
		if (!mIsMulSelect) {
			mContactsView
					.setOnClickListener(new ContactsView.CallBackInterface() {

						@Override
						public void todo(View v, Contacts o) {
							Intent intent = new Intent();
							intent.putExtra(INTENT_CUSTOMER_ID_NAME, o.getId());

							SelectCustomerActivity.this.setResult(RESULT_OK,
									intent);
							SelectCustomerActivity.this.finish();
						}
					});
		} // set下拉刷新和上划加载
		// Re-attached on every refreshView; a pull simply runs refreshData again.
		mContactsView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshData();
					}
				});
	}

	public void refreshData() {
		// Posted rather than called directly, because refreshData runs on the worker thread at
		// startup.
		mHandler.post(new Runnable() {
			public void run() {
				mContactsView.showProgress();
			}
		});
		try {
			// The largest timestamp stored among cached customers goes with the request; if
			// reading it throws, no request is sent and the error is only logged.
			long timestamp = cacheDaoHelper.getMaxTimestampFromCustomer();
			InterfaceManagerCustomer.getCustomerList(SelectCustomerActivity.this,
					userAccount.getCompanyId(), userAccount.getId(),
					userAccount.getRoleCode(), timestamp,
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							mHandler.post(new Runnable() {
								public void run() {
									mContactsView.hideProgress();
								}
							});
							// The reply's customer entries are not read here; a non-empty
							// customerList only causes initData to re-read the cache, and an empty
							// or missing one leaves the list as it is.
							if(retObj != null && retObj instanceof JSONObject) {
								JSONObject json = (JSONObject) retObj;
								if(json.has("customerList")) {
									JSONArray customers = json.getJSONArray("customerList");
									if(customers != null && customers.length() > 0){
										initData();
									}
								}
							}
						}
					}, new IErrorResponseHandler<String>() {
						@Override
						public void error(String retObj) throws Exception {
							mContactsView.hideProgress();
						}
					});
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}

	// /标题栏////////////////////////////////////////////////////
	private void setTitleBarTitles() {
		// initActionBar runs first, before mTitleBar is given its title and buttons.
		initActionBar();
		Title t = new Title("选择客户");
		List<Title> titles = new ArrayList<Title>();
		titles.add(t);
		mTitleBar.addTitles(titles);

		mTitleBar.setLeftButton(R.drawable.view_titlebar_back,
				getString(R.string.back), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back hides the keyboard and closes without setting a result.
						ImeUtil.hideIme(SelectCustomerActivity.this);
						finish();
					}
				});
		// 如果是多选，添加完成按钮
		if (mIsMulSelect) {
			mTitleBar.setRightButton(getString(R.string.finish),
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							// In multi mode the finish button returns every selected id as an
							// ArrayList under INTENT_CUSTOMER_ID_LIST with RESULT_OK.
							ArrayList<String> mSelectCustomersId = mContactsView
									.getSelectContactsId();// 获取已选id列表
							Intent intent = new Intent();
							intent.putStringArrayListExtra(
									INTENT_CUSTOMER_ID_LIST,
									mSelectCustomersId);
							SelectCustomerActivity.this.setResult(RESULT_OK,
									intent);
							SelectCustomerActivity.this.finish();
						}
					});
		}
	}

	// 标题栏/////////////////////////////////////////////////

}
