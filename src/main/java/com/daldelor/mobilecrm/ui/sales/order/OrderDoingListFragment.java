/*
 * Shows one user's in-progress orders as a pull-to-refresh list, ten per page, newest first. A
 * pull-down or refreshData call asks the server for the first page and then rebuilds the list from
 * the local cache entry "orderListOrderByCreateTime". A pull-up fetches the next page, parses
 * "ordersList" from the response and appends those orders. currentIndex links the two paths: a
 * reload sets it to 1 and each non-empty page adds one. Tapping a row stores isHistoryOrder=false
 * and opens the order in SalesContractMainFragment; the title bar's right button opens the history
 * list.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 订单--进行中列表
 * 
 */
public class OrderDoingListFragment extends CrmBaseTitleBarLoadDataFragment {
    @InjectView(R.id.listView)
    protected RafPullToRefreshListView mListView;
    @InjectView(R.id.empty)
    protected ScrollView empty;

    /**
     * Orders bound to the adapter. refreshView replaces this reference with the cached list, and
     * refreshDataByPage appends to it.
     */
    private List<Order> contracts;

    private OrderListAdapter adapter;

    /**
     * Count of pages already loaded; the next page starts at currentIndex * DATA_SUM_IN_ONE_PAGE.
     */
    private int currentIndex = 0;
    private static final int DATA_SUM_IN_ONE_PAGE = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter needs the signed-in user and the cache helper to fill in customer names and
        // decide whether to show the manager line.
        adapter = new OrderListAdapter(getActivity(), userAccount, cacheDaoHelper);
        mListView.setAdapter(adapter);
        mListView.setEmptyView(empty);
        // BOTH turns on both gestures: pull-down runs a full reload and pull-up loads one more
        // page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshDataByPage();
            }
        });
    }

    /**
     * Appends the next page of in-progress orders to the current list.
     */
    private void refreshDataByPage() {
        addProgress();
        // With currentIndex = 2 the request is offset 20, size 10, sorted by create_time
        // descending.
        InterfaceManagerOrder.getOrderList(getActivity(), userAccount.getCompanyId(), userAccount.getId(), 0,
                "create_time", "desc", currentIndex * DATA_SUM_IN_ONE_PAGE, DATA_SUM_IN_ONE_PAGE,
                new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        JSONObject object = new JSONObject(retObj.toString());
                        if (object != null && object.has("ordersList")) {
                            JSONArray array = object.getJSONArray("ordersList");
                            // An empty or absent array leaves currentIndex unchanged, so the next
                            // pull-up asks for the same offset again.
                            if (array != null && array.length() > 0) {
                                List<Order> salesContracts = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    Order contract = new Order();
                                    contract.fromJsonObject(array.getJSONObject(i));
                                    salesContracts.add(contract);
                                }
                                contracts.addAll(salesContracts);
                                adapter.setList(contracts);
                                // Advances only after rows have been appended, so offsets stay in
                                // step with what is on screen.
                                currentIndex++;
                            }
                        }
                        // Runs whether or not rows arrived, so the progress indicator and the
                        // pull-up spinner both stop.
                        removeProgress();
                        mListView.onRefreshComplete();
                    }
                }, new RefreshErrorResponseHandler());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshView() {
        try {
            // Rebuilds the list from the cached order list under this key, not from any response
            // body.
            DaoCache cachedCustomer = new DaoCache(mActivity,
                    cacheDaoHelper.getCommonCacheByKey("orderListOrderByCreateTime"));
            if (cachedCustomer != null) {
                contracts = cachedCustomer.getOrderList();
            }

            adapter.setList(contracts);

            // Set on every refresh; each call replaces the previous listener.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Order contract = (Order) parent.getAdapter().getItem(position);
                    // Records in the "app_cache" preferences that the opened order came from the
                    // in-progress list.
                    SharedPreferencesUtil.putSharePre(getActivity(), "app_cache",
                            "isHistoryOrder", false);
                    gotoFragmentInActivity(FragmentContainerActivity.class,
                            SalesContractMainFragment.class.getName(), "contract",
                            contract);
                }
            });
        } catch (Exception e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    @Override
    public void refreshData() {
        // Starts a reload only while processCounter reads zero; otherwise the call does nothing.
        if (processCounter.get() == 0) {
            addProgress();
            currentIndex = 0;
            InterfaceManagerOrder.getOrderList(getActivity(), userAccount.getCompanyId(), userAccount.getId(), 0,
                    "create_time", "desc", currentIndex * DATA_SUM_IN_ONE_PAGE, DATA_SUM_IN_ONE_PAGE,
                    new ISuccessResponseHandler<Object>() {

                        @Override
                        public void success(Object retObj) throws Exception {
                            // Leaves currentIndex at 1 because page 0 is now loaded, so the next
                            // pull-up requests offset 10.
                            currentIndex = 0;
                            currentIndex++;
                            removeProgress();
                            // The success body is not parsed here; the list is refilled from the
                            // cache by refreshView.
                            refreshView();
                            mListView.onRefreshComplete();
                        }
                    }, new RefreshErrorResponseHandler());
        }
    }

    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("我的订单");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
        // The "历史" button opens the finished-order list in a container activity.
        mTitleBar.setRightButton("历史", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoFragmentInActivity(FragmentContainerActivity.class,
                        OrderFinishedListFragment.class.getName());
            }
        });
    }

}
