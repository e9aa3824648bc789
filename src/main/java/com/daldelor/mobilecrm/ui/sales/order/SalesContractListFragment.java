/*
 * Shows a pull-to-refresh list of orders linked to a customer, and opens an order's main page when
 * a row is tapped. The key type and order id set come in through the constructor and survive
 * recreation through the saved state Bundle. A pull calls refreshData, which asks
 * InterfaceManagerCustomer for the orders in orderIdSet. The success handler parses the
 * "ordersList" array in getOrderList, stores it in orderList, and refreshView hands it to the
 * adapter. Before navigating, a tap records in the "app_cache" preferences whether the order has
 * status 2 or 3, and SalesContractMainFragment reads that flag as isHistoryOrder.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ScrollView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 描述：订单列表
 */
public class SalesContractListFragment extends CrmBaseTitleBarLoadDataFragment {
	// 客户类型 - 个人客户
    public static final String TYPE_PERSONAL_CUSTOMER_STRING = "personalCustomer";

    // 客户类型 - 公司客户
    public static final String TYPE_BUSINESS_CUSTOMER_STRING = "businessCustomer";
	
    /**
     * Saved and restored with the other two keys, though refreshData reads only keyType and
     * orderIdSet.
     */
    private long keyId;
    private String keyType;
    /**
     * Order id set sent to the server; the value "0" means there are no orders, so refreshData
     * skips the request.
     */
    private String orderIdSet;

    @InjectView(R.id.listView)
    protected RafPullToRefreshListView mListView;
    @InjectView(R.id.empty)
    protected ScrollView empty;

    private OrderListAdapter adapter;
    /**
     * Set to an empty list in onViewCreated; a response without "ordersList" sets it to null, and
     * refreshView passes that null to the adapter.
     */
    private List<Order> orderList;

    public SalesContractListFragment() {
        super();
    }

    /**
     * 初始化关联对象及订单Set参数
     * @param keyId
     * @param keyType
     * @param orderIdSet
     */
    public SalesContractListFragment(long keyId, String keyType, String orderIdSet) {
    	this.keyId = keyId;
        this.keyType = keyType;
        this.orderIdSet = orderIdSet;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates fragments through the empty constructor, so after a restart the
        // three keys exist only in this Bundle, under the names used in onSaveInstanceState.
        if(savedInstanceState!=null){
            keyId=savedInstanceState.getLong("keyId");
            keyType=savedInstanceState.getString("keyType");
            orderIdSet=savedInstanceState.getString("orderIdSet");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("keyId",keyId);
        outState.putString("keyType",keyType);
        outState.putString("orderIdSet",orderIdSet);
    }

    /**
     * 如果订单Set改变，则更新订单Set
     * @param orderIdSet
     */
    public void setOrderIdSet(String orderIdSet) {
        // Only stores the new set; nothing reloads until refreshData runs again.
        if(!this.orderIdSet.equals(orderIdSet)) {
            this.orderIdSet = orderIdSet;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderList = new ArrayList<Order>();
        // userAccount and cacheDaoHelper are inherited from the base fragment; the adapter gets
        // its rows only when refreshView calls setList.
        adapter = new OrderListAdapter(getActivity(), userAccount, cacheDaoHelper);
        mListView.setAdapter(adapter);
        // The empty ScrollView shows while the adapter has no rows, for example before the first
        // response.
        mListView.setEmptyView(empty);
        mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Order contract = (Order) arg0.getAdapter().getItem(position);
                if(contract != null) {
                    // The status is compared as text, so a status of 2 or 3 gives "2" or "3" and
                    // marks a history order. The flag must be written before the jump because
                    // SalesContractMainFragment reads it in onCreateView.
                    if("2".equals(String.valueOf(contract.getOrderStatus())) || "3".equals(String.valueOf(contract.getOrderStatus()))) {
                        SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "isHistoryOrder", true);
                    } else {
                        SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "isHistoryOrder", false);
                    }
                    gotoFragmentInActivity(FragmentContainerActivity.class,
                            SalesContractMainFragment.class.getName(),
                            SalesContractMainFragment.INTENT_CURRENT_CONTRACT, contract);
                }
            }
            
        });
    }

    @Override
    protected void initData() {
        
    }

    @Override
    protected void refreshView() {
        adapter.setList(orderList);
    }

    @Override
    public void refreshData() {
    	// "0" is the empty order set: nothing is requested, the current list stays and a pull
    	// closes at once. Only the two customer key types load orders; any other keyType does the
    	// same.
    	if(!"0".equals(orderIdSet)) {
    		if (TYPE_PERSONAL_CUSTOMER_STRING.equals(keyType)
    				|| TYPE_BUSINESS_CUSTOMER_STRING.equals(keyType)) {
                // The progress shown here is removed in the success handler.
                addProgress();
    			InterfaceManagerCustomer.getCustomerOrdersList(mActivity, orderIdSet,
                        new RefreshSuccessResponseHandler() {

                            @Override
                            public void success(Object retObj) throws Exception {
                                removeProgress();
                                getOrderList(retObj);
                                // The pull indicator closes only after the list has been replaced.
                                mListView.onRefreshComplete();
                            }
                        }, new RefreshErrorResponseHandler());
                // Returns so that the indicator below is not closed before the response arrives.
                return;
    		}
    	}
    	mListView.onRefreshComplete();
    }

    /**
     * 获得订单列表
     * @param retObj
     * @throws SQLException 
     */
    private void getOrderList(Object retObj) throws SQLException {
        try {
            // A null result or one that is not a JSONObject leaves the current list in place.
            if(retObj != null && retObj instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject)retObj;
                List<Order> list = null;
                // Without "ordersList", list stays null and orderList becomes null.
                if(jsonObject.has("ordersList")) {
                    JSONArray array = jsonObject.getJSONArray("ordersList");
                    Order model;
                    list = new ArrayList<Order>();
                    // Each array element becomes one Order filled by fromJsonObject, in the
                    // server's order; for example, a three-element array yields three rows.
                    for(int j = 0; j < array.length(); j ++) {
                        model = new Order();
                        JSONObject jObject = array.getJSONObject(j);
                        model.fromJsonObject(jObject);
                        list.add(model);
                    }
                }
                orderList = list;
                refreshView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * The title bar hooks are empty, so this list sets no title or buttons of its own.
     */
    @Override
    protected void setTitleBarTitles() {
        
    }

    @Override
    protected void setTitleBarLeftBtn() {
        
    }

    @Override
    protected void setTitleBarRightBtn() {
        
    }

}
