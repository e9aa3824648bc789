/*
 * Shows the main page of a business customer, using the Customer passed in the host activity's
 * intent under "customer". From it the page builds a header, a quick-contact bar, a four-item
 * horizontal menu and a title-bar action menu. Each menu item swaps a child fragment into one
 * container. After setup, getMainInfo asks the server for the customer's main info. On success it
 * reloads the customer from the local cache, posts a view refresh to mHandler and updates the menu
 * counts and id sets. Save actions (upgrade, delete) call the server, then either reload or write
 * "app_cache" preference flags and close the activity.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.RecordFragment;
import com.daldelor.mobilecrm.ui.common.SelectUserActivity;
import com.daldelor.mobilecrm.ui.sales.order.SalesContractAddFragment;
import com.daldelor.mobilecrm.ui.sales.order.SalesContractListFragment;
import com.daldelor.mobilecrm.ui.view.HorizontalMenuItem;
import com.daldelor.mobilecrm.ui.view.HorizontalMenuView;
import com.daldelor.mobilecrm.ui.view.MainPageHeaderView;
import com.daldelor.mobilecrm.ui.view.QuickContactView;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PhoneUtils;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 客户主页
 */
public class BusinessCustomerMainFragment extends CrmBaseTitleBarLoadDataFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_customer_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((FragmentContainerActivity) getActivity()).setProgress(new ProgressTitleUtil(mTitleBar));// 默认为进度条
		mProgress = ((FragmentContainerActivity) getActivity()).getProgress();

		// A separate dialog progress used only by the save actions, started through
		// addProgressSave before the upgrade and delete calls.
		mProgressSave = new ProgressDialogUtil(getActivity(), false); // 保存数据加载框

		// 传输过来显示的客户
		customer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
		// Without a "customer" extra nothing is set up: no title, buttons, menu or server load,
		// and customerId stays 0.
		if (customer != null) {
			setTitleBarTitles();
			setTitleBarLeftBtn();
			setTitleBarRightBtn();
			// customerId must be set before initMenuItems, which hands it to every child fragment,
			// and before getMainInfo uses it in the request.
			customerId = customer.getId();
			initMenuItems();
			// 请求后台数据来更新关联客户，记录，合同的数量
			getMainInfo();
		}
	}

	/**
	 * Requests main info for the current user and customerId; errors go to
	 * RefreshErrorResponseHandler, and retObj is not read on success.
	 */
	public void getMainInfo() {
		InterfaceManagerCustomer.getCustomerMainInfo(getActivity(), userAccount.getId(), customerId,
				new ISuccessResponseHandler<Object>() {
					
					@Override
					public void success(Object retObj) throws Exception {
						// The fresh data is taken from cacheDaoHelper by id, replacing the field;
						// if this yields null, refreshView and refreshMenuItems both skip their
						// work through their null checks.
						customer = cacheDaoHelper.getCustomerById(customerId);
						mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
						// Runs directly, whereas the view refresh above is only queued on
						// mHandler.
						refreshMenuItems();// 刷新菜单数据
					}
				}, new RefreshErrorResponseHandler());
	}

	/**
	 * Item order is fixed: records (0), linked customers (1), orders (2), opportunities (3).
	 * refreshMenuItems updates subtitles by these indices, so reordering here breaks it. Every
	 * item shows its fragment in R.id.customerMainContainer through the child fragment manager.
	 */
	private void initMenuItems() {

		FragmentManager fragmentManager = getChildFragmentManager();
		int fragmentContainer = R.id.customerMainContainer;
		List<HorizontalMenuItem> items = new ArrayList<HorizontalMenuItem>();
		// 记录信息按钮
		recordFragment = new RecordFragment(customerId, "businessCustomer",
				TextUtils.isEmpty(customer.getRecordIdSet()) ? "0" : customer.getRecordIdSet(), true);
		// The subtitle shows the customer's record count as text.
		items.add(new HorizontalMenuItem("记录", TextUtils.isEmpty(String.valueOf(customer.getRecordCount())) ? "0"
				: String.valueOf(customer.getRecordCount()), R.drawable.common_main_record,
				mHorizontalMenu.new ItemOnClickListener(fragmentManager, recordFragment, fragmentContainer)));

		// 关联客户按钮
		linkmanFragment = new PersonalCustomerListFragment(customerId, "businessCustomer",
				TextUtils.isEmpty(customer.getLinkmanIdSet()) ? "0" : customer.getLinkmanIdSet());
		items.add(new HorizontalMenuItem("关联客户", TextUtils.isEmpty(String.valueOf(customer.getLinkmanCount())) ? "0"
				: String.valueOf(customer.getLinkmanCount()), R.drawable.common_main_linkman,
				mHorizontalMenu.new ItemOnClickListener(fragmentManager, linkmanFragment, fragmentContainer)));
		
		// 合同订单按钮
		orderFragment = new SalesContractListFragment(customerId, "businessCustomer",
				TextUtils.isEmpty(customer.getOrderIdSet()) ? "0" : customer.getOrderIdSet());
		items.add(new HorizontalMenuItem("订单", TextUtils.isEmpty(String.valueOf(customer.getOrderCount())) ? "0"
				: String.valueOf(customer.getOrderCount()), R.drawable.common_main_order,
				mHorizontalMenu.new ItemOnClickListener(fragmentManager, orderFragment, fragmentContainer)));
		// 销售机会按钮
		items.add(new HorizontalMenuItem("机会", "", R.drawable.common_main_chance,
				mHorizontalMenu.new ItemOnClickListener(fragmentManager, new RelationChnaceFragment(customerId), fragmentContainer)));
		
		// 设置菜单项
		mHorizontalMenu.setItems(items);
	}

	/**
	 * Nothing to do here; loading starts in onViewCreated through getMainInfo.
	 */
	@Override
	protected void initData() {
	}

	@Override
	protected void refreshView() {
		// Any exception while building the quick-contact bar or header is printed and swallowed.
		try {
			if (customer != null) {
				// 初始化快速联系
				initQuickContact();
				// 设置主页头
				String url = customer.getLogoCompressedSrc(mActivity);
				String managerName = null;
				// Only the manager and boss roles see the follow-up person line; for other roles,
				// or an empty name, managerName stays null when passed to the header.
				if ("role_manager".equals(userAccount.getRoleCode())
						|| "role_boss".equals(userAccount.getRoleCode())) {
					if (!TextUtils.isEmpty(customer.getManagerName())) {
						managerName = "跟进人：" + customer.getManagerName();
					}
				}
				mCustomerHeader.setHeaders(customer.getName(), customer.getMainLinkmanName(), managerName, url,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 客户详情
								gotoFragmentInActivity(FragmentContainerActivity.class,
										BusinessCustomerDeatilFragment.class.getName(), "customer", customer);
							}

						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshData() {
		// A refresh is a full server reload, not just a re-render of the cached customer.
		getMainInfo();
	}

	/**
	 * Rewrites the subtitles at indices 0–2 and the id sets of the three kept fragments, using "0"
	 * for an empty id set; database-related exceptions are logged under "DATABASE".
	 */
	public void refreshMenuItems() {
		try {
			if (customer != null) {
				// 刷新记录按钮
				mHorizontalMenu.setItemSubTitle(0,
						TextUtils.isEmpty(String.valueOf(customer.getRecordCount())) ? "0" : String.valueOf(customer
								.getRecordCount()));
				recordFragment.setRecordIdSet(TextUtils.isEmpty(customer.getRecordIdSet()) ? "0"
						: customer.getRecordIdSet());

				// 刷新关联客户按钮
				mHorizontalMenu.setItemSubTitle(1, TextUtils.isEmpty(String.valueOf(customer.getLinkmanCount())) ? "0"
						: String.valueOf(customer.getLinkmanCount()));
				linkmanFragment.setLinkmanIdSet(TextUtils.isEmpty(customer.getLinkmanIdSet()) ? "0" : customer
						.getLinkmanIdSet());

				// 刷新订单按钮
				mHorizontalMenu.setItemSubTitle(2, TextUtils.isEmpty(String.valueOf(customer.getOrderCount())) ? "0"
						: String.valueOf(customer.getOrderCount()));
				orderFragment.setOrderIdSet(TextUtils.isEmpty(customer.getOrderIdSet()) ? "0" : customer.getOrderIdSet());
			}
		} catch (Exception e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("客户主页");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		// Returns without a right button when either value is missing.
		if (userAccount == null || customer == null) {
			return;
		}
		// 判断用户是不是该客户的所有者
		if (userAccount.getId() == customer.getManagerId()) {
			mTitleBar.setRightButton(R.drawable.customer_manager_right, null);
			List<MenuItem> items = new ArrayList<MenuItem>();
			items.add(new MenuItem("添加关联客户", R.drawable.customer_menu_add_customer, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The opened fragment receives this customer's id under "customerId".
					gotoFragmentInActivity(FragmentContainerActivity.class, CustomerAddFragment.class.getName(),
							"customerId", customerId);// 把客户的Id传过去
				}
			}));
			items.add(new MenuItem("添加订单", R.drawable.customer_menu_add_order, new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoFragmentInActivity(FragmentContainerActivity.class, SalesContractAddFragment.class.getName(),
							"customerId", customerId);// 把客户的Id传过去
				}
			}));
			items.add(new MenuItem("转化晋级", R.drawable.customer_menu_add_update, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Upgrade moves type 1 to 2 and type 2 to 3. Any other type, including 3,
					// leaves toTypeInt at 0, which the check below rejects with a toast. For
					// example, type 2 gives finalType 3, and the dialog asks about "成交客户".
					int typeInt = customer.getCustomerType();
					int toTypeInt = 0;
					if (typeInt == 1) {
						toTypeInt = 2;
					} else if (typeInt == 2) {
						toTypeInt = 3;
					}
					final int finalType = toTypeInt;
					if (finalType < 1) {
						ToastUtil.msgShow(getActivity(), "该客户已经是成交客户,不需要晋级", Toast.LENGTH_SHORT);
						return;
					}
					AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
					dialogUtil.showDialog("提醒", "确认将该客户转化晋级为"
							+ getCustomerType(finalType) + "吗？", "确认", "取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										// The new type is written to the local object only once
										// the server has confirmed the upgrade.
										addProgressSave();
										// 服务器端
										InterfaceManagerCustomer.upgradeCustomer(getActivity(), userAccount.getId(),
												customerId, finalType,
												new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

													@Override
													public void callback(Object obj) {
														// The two "app_cache" entries record that the level
														// changed and store the new type's name, for example
														// "意向客户" for finalType 2. refreshData then reloads
														// from the server, so the cached copy replaces this
														// object.
														customer.setCustomerType(finalType);
														ToastUtil.msgShow(getActivity(), "晋级成功", Toast.LENGTH_SHORT);
														SharedPreferencesUtil.putSharePre(getActivity(),
																"app_cache",
																"isCustomerLevelChange",
																true);
														SharedPreferencesUtil.putSharePre(getActivity(),
																"app_cache",
																"currentCustomerType",
																getCustomerType(finalType));
														refreshData();
													}
												}), new SaveErrorResponseHandler());
									} catch (Exception e) {
										LogUtil.e("DATA", "数据异常", e);
									}
								}
							}, null);
				}
			}));
			items.add(new MenuItem("客户指派", R.drawable.customer_menu_customer_distribution, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 指派给下属
					Intent intent = new Intent(getActivity(), SelectUserActivity.class);
					// Opens the user picker in multi-select mode to assign this customer; the
					// result arrives in onActivityResult under request code 111.
					intent.putExtra("isMulSelect", true);
					intent.putExtra("managerId", userAccount.getId());
					intent.putExtra("dispatchCustomerId", customerId);
					intent.putExtra("dispatchList", true);
					startActivityForResult(intent, 111);
				}
			}));
			// Only the manager and boss roles get delete, which the dialog warns also removes
			// linked personal customers and orders.
			if ("role_manager".equals(userAccount.getRoleCode())
					|| "role_boss".equals(userAccount.getRoleCode())) {// 经理对客户的删除操作，删除所有该客户相关数据
				items.add(new MenuItem("删除", R.drawable.customer_menu_delete_customer, new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
						dialogUtil.showDialog("提醒", "确认删除该客户吗？此操作会同时把该企业客户所关联的所有个人客户及订单全部删除！",
								"确认", "取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Progress is shown before the request, and a failure goes
										// to SaveErrorResponseHandler.
										addProgressSave();
										try {
											InterfaceManagerCustomer.deleteCustomer(getActivity(),
													userAccount.getId(), customerId,
													new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

														@Override
														public void callback(Object obj) {
															// Sets the list-refresh flag under "app_cache"
															// before finishing, so the previous screen can see
															// the deletion.
															SharedPreferencesUtil.putSharePre(mActivity,
																	"app_cache",
																	"isNeedRefreshList",
																	true);// 客户列表刷新
															getActivity().finish();// 删除成功，返回到上一级
														}
													}), new SaveErrorResponseHandler());
										} catch (Exception e) {
											LogUtil.e("DATA", "数据异常", e);
										}
									}
								}, null);
					}
				}));
			}
			mTitleBar.setMenuItems(items);
		} else {
			if ("role_manager".equals(userAccount.getRoleCode())
					|| "role_boss".equals(userAccount.getRoleCode())) {// 经理对客户的删除操作
				// A manager or boss who does not own the customer gets the same delete flow as the
				// owner, as the only menu item.
				mTitleBar.setRightButton(R.drawable.customer_manager_right, null);
				List<MenuItem> items = new ArrayList<MenuItem>();
				items.add(new MenuItem("删除", R.drawable.customer_menu_delete_customer, new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
						dialogUtil.showDialog("提醒", "确认删除该客户吗？此操作会同时把该企业客户所关联的所有个人客户及订单全部删除！",
								"确认", "取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										addProgressSave();
										try {
											InterfaceManagerCustomer.deleteCustomer(getActivity(),
													userAccount.getId(), customerId,
													new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

														@Override
														public void callback(Object obj) {
															SharedPreferencesUtil.putSharePre(mActivity,
																	"app_cache",
																	"isNeedRefreshList",
																	true);// 客户列表刷新
															getActivity().finish();// 删除成功，返回到上一级
														}
													}), new SaveErrorResponseHandler());
										} catch (Exception e) {
											LogUtil.e("DATA", "数据异常", e);
										}

									}
								}, null);
					}
				}));
				mTitleBar.setMenuItems(items);
			}
		}
	}

	/**
	 * Maps 1, 2 and 3 to type names, and anything else to "". The upgrade flow calls it only with
	 * 2 or 3.
	 */
	private String getCustomerType(int type) {
		String customerType = "";
		if (type == 1) {
			customerType = "潜在客户";
		} else if (type == 2) {
			customerType = "意向客户";
		} else if (type == 3) {
			customerType = "成交客户";
		}
		return customerType;
	}

	/**
	 * 初始化快速联系条
	 */
	private void initQuickContact() {
		// The bar is hidden first and shown only after its menu is set, so a null customer leaves
		// it hidden.
		mQuickContact.setVisibility(View.GONE);
		if (customer != null) {
			List<MenuItem> menus = new ArrayList<MenuItem>();
			menus.add(new MenuItem("打电话", R.drawable.view_quick_contact_phone, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each contact action adds a follow-up record through autoAddRecord before
					// opening the dialer, SMS or email app with the main linkman's contact.
					CustomerManagerFragment.autoAddRecord(mActivity, userAccount, customer, "电话"); // 自动产生一条跟进记录
					PhoneUtils.dialPhone(mActivity, customer.getMainLinkmanPhone());
				}
			}));
			menus.add(new MenuItem("发短信", R.drawable.view_quick_contact_sms, new OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomerManagerFragment.autoAddRecord(mActivity, userAccount, customer, "短信"); // 自动产生一条跟进记录
					PhoneUtils.smsPhone(mActivity, customer.getMainLinkmanPhone());
				}
			}));
			menus.add(new MenuItem("发邮件", R.drawable.view_quick_contact_email, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A record is added only when an email address exists, but the email app is
					// opened either way.
					if (!TextUtils.isEmpty(customer.getMainLinkmanEmail())) {
						CustomerManagerFragment.autoAddRecord(mActivity, userAccount, customer, "邮件"); // 自动产生一条跟进记录
					}
					PhoneUtils.sendEmail(mActivity, customer.getMainLinkmanEmail());
				}
			}));
			mQuickContact.setMenuItems(menus);
			mQuickContact.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK closes this page whatever the request code; the assign picker (111) is the
		// only request started here. Other result codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			getActivity().finish();// 返回到上一级
		}
	}

	/**
	 * Views injected by RoboGuice from the inflated layout by id.
	 */
	@InjectView(R.id.customerHeader)
	private MainPageHeaderView mCustomerHeader;
	@InjectView(R.id.horizontalMenu)
	private HorizontalMenuView mHorizontalMenu;
	@InjectView(R.id.quickContact)
	private QuickContactView mQuickContact;
	Fragment mFragment;
	/**
	 * The three child fragments are kept so refreshMenuItems can pass them new id sets after each
	 * reload.
	 */
	private RecordFragment recordFragment;
	private PersonalCustomerListFragment linkmanFragment;
	private SalesContractListFragment orderFragment;
	/**
	 * Starts as the intent's object and is replaced by the cached copy after each successful
	 * getMainInfo; customerId is fixed from it in onViewCreated.
	 */
	private Customer customer;
	private long customerId;
}
