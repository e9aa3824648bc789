/*
 * Shows a read-only view of the order that the hosting activity's intent carries under "contract".
 * It offers an edit button that opens SalesContractDetailEditFrament with the same order.
 * refreshView fills three detail views from the order, plus cached customer and user lookups.
 * refreshData fetches the order detail from the server, merges it into that same order object and
 * calls initData again. The payment-plan section and the photo grid are hidden; GridViewAdapter
 * and setGridViewHeight lay out images four per row.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.common.Resource;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DecimalUtil;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class SalesContractDetailFrament extends CrmBaseTitleBarLoadDataFragment {
	@InjectView(R.id.myInfoHeadDetailBase)
	private CrmDetailView mMyInfoHeadDetailBase;
	
	@InjectView(R.id.myInfoDetailBase)
	private CrmDetailView mMyInfoDetailBase;
	
	@InjectView(R.id.myInfoDetailMore)
	private CrmDetailView mMyInfoDetailMore;
	
	@InjectView(R.id.saleContractPayBackPlan)
	private CrmDetailView mSaleContractPayBackPlan;
	
	@InjectView(R.id.photoView)
	private GridView imageGridView;

	private GridViewAdapter adapter;
	private Order currentContract;
	private long currentContractId;
	/**
	 * Read from the "app_cache" preferences each time the view is created. When it is true, no
	 * edit button is offered.
	 */
	private boolean isHistoryOrder = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isHistoryOrder = SharedPreferencesUtil.getSharePreBoolean(getActivity(), "app_cache", "isHistoryOrder");
		return inflater.inflate(R.layout.fragment_sales_contract_detail, container, false);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentContract = (Order) getActivity().getIntent().getSerializableExtra("contract");
        if (currentContract != null) {
        	// The title bar methods are called here, after the order is read, because
        	// setTitleBarRightBtn needs the order to decide whether to show the edit button.
        	setTitleBarTitles();
    		setTitleBarLeftBtn();
    		setTitleBarRightBtn();
            currentContractId = currentContract.getId();
        }
    }
	
	@Override
	protected void initData() {
		mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
	}

	@Override
	protected void refreshView() {
		Order currentContract = this.currentContract;
		try {
			if (currentContract != null) {
				// 订单基本信息
				List<DetailItem> itemsHead = new ArrayList<DetailItem>();
				List<DetailItem> items = new ArrayList<DetailItem>();
				List<DetailItem> itemsMore = new ArrayList<DetailItem>();
				
				itemsHead.add(new DetailItem(0, "contractTitle", "content", "订单主题", this.currentContract.getTitle()));
				itemsHead.add(new DetailItem(1, "contractAmount", "content", "订单金额(元)", DecimalUtil.formatNumber(this.currentContract.getAmount())));
				itemsHead.add(new DetailItem(2, "contractContent", "content", "订单内容", this.currentContract.getContent()));
				itemsHead.add(new DetailItem(3, "remark", "content", "备注", this.currentContract.getRemark()));
				
				mMyInfoHeadDetailBase.setItems(itemsHead);
				
				String customerName = "";
				if (!TextUtils.isEmpty(this.currentContract.getCustomerName())) {
					customerName = this.currentContract.getCustomerName();
				} else {
					// Without a name on the order, the customer is looked up in the local cache,
					// and a missing customer leaves the name blank. A lookup exception is caught
					// below and skips all the rows after this point.
					Customer customer = cacheDaoHelper.getCustomerById(this.currentContract.getCustomerId());
					if (customer != null) {
						customerName = customer.getName();
					}
				}
				items.add(new DetailItem(3, "customerName", "content", "订单客户", customerName));
				items.add(new DetailItem(4, "contractProduct", "content", "订单产品", this.currentContract.getProductNameSet()));
				mMyInfoDetailBase.setItems(items);
				
				long managerId = this.currentContract.getManagerId();
				String managerName = "";
				// The cached user's name wins. The order's own manager name is used only when the
				// cache has no such user, and a manager id of 0 or less shows a blank name.
				if (managerId > 0) {
					User user = cacheDaoHelper.getUserAccountById(managerId);
					if (user != null) {
						managerName = user.getUserName();
					} else {
						managerName = this.currentContract.getManagerName();
					}
				}
				itemsMore.add(new DetailItem(5, "createUser", "content", "跟进人", managerName));
				itemsMore.add(new DetailItem(6, "createDate", "content", "录入时间", DateUtil.dateToString(this.currentContract.getCreateTime(), "yyyy年MM月dd日 HH:mm")));
				
				mMyInfoDetailMore.setItems(itemsMore);
				mSaleContractPayBackPlan.setVisibility(View.GONE);
				imageGridView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}

	@Override
	public void refreshData() {
		// No error handler is passed, so on failure the order keeps the intent's data. On success
		// the same object is updated in place, so the edit button later passes the refreshed
		// order.
		InterfaceManagerOrder.getOrderDetail(getActivity(), currentContractId, new ISuccessResponseHandler<Object>() {
			@Override
			public void success(Object retObj) throws Exception {
				if (retObj != null && retObj instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) retObj;
					currentContract.fromJsonObject(jsonObject);
					initData();
				}
			}
		}, null);
	}
	
	
	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("订单详情");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		// The edit button needs a signed-in account and an order that is not from history. If any
		// of these checks fails, no right button is set.
		if (userAccount != null && currentContract != null && !isHistoryOrder) {
			/**
			 * 状态为2或3的订单不显示编辑按钮
			 * 只有其跟进人可以编辑
			 */
			if (currentContract.getOrderStatus() != 2 && currentContract.getOrderStatus() != 3) {
				if (userAccount.getId() == currentContract.getManagerId()) {
					super.setRightBtnEdit(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoFragmentInActivity(FragmentContainerActivity.class, SalesContractDetailEditFrament.class.getName(), "contract", currentContract);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Rows are the image count divided by four and rounded up, each 100dp tall; for example, 9
	 * images give 2 rows plus 1, so 3 rows, or 300dp in pixels. A null or empty list leaves the
	 * layout height unchanged.
	 */
	private void setGridViewHeight() {
		List<Resource> list = adapter.getlist();
		if (list != null && !list.isEmpty()) {
			int sum = list.size();
			int lines = sum/4;
			if (sum%4 != 0) {
				lines ++;
			}
			ViewGroup.LayoutParams params = imageGridView.getLayoutParams();
			params.height = DisplayUtil.dip2px(getActivity(), 100.0F) * lines;
			imageGridView.setLayoutParams(params);
		}
	}
	
	class GridViewAdapter extends RafBaseAdapter<Resource> {
		public List<Resource> getlist(){
			return list;
		}
		
		/**
		 * Returns null, not an empty list, when there are no resources.
		 */
		public ArrayList<String> getUrlList() {
			ArrayList<String> urls = null;
			if (list != null && !list.isEmpty()) {
				urls = new ArrayList<String>();
				for (Resource res : list) {
					urls.add(res.getResUrl());
				}
			}
			return urls;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Resource resource = list.get(position);
			RafNetworkImageView photo;
			// Recycled rows keep their image view in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_common_file_list_grid_item, parent, false);
				photo = (RafNetworkImageView) convertView.findViewById(R.id.photo);
				convertView.setTag(photo);
			} else {
				photo = (RafNetworkImageView) convertView.getTag();
			}
			photo.setImageUrl(resource.getResUrl());
			
			return convertView;
		}
	}
}
