/*
 * Shows the cached customer list in a contacts view, filtered by two radio bars for customer
 * category and customer type, and lets the user open a customer, call or text them, or pull to
 * refresh from the server. Each filter tap sets the current type and category names and ints, then
 * calls changeTypeAndInitData to start a reload. initData picks a cache query from those ints and
 * fills mContacts, which refreshView hands to the view. onStart decides whether to reload from
 * shared-preference flags and from isBackFromMain, which the tap and swipe handlers set before
 * leaving the screen. Calls and texts also post a contact record through autoAddRecord.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.filter.FilterBar;
import com.daldelor.mobilecrm.ui.view.filter.FilterRadioModel;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.contactsview.Contacts;
import com.daldelor.raf.ui.view.contactsview.ContactsView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跟进人管理中的客户管理 Fragment
 */
public class CustomerManagerFragment extends CrmBaseTitleBarLoadDataFragment {

	/**
	 * Extra key under which the chosen Customer is passed to the business or personal detail
	 * fragment.
	 */
	public static final String INTENT_CURRENT_CUSTOMER = "customer";

	public static final String CUSTOMER_DISTRIBUTION = "客户指派";
	
	// 联系人列表
	private ContactsView contactsView;

	/**
	 * True while the filter bar panel is shown; the title click toggles it and swaps the arrow
	 * drawable to match.
	 */
	boolean isOpen = false;

	// 筛选栏区域
	private LinearLayout mFilterBarLinearLayout;
	private FilterBar mCustomerCategoryFilterBar;
	private FilterBar mCustomerTypeFilterBar;

	/**
	 * Current filter state: the names build the title text and the ints select the cache query. 0
	 * means all for both; types 1 to 3 and categories 1 to 2 match the ids given to the
	 * FilterRadioModel entries.
	 */
	private String currentType;
	private int currentIntType;
	private String currentCategory;
	private int currentIntCategory;

	/**
	 * Cleared and refilled by initFilterBarData on each call, so both lists hold exactly the
	 * entries created there.
	 */
	List<FilterRadioModel> categoryModels = new ArrayList<FilterRadioModel>();
	List<FilterRadioModel> typeModels = new ArrayList<FilterRadioModel>();

	private static final String CUSTOMER_TYPE_ALL = "全部客户";
	public static final String CUSTOMER_TYPE_POTENTIAL = "潜在客户";
	public static final String CUSTOMER_TYPE_INTENTION = "意向客户";
	public static final String CUSTOMER_TYPE_DEAL = "成交客户";

	private static final String CUSTOMER_CATEGORY_ALL = "全部";
	public static final String CUSTOMER_CATEGORY_BUSINESS = "企业";
	public static final String CUSTOMER_CATEGORY_PERSONAL = "个人";

