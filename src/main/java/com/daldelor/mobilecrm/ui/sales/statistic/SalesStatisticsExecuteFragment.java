/*
 * Shows a sales statistics summary in eleven text fields: sales and returned amounts, plus
 * customer, opportunity and lead counts. Values arrive as JSON arrays of code/sort/name/value
 * objects. The this-month range reads them from four local cache rows, and the cumulative range
 * fetches them with four network requests. Both paths merge into dataMap keyed by code and then
 * post MSG_WHAT_REFRSH_VIEW so refreshView copies them into the fields. A title-bar button opens a
 * range dialog whose segment taps only stage a choice; the dismiss listener either applies that
 * choice or rolls the segments back.
 */
package com.daldelor.mobilecrm.ui.sales.statistic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.statistic.Satistic;
import com.daldelor.mobilecrm.net.InterfaceManagerStatistic;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.dialog.TransparentDialog;
import com.daldelor.raf.ui.view.radiogroup.SegmentedGroup;
import com.daldelor.raf.util.DateUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class SalesStatisticsExecuteFragment extends CrmBaseTitleBarLoadDataFragment {

	@InjectView(R.id.sales_money_txt)
	private TextView mSales_money_txt;

	@InjectView(R.id.feed_back_money_txt)
	private TextView mFeed_back_money_txt;

	@InjectView(R.id.all_customer_txt)
	private TextView mAll_customer_txt;

	@InjectView(R.id.ok_customer_txt)
	private TextView mOk_customer_txt;

	@InjectView(R.id.intent_customer_txt)
	private TextView mIntent_customer_txt;

	@InjectView(R.id.potential_customer_txt)
	private TextView mPotential_customer_txt;

	@InjectView(R.id.all_opportunity_txt)
	private TextView mAll_opportunity_txt;

	@InjectView(R.id.jj_opportunity_txt)
	private TextView mJj_opportunity_txt;

	@InjectView(R.id.share_clue_txt)
	private TextView mShare_clue_txt;

	@InjectView(R.id.get_clue_txt)
	private TextView mGet_clue_txt;

	@InjectView(R.id.jj_clue_txt)
	private TextView mJj_clue_txt;

	private Button query;

	private TransparentDialog mDailog;
	private View mDailogView;
	private View mRangLayout;
	private View mProjectLayout;
	private SegmentedGroup mRangeSegment;
	private String mTimeType;
	/**
	 * Shared result store for both load paths, keyed by each entry's code; a later entry with the
	 * same code replaces the earlier one, and refreshView reads fixed codes out of it.
	 */
	private Map<String, Satistic> dataMap = new HashMap<String, Satistic>();

	// range: 1 = this month, 2 = cumulative
	private int mCurrentRange = SalesStaticesConditionActivity.RANGE_MONTH;
	/**
	 * Range tapped in the dialog but not yet applied; it becomes mCurrentRange only when the
	 * dialog closes by something other than back.
	 */
	private int mCurrentClickRange = SalesStaticesConditionActivity.RANGE_MONTH;
	/**
	 * Set by the back key or by onDestroyView just before dismissal, so the dismiss listener
	 * restores the segments instead of applying the staged range; both dismiss branches reset it
	 * to false.
	 */
	private boolean isKeyBack = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sales_statices_executor,
				null);

		return view;
	}

	@Override
	protected void initData() {

		// Only the this-month range reads from cache; for the cumulative range initData does
		// nothing and the data comes from refreshData.
		if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH) {
			try {
				// Cache rows are looked up by the same four statistic keys that refreshData sends
				// to the server, and both paths go through praseData.
				DaoCache mCacheTotalSales = new DaoCache(mActivity,
						cacheDaoHelper
								.getCommonCacheByKey("total_sales"));
				DaoCache mCacheTotalCustomers = new DaoCache(mActivity,
						cacheDaoHelper
								.getCommonCacheByKey("total_customers"));
				DaoCache mCacheOpprotunity = new DaoCache(mActivity,
						cacheDaoHelper
								.getCommonCacheByKey("total_opportunities"));
				DaoCache mCacheTotalLeads = new DaoCache(mActivity,
						cacheDaoHelper
								.getCommonCacheByKey("total_leads"));

				praseCacheData(mCacheTotalSales);
				praseCacheData(mCacheTotalCustomers);
				praseCacheData(mCacheOpprotunity);
				praseCacheData(mCacheTotalLeads);

			} catch (SQLException e) {
				// An exception here skips the cache reads after it, but the refresh message below
				// is still sent, so the fields show whatever dataMap already holds, or 0.
				e.printStackTrace();
			}

			mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
		}
	}

	/**
	 * A null cache row is skipped; a row with an empty value is ignored inside praseData.
	 */
	private void praseCacheData(DaoCache cache) {
		if (cache != null) {
			String value = cache.getValue();
			praseData(value);
		}
	}

	/**
	 * Turns a JSON array such as [{"code":"sales_amount","sort":1,"name":"x","value":"1200"}] into
	 * Satistic entries stored by code. Each field is required: a missing key or a non-integer sort
	 * throws JSONException, which is logged, and entries parsed before the bad one stay in
	 * dataMap.
	 */
	private void praseData(String value) {
		if (!TextUtils.isEmpty(value)) {
			try {

				JSONArray array = new JSONArray(value);
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					Satistic p = new Satistic();
					p.setCode(o.getString("code"));
					p.setSort(o.getInt("sort"));
					p.setName(o.getString("name"));
					p.setValue(o.getString("value"));

					dataMap.put(p.getCode(), p);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Handles one of the four requests started by refreshData: removes one of the progress
	 * indicators added there, merges the response's statics array into dataMap, then asks for a
	 * redraw.
	 */
	private class SalesStatisticsExecuteResponseHandler implements
			ISuccessResponseHandler<Object> {

		@Override
		public void success(Object retObj) throws Exception {
			// The response must be a JSON object holding a statics array; otherwise the exception
			// leaves success before removeProgress runs.
			JSONArray array = new JSONObject(retObj.toString())
					.getJSONArray("statics");

			removeProgress();
			praseData(array.toString());

			mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
		}
	}

	/**
	 * Copies fixed codes from dataMap into the text fields; each successful response triggers its
	 * own redraw, so the fields fill in as responses arrive.
	 */
	@Override
	protected void refreshView() {
		Satistic sales_amount = dataMap
				.get("sales_amount");
		Satistic returned_amount = dataMap
				.get("returned_amount");

		Satistic customer_potential_count = dataMap
				.get("customer_potential_count");
		Satistic customer_count = dataMap
				.get("customer_count");
		Satistic customer_interested_count = dataMap
				.get("customer_interested_count");
		Satistic customer_bargain_count = dataMap
				.get("customer_bargain_count");

		setTextValue(mSales_money_txt, sales_amount);
		setTextValue(mFeed_back_money_txt, returned_amount);

		setTextValue(mAll_customer_txt, customer_count);
		setTextValue(mOk_customer_txt, customer_bargain_count);
		setTextValue(mIntent_customer_txt, customer_interested_count);
		setTextValue(mPotential_customer_txt, customer_potential_count);

		Satistic opportunity_count = dataMap
				.get("opportunity_count");
		setTextValue(mAll_opportunity_txt, opportunity_count);

		Satistic opportunity_success_count = dataMap
				.get("opportunity_success_count");
		setTextValue(mJj_opportunity_txt, opportunity_success_count);

		Satistic lead_shared_count = dataMap
				.get("lead_shared_count");
		setTextValue(mShare_clue_txt, lead_shared_count);

		Satistic lead_claim_count = dataMap
				.get("lead_claim_count");
		setTextValue(mGet_clue_txt, lead_claim_count);

		Satistic lead_sucess_count = dataMap
				.get("lead_sucess_count");
		setTextValue(mJj_clue_txt, lead_sucess_count);

	}

	/**
	 * A code absent from dataMap is shown as "0", so after dataMap is cleared every field reads 0
	 * until new data is parsed.
	 */
	private void setTextValue(TextView txt, Satistic ps) {
		if (ps != null) {

			txt.setText(ps.getValue());
		} else {
			txt.setText("0");
		}
	}

	@Override
	public void refreshData() {
		// Builds the time parameter: for this month, DateUtil's year and month joined by a hyphen;
		// for the cumulative range, the string "0". Any other range value leaves mTimeType as it
		// was.
		if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH) {
			mTimeType = DateUtil.getYear() + "-" + DateUtil.getMonth();
		} else if (mCurrentRange == SalesStaticesConditionActivity.RANGE_TOTAL) {
			mTimeType = 0 + "";
		}
		// One addProgress per request, each matched by the removeProgress in that request's
		// success handler.
		addProgress();
		InterfaceManagerStatistic.getStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), "total_sales", mTimeType,
				new SalesStatisticsExecuteResponseHandler(), new RefreshErrorResponseHandler());
		addProgress();
		InterfaceManagerStatistic.getStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), "total_customers", mTimeType,
				new SalesStatisticsExecuteResponseHandler(), new RefreshErrorResponseHandler());
		addProgress();
		InterfaceManagerStatistic.getStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), "total_opportunities", mTimeType,
				new SalesStatisticsExecuteResponseHandler(), new RefreshErrorResponseHandler());
		addProgress();
		InterfaceManagerStatistic.getStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), "total_leads", mTimeType,
				new SalesStatisticsExecuteResponseHandler(), new RefreshErrorResponseHandler());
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

	@Override
	protected void setTitleBarTitles() {
		// Initial title matches the default mCurrentRange of RANGE_MONTH.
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

	/**
	 * Builds the dialog and wires its listeners only on first use; later calls just reset section
	 * visibility and show it again, so the segment selection persists between openings.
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

			// Stretches the dialog to the full screen width in pixels.
			mDailog.getWindow().getAttributes().width = ms.widthPixels;
			// Touching outside dismisses without setting isKeyBack, so it applies the staged range
			// just as the query button does.
			mDailog.setCanceledOnTouchOutside(true);

			mDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Back discards the staged choice: setRangeCheck moves the segment back to the
					// applied range, which also resets mCurrentClickRange through the check
					// listener.
					if (isKeyBack) {
						isKeyBack = false;
						setRangeCheck();
					} else {
						// Any other dismissal applies the staged range. Month clears dataMap and
						// reloads from cache; cumulative requests from the server without
						// clearing, so returned codes overwrite existing entries.
						mCurrentRange = mCurrentClickRange;
						if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH) {
							setTitles("本月销售统计");
							dataMap.clear();
							initData();
						} else {
							setTitles("累计销售统计");
							refreshData();
						}

						isKeyBack = false;
					}
				}
			});

			mRangLayout = mDailogView.findViewById(R.id.range_layout);
			mProjectLayout = mDailogView.findViewById(R.id.project_layout);

			mRangeSegment = (SegmentedGroup) mDailogView
					.findViewById(R.id.segmented_range);

			OnSegmentCheckListener ck = new OnSegmentCheckListener();
			mRangeSegment.setOnCheckedChangeListener(ck);

			// 返回时不需要设置，Segment的状态还原就行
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
					// Returning false leaves back handling to the dialog, which then dismisses
					// itself after isKeyBack is set.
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
		// Only the range section is offered here; the project section of the shared layout stays
		// hidden.
		mProjectLayout.setVisibility(View.GONE);
		mDailog.show();
	}

	/**
	 * RadioGroup.check fires OnSegmentCheckListener when the selection changes, which keeps
	 * mCurrentClickRange equal to mCurrentRange.
	 */
	private void setRangeCheck() {
		if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH) {
			mRangeSegment.check(R.id.bnt_month);
		} else {
			mRangeSegment.check(R.id.bnt_total);
		}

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
	 * Records the tapped range without loading anything; any other id falls to default and is
	 * ignored.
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

			default:
				break;
			}
		}

	}

	/**
	 * Sets the new title, then registers the back and filter buttons again through the same
	 * methods the title bar set-up uses.
	 */
	private void setTitles(String title) {

		setOnlyOneTitle(title);
		setTitleBarLeftBtn();
		setTitleBarRightBtn();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SalesStaticesConditionActivity.ACTIVITY_MODE_EXECUTOR && resultCode == Activity.RESULT_OK) {
			mCurrentRange = data.getIntExtra("statices_range_key", -1);
		}
	}

}
