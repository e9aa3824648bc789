/*
 * Shows one statistics child fragment chosen from its own arguments, with no title-bar content,
 * dialog or data loading of its own. onCreateView reads the range and project from the argument
 * bundle and forwards them unchanged to the child, which is placed in manager_container.
 */
package com.daldelor.mobilecrm.ui.sales.statistic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragmentActivity;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;

public class SalesStatisticsMemberFragment extends CrmBaseTitleBarLoadDataFragment{

	// range: 1 = this month; project: 3 = sales, 4 = customers, 5 = opportunities, 6 = leads
	private int mCurrentRange = SalesStaticesConditionActivity.RANGE_MONTH;
	private int mCurrentProject = SalesStaticesConditionActivity.PORJECT_SALE;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_sales_statices_manager, null);
		
		
		// getArguments() must be non-null; Bundle.getInt returns 0 for a missing key, and a
		// project of 0 matches no case, so no child is added.
		mCurrentRange = getArguments().getInt("statices_range_key");
		mCurrentProject = getArguments().getInt("statices_project_key");
		
		showFragment(mCurrentRange, mCurrentProject);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((CrmBaseFragmentActivity) getActivity())
				.setProgress(new ProgressTitleUtil(mTitleBar));
		// Same progress hand-off as the manager screen, so this also needs a
		// CrmBaseFragmentActivity host.
		mProgress = ((CrmBaseFragmentActivity) getActivity()).getProgress();

		
	}
	
	private void showFragment(int currentRange, int projectType) {
		Fragment fg = null;
		switch (projectType) {
		case SalesStaticesConditionActivity.PORJECT_SALE:

			fg = new SalesStatisticsMoneyFragment();

			break;

		case SalesStaticesConditionActivity.PORJECT_CUSTOMER:

			fg = new SalesStatisticsCustomerFragment();

			break;

		case SalesStaticesConditionActivity.PORJECT_OPPORTUNITY:

			fg = new SalesStatisticsOpportunityFragment();

			break;

		case SalesStaticesConditionActivity.PORJECT_CLUE:

			fg = new SalesStatisticsClueFragment();

			break;
		}

		if (fg != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("statices_range_key", currentRange);
			// Unlike the manager screen, the project is passed on along with the range.
			bundle.putInt("statices_project_key", projectType);
			fg.setArguments(bundle);

			getChildFragmentManager().beginTransaction()
					.replace(R.id.manager_container, fg).commit();
		}
	}


	/**
	 * The data and title-bar hooks below are all empty; this fragment only places its child.
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void refreshView() {

	}

	@Override
	public void refreshData() {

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

}
