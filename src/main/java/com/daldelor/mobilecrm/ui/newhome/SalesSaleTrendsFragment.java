/*
 * Shows a company's sales activity log as a pull-to-refresh timeline, optionally limited to
 * selected users. Cached entries are read first in initData from a local common cache and bound in
 * refreshView, which also wires image and reference taps. Server pages are requested through
 * InterfaceManagerSalesLog with an offset of currentPagerIndex times 20. Pulling down restarts at
 * page 0, and pulling up appends the next page through pullUpToAddMore. Managers and bosses get a
 * title-bar menu that clears the user filter or opens a user picker; the picker's result rebuilds
 * selectUserIds in onActivityResult and reloads from offset 0.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.clue.Clue;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.record.SalesLog;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerClue;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.net.InterfaceManagerSalesLog;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.SelectUserActivity;
import com.daldelor.mobilecrm.ui.followup.BusinessCustomerMainFragment;
import com.daldelor.mobilecrm.ui.followup.PersonalCustomerMainFragment;
import com.daldelor.mobilecrm.ui.sales.clue.ClueDetailFragment;
import com.daldelor.mobilecrm.ui.sales.order.SalesContractMainFragment;
import com.daldelor.mobilecrm.ui.view.map.LocationClickListener;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.ui.view.timeline.TimeLine;
import com.daldelor.raf.ui.view.timeline.TimeLineContent;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Runs in two modes set by isNoTitle: with a title bar, where photo taps open a person's page and
 * managers get a filter menu, or embedded without any of those.
 */
public class SalesSaleTrendsFragment extends CrmBaseTitleBarLoadDataFragment {

	@InjectView(R.id.recordListView)
	private TimeLine mTimeLine;
	private View mRootView;
	// 销售动态列表
	private List<TimeLineContent> mTimeLineContents;
	/**
	 * Dialog-style indicator shown while a tapped timeline reference is resolved; it is separate
	 * from the timeline's own loading state used by addProgress and removeProgress.
	 */
	private IProgress progress;

	// 销售动态筛选
	private static final int SELECT_TRENDS_REQUEST_CODE = 111;
	/**
	 * User ids from the last picker result, sent back to the picker so they appear preselected;
	 * null after choosing "全部".
	 */
	private ArrayList<String> mSelectTrendsIdList = null;

	private final int SALES_TRENDS_SUM_IN_ONE_PAGER = 20;
	/**
	 * Zero-based index of the last page merged into the list; the request offset is this value
	 * times 20, so index 2 means rows 40 to 59.
	 */
	private int currentPagerIndex;

	/**
	 * Field initializers run before this constructor body, so the userId given here replaces the
	 * empty default declared below; an empty id means no user filter.
	 */
	public SalesSaleTrendsFragment(String userId, boolean isNoTitle) {
		this.selectUserIds = userId;
		this.isNoTitle = isNoTitle;
	}

	public SalesSaleTrendsFragment() {

	}

	private String selectUserIds = "";
	private String selectUserName = "";

