/*
 * Hosts the sales opportunity list with two title tabs, unfinished and archived, and swaps a new
 * SalesOpportunitiesListFragment into datasContainerLLayout for the chosen one. The list type is
 * not passed as an argument; it is written to the "app_cache" shared preferences under
 * "chanceType" just before the fragment is created. The unfinished type is shown when the view is
 * created, and after that only title clicks change currentType.
 */
package com.daldelor.mobilecrm.ui.sales.chance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.raf.ui.view.titlebar.Title;
import com.daldelor.raf.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class SalesOpportunitiesManageFragment extends CrmBaseTitleBarLoadDataFragment {

	/**
	 * Tag values, also stored as "chanceType" in shared preferences.
	 */
	public final static String OPPORTUNITY_RELATION_TYPE_UNFINISH = "unfinish";
	public final static String OPPORTUNITY_RELATION_TYPE_FINISH = "finish";

	private String currentType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sales_manager, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 默认显示-未完成相关
		currentType = OPPORTUNITY_RELATION_TYPE_UNFINISH;
		showFragmentByTag(currentType);
	}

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
		List<Title> titles = new ArrayList<Title>();
		titles.add(new Title("未完成", new OnTitleClickListener()));
		titles.add((new Title("已归档", new OnTitleClickListener())));
		mTitleBar.addTitles(titles);
	}

	@Override
	protected void setTitleBarLeftBtn() {
	}

	@Override
	protected void setTitleBarRightBtn() {
	}

	private void showFragmentByTag(String tag) {
		Fragment fragment = getFragmentByTag(tag);
		if (fragment != null) {
			// Replaces rather than adds, so only one list fragment sits in the container; a null
			// fragment from an unknown tag leaves the container unchanged.
			getFragmentManager().beginTransaction()
					.replace(R.id.datasContainerLLayout, fragment).commit();
		}
	}

	private Fragment getFragmentByTag(String tag) {
		Fragment fragment = null;
		// Both branches create the same list class and differ only in the stored preference, so
		// the value must be written before the new fragment reads it.
		if (OPPORTUNITY_RELATION_TYPE_FINISH.equals(tag)) {
			// 已完成相关
			// 通过SharedPreferences传送标记
			SharedPreferencesUtil.putSharePre(getActivity(), "app_cache",
					"chanceType", OPPORTUNITY_RELATION_TYPE_FINISH);
			fragment = new SalesOpportunitiesListFragment();

		} else if (OPPORTUNITY_RELATION_TYPE_UNFINISH.equals(tag)) {
			// 未完成相关
			// 通过SharedPreferences传送标记
			SharedPreferencesUtil.putSharePre(getActivity(), "app_cache",
					"chanceType", OPPORTUNITY_RELATION_TYPE_UNFINISH);
			fragment = new SalesOpportunitiesListFragment();
		}
		return fragment;
	}

	public class OnTitleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tab is chosen by the clicked view's id; any other view keeps currentType and
			// shows that same list again as a new fragment instance.
			if (v.getId() == R.id.subLeftTitle) {
				// 未完成
				currentType = OPPORTUNITY_RELATION_TYPE_UNFINISH;
			} else if (v.getId() == R.id.subRightTitle) {
				// 已归档
				currentType = OPPORTUNITY_RELATION_TYPE_FINISH;
			}
			showFragmentByTag(currentType);
		}
	}
}