	private List<Contacts> mContacts;
	private List<Customer> mCustomers;
	/**
	 * Map from customer id to name, made empty in initData and filled only by getAllCustomer.
	 */
	private LongSparseArray<String> customers;

	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_customer_manager,
				container, false);
		// Keeps the keyboard hidden on entry and pans rather than resizes the window when it
		// opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		mFilterBarLinearLayout = mRootView
				.findViewById(R.id.filterBarLinearLayout);
		mCustomerCategoryFilterBar = mRootView
				.findViewById(R.id.customerCategoryFilterBar);
		mCustomerTypeFilterBar = mRootView
				.findViewById(R.id.customerTypeFilterBar);
		contactsView = mRootView.findViewById(R.id.contacts);

		// Each new view starts with both filters on all, matching the entries initFilterBarData
		// marks as selected.
		currentType = CUSTOMER_TYPE_ALL;
		currentIntType = 0;
		currentCategory = CUSTOMER_CATEGORY_ALL;
		currentIntCategory = 0;

		initFilterBar();
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		contactsView.setIsNoPicture(true);
		// 设置progress用于BaseFragment处理
		mProgress = contactsView;
		// 只需加载一次
		isOnlyInitOnce = true;
	}

	/**
	 * Set by the item, dial and SMS handlers just before leaving this screen so the next onStart
	 * skips one reload; onStart clears it again.
	 */
	private boolean isBackFromMain = false;

	@Override
	public void onStart() {
		// 是否需要刷新客户列表
		boolean isNeedRefresh = SharedPreferencesUtil.getSharePreBoolean(
				mActivity, "app_cache",
				"isNeedRefreshList")
				|| SharedPreferencesUtil.getSharePreBoolean(mActivity, "app_cache", "isCustomerLevelChange");

		// Reload unless the only reason for this onStart is returning from a screen opened by a
		// tap or swipe here. A pending isNeedRefreshList or isCustomerLevelChange (a stage upgrade)
		// flag always forces a reload and is consumed so it fires once.
		boolean resetRefresh = false;
		// Example: returning from a customer opened by a tap, with no pending flag, clears
		// isBackFromMain and keeps resetRefresh false, so the list is left as is; a plain restart
		// with neither set reloads.
		if (isNeedRefresh) {
			resetRefresh = true;
			isBackFromMain = false;
			SharedPreferencesUtil.putSharePre(mActivity, "app_cache",
					"isNeedRefreshList", false);
			SharedPreferencesUtil.putSharePre(mActivity, "app_cache", "isCustomerLevelChange", false);
		} else {
			if (isBackFromMain) {
				isBackFromMain = false;
			} else {
				resetRefresh = true;
			}

		}

		// Only when a reload is wanted is isInitedOnce cleared and the progress view shown, and
		// both happen before super.onStart() runs at the end of this method.
		if (resetRefresh) {
			isInitedOnce = false;
			contactsView.showProgress();
		}

		super.onStart();
	}

	/**
	 * The all entries get id 0 and start selected, the rest start unselected, and each listener
	 * writes its own name and int pair before calling changeTypeAndInitData. The type bar shows
	 * short labels while currentType takes the full names, which end up in the title.
	 */
	private void initFilterBarData() {
		categoryModels.clear();
		typeModels.clear();

		FilterRadioModel allCategory = new FilterRadioModel(0,
				CUSTOMER_CATEGORY_ALL, true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentCategory = CUSTOMER_CATEGORY_ALL;
						currentIntCategory = 0;
						changeTypeAndInitData();
					}
				});
		categoryModels.add(allCategory);

		FilterRadioModel businessCategory = new FilterRadioModel(1,
				CUSTOMER_CATEGORY_BUSINESS, false, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentCategory = CUSTOMER_CATEGORY_BUSINESS;
				currentIntCategory = 1;
				changeTypeAndInitData();
			}
		});
		categoryModels.add(businessCategory);

		FilterRadioModel personalCategory = new FilterRadioModel(2,
				CUSTOMER_CATEGORY_PERSONAL, false, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentCategory = CUSTOMER_CATEGORY_PERSONAL;
				currentIntCategory = 2;
				changeTypeAndInitData();
			}
		});
		categoryModels.add(personalCategory);

		FilterRadioModel allType = new FilterRadioModel(0,
				"全部", true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentType = CUSTOMER_TYPE_ALL;
						currentIntType = 0;
						changeTypeAndInitData();
					}
				});

		typeModels.add(allType);

		FilterRadioModel potentialType = new FilterRadioModel(1,
				"潜在", false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentType = CUSTOMER_TYPE_POTENTIAL;
						currentIntType = 1;
						changeTypeAndInitData();
					}
				});

		typeModels.add(potentialType);

		FilterRadioModel intentionType = new FilterRadioModel(2,
				"意向", false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentType = CUSTOMER_TYPE_INTENTION;
						currentIntType = 2;
						changeTypeAndInitData();
					}
				});

		typeModels.add(intentionType);

		FilterRadioModel dealType = new FilterRadioModel(3,
				"成交", false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentType = CUSTOMER_TYPE_DEAL;
						currentIntType = 3;
						changeTypeAndInitData();
					}
				});

		typeModels.add(dealType);


	}

	/**
	 * Called once from onCreateView; refreshFilterBar rebuilds the same models for bars that are
	 * already set up.
	 */
	private void initFilterBar() {
		initFilterBarData();
		mCustomerCategoryFilterBar.setFilterBar("客户类别",
				categoryModels);
		mCustomerTypeFilterBar.setFilterBar("客户类型",
				typeModels);
	}

	/**
	 * Called from the title click only when both filters are on all, so the bars return to their
	 * default selection.
	 */
	private void refreshFilterBar() {
		initFilterBarData();
		mCustomerCategoryFilterBar.refreshFilterBar("客户类别",
				categoryModels);
		mCustomerTypeFilterBar.refreshFilterBar("客户类型",
				typeModels);
	}

	/**
	 * A fresh mContacts and id map are made on every load, so a query that returns nothing leaves
	 * an empty list rather than the earlier results. When both ints are 0 the category name is
	 * blanked, so the title reads only the type name, e.g. "全部客户"; changeTypeAndInitData later
	 * turns the blank back into "全部".
	 */
	@Override
	protected void initData() {
		mContacts = new ArrayList<Contacts>();
		customers = new LongSparseArray<String>();
		try {
			if (currentIntType == 0 && currentIntCategory == 0) {
				currentCategory = "";
				getAllCustomer();
			} else {
				getCustomerByTypeAndCategory();
			}
		} catch (SQLException e) {
			// A database error is logged and the load ends with whatever contacts were added
			// before it.
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}

	/**
	 * Loads every cached customer. Each customer with a name becomes a contact; customers with an
	 * empty name still go into the id map but are not listed.
	 */
	public void getAllCustomer() throws SQLException {
		mCustomers = cacheDaoHelper.getCustomerList();
		if (mCustomers != null && mCustomers.size() > 0) {
			mContacts.clear();
			for (Customer customer : mCustomers) {
				if (customer != null) {
					customers.put(customer.getId(), customer.getName());
					// pinyin为null或者pinyin全是数字排在字母后
					if (TextUtils.isEmpty(customer.getPinyin())
							|| TextUtils.isDigitsOnly(customer.getPinyin())) {
						customer.setPinyin("#");
					}
					if (!TextUtils.isEmpty(customer.getName())) {
						String managerName = null;
						if (!TextUtils.isEmpty(customer.getManagerName())) {
							if (!TextUtils.isEmpty(customer.getManagerName())) {
								managerName = "跟进人：" + customer.getManagerName();
							}
						} else {
							// Falls back to the cached user under managerId when the customer
							// carries no manager name; if no user is found the label stays null.
							User manageUser = cacheDaoHelper.getUserAccountById(customer.getManagerId());
							if (manageUser != null) {
								managerName = "跟进人：" + manageUser.getUserName();
							}
						}
						// Managers and bosses see the follow-up label; for any other role it is
						// set to null. The constant on the left keeps a null role code from
						// throwing.
						if ("role_manager".equals(userAccount
								.getRoleCode())
								|| "role_boss".equals(userAccount
								.getRoleCode())) {
							customer.setManagerUserName(managerName);
						} else {
							customer.setManagerUserName(null);
						}

						mContacts.add(customer);
					}

				}
			}
		}
	}

	/**
	 * Chooses the cache query by which filters are set: category only uses the flag query, type
	 * only the type query, and both the combined query. Example: type 潜在 (1) with category 企业 (1)
	 * calls getCustomerListByTypeAndFlag(1, 1). Unlike getAllCustomer it does not fill the id map.
	 */
	public void getCustomerByTypeAndCategory() throws SQLException {

		if(currentIntType == 0 && currentIntCategory != 0) {
			mCustomers = cacheDaoHelper.getCustomerListByFlag(currentIntCategory);
		} else if (currentIntType != 0 && currentIntCategory == 0) {
			mCustomers = cacheDaoHelper.getCustomerListByType(currentIntType);
		} else if (currentIntType != 0 && currentIntCategory != 0) {
			mCustomers = cacheDaoHelper.getCustomerListByTypeAndFlag(currentIntType, currentIntCategory);
		}

		// A null or empty result skips the loop and leaves mContacts as the empty list made in
		// initData.
		if (mCustomers != null && mCustomers.size() > 0) {
			mContacts.clear();
			for (Customer customer : mCustomers) {
				if (customer != null) {
					// pinyin为null或者pinyin全是数字排在字母后
					if (TextUtils.isEmpty(customer.getPinyin())
							|| TextUtils.isDigitsOnly(customer.getPinyin())) {
						customer.setPinyin("#");
					}
					if (!TextUtils.isEmpty(customer.getName())) {
                        String managerName = null;
                        if (!TextUtils.isEmpty(customer.getManagerName())) {
                            if (!TextUtils.isEmpty(customer.getManagerName())) {
                                managerName = "跟进人：" + customer.getManagerName();
                            }
                        } else {
                            User manageUser = cacheDaoHelper.getUserAccountById(customer.getManagerId());
                            if (manageUser != null) {
                                managerName = "跟进人：" + manageUser.getUserName();
                            }
                        }
                        if ("role_manager".equals(userAccount
                                .getRoleCode())
                                || "role_boss".equals(userAccount
                                .getRoleCode())) {
                            customer.setManagerUserName(managerName);
                        } else {
                            customer.setManagerUserName(null);
                        }

						mContacts.add(customer);
					}

				}
			}
		}
	}


	/**
	 * Hands the contacts to the view and wires four handlers. Each handler that leaves the screen
	 * sets isBackFromMain first, so coming back does not reload.
	 */
	@Override
	protected void refreshView() {

		contactsView.setContacts(mContacts);
		contactsView.setOnClickListener(new ContactsView.CallBackInterface() {

			@Override
			public void todo(View v, Contacts contacts) {
				try {
					isBackFromMain = true;
					Customer customer = cacheDaoHelper.getCustomerById(contacts.getId());
					if (customer != null) {
						// customerFlag 1 opens the business screen and 2 the personal one,
						// matching the category ints for 企业 and 个人; any other flag opens nothing.
						if (customer.getCustomerFlag() == 1) {
							gotoFragmentInActivity(FragmentContainerActivity.class,
									BusinessCustomerMainFragment.class.getName(),
									INTENT_CURRENT_CUSTOMER, customer);
						} else if (customer.getCustomerFlag() == 2) {
							gotoFragmentInActivity(FragmentContainerActivity.class,
									PersonalCustomerMainFragment.class.getName(),
									INTENT_CURRENT_CUSTOMER, customer);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		contactsView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pull to refresh runs refreshData on a new background thread rather than on the
				// UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						refreshData();
					}
				}).start();
			}
		});
		contactsView.setOnDragToRightListener(contactsView.new DialCallBack() {
			public void todo(View v, Contacts o) {

				try {
					isBackFromMain = true;
					Customer customer = cacheDaoHelper.getCustomerById(o.getId());
					if(customer != null) {
						autoAddRecord(getActivity(), userAccount,customer,"电话");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				super.todo(v, o);
			}
		});
		contactsView.setOnDragToLeftListener(contactsView.new SmsCallBack() {
			public void todo(View v, Contacts o) {
				try {
					isBackFromMain = true;
					Customer customer = cacheDaoHelper.getCustomerById(o.getId());
					if(customer != null) {
						// Same as dialing, but records a text-message contact before the view's
						// own SMS handling.
						autoAddRecord(getActivity(), userAccount,customer,"短信");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				super.todo(v, o);
			}
		});

	}


	/**
	 * Asks the server for customers, sending company, user, role and the largest timestamp found
	 * in the cached customers. It starts only when processCounter is zero, adds one progress count
	 * before the request and removes it on success. The list is reloaded only if the counter is
	 * back to zero and the reply holds a non-empty customerList array, so an empty reply leaves
	 * the list as it was.
	 */
	@Override
	public void refreshData() {
		try {
			if (processCounter.get() == 0) {
				addProgress();
				long customerTimestamp = cacheDaoHelper
						.getMaxTimestampFromCustomer();
				InterfaceManagerCustomer.getCustomerList(getActivity(),
						userAccount.getCompanyId(), userAccount.getId(),
						userAccount.getRoleCode(), customerTimestamp,
						new ISuccessResponseHandler<Object>() {

							@Override
							public void success(Object retObj)
									throws Exception {
								removeProgress();
								if (processCounter.get() == 0) {
									// 处理返回值
									if (retObj != null
											&& retObj instanceof JSONObject) {
										JSONObject json = (JSONObject) retObj;
										if (json.has("customerList")) {
											JSONArray customers = json
													.getJSONArray("customerList");

											if (customers != null
													&& customers.length() > 0) {
												// 有客户数据返回时重新加载列表
												initDataProcess();
											}
										}
									}
								}
							}
						},
						new RefreshErrorResponseHandler());
			}
		} catch (SQLException e) {
			// Failure reading the cached timestamp is logged and no request is sent.
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}


	@Override
	protected void setTitleBarTitles() {

		// The first title shows only currentType; after the panel is toggled it becomes category
		// plus type, with the up or down arrow matching isOpen.
		setOnlyOneTitle(currentType,
				R.drawable.customer_manager_title_down,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (currentIntCategory == 0 && currentIntType == 0) {
							refreshFilterBar();
						}
						if (isOpen) {
							mFilterBarLinearLayout.setVisibility(View.GONE);
							isOpen = false;
							setOnlyOneTitle(currentCategory+currentType,
									R.drawable.customer_manager_title_down,
									this);
						} else {
							mFilterBarLinearLayout.setVisibility(View.VISIBLE);
							isOpen = true;
							setOnlyOneTitle(currentCategory+currentType,
									R.drawable.customer_manager_title_up, this);
						}
					}
				});
		super.setTag("跟进");
	}

	@Override
	protected void setTitleBarLeftBtn() {
	}

	@Override
	protected void setTitleBarRightBtn() {
	}

	/**
	 * Turns an empty name back into all with int 0, which covers the blank category that initData
	 * leaves, then starts a reload and sets the title to category plus type, e.g. "企业" + "成交客户".
	 */
	public void changeTypeAndInitData() {
		if(TextUtils.isEmpty(currentCategory)) {
			currentCategory = CUSTOMER_CATEGORY_ALL;
			currentIntCategory = 0;
		}
		if(TextUtils.isEmpty(currentType)) {
			currentType = CUSTOMER_TYPE_ALL;
			currentIntType = 0;
		}

		initDataProcess();
		mTitleBar.setTitleText(currentCategory+currentType, 1);
	}


	/**
	 * 该方法为自动访问记录的方法 参数mContext为上下文对象 参数userAccount是当前登录用户 参数customer是需要访问的客户
	 * 参数type是访问的类型--目前包含：电话、短信
	 */
	public static void autoAddRecord(final Context mContext,
									 User userAccount,
									 final Customer customer,
									 String type) {
		// Example: type "电话" gives "与客户进行了一次电话联系". Both response handlers are empty, so the
		// outcome of the request is ignored.
		String recordContent = "与客户进行了一次" + type + "联系";

		InterfaceManagerCustomer.addCustomerRecord(mContext,
				userAccount.getId(), customer.getId(),
				recordContent, 0, 0, "", "",
				new ISuccessResponseHandler<Object>() {

					@Override
					public void success(Object retObj) throws Exception {
						// 一旦成功，无需任何处理
					}
				}, new IErrorResponseHandler<String>() {

					@Override
					public void error(String retObj) throws Exception {
					}
				});
	}
}
