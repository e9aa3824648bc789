/*
 * Shows a read-only view of one payment plan passed in the launching intent. initData reads the
 * plan and posts MSG_WHAT_REFRSH_VIEW to the base-class handler. refreshView then fills two detail
 * areas: the first holds the issue, the planned date and the amount, and the second holds the
 * remark.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.order.OrderPaymentPlan;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SalesContractPlanDetailFragment extends CrmBaseTitleBarLoadDataFragment {
	/**
	 * Read from the intent in initData; if it is null, refreshView sets no items and both areas
	 * stay empty.
	 */
	private OrderPaymentPlan currentPlan;
	public static final String INTENT_CURRENT_PLAN = "plan";
	@InjectView(R.id.detailBase)
	private CrmDetailView mContractPlanDetailBase;
	@InjectView(R.id.detailMore)
	private CrmDetailView mContractPlanMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_common_two_area_edit,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		((FragmentContainerActivity)getActivity()).setProgress(new ProgressTitleUtil(mTitleBar));
		mProgress = ((FragmentContainerActivity)getActivity()).getProgress();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void refreshData() {

	}

	@Override
	protected void initData() {
		currentPlan = 
				(OrderPaymentPlan) getActivity().getIntent().getSerializableExtra(INTENT_CURRENT_PLAN);
		// The view update is handed to the base-class handler under MSG_WHAT_REFRSH_VIEW instead
		// of calling refreshView here.
		super.mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
	}

	@Override
	protected void refreshView() {
		List<DetailItem> items = new ArrayList<DetailItem>();
		List<DetailItem> itemsMore = new ArrayList<DetailItem>();
		
		// Every item depends on currentPlan, so a null plan leaves both detail areas as they were.
		if(currentPlan != null){
			items.add(new DetailItem(1, "issue", "content",
					"回款期次", currentPlan.getIssue()));
			
			// The plan date is turned into display text by DateUtil.dateToString before it goes
			// into the item.
			String theDate = DateUtil.dateToString(currentPlan.getPlanDate());
			items.add(new DetailItem(2, "returnDate", "content",
					"计划回款日期", theDate));
			
			items.add(new DetailItem(3, "returnAmount", "content",
					"回款金额(元)", String.valueOf(currentPlan.getAmount())));
			mContractPlanDetailBase.setItems(items);

			// The remark goes into the second detail area, apart from the three figures above.
			itemsMore.add(new DetailItem(4, "comment", "content", "备注",
					currentPlan.getRemark()));
			mContractPlanMore.setItems(itemsMore);
		}
		
		
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("回款计划详情");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
	}

}
