/*
 * Holds three clue lists (received, shared and dealt) in one container and switches between them
 * from three titles in the title bar. onViewCreated starts on the received list. Each title click
 * sets currentType from the clicked view's id and calls showFragmentByTag. That method creates a
 * new list fragment for the type, puts it in the container, then posts a runnable that rebuilds
 * the action bar and marks the matching title as selected. currentType is the state shared by the
 * click listener and that posted runnable.
 */
package com.daldelor.mobilecrm.ui.sales.clue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.raf.ui.view.titlebar.Title;

import java.util.ArrayList;
import java.util.List;

public class ClueManagerFragment extends CrmBaseTitleBarLoadDataFragment {
	/**
	 * These three values are the only ones currentType is ever given, and the only tags
	 * getFragmentByTag turns into a fragment.
	 */
	public final static String SALES_LEAD_RECEIVED = "received";
	public final static String SALES_LEAD_SHARED = "shared";
	public final static String SALES_LEAD_DEALED = "dealed";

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
		// The received list is shown first every time this view is created.
		currentType = SALES_LEAD_RECEIVED;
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
		// The titles are added in the order received, shared, dealt. This matches the left, middle
		// and right ids that OnTitleClickListener checks.
		titles.add(new Title(getString(R.string.sales_received_lead),
				new OnTitleClickListener()));
		titles.add(new Title(getString(R.string.sales_shared_lead),
				new OnTitleClickListener()));
		titles.add(new Title(getString(R.string.sales_dealed_lead),
				new OnTitleClickListener()));
		mTitleBar.addTitles(titles);

	}

	private void showFragmentByTag(String tag) {
		Fragment f = getFragmentByTag(tag);
		// An unknown tag gives no fragment, so the container keeps what it shows. The title bar is
		// still rebuilt below.
		if (null != f)
			getFragmentManager().beginTransaction()
					.replace(R.id.datasContainerLLayout, f).commit();
		// The received and shared lists put their own title in the title bar when their view is
		// made (after the commit runs): the tabs, with this one selected, are put back after that.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				initActionBar(mContext.getActivityActionBar());
				// Example: when currentType is "shared", the middle title's string is selected.
				// Any value other than "received" or "shared" falls through to the dealt title.
				mTitleBar.setSelectTitle(getString(SALES_LEAD_RECEIVED.equals(currentType) ? R.string.sales_received_lead
						: SALES_LEAD_SHARED.equals(currentType) ? R.string.sales_shared_lead : R.string.sales_dealed_lead));
			}
		});
	}

	private Fragment getFragmentByTag(String tag) {
		// A new fragment is created on every switch, so a list does not keep its scroll position
		// or loaded pages across tab changes.
		if (SALES_LEAD_RECEIVED.equals(tag))
			return new ClueReceivedSalesClueFragment();
		else if (SALES_LEAD_SHARED.equals(tag))
			return new ClueSharedListFragment();
		else if (SALES_LEAD_DEALED.equals(tag))
			return new ClueDisposedListFragment();
		return null;
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
	}

	/**
	 * One instance is created per title, and the clicked view's id tells which one was tapped. An
	 * id that matches none of the three keeps the previous type and shows that list again.
	 */
	public class OnTitleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.subLeftTitle) {
				currentType = SALES_LEAD_RECEIVED;
			} else if (v.getId() == R.id.subMiddleTitle) {
				currentType = SALES_LEAD_SHARED;
			} else if (v.getId() == R.id.subRightTitle) {
				currentType = SALES_LEAD_DEALED;
			}
			showFragmentByTag(currentType);
		}

	}

}
