/*
 * Hosts one of four statistics child fragments (money, customer, opportunity, lead) inside
 * manager_container and titles the page with the chosen range and project. The choice lives in two
 * pairs of fields. The applied pair drives showFragment, while the dialog's segment listener
 * writes the staged pair, which is copied over only when the dialog closes other than by back.
 * Progress display is handed to the activity on view creation, so the host must be a
 * CrmBaseFragmentActivity; the fragment itself loads no data.
 */
package com.daldelor.mobilecrm.ui.sales.statistic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragmentActivity;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.raf.ui.view.dialog.TransparentDialog;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.ui.view.radiogroup.SegmentedGroup;

public class SalesStatisticsManagerFragment extends
		CrmBaseTitleBarLoadDataFragment {

	private TransparentDialog mDailog;
	private View mDailogView;
	private View mRangLayout;
	private View mProjectLayout;
	private SegmentedGroup mRangeSegment;
	private SegmentedGroup mProjectSegment;
	private Button query;

	// range: 1 = this month, 2 = cumulative
	// project: 3 = sales, 4 = customers, 5 = opportunities, 6 = leads
	private int mCurrentRange = SalesStaticesConditionActivity.RANGE_MONTH;
	private int mCurrentProject = SalesStaticesConditionActivity.PORJECT_SALE;

	/**
	 * Staged values from the dialog's segments; copied to the applied pair on a non-back
	 * dismissal.
	 */
	private int mCurrentClickRange = SalesStaticesConditionActivity.RANGE_MONTH;
	private int mCurrentClickProject = SalesStaticesConditionActivity.PORJECT_SALE;

	/**
	 * Marks a back-key or view-teardown dismissal, so the dismiss listener rolls the segments back
	 * instead of swapping the child fragment.
	 */
	private boolean isKeyBack = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_sales_statices_manager, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((CrmBaseFragmentActivity) getActivity())
				.setProgress(new ProgressTitleUtil(mTitleBar));
		// Installs a title-bar progress on the host activity, then reads it back into mProgress;
		// both casts throw ClassCastException under any other activity type.
		mProgress = ((CrmBaseFragmentActivity) getActivity()).getProgress();

		// With the field defaults this first shows the this-month sales child.
		showFragment(mCurrentRange, mCurrentProject);
	}

	/**
	 * Maps the project to a new child fragment and prefixes its title with the range word. For
	 * example, RANGE_TOTAL with PORJECT_CUSTOMER gives the cumulative prefix plus the customer
	 * title and a SalesStatisticsCustomerFragment. An unknown project leaves fg null, so neither
	 * the title nor the child changes.
	 */
	private void showFragment(int currentRange, int projectType) {
		Fragment fg = null;
		String projectString = "";
		String rangeStr = "";
		
		// Any range other than RANGE_MONTH, including -1, gets the cumulative prefix.
		if(currentRange == SalesStaticesConditionActivity.RANGE_MONTH)
			rangeStr = "本月";
		else
			rangeStr = "累计";
		
		switch (projectType) {
		case SalesStaticesConditionActivity.PORJECT_SALE:

			projectString = "销售统计";
			fg = new SalesStatisticsMoneyFragment();

			break;

		case SalesStaticesConditionActivity.PORJECT_CUSTOMER:

			projectString = "客户统计";
			fg = new SalesStatisticsCustomerFragment();

			break;

		case SalesStaticesConditionActivity.PORJECT_OPPORTUNITY:
			projectString = "机会统计";
			fg = new SalesStatisticsOpportunityFragment();

			break;

		case SalesStaticesConditionActivity.PORJECT_CLUE:

			projectString = "线索统计";
			fg = new SalesStatisticsClueFragment();

			break;
		}

		if (fg != null) {
			
			setTitle(rangeStr+projectString);
			
			Bundle bundle = new Bundle();
			// Only the range goes to the child; the project is implied by the fragment class.
			bundle.putInt("statices_range_key", currentRange);
			fg.setArguments(bundle);

			// replace drops the previous child, so each call installs a freshly created fragment
			// rather than reusing one.
			getChildFragmentManager().beginTransaction()
					.replace(R.id.manager_container, fg).commit();
		}
	}

	private void setTitle(String title) {
		setOnlyOneTitle(title);
		setTitleBarLeftBtn();
		setTitleBarRightBtn();
	}

	/**
	 * Left empty: this fragment only hosts children and holds no statistics itself.
	 */
	@Override
	protected void initData() {
	}

	@Override
	protected void refreshView() {
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("本月销售统计");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		mTitleBar.setLeftButton(R.drawable.view_titlebar_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});

	}

	@Override
	protected void setTitleBarRightBtn() {
		mTitleBar.setRightButton(R.drawable.sales_statices_category,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDailog();
					}
				});

	}

	/**
	 * Same lazily built dialog as the execute screen, but with both the range and project segments
	 * wired to one shared listener.
	 */
	private void showDailog() {
		if (mDailogView == null) {
			mDailogView = LayoutInflater.from(getActivity()).inflate(
					R.layout.sales_statices_condition, null);
			mDailog = new TransparentDialog(getActivity(),
					R.style.SalesStaticesPowWindoStyle2, mDailogView, 0, 50,
					Gravity.TOP, R.style.dialogAnim);

			DisplayMetrics ms = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(ms);

			mDailog.getWindow().getAttributes().width = ms.widthPixels;
			mDailog.setCanceledOnTouchOutside(true);

			mDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Back restores both segments to the applied values; the check listener then
					// resets both staged values too.
					if (isKeyBack) {
						isKeyBack = false;
						setRangeCheck();
						setProjectCheck();
					} else {
						// The query button and outside touches land here, applying both staged
						// values and rebuilding the child fragment even when nothing changed.
						mCurrentRange = mCurrentClickRange;
						mCurrentProject = mCurrentClickProject;

						showFragment(mCurrentRange,mCurrentProject);

						isKeyBack = false;
					}
				}
			});

			mRangLayout = mDailogView.findViewById(R.id.range_layout);
			mProjectLayout = mDailogView.findViewById(R.id.project_layout);

			mRangeSegment = (SegmentedGroup) mDailogView
					.findViewById(R.id.segmented_range);
			mProjectSegment = (SegmentedGroup) mDailogView
					.findViewById(R.id.segmented_project);

			OnSegmentCheckListener ck = new OnSegmentCheckListener();

			mRangeSegment.setOnCheckedChangeListener(ck);
			mProjectSegment.setOnCheckedChangeListener(ck);

			mDailog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						isKeyBack = true;
						break;

					default:
						break;
					}
					// Returning false lets the dialog process back and dismiss itself after the
					// flag is set.
					return false;
				}
			});

			query = (Button) mDailogView.findViewById(R.id.sales_statices_query);
			query.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(mDailog.isShowing())
						mDailog.dismiss();
				}
			});
		}

		mRangLayout.setVisibility(View.VISIBLE);
		// Both sections are visible here, unlike the execute screen, which hides the project
		// section.
		mProjectLayout.setVisibility(View.VISIBLE);
		mDailog.show();
	}

	private void setRangeCheck() {
		if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH) {
			mRangeSegment.check(R.id.bnt_month);
		} else {
			mRangeSegment.check(R.id.bnt_total);
		}

	}

	/**
	 * A project value matching no case, such as -1, leaves the segment as it is.
	 */
	private void setProjectCheck() {
		switch (mCurrentProject) {
		case SalesStaticesConditionActivity.PORJECT_SALE:
			mProjectSegment.check(R.id.bnt_sale);
			break;

		case SalesStaticesConditionActivity.PORJECT_CUSTOMER:
			mProjectSegment.check(R.id.bnt_customer);

			break;

		case SalesStaticesConditionActivity.PORJECT_OPPORTUNITY:
			mProjectSegment.check(R.id.bnt_opportunity);

			break;

		case SalesStaticesConditionActivity.PORJECT_CLUE:
			mProjectSegment.check(R.id.bnt_cule);

			break;

		default:
			break;
		}
	}

	@Override
	public void refreshData() {
	}

	@Override
	public void onDestroyView() {
		if (mDailog != null && mDailog.isShowing()) {
			// Closing with the view keeps the applied values, as back does.
			isKeyBack = true;
			mDailog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * One listener serves both groups because their button ids differ; a tap only stages a value.
	 */
	private class OnSegmentCheckListener implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.bnt_month:
				mCurrentClickRange = SalesStaticesConditionActivity.RANGE_MONTH;
				break;
			case R.id.bnt_total:
				mCurrentClickRange = SalesStaticesConditionActivity.RANGE_TOTAL;
				break;
			case R.id.bnt_sale:
				mCurrentClickProject = SalesStaticesConditionActivity.PORJECT_SALE;
				break;
			case R.id.bnt_customer:
				mCurrentClickProject = SalesStaticesConditionActivity.PORJECT_CUSTOMER;
				break;
			case R.id.bnt_opportunity:
				mCurrentClickProject = SalesStaticesConditionActivity.PORJECT_OPPORTUNITY;
				break;
			case R.id.bnt_cule:
				mCurrentClickProject = SalesStaticesConditionActivity.PORJECT_CLUE;
				break;

			default:
				break;
			}
		}

	}

	private void createAndShowPopWindow() {
        Intent intent = new Intent(getActivity(),SalesStaticesConditionActivity.class);
		int h = mTitleBar.getHeight();
		
		intent.putExtra("height", h);
		intent.putExtra("statices_range_key", mCurrentRange);
		intent.putExtra("statices_project_key",mCurrentProject);
		
		startActivityForResult(intent, SalesStaticesConditionActivity.ACTIVITY_MODE_MANAGER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies the range and project returned by the condition activity. A missing extra yields
		// -1, which showFragment treats as the cumulative range or as an unknown project that
		// shows no child.
		if (requestCode == SalesStaticesConditionActivity.ACTIVITY_MODE_MANAGER && resultCode == Activity.RESULT_OK) {
			mCurrentRange = data.getIntExtra("statices_range_key", -1);
			mCurrentProject = data.getIntExtra("statices_project_key", -1); 

			showFragment(mCurrentRange, mCurrentProject);
		}
	}

}
