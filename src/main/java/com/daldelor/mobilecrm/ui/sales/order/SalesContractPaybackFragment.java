/*
 * Lists the payments of the contract passed in the intent under "contract". refreshData asks the
 * server for the payments in the contract's payment id set and parses the "paymentList" array into
 * lstSalesPayments. It then calls initData, which posts a refresh-view message, and refreshView
 * hands the list to the adapter. Tapping a row opens the detail fragment with that payment. The
 * title-bar add button opens the add fragment with the same contract.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.order.OrderPaymentInfo;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadListDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合同回款列表
 * 
 */
public class SalesContractPaybackFragment extends CrmBaseTitleBarLoadListDataFragment
{
	/**
	 * Set from the intent in onViewCreated; refreshData dereferences it.
	 */
	Order currentContract;
	/**
	 * The detail fragment reads the payment back under this key.
	 */
	public static final String INTENT_CURRENT_PAYBACK = "payback";
	/**
	 * Starts as an empty list; refreshData replaces it only when the server returns at least one
	 * payment.
	 */
	List<OrderPaymentInfo> lstSalesPayments;
	ListViewAdapter adapter;
	
	public void setCurrentContract(Order currentContract) {
		this.currentContract = currentContract;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Must run before refreshData, which reads the contract's payment id set.
		setCurrentContract((Order) getActivity().getIntent().getSerializableExtra("contract"));
		lstSalesPayments = new ArrayList<OrderPaymentInfo>();
		adapter = new ListViewAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id)
			{
				
				// The clicked item comes from the list's own adapter; a null item opens nothing.
				OrderPaymentInfo sp = (OrderPaymentInfo) ((Adapter) parent.getAdapter())
						.getItem(position);
				if (sp != null)
				{
					gotoFragmentInActivity(FragmentContainerActivity.class,
							SalesContractPaybackDetailFragment.class.getName(), INTENT_CURRENT_PAYBACK,
							sp);
				}
			}
		});
	}
	
	public class ListViewAdapter extends RafBaseAdapter<OrderPaymentInfo>
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ContractPlanItemView itemView;
			// View-holder pattern: a new row inflates its layout and looks up its TextViews once,
			// then caches them in the tag, and recycled rows reuse that cached holder.
			if (convertView == null)
			{
				itemView = new ContractPlanItemView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_contract_payback_list, parent, false);
				itemView.txtCollectionUser = (TextView) convertView
						.findViewById(R.id.collectionUserTextView);
				itemView.txtPaybackAmount = (TextView) convertView
						.findViewById(R.id.paybackAmountTextView);
				itemView.txtStatus = (TextView) convertView.findViewById(R.id.statusTextView);
				itemView.txtPayDate = (TextView) convertView
						.findViewById(R.id.payDateTextView);
				convertView.setTag(itemView);
			}
			else
			{
				itemView = (ContractPlanItemView) convertView.getTag();
			}
			// Rows read from lstSalesPayments by position. This relies on refreshView having given
			// the adapter this same list, so that positions match.
			if (lstSalesPayments != null)
			{
				String userName = "";
				long collectionUserId = lstSalesPayments.get(
						position).getCollectionUserId();
				// 转化为名字
				try
				{
					// The collector name is looked up per row; an unknown user or a query error
					// shows "收款人：" followed by nothing.
					User userAccount = cacheDaoHelper.getUserAccountById(collectionUserId);
					if (userAccount != null)
					{
						userName = userAccount.getUserName();
					}
				}
				catch (SQLException e)
				{
					LogUtil.e("DATABASE", "数据库错误", e);
				}
				itemView.txtCollectionUser.setText("收款人：" + userName);
				// For example, an amount of 300 shows as "300元".
				itemView.txtPaybackAmount.setText(lstSalesPayments.get(
						position).getAmount()
						+ "元");
				String strDate = DateUtil.dateToString(lstSalesPayments.get(
						position).getPayDate());
				itemView.txtPayDate.setText(strDate);
			}
			return convertView;
		}
		
		private class ContractPlanItemView
		{
			private TextView txtCollectionUser;
			private TextView txtPaybackAmount;
			private TextView txtStatus;
			private TextView txtPayDate;
		}
	}
	
	/**
	 * This fragment sets its own adapter and click listener in onViewCreated() and hands them
	 * back here, as init() sets them on the list again.
	 */
	@Override
	protected RafBaseAdapter<BaseDaoModel> getAdapter()
	{
		// A raw cast lets the adapter, typed on OrderPaymentInfo, satisfy the base class's
		// BaseDaoModel signature.
		return (RafBaseAdapter) adapter;
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener()
	{
		// Reads back the listener that onViewCreated set, from the inner list of mListView.
		return mListView.getRefreshableView().getOnItemClickListener();
	}

	/**
	 * Left empty, so no title is set here.
	 */
	@Override
	protected void setTitleBarTitles()
	{
	}
	
	@Override
	protected void setTitleBarLeftBtn()
	{
	}
	
	@Override
	protected void setTitleBarRightBtn()
	{
		// The add fragment reads the contract under "contract" to get the id for the new payment.
		mTitleBar.setRightButton(R.drawable.blue_add_buttong, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoFragmentInActivity(FragmentContainerActivity.class,
						SalesContractPaybackAddFragment.class.getName(), "contract", currentContract);
			}
		});
	}
	
	@Override
	protected void initData()
	{
		// Makes no network call; it only asks mHandler to rerun refreshView.
		mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
	}

	@Override
	protected void initDataMore()
	{
	}

	@Override
	protected void refreshView()
	{
		// The adapter receives the fragment's own list reference, not a copy.
		adapter.setList(lstSalesPayments);
	}

	@Override
	protected void refreshViewMore()
	{
	}

	@Override
	public void refreshData()
	{
		addProgress();
		// Throws a NullPointerException if no contract arrived in the intent.
		InterfaceManagerOrder.getOrderPaymentList(getActivity(), currentContract.getPaymentIdSet(),
				new ISuccessResponseHandler<Object>()
				{
					@Override
					public void success(Object retObj) throws Exception
					{
						// A null response, or one that is not a JSONObject, is ignored.
						if (retObj != null && (retObj instanceof JSONObject))
						{
							JSONObject jsonObject = (JSONObject) retObj;
							List<OrderPaymentInfo> list = null;
							if (jsonObject.has("paymentList"))
							{
								JSONArray array = jsonObject.getJSONArray("paymentList");
								if (array != null)
								{
									list = new ArrayList<OrderPaymentInfo>();
									for (int i = 0; i < array.length(); i++)
									{
										OrderPaymentInfo model = new OrderPaymentInfo();
										JSONObject jsObject = array.getJSONObject(i);
										model.fromJsonObject(jsObject);
										list.add(model);
									}
								}
							}
							// A missing or empty "paymentList" keeps the list already shown. For
							// example, a reload that returns no payments leaves the earlier rows
							// visible.
							if (list != null && list.size() > 0)
							{
								lstSalesPayments = list;
							}
							// The progress indicator is removed before the view refresh is posted.
							removeProgress();
							initData();
						}
					}
				}, new CrmBaseTitleBarLoadDataFragment.RefreshErrorResponseHandler());
	}

	/**
	 * Left empty, as are initDataMore and refreshViewMore, so the list has no paging.
	 */
	@Override
	protected void loadMoreData()
	{
	}
}
