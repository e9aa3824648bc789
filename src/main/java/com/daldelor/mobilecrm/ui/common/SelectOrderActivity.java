/*
 * Lets the user pick one order or several and returns the chosen order ids and titles as the
 * activity result. Unlike the customer picker it keeps no local order list: mOrders starts null,
 * so the first initData on the worker thread shows an empty list. The orders come from the server
 * request in refreshData, which carries the orderIdSet string from the intent. getOrderList parses
 * the reply into mOrders, and initData then filters it, fills in pinyin and missing customer
 * names, and posts MSG_WHAT_REFRSH_VIEW so refreshView shows it. Single mode returns on tap, multi
 * mode from the title bar finish button.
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
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.contactsview.Contacts;
import com.daldelor.raf.ui.view.contactsview.ContactsView;
import com.daldelor.raf.ui.view.titlebar.Title;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.PinyinUtils;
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
public class SelectOrderActivity extends CrmBaseActivity {
	protected static final int MSG_WHAT_ONCOMPLETE = 1000;
	protected static final int MSG_WHAT_REFRSH_VIEW = 1001;
	protected static final int MSG_WHAT_ONWAIT = 1002;
	protected static final int MSG_WHAT_ONWAIT_SAVE = 1003;
	protected static final int MSG_WHAT_ONCOMPLETE_SAVE = 1004;
	public static final String INTENT_ORDER_ID = "orderId";// Value表示已选订单id
	public static final String INTENT_ORDER_TITLE = "orderTitle";// Value表示已选订单title
	public static final String INTENT_ORDER_ID_LIST = "orderIdList";// Value表示已选订单id列表
	public static final String INTENT_ORDER_TITLE_LIST = "orderTitleList";// Value表示已选订单title列表
	public static final String IS_MUL_SELECT = "isMulSelect";// Value表示是否为多选，true为多选，false为单选
	public static final String SELECTED_ORDERS_ID = "selectOrderIds";// Value表示已选列表id
	public static final String INTENT_ORDER_ID_SET = "orderIdSet";

	@InjectView(R.id.contacts)
	private ContactsView mContactsView;

	private boolean mIsMulSelect;
	/**
	 * Null when the extra is absent; it is passed unchanged to the server request in refreshData.
	 */
	private String orderIdSet;
	/**
	 * Filled only by getOrderList; until the first successful reply it is null and initData shows
	 * nothing.
	 */
	private List<Order> mOrders;
	private List<Contacts> mContacts;
	private List<String> mSelectedOrderIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsMulSelect = getIntent().getBooleanExtra(IS_MUL_SELECT, false);
		orderIdSet = getIntent().getStringExtra(INTENT_ORDER_ID_SET); 

		if (mIsMulSelect) {
			mSelectedOrderIdList = getIntent().getStringArrayListExtra(
					SELECTED_ORDERS_ID);
			mContactsView.setIsMulSelect(mIsMulSelect, mSelectedOrderIdList);
		} else {
			mContactsView.setIsMulSelect(mIsMulSelect);
		}

		setTitleBarTitles();
		mContactsView.setIsNoPicture(true);
		mContactsView.showProgress();

		// initData runs first with mOrders still null, so the view is cleared before the network
		// request starts.
		new Thread(new Runnable() {
			public void run() {
				initData();
				refreshData();
			};
		}).start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_REFRSH_VIEW:
				refreshView();
				break;
			}
		}
	};

	// 将已获取的订单整理后显示在界面中
	protected void initData() {
		// A fresh list on every call, so each rebuild replaces the shown orders instead of adding
		// to them.
		mContacts = new ArrayList<Contacts>();
		// 跳过状态为2、3的订单和无标题的订单
		if (mOrders != null && mOrders.size() > 0) {
			for (Order order : mOrders) {
				if (order.getOrderStatus() != 2 && order.getOrderStatus() != 3  && !TextUtils.isEmpty(order.getTitle())) {
					// The pinyin is recomputed from the title for each kept order, overwriting any
					// earlier value.
					order.setPinyin(PinyinUtils.getPingYin(order.getTitle()));
					// A missing customer name is looked up in the cache by customer id; when the
					// lookup fails or finds nothing the order is still listed with its name empty.
					if(TextUtils.isEmpty(order.getCustomerName())) {
						try {
							Customer customer = cacheDaoHelper.getCustomerById(order.getCustomerId());
							if(customer != null) {
								order.setCustomerName(customer.getName());
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					mContacts.add(order);
				}
			}
		}
		// Sent even when mOrders is null or empty, so the view then shows an empty list.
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
							// Single mode returns both the tapped order's id and its title with
							// RESULT_OK and closes the screen.
							Intent intent = new Intent();
							intent.putExtra(INTENT_ORDER_ID, o.getId());
							intent.putExtra(INTENT_ORDER_TITLE, o.getTitle());

							SelectOrderActivity.this.setResult(RESULT_OK,
									intent);
							SelectOrderActivity.this.finish();
						}
					});
		}
		// set下拉刷新和上划加载
		mContactsView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshData();
					}
				});
	}

	public void refreshData() {
		// Posted because refreshData first runs on the worker thread started in onCreate.
		mHandler.post(new Runnable() {
			public void run() {
				mContactsView.showProgress();
			}
		});

		InterfaceManagerCustomer.getCustomerOrdersList(
				SelectOrderActivity.this, orderIdSet,
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						// Parsing must come before initData, since initData reads the mOrders that
						// getOrderList sets.
						getOrderList(retObj);
						
						mContactsView.hideProgress();
						initData();
					}
				}, new IErrorResponseHandler<String>() {
					@Override
					public void error(String retObj) throws Exception {
						mContactsView.hideProgress();
					}
				});
	}

	private void getOrderList(Object retObj) throws android.database.SQLException {
		try {
			if (retObj != null && retObj instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) retObj;
				// If the reply has no ordersList, list stays null and mOrders is set to null, so
				// initData then shows an empty list.
				List<Order> list = null;
				if (jsonObject.has("ordersList")) {
					JSONArray array = jsonObject.getJSONArray("ordersList");
					list = new ArrayList<Order>();
					for (int j = 0; j < array.length(); j++) {
						
						Order model = new Order();
						JSONObject jObject = array.getJSONObject(j);
						// If any entry fails to parse, the exception is caught below before the
						// assignment, so mOrders keeps its earlier value.
						model.fromJsonObject(jObject);
						list.add(model);
					}
				}
				this.mOrders = list;// 获取订单列表
				// This refreshView uses the mContacts built by the previous initData; the newly
				// parsed orders reach the view only after initData posts MSG_WHAT_REFRSH_VIEW.
				refreshView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// /标题栏////////////////////////////////////////////////

	private void setTitleBarTitles() {
		initActionBar();
		Title t = new Title("选择订单");
		List<Title> titles = new ArrayList<Title>();
		titles.add(t);
		mTitleBar.addTitles(titles);

		mTitleBar.setLeftButton(R.drawable.view_titlebar_back,
				getString(R.string.back), new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeUtil.hideIme(SelectOrderActivity.this);
						finish();
					}
				});
		// 如果是多选，添加完成按钮
		if (mIsMulSelect) {

			mTitleBar.setRightButton(getString(R.string.finish),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Multi mode returns the selected ids and their names as two
							// ArrayLists, under INTENT_ORDER_ID_LIST and INTENT_ORDER_TITLE_LIST.
							ArrayList<String> mSelectOrderIds = mContactsView
									.getSelectContactsId();
							Intent intent = new Intent();
							intent.putStringArrayListExtra(INTENT_ORDER_ID_LIST,
									mSelectOrderIds);
							intent.putStringArrayListExtra(
									INTENT_ORDER_TITLE_LIST,
									mContactsView.getSelectContactsName());

							SelectOrderActivity.this.setResult(RESULT_OK,
									intent);
							SelectOrderActivity.this.finish();
						}
					});
		}
	}
}
