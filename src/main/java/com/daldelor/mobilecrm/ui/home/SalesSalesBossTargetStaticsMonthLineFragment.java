/*
 * Reads a cached JSON array of company sales statistics and plots it as a line chart. initData
 * loads the cache entry "company_amount_total", parses each element into a Satistic and posts
 * MSG_WHAT_REFRSH_VIEW. refreshView then sorts the entries and passes names and parsed values to
 * LineChartView. refreshData asks the server for the same statistic for DateUtil.getYear(), using
 * the base class's refresh handlers. The title bar hooks are left empty.
 */
package com.daldelor.mobilecrm.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.statistic.Satistic;
import com.daldelor.mobilecrm.net.InterfaceManagerStatistic;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.view.chart.LineChartView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

import roboguice.inject.InjectView;

public class SalesSalesBossTargetStaticsMonthLineFragment extends
		CrmBaseTitleBarLoadDataFragment {
	private LinkedList<String> labels;
	private LinkedList<Double> datas;
	@InjectView(R.id.lineChartView)
	private LineChartView mLineChartView;
	/*销售目标*/
	List<Satistic> salesStatics = null;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_sales_goal_boss_statics_month,
                container, false);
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

	@Override
	protected void initData() {
		try {
			com.daldelor.raf.model.CommonCache jsonStatics = cacheDaoHelper.getCommonCacheByKey("company_amount_total");
			String value = new DaoCache(mActivity, jsonStatics).getValue();
			if (!TextUtils.isEmpty(value)) {
				JSONArray array = new JSONArray(value);
				// A fresh list is built on each parse, so entries from an earlier load are dropped
				// rather than appended.
				salesStatics = new ArrayList<Satistic>();
				for (int i = 0; i < array.length(); i++) {
					Satistic p = new Satistic();
					p.setName(array.getJSONObject(i).getString("name"));
					p.setSort(array.getJSONObject(i).getInt("sort"));
					p.setValue(array.getJSONObject(i).getString("value"));
					salesStatics.add(p);
				}
			}
			// Sent even when the cache value is empty, so the chart is redrawn from whatever
			// salesStatics already holds (an earlier list or null).
			mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
			
		} catch (Exception e) {
			// A cache or JSON failure lands here before the refresh message is sent, so the view
			// keeps its previous chart.
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}

	@Override
	protected void refreshView() {
		// Both lists are rebuilt on every refresh; with no statistics they stay empty and are
		// still passed to the chart.
		labels = new LinkedList<String>();
		datas = new LinkedList<Double>();
		if (salesStatics != null && !salesStatics.isEmpty()) {
			Collections.sort(salesStatics, new Comparator<Satistic>() {
				@Override
				public int compare(Satistic lhs, Satistic rhs) {
					// Sorts ascending by sort value. For example, sorts 3 and 1 give 3 - 1 = 2, so
					// the entry with sort 1 is drawn first.
					return lhs.getSort() - rhs.getSort();
				}
			});
			for (Satistic s : salesStatics) {
				labels.add(s.getName());
				// Each value must be a numeric string. It is parsed as a double.
				double value = Double.parseDouble(s.getValue());
				datas.add(value);
			}
			// The title is prefixed with the device clock's four-digit year, not the year carried
			// in the data.
			String year = DateUtil.millisecondsToString(
					System.currentTimeMillis(), "yyyy");
			mLineChartView.initView(year + "年销售额", "（万元）", datas,
					labels);
		} else {
			mLineChartView.initView("暂无数据", "", datas,
					labels);
		}
	}

	@Override
	public void refreshData() {
		addProgress();
		InterfaceManagerStatistic.getStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), "company_amount_total",
				String.valueOf(DateUtil.getYear()), new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
	}
}