	/**
	 * When true, the title bar, manager menu and photo-tap navigation are all left unset.
	 */
	private boolean isNoTitle = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_sales_sale_trends,
				container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The timeline itself becomes the base class's progress view, so base loading calls show
		// their state on the list.
		mProgress = mTimeLine;
		setTitleBarTitles();
		setTitleBarLeftBtn();
		setTitleBarRightBtn();
		progress = new ProgressDialogUtil(getActivity(), false);
		mTimeLine
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down always restarts from the first page of 20.
						currentPagerIndex = 0;
						refreshData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The request asks for the page after the current one, so the first pull-up
						// asks for offset 20 and the third for offset 60, always 20 rows at a time.
						// The page index is advanced only once the page has been added.
						addProgress();
						InterfaceManagerSalesLog.getSaleslogByUserId(
								getActivity(), userAccount.getCompanyId(),
								userAccount.getId(), (currentPagerIndex + 1)
										* SALES_TRENDS_SUM_IN_ONE_PAGER,
								SALES_TRENDS_SUM_IN_ONE_PAGER, selectUserIds,
								new ISuccessResponseHandler<Object>() {

									@Override
									public void success(Object retObj)
											throws Exception {
										removeProgress();
										pullUpToAddMore(retObj.toString());
										// Incremented only after a successful merge, so a failed
										// request leaves the index unchanged and the next pull-up
										// asks for the same offset again.
										currentPagerIndex++;
									}
								}, new RefreshErrorResponseHandler());
					}
				});

		// Sets the base-class flag isOnlyInitOnce only in titled mode; embedded instances leave it
		// at its inherited value.
		if (!isNoTitle) {
			isOnlyInitOnce = true;
		}
	}

	/**
	 * Parses one server page and appends its entries to mTimeLineContents, then rebinds the list.
	 * A response without a "salesLogList" key changes nothing. Each entry is decorated with the
	 * poster's name and photo from the local user cache.
	 */
	private void pullUpToAddMore(String jsonStr) throws Exception {
		JSONObject object = new JSONObject(jsonStr);

		if (object != null && object.has("salesLogList")) {
			JSONArray array = object.getJSONArray("salesLogList");
			if (array == null) {
				return;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				SalesLog salesLog = new SalesLog();
				salesLog.fromJsonObject(o);
				// The poster is resolved against the local user cache; when no user is found, the
				// entry keeps what its JSON supplied and gets no photo or location listener here.
				final User user = cacheDaoHelper.getUserAccountById(salesLog
						.getUserId());
				if (user != null) {
					salesLog.setUserName(user.getUserName());
					salesLog
							.setUserPicUrl(user.getPhotoCompressedSrc(mActivity));
					if (!isNoTitle) {
						salesLog.setUserPicOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Map<String, Serializable> params = new HashMap<String, Serializable>();
								params.put(
										PersonalMainFragment.INTENT_CURRENT_PERSONAL,
										user.getId());
								gotoFragmentInFragmentContainerActivity(
										PersonalMainFragment.class.getName(),
										params);
							}
						});
					}

					// Unlike initData, the location listener is attached only when the poster is
					// known locally.
					salesLog.setlocationPointClickListener(new LocationClickListener(this));
				}

				mTimeLineContents.add(salesLog);

			}
			// The whole accumulated list is handed to the timeline again, not just the new page.
			mTimeLine.setTimeLineContents(mTimeLineContents);

		}
	}

	/**
	 * Rebuilds the list from the local cache, resetting the page index to 0. The cache key depends
	 * on the filter: "salesLogList" when selectUserIds is empty, otherwise "salesLogSubList". An
	 * empty cache returns with an empty list.
	 */
	@Override
	protected void initData() {
		try {
			currentPagerIndex = 0;
			mTimeLineContents = new ArrayList<TimeLineContent>();
			DaoCache daoCache;
			if (TextUtils.isEmpty(selectUserIds)) {
				daoCache = new DaoCache(mActivity,
						cacheDaoHelper
								.getCommonCacheByKey("salesLogList"));
			} else {
				daoCache = new DaoCache(mActivity,
						cacheDaoHelper
								.getCommonCacheByKey("salesLogSubList"));
			}
			if (daoCache == null) {
				return;
			}
			List<SalesLog> salesLogs = daoCache.getSalesLogList();
			if (salesLogs == null || salesLogs.isEmpty()) {
				return;
			}
			for (SalesLog salesLog : salesLogs) {
				final User user = cacheDaoHelper.getUserAccountById(salesLog
						.getUserId());
				if (user != null) {
					salesLog.setUserName(user.getUserName());
					salesLog
							.setUserPicUrl(user.getPhotoCompressedSrc(mActivity));
					if (!isNoTitle) {
						salesLog.setUserPicOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Map<String, Serializable> params = new HashMap<String, Serializable>();
								params.put(
										PersonalMainFragment.INTENT_CURRENT_PERSONAL,
										user.getId());
								gotoFragmentInFragmentContainerActivity(
										PersonalMainFragment.class.getName(),
										params);
							}
						});
					}
				} else {
					// Posters missing from the local user cache are shown with this placeholder
					// name and no photo.
					salesLog.setUserName("已删除用户");
					salesLog.setUserPicUrl(null);

				}
				salesLog.setlocationPointClickListener(new LocationClickListener(this));
				mTimeLineContents.add(salesLog);
			}
		} catch (Exception e) {
			// Any failure is only logged, so the list keeps whatever entries were added before the
			// exception.
			LogUtil.e("DATABASE", "数据库错误", e);
		}

	}

	/**
	 * Binds the current list and sets the two tap handlers. The image handler opens a photo pager.
	 * The reference handler opens the customer, clue or contract that a log entry points to, based
	 * on its class type.
	 */
	@Override
	protected void refreshView() {
		mTimeLine.setTimeLineContents(mTimeLineContents);
		mTimeLine.setOnClickItemImageListener(new TimeLine.onItemClickListener() {

			@Override
			public void OnItemClickListener(TimeLineContent content, View view,
					int position) {
				// Entries without images ignore the tap, so the pager is never started with an
				// empty list.
				if (content.getImageUrls(SalesSaleTrendsFragment.this
						.mActivity) == null
						|| content.getImageUrls(SalesSaleTrendsFragment.this
								.mActivity).isEmpty()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						ShowPhotosPagerFragmentActivity.class);
				intent.putStringArrayListExtra(
						"imageUrls",
						(ArrayList<String>) content
								.getImageUrls(SalesSaleTrendsFragment.this
										.mActivity));
				// The tapped image's position is passed as the pager's starting index.
				intent.putExtra("imageIndex", position);
				startActivity(intent);
			}
		});
		mTimeLine.setOnClickItemRefrenceListener(new TimeLine.onItemClickListener() {

			@Override
			public void OnItemClickListener(TimeLineContent content, View view,
					int position) {
				// Every item bound here comes from SalesLog objects, so the cast holds. The three
				// type checks are plain ifs, but at most one string can match.
				SalesLog salesLog = (SalesLog) content;
				// 跳转到客户
				if ("customer_info".equals(salesLog
						.getClassType())) {
					try {

						progress.showProgress();

						// Customers are looked up only in the local cache; a miss is reported as a
						// missing data permission rather than a missing record.
						Customer customer = cacheDaoHelper
								.getCustomerById(salesLog.getClassPk());

						if (customer != null) {
							progress.hideProgress();
							Map<String, Serializable> params = new HashMap<String, Serializable>();
							params.put("customer", customer);
							// Flag 1 opens the business-customer screen and 2 the personal one.
							// Any other value hides the indicator and opens nothing.
							if (customer.getCustomerFlag() == 1) {
								gotoFragmentInActivity(
										FragmentContainerActivity.class,
										BusinessCustomerMainFragment.class
												.getName(), params);
							} else if (customer.getCustomerFlag() == 2) {
								gotoFragmentInActivity(
										FragmentContainerActivity.class,
										PersonalCustomerMainFragment.class
												.getName(), params);
							}
						} else {
							progress.hideProgress();
							ToastUtil.msgShow(getActivity(), "无此数据权限", 0);
						}

					} catch (Exception e) {
						e.printStackTrace();
						progress.hideProgress();
						ToastUtil.msgShow(getActivity(), "数据库错误", 0);
					}

				}
				// 跳转到线索
				if ("clue_info".equals(salesLog
						.getClassType())) {
					// Clues are fetched from the server by their primary key; an error response is
					// reported to the user as a missing permission.
					progress.showProgress();
					InterfaceManagerClue.getClueInfo(getActivity(),
							salesLog.getClassPk(),
							new ISuccessResponseHandler<Object>() {

								@Override
								public void success(Object retObj)
										throws Exception {
									progress.hideProgress();
									JSONObject object = new JSONObject(retObj
											.toString());
									Clue clue = new Clue();
									clue.fromJsonObject(object);

									if (clue != null) {
										// Only a clue in state 0 opens its detail screen, in
										// "find" mode; every other state shows the no-permission
										// toast.
										if (clue.getState() == 0) {
											Map<String, Serializable> params = new HashMap<String, Serializable>();
											params
													.put(
															"salesLeadDisposeType",
															"find");
											params.put("clue",
													clue);
											gotoFragmentInActivity(
													FragmentContainerActivity.class,
													ClueDetailFragment.class
															.getName(), params);
										} else {
											ToastUtil.msgShow(getActivity(), "无此数据权限", 0);
										}
									}
								}
							}, new IErrorResponseHandler<String>() {

								@Override
								public void error(String retObj) throws Exception {
									progress.hideProgress();
									ToastUtil.msgShow(getActivity(), "无此数据权限", 0);
								}
							});
				}
				// 跳转到销售合同
				if ("orders_info".equals(salesLog
						.getClassType())) {
					progress.showProgress();
					InterfaceManagerOrder.getOrderDetail(getActivity(),
							salesLog.getClassPk(),
							new ISuccessResponseHandler<Object>() {

								@Override
								public void success(Object retObj)
										throws Exception {
									progress.hideProgress();

									JSONObject object = new JSONObject(retObj
											.toString());
									Order order = new Order();
									order.fromJsonObject(object);

									if (order != null) {
										// 已完成(2)或已终止(3)的订单作为历史订单打开
										SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "isHistoryOrder",
												order.getOrderStatus() == 2 || order.getOrderStatus() == 3);
										// The history flag is written to shared preferences before
										// navigation and replaces any value stored for an earlier
										// order.
										Map<String, Serializable> params = new HashMap<String, Serializable>();
										params.put(
												"contract",
												order);
										gotoFragmentInActivity(
												FragmentContainerActivity.class,
												SalesContractMainFragment.class
														.getName(), params);
									}
								}
							}, new IErrorResponseHandler<String>() {
								
								@Override
								public void error(String retObj) throws Exception {
									progress.hideProgress();
									ToastUtil.msgShow(getActivity(), "无此数据权限", 0);
									
								}
							});
				}
			}
		});
	}

	/**
	 * Reloads the page at the current index, which callers such as the pull-down handler set to 0
	 * first; the reply goes to RefreshSuccessResponseHandler.
	 */
	@Override
	public void refreshData() {
		addProgress();
		InterfaceManagerSalesLog.getSaleslogByUserId(getActivity(),
				userAccount.getCompanyId(), userAccount.getId(),
				currentPagerIndex * SALES_TRENDS_SUM_IN_ONE_PAGER,
				SALES_TRENDS_SUM_IN_ONE_PAGER, selectUserIds,
				new RefreshSuccessResponseHandler(),
				new RefreshErrorResponseHandler());
	}

	@Override
	protected void setTitleBarTitles() {
		if (!isNoTitle)
			setOnlyOneTitle("销售动态");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		if (!isNoTitle)
			setLeftBtnBack();
	}

	/**
	 * The menu is built only in titled mode and only for the role codes "role_boss" and
	 * "role_manager"; other users get no right button.
	 */
	@Override
	protected void setTitleBarRightBtn() {
		if (isNoTitle == true) {
			return;
		}
		if (!"role_boss".equals(userAccount.getRoleCode())
				&& !"role_manager".equals(userAccount
						.getRoleCode())) {
			return;
		}
		mTitleBar.setRightButton(R.drawable.filter_manager_right, null);

		List<MenuItem> items = new ArrayList<MenuItem>();

		// "全部" clears both the id string and the remembered picker list, so the next request and
		// the next picker launch are both unfiltered.
		items.add(new MenuItem("全部", R.drawable.filter_manager_right_all,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addProgress();
						selectUserIds = "";
						mSelectTrendsIdList = null;
						initDataProcess();
						// The page index is reset before the request, so the offset sent is always
						// 0.
						currentPagerIndex = 0;
						InterfaceManagerSalesLog.getSaleslogByUserId(
								getActivity(), userAccount.getCompanyId(),
								userAccount.getId(), currentPagerIndex
										* SALES_TRENDS_SUM_IN_ONE_PAGER,
								SALES_TRENDS_SUM_IN_ONE_PAGER, selectUserIds,
								new RefreshSuccessResponseHandler(),
								new RefreshErrorResponseHandler());
					}
				}));

		// "筛选" opens a multi-select user picker scoped to this manager; the result comes back in
		// onActivityResult under SELECT_TRENDS_REQUEST_CODE.
		items.add(new MenuItem("筛选", R.drawable.filter_manager_right_one,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SelectUserActivity.class);
						intent.putExtra(
								"isMulSelect",
								true);
						intent.putExtra(
								"managerId",
								userAccount.getId());
						intent.putExtra(
								"trendsList",
								true);
						// Earlier choices are passed along only when there are some, so the first
						// launch starts with nothing selected.
						if (mSelectTrendsIdList != null
								&& !mSelectTrendsIdList.isEmpty()) {
							intent
									.putStringArrayListExtra(
											"selectUserIds",
											mSelectTrendsIdList);
						}
						startActivityForResult(intent,
								SELECT_TRENDS_REQUEST_CODE);

					}
				}));
		mTitleBar.setMenuItems(items);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == SELECT_TRENDS_REQUEST_CODE) {
					selectUserIds = "";
					selectUserName = "";
					mSelectTrendsIdList = data
							.getStringArrayListExtra("userIdList");
					if (mSelectTrendsIdList != null
							&& mSelectTrendsIdList.size() > 0) {
						// 清空已筛选用户的销售动态缓存
						CommonCache commonCache = new CommonCache();
						// Storing an empty value under "salesLogSubList" clears the filtered cache
						// before the new selection is loaded.
						commonCache.setKey("salesLogSubList");
						commonCache.setValue("");
						if (commonCache != null) {
							cacheDaoHelper.saveCommonCache(commonCache);
						}
						// Builds the ids in picker order; for example, ids "12" and "15" give
						// "12,15". Names are added only for users found in the local cache.
						for (int i = 0; i < mSelectTrendsIdList.size(); i++) {
							User user = cacheDaoHelper.getUserAccountById(Long
									.parseLong(mSelectTrendsIdList.get(i)));
							if (i == 0) {
								selectUserIds += mSelectTrendsIdList.get(i);
								if (user != null) {
									selectUserName += user.getUserName();
								}
							} else {
								selectUserIds += "," + mSelectTrendsIdList.get(i);
								if (user != null) {
									selectUserName += "," + user.getUserName();
								}
							}
						}
						// 按筛选后的用户重新加载数据
						initDataProcess();
					}
					// The request is sent even when the picker returned no ids; selectUserIds is
					// then empty, so the page is unfiltered.
					addProgress();
					currentPagerIndex = 0;
					InterfaceManagerSalesLog.getSaleslogByUserId(getActivity(),
							userAccount.getCompanyId(), userAccount.getId(),
							currentPagerIndex * SALES_TRENDS_SUM_IN_ONE_PAGER,
							SALES_TRENDS_SUM_IN_ONE_PAGER, selectUserIds,
							new RefreshSuccessResponseHandler(),
							new RefreshErrorResponseHandler());
				}
			}
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}
}
