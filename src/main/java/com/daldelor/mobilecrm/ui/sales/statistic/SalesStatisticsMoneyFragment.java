/*
 * Shows a money statistics list: one row with the logged-in user's own sales and returned amounts,
 * then one row per subordinate. initData reads cached JSON (monthly range only) and refreshData
 * requests main and sub statistics over the network. Both paths parse JSON into lists of maps
 * keyed by statistic code and post them to mHandler, which replaces mMainList or mSubList and
 * notifies the adapter. The adapter reads row 0 from mMainList and row n from mSubList at n-1. The
 * range and project arguments must be read in onViewCreated before either load runs, since both
 * branch on mCurrentRange.
 */
package com.daldelor.mobilecrm.ui.sales.statistic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.statistic.Satistic;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerStatistic;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragmentActivity;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.ViewHolder;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class SalesStatisticsMoneyFragment extends CrmBaseTitleBarLoadDataFragment {
	
	@InjectView(R.id.list)
	private ListView mPullToRefreshListView;
	@InjectView(R.id.title)
	private TextView mTitle;
	@InjectView(R.id.title_layout)
	private LinearLayout mTitleLayout;
	private StatisticsMoneyAdapter mAdapter;
	/**
	 * Stays -1 without arguments; any value other than RANGE_MONTH takes the cumulative branch in
	 * refreshData and skips the cache load in initData.
	 */
	private int mCurrentRange = -1;
	private int mProjectType = -1;
	/**
	 * Set by refreshData to year and month joined by a hyphen for the monthly range, or "0"
	 * otherwise, and sent with both requests.
	 */
	private String mTimeType ;
	/**
	 * Sent as the statistics type in both requests and used as the main cache key; the sub cache
	 * key is the same string prefixed with "sub_".
	 */
	private String type = "total_sales";

	/**
	 * mMainList holds at most one map because getMainData adds a single map. mSubList holds one
	 * map per subordinate; both are changed only inside mHandler.
	 */
	private List<Map<String, PersonalSalesStaticExt>> mMainList = new ArrayList<Map<String, PersonalSalesStaticExt>>();
	private List<Map<String, PersonalSalesStaticExt>> mSubList = new ArrayList<Map<String, PersonalSalesStaticExt>>();
	/**
	 * Raised before each parse and lowered at the end of getMainData and getSubData, so every call
	 * to those methods must be preceded by addPraseCount.
	 */
	private AtomicInteger initDataCounter = new AtomicInteger(0);

	/**
	 * Message codes telling mHandler which list the payload replaces.
	 */
	private static final int REFRESH_MAIN_DATA = 0;
	private static final int REFRESH_SUB_DATA = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_sales_statices_manager_money,null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host activity must be a CrmBaseFragmentActivity, or this cast throws
		// ClassCastException.
		mProgress = ((CrmBaseFragmentActivity) getActivity()).getProgress();
		mAdapter = new StatisticsMoneyAdapter();
		mPullToRefreshListView.setAdapter(mAdapter);
		Bundle bundle = getArguments();
		// Without arguments, range and project stay -1, the title is left untouched and initData
		// posts nothing.
		if(bundle != null){
			mCurrentRange = bundle.getInt("statices_range_key",-1);
			mProjectType = bundle.getInt("statices_project_key",-1);
			setTitle(mCurrentRange,mProjectType);
		}
	}

	private void setTitle(int rang,int project) {
		// Managers get the title bar hidden entirely; any other role gets a range label followed
		// by a project label.
		if(userAccount.getRoleCode().equals("role_manager")){
			mTitleLayout.setVisibility(View.GONE);
		}else{
			String rangStr = "";
			// Any range other than RANGE_MONTH gets the cumulative label.
			if(rang == SalesStaticesConditionActivity.RANGE_MONTH){
				rangStr = "本月";
			}else{
				rangStr = "累计";
			}
			String projectStr = "";
			switch (project) {
			case SalesStaticesConditionActivity.PORJECT_SALE:
				projectStr = "销售统计";
				break;
			case SalesStaticesConditionActivity.PORJECT_CUSTOMER:
				projectStr = "客户统计";
				break;
			case SalesStaticesConditionActivity.PORJECT_OPPORTUNITY:
				projectStr = "机会统计";
				break;
			case SalesStaticesConditionActivity.PORJECT_CLUE:
				projectStr = "线索统计";
				break;
			// An unknown project leaves projectStr empty, so the title shows only the range label.
			default:
				break;
			}
			mTitle.setText(rangStr + projectStr);
		}
	}

	/**
	 * Title bar hooks are left empty, so the base class's title bar is not customised here.
	 */
	@Override
	protected void setTitleBarRightBtn() {	
	}

	@Override
	protected void setTitleBarLeftBtn() {	
	}

	@Override
	protected void setTitleBarTitles() {	
	}

	@Override
	protected void initData() {
		try {
			// Only the monthly range has cached data to show before the network answers.
			if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH) {
				DaoCache cacheMain = new DaoCache(mActivity,cacheDaoHelper.getCommonCacheByKey(type));
				DaoCache cacheSub = new DaoCache(mActivity,cacheDaoHelper.getCommonCacheByKey("sub_" + type));
				
				// Each parse method decrements the counter itself, so it is raised once before
				// each call.
				addPraseCount();
				List<Map<String, PersonalSalesStaticExt>> mainList = getMainData(cacheMain.getValue());
				addPraseCount();
				List<Map<String, PersonalSalesStaticExt>> subList = getSubData(cacheSub.getValue());
				
				// getMainData never returns null, so this message is always sent; an empty or
				// unreadable cache therefore clears mMainList.
				if(mainList != null){
					Message msg = mHandler.obtainMessage(REFRESH_MAIN_DATA);
					msg.obj = mainList;
					mHandler.sendMessage(msg);
				}
				// The sub list is posted the same way, replacing mSubList even when it is empty.
				if(mSubList != null){
					Message msg = mHandler.obtainMessage(REFRESH_SUB_DATA);
					msg.obj = subList;
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each array element is one subordinate with uid, username and a statics array. For [{uid:7,
	 * statics:[sales_amount, returned_amount]}] the result is one map with two keys, both entries
	 * carrying userId 7. Subordinates with empty statics are skipped. A JSONException keeps the
	 * maps already added and drops the rest. Duplicate codes keep the last entry.
	 */
	private List<Map<String, PersonalSalesStaticExt>> getSubData(String value) {
		List<Map<String, PersonalSalesStaticExt>> list = new ArrayList<Map<String, PersonalSalesStaticExt>>();
		try {
			JSONArray array = new JSONArray(value);
			if(array.length()>0){
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					JSONArray arr = obj.getJSONArray("statics");
					if(arr.length()>0){
						Map<String, PersonalSalesStaticExt> map = new HashMap<String, PersonalSalesStaticExt>();
						for (int j = 0; j < arr.length(); j++) {
							JSONObject o = arr.getJSONObject(j);
							PersonalSalesStaticExt p = new PersonalSalesStaticExt();
							p.setCode(o.getString("code"));
							p.setSort(o.getInt("sort"));
							p.setName(o.getString("name"));
							p.setValue(o.getString("value"));
							p.setUserId(obj.getLong("uid"));
							p.setUsername(obj.getString("username"));
							map.put(p.getCode(), p);
						}
						list.add(map);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Placed after the try so the counter is lowered even when parsing fails.
		removePraseCount();
		return list;
	}

	/**
	 * Turns a flat array of statistic entries into a single map keyed by code. An empty array
	 * yields an empty list, and a JSONException partway also yields an empty list because the map
	 * is added only after the loop.
	 */
	private List<Map<String, PersonalSalesStaticExt>> getMainData(String value) {
		List<Map<String, PersonalSalesStaticExt>> list = new ArrayList<Map<String, PersonalSalesStaticExt>>();
		try {
			JSONArray array = new JSONArray(value);
			if(array.length()>0){
				Map<String, PersonalSalesStaticExt> map = new HashMap<String, PersonalSalesStaticExt>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					PersonalSalesStaticExt p = new PersonalSalesStaticExt();
					p.setCode(o.getString("code"));
					p.setSort(o.getInt("sort"));
					p.setName(o.getString("name"));
					p.setValue(o.getString("value"));
					// Main entries always belong to the logged-in user, not to an id from the
					// JSON.
					p.setUserId(userAccount.getId());
					p.setUsername(userAccount.getUserName());
					map.put(p.getCode(), p);
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		removePraseCount();
		return list;
	}

	/**
	 * Serves both requests; the response is routed by its key: "statics" goes to the main list,
	 * "subStatics" to the sub list. If both keys are present, only "statics" is handled. Empty
	 * results are not posted, so the rows already shown stay.
	 */
	private class SalesStatisticsHandler implements
			ISuccessResponseHandler<Object> {
		public SalesStatisticsHandler() {
		}

		@Override
		public void success(Object retObj) throws Exception {
			// If the response text is not a JSON object, this throws before removeProgress runs.
			JSONObject object = new JSONObject(retObj.toString());
			// One removeProgress per response balances the one addProgress per request in
			// refreshData.
			removeProgress();
			if(object.has("statics")){
				JSONArray array = object.getJSONArray("statics");
				addPraseCount();
				List<Map<String, PersonalSalesStaticExt>> list = getMainData(array.toString());
				if(list != null && list.size()>0){
					Message msg = mHandler.obtainMessage(REFRESH_MAIN_DATA);
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			}else if(object.has("subStatics")){
				JSONArray array = object.getJSONArray("subStatics");
				addPraseCount();
				List<Map<String, PersonalSalesStaticExt>> list = getSubData(array.toString());
				if(list != null && list.size()>0){
					Message msg = mHandler.obtainMessage(REFRESH_SUB_DATA);
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	// counts parse jobs in progress
	private void addPraseCount() {
		initDataCounter.incrementAndGet();
	}

	private void removePraseCount() {
		initDataCounter.decrementAndGet();
	}

	/**
	 * Adds the owning user's id and name to each statistic, so a subordinate row can find its user
	 * record and fall back to the name from the JSON.
	 */
	class PersonalSalesStaticExt extends Satistic {
		private long userId;
		private String username;
		
		public long getUserId() {
			return userId;
		}
		public void setUserId(long userId) {
			this.userId = userId;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void refreshView() {
		try {
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshData() {
		// The time type is rebuilt on every refresh, so the monthly range follows the current
		// month.
		if(mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH){
			mTimeType = ""+DateUtil.getYear()+"-"+DateUtil.getMonth();
			
		}else{
			mTimeType = "0";
		}
		// Both requests share the same type and time type and the same handler class, and get one
		// progress increment each.
		addProgress();
		InterfaceManagerStatistic.getStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), type, mTimeType,
				new SalesStatisticsHandler(), new RefreshErrorResponseHandler());
		addProgress();
		InterfaceManagerStatistic.getSubStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), type, mTimeType,
				new SalesStatisticsHandler(), new RefreshErrorResponseHandler());
	}

	private class StatisticsMoneyAdapter extends BaseAdapter {
		
		public StatisticsMoneyAdapter(){}

		@Override
		public int getCount() {
			// With no subordinates the count is mMainList's size, 0 or 1. Otherwise row 0 is
			// reserved even if mMainList is empty: 3 subordinates and no main data give 4 rows,
			// with row 0 hidden.
			return mSubList.isEmpty() ? mMainList.size() : 1 + mSubList.size();
		}

		@Override
		public Object getItem(int position) {
			// Row 0 maps to mMainList and row n to mSubList at n-1; getItem(0) throws when
			// mMainList is empty.
			return position == 0?mMainList.get(position):mSubList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled and each contains both layouts, so visibility must be set on every
			// call or a row would keep the previous row's layout.
			ViewHolder holder = ViewHolder.get(getActivity(), convertView,parent, R.layout.fragment_sales_statices_manager_money_item, position);
			convertView = holder.getConvertView();
			// row 0 is the manager summary, the rest are subordinates
			View managerLayout = getMainItemView(convertView);
			View userLayout = getSubItemView(convertView);
			if(position == 0){
				managerLayout.setVisibility(View.VISIBLE);
				userLayout.setVisibility(View.GONE);
				// Row 0 can exist only because there are subordinates, so its layout is hidden
				// when there is no main data.
				if(mMainList.size()>0){
					managerLayout.setVisibility(View.VISIBLE);
					initMainItemView(holder,position);
				}else{
					managerLayout.setVisibility(View.GONE);
				}
			}else{
				managerLayout.setVisibility(View.GONE);
				userLayout.setVisibility(View.VISIBLE);
				try {
					initSubItemView(holder,position);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
		
		public View getMainItemView(View convertView){
			View view = convertView.findViewById(R.id.manager_layout);
			return view;
		}
		
		public View getSubItemView(View convertView){
			View view = convertView.findViewById(R.id.user_layout);
			return view;
		}
		
		public View inflaterView(LayoutInflater inflater){
			View view = inflater.inflate(R.layout.fragment_sales_statices_manager_money_item, null);
			return view;
		}
		
		/**
		 * The picture and name come from the fragment's logged-in user, not from the map; position
		 * is always 0 here.
		 */
		public void initMainItemView(ViewHolder holder,int position){
			FramedNetworkImageView  manager_pic = (FramedNetworkImageView) holder.getView(R.id.manager_pic);
			TextView  manager_name = (TextView) holder.getView(R.id.manager_name);
			TextView  sale_all_money = (TextView) holder.getView(R.id.sale_all_money);
			TextView  feed_all_money = (TextView) holder.getView(R.id.feed_all_money);
			Map<String, PersonalSalesStaticExt> map = mMainList.get(position);
			// A code missing from the map gives null, which setTextData shows as "0".
			PersonalSalesStaticExt sales_amount = map.get("sales_amount");
			PersonalSalesStaticExt returned_amount = map.get("returned_amount");
			setImageUrl(manager_pic, userAccount);
			setUsername(manager_name, userAccount.getUserName());
			setTextData(sale_all_money, sales_amount);
			setTextData(feed_all_money, returned_amount);
		}
		
		public void initSubItemView(ViewHolder holder,int position) throws SQLException{
			FramedNetworkImageView  user_pic = (FramedNetworkImageView) holder.getView(R.id.user_pic);
			TextView  user_name = (TextView) holder.getView(R.id.user_name);
			TextView  sale_money = (TextView) holder.getView(R.id.sale_money);
			TextView  feed_money = (TextView) holder.getView(R.id.feed_money);
			// The row position is shifted by one because row 0 is the main summary.
			Map<String, PersonalSalesStaticExt> map = mSubList.get(position-1);
			PersonalSalesStaticExt sales_amount = map.get("sales_amount");
			PersonalSalesStaticExt returned_amount = map.get("returned_amount");
			// The subordinate's user record is found through the userId stored on any entry of the
			// row, since all entries carry the same user.
			PersonalSalesStaticExt rowEntry = map.values().iterator().next();
			// This local variable hides the fragment's userAccount field. It is null when the
			// subordinate is not cached: no picture is set and the name falls back to the one from
			// the JSON.
			User userAccount = cacheDaoHelper.getUserAccountById(rowEntry.getUserId());
			setImageUrl(user_pic, userAccount);
			setUsername(user_name, userAccount != null ? userAccount.getUserName() : rowEntry.getUsername());
			setTextData(sale_money, sales_amount);
			setTextData(feed_money, returned_amount);
		}
		
	}
	
	/**
	 * With a null user the image view keeps whatever it showed before.
	 */
	private void setImageUrl(FramedNetworkImageView imgView, User userAccount) {
		if(userAccount != null){
			imgView.setImageUrl(userAccount.getPicUrl(mActivity), NetworkImageViewUtil.getImageLoader(getActivity()));
		}
	}
	
	/**
	 * The value is shown as the raw string from the JSON, with "0" when the statistic is absent.
	 */
	private void setTextData(TextView txt,PersonalSalesStaticExt p){
		if(p != null){
			txt.setText(p.getValue());
		}else{
			txt.setText("0");
		}
	}
	
	/**
	 * An empty or null name clears the text so a recycled row does not show the previous name.
	 */
	private void setUsername(TextView txt , String value){
		if(!TextUtils.isEmpty(value)){
			txt.setText(value);
		}else {
			txt.setText("");
		}
	}
	
	/**
	 * Receives the lists from initData and SalesStatisticsHandler; each message replaces a whole
	 * list rather than merging into it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_MAIN_DATA:
				if (mAdapter != null) {
					// Cleared first so a null payload leaves the list empty instead of showing old
					// rows.
					mMainList.clear();
					mAdapter.notifyDataSetChanged();
					@SuppressWarnings("unchecked")
					List<Map<String, PersonalSalesStaticExt>> list = (List<Map<String, PersonalSalesStaticExt>>) msg.obj;
					if (list != null) {
						mMainList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case REFRESH_SUB_DATA:
				if (mAdapter != null) {
					mSubList.clear();
					mAdapter.notifyDataSetChanged();
					@SuppressWarnings("unchecked")
					List<Map<String, PersonalSalesStaticExt>> list = (List<Map<String, PersonalSalesStaticExt>>) msg.obj;
					if (list != null) {
						mSubList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
		}
		}
		
	};
}
