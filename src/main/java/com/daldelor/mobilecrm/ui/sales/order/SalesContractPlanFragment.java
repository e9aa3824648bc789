/*
 * Lists the payment plans of one contract, taken from the launching intent under "contract".
 * refreshData asks InterfaceManagerOrder for the plans by the contract's plan ID set, parses the
 * "planList" array of the reply into OrderPaymentPlan models, and then calls initData. initData
 * posts a refresh message, and refreshView hands lstReturnedPlans to the adapter. Pull-to-refresh
 * is turned off and the load-more hooks are empty. Tapping a row opens the detail fragment inside
 * FragmentContainerActivity with that plan as an extra.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.order.OrderPaymentPlan;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadListDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.util.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesContractPlanFragment extends CrmBaseTitleBarLoadListDataFragment {
    /**
     * Set from the intent in onViewCreated; refreshData reads its plan ID set, so it needs
     * onViewCreated to have run first.
     */
    Order currentContract;
    /**
     * Starts empty in onViewCreated; the reply replaces it only when it holds at least one plan.
     */
    List<OrderPaymentPlan> lstReturnedPlans;
    ListViewAdapter adapter;

    public void setCurrentContract(Order currentContract) {
		this.currentContract = currentContract;
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCurrentContract((Order) getActivity().getIntent().getSerializableExtra("contract"));
        
        // Pull gestures are turned off, so the list changes only through refreshData.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        lstReturnedPlans = new ArrayList<OrderPaymentPlan>();
        
        adapter = new ListViewAdapter();
        mListView.setAdapter(adapter);
        
		// The clicked row's plan comes from the adapter; a null item opens nothing.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 打开回款计划详情界面
				OrderPaymentPlan plan = (OrderPaymentPlan) parent
						.getAdapter().getItem(position);
				if (plan != null) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							FragmentContainerActivity.class);
					// The detail fragment is named by class name under FRAGMENT_NAME for the
					// container activity to host.
					intent.putExtra(
							"FRAGMENT_NAME",
							SalesContractPlanDetailFragment.class
									.getName());
					// The plan travels as a Serializable under the detail fragment's own key,
					// which that fragment reads back in its initData.
					intent.putExtra(SalesContractPlanDetailFragment.INTENT_CURRENT_PLAN,
							plan);
					startActivity(intent);
				}
			}
		});
	}
	
	
    @Override
    protected void initData() {
        // Posts a refresh instead of calling refreshView directly; refreshData also ends here
        // after each JSON reply.
        super.mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
    }

    @Override
    protected void refreshView() {
        // The adapter receives the same list object that getView reads by position.
        adapter.setList(lstReturnedPlans);
    }

    @Override
    public void refreshData() {
    	// Passes null as the last handler, so only the success path is handled here.
    	InterfaceManagerOrder.getOrderPlanList(getActivity(), currentContract.getPlanIdSet(), new ISuccessResponseHandler<Object>() {
			@Override
			public void success(Object retObj) throws Exception {
				// A reply that is not a JSONObject is ignored entirely, and no refresh is posted.
				if(retObj != null && retObj instanceof JSONObject){
					JSONObject jsonObject = (JSONObject) retObj;
					List<OrderPaymentPlan> list = null;
					// Without a "planList" key, list stays null and the previous plans are kept.
					if (jsonObject.has("planList")) {
						JSONArray array = jsonObject.getJSONArray("planList");
						if (array != null) {
							list = new ArrayList<OrderPaymentPlan>();
							for (int i = 0; i < array.length(); i++) {
								OrderPaymentPlan model = new OrderPaymentPlan();
								JSONObject jsObject = array.getJSONObject(i);
								// Each array element is copied into a fresh model by
								// fromJsonObject, in array order.
								model.fromJsonObject(jsObject);
								list.add(model);
							}
						}
					}
					// An empty or missing array keeps the old list; for example, a first reply
					// with zero plans leaves the empty list from onViewCreated, and the refresh
					// below still runs.
					if(list != null && list.size() > 0){
						lstReturnedPlans = list;
					}
					initData();
				}
			}
		}, null);
    }

    @Override
    protected void setTitleBarTitles() {
    }

    @Override
    protected void setTitleBarLeftBtn() {
    }

    @Override
    protected void setTitleBarRightBtn() {

    }
    
    public class ListViewAdapter extends RafBaseAdapter<OrderPaymentPlan> {

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ContractPlanItemView itemView;
            if (convertView == null) {
                itemView = new ContractPlanItemView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_contract_plan_list_item, arg2,
                        false);
                itemView.txtPlanIssue = (TextView) convertView.findViewById(R.id.planIssueTextView);
                itemView.txtPlanAmount = (TextView) convertView.findViewById(R.id.planAmountTextView);
                itemView.txtPlanDate = (TextView) convertView.findViewById(R.id.planDateTextView);
                convertView.setTag(itemView);
            } else {
                itemView = (ContractPlanItemView) convertView.getTag();
            }
            // Rows read lstReturnedPlans by position, which is the list refreshView handed to the
            // adapter.
            if(lstReturnedPlans != null){
                itemView.txtPlanIssue.setText("回款期次："+lstReturnedPlans.get(position).getIssue());
                // The amount is shown followed by 元, and the date is formatted by
                // DateUtil.dateToString.
                itemView.txtPlanAmount.setText(lstReturnedPlans.get(position).getAmount()+"元");
                String planDate = DateUtil.dateToString(lstReturnedPlans.get(position).getPlanDate());
                itemView.txtPlanDate.setText(planDate);
            }
            return convertView;
        }
        private class ContractPlanItemView {
            private TextView txtPlanIssue;
            private TextView txtPlanAmount;
            private TextView txtPlanDate;
        }
    }

	/**
	 * The adapter and click listener are set directly on mListView in onViewCreated; these hooks
	 * hand them back, as init() sets them on the list again.
	 */
	@Override
	protected RafBaseAdapter<BaseDaoModel> getAdapter() {
		// A raw cast lets the plan adapter fit the BaseDaoModel-typed return.
		return (RafBaseAdapter) adapter;
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// Hands back the listener that onViewCreated attached, read from the wrapped list view.
		return mListView.getRefreshableView().getOnItemClickListener();
	}

	/**
	 * Left empty: refreshData loads all plans in one request, so there is no further page to
	 * fetch.
	 */
	@Override
	protected void loadMoreData() {
		
	}

	@Override
	protected void refreshViewMore() {
		
	}

	@Override
	protected void initDataMore() {
		
	}
}
