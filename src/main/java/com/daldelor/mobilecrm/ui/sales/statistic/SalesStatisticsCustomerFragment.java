/*
 * Shows customer statistics as a list whose first row holds the logged-in user's own counts and
 * whose later rows hold one subordinate each. initData reads cached JSON for the month range, and
 * refreshData asks the server for both sets. SalesStatisticsHandler parses each reply with
 * getMainData or getSubData and posts the result to mHandler, which replaces mMainList or mSubList
 * and notifies StatisticsMoneyAdapter. The adapter maps row 0 to mMainList and row n to mSubList
 * entry n-1. Each parse is bracketed by addPraseCount and removePraseCount on initDataCounter.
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

public class SalesStatisticsCustomerFragment extends CrmBaseTitleBarLoadDataFragment
{
	@InjectView(R.id.list)
	private ListView mPullToRefreshListView;
	
	@InjectView(R.id.title_layout)
	private LinearLayout mTitleLayout;
	
	@InjectView(R.id.title)
	private TextView mTitle;
	
	private StatisticsMoneyAdapter mAdapter;
	
	/**
	 * Range and project read from the arguments, -1 when not supplied, and compared with the
	 * SalesStaticesConditionActivity constants.
	 */
	private int mCurrentRange = -1;
	/**
	 * Time period sent with both requests, set on each refreshData call.
	 */
	private String mTimeType; 
	private int mProjectType = -1;
	
	/**
	 * Statistic type sent with both requests and used as the cache key; the subordinate cache key
	 * is this value prefixed with "sub_".
	 */
	private String type = "total_customers";
	
	/**
	 * Holds at most one map, because getMainData puts every entry into a single map keyed by
	 * statistic code; changed only inside mHandler.
	 */
	private List<Map<String, com.daldelor.mobilecrm.ui.sales.statistic.SalesStatisticsCustomerFragment.PersonalSalesStaticExt>> mMainList =
			new ArrayList<Map<String, PersonalSalesStaticExt>>();
	
	/**
	 * One map per subordinate, each keyed by statistic code; list row n shows entry n-1.
	 */
	private List<Map<String, com.daldelor.mobilecrm.ui.sales.statistic.SalesStatisticsCustomerFragment.PersonalSalesStaticExt>> mSubList =
			new ArrayList<Map<String, PersonalSalesStaticExt>>();
	
	
	private static final int REFRESH_MAIN_DATA = 0;
	private static final int REFRESH_SUB_DATA = 1;
	
	/**
	 * Incremented before each getMainData or getSubData call and decremented when that parse
	 * returns, so it counts parses under way; a parse called without a preceding addPraseCount
	 * drives it below zero.
	 */
	private AtomicInteger initDataCounter = new AtomicInteger(0);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_sales_statices_manager_customer, null);
		return view;
	}


	/**
	 * Reads range and project from the arguments; without arguments mCurrentRange stays -1, so
	 * initData skips the cache and refreshData sends "0" as the time type.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mProgress = ((CrmBaseFragmentActivity) getActivity()).getProgress();
        mAdapter = new StatisticsMoneyAdapter();
        
        mPullToRefreshListView.setAdapter(mAdapter);
        
        Bundle bundle = getArguments();
        if (bundle != null) 
        {
            mCurrentRange = bundle.getInt("statices_range_key", -1);
            mProjectType = bundle.getInt("statices_project_key", -1);
            setTitle(mCurrentRange,mProjectType);
        }
	}
	
	/**
	 * Managers get no title bar; other roles get the this-month or cumulative label followed by
	 * the project label, and an unmatched project code leaves only the range label.
	 */
	private void setTitle(int range, int p)
	{
		if (userAccount.getRoleCode().equals("role_manager"))
		{
			mTitleLayout.setVisibility(View.GONE);
		}
		else
		{
			String rangStr = "";
			String projectStr = "";
			
			if (range == SalesStaticesConditionActivity.RANGE_MONTH) // 本月
			{
				rangStr = "本月";
			}
			else
			{
				rangStr = "累计";
			}
			
			switch (p)
			{
				case SalesStaticesConditionActivity.PORJECT_SALE:
				{
					projectStr = "销售统计";
					break;
				}
				case SalesStaticesConditionActivity.PORJECT_CUSTOMER:
				{
					projectStr = "客户统计";
					break;
				}
				case SalesStaticesConditionActivity.PORJECT_OPPORTUNITY:
				{
					projectStr = "机会统计";
					break;
				}
				case SalesStaticesConditionActivity.PORJECT_CLUE:
				{
					projectStr = "线索统计";
					break;
				}
			}
			
			mTitle.setText(new StringBuilder().append(rangStr).append(projectStr).toString());
		}
	}
	
	/**
	 * Only the month range has cached rows to show; for other ranges nothing appears until
	 * refreshData's replies arrive. Results go through mHandler rather than being set here, so the
	 * adapter's lists change only in handleMessage.
	 */
	@Override
	protected void initData()
	{
		try
		{
			if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH)
			{
				DaoCache cacheMain = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey(type));
				DaoCache cacheSub = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("sub_" + type));
				addPraseCount();
				List<Map<String, PersonalSalesStaticExt>> mainList = getMainData(cacheMain.getValue());
				addPraseCount();
				List<Map<String, PersonalSalesStaticExt>> subList = getSubData(cacheSub.getValue());
				if (mainList != null)
				{
					Message msg = mHandler.obtainMessage(REFRESH_MAIN_DATA);
					msg.obj = mainList;
					mHandler.sendMessage(msg);
				}
					
				if (mSubList != null)
				{
					Message msg = mHandler.obtainMessage(REFRESH_SUB_DATA);
					msg.obj = subList;
					mHandler.sendMessage(msg);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects an array of users, each with "uid", "username" and a "statics" array of code, sort,
	 * name and value entries. Each user becomes one map keyed by code, with every entry tagged
	 * with that user's id and name. A JSON error keeps the users parsed before it, and the counter
	 * is decremented either way.
	 */
	private List<Map<String, PersonalSalesStaticExt>> getSubData(String value)
	{
		List<Map<String,PersonalSalesStaticExt>> list = new ArrayList<Map<String,PersonalSalesStaticExt>>();
		try
		{
			JSONArray array = new JSONArray(value);
			if (array.length()>0)
			{
				for (int i=0;i<array.length();i++)
				{
					JSONObject obj = array.getJSONObject(i);
					JSONArray arr = obj.getJSONArray("statics");
					// Users with an empty statics array are dropped, so three users with one empty
					// array give two rows; this also ensures every map has an entry, which
					// initSubItemView relies on when it reads the first value.
					if (arr.length() >0)
					{
						Map<String,PersonalSalesStaticExt> map = new HashMap<String, PersonalSalesStaticExt>();
						for (int j=0;j<arr.length();j++)
						{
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
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		removePraseCount();
		return list;
	}
	
	/**
	 * Puts every entry of the array into one map keyed by code, tagged with the logged-in user's
	 * id and name, so the result has one map or none; an entry repeating a code replaces the
	 * earlier one. The map is added only after the loop, so a JSON error or an empty array returns
	 * an empty list.
	 */
	private List<Map<String, PersonalSalesStaticExt>> getMainData(String value)
	{
		List<Map<String,PersonalSalesStaticExt>> list = new ArrayList<Map<String,PersonalSalesStaticExt>>();
		try
		{
			JSONArray array = new JSONArray(value);
			if (array.length()>0)
			{
				Map<String,PersonalSalesStaticExt> map = new HashMap<String,PersonalSalesStaticExt>();
				for (int i=0;i<array.length();i++)
				{
					JSONObject o = array.getJSONObject(i);
					PersonalSalesStaticExt p = new PersonalSalesStaticExt();
					p.setCode(o.getString("code"));
					p.setSort(o.getInt("sort"));
					p.setName(o.getString("name"));
					p.setValue(o.getString("value"));
					p.setUserId(userAccount.getId());
					p.setUsername(userAccount.getUserName());
					map.put(p.getCode(), p);
				}
				
				list.add(map);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		removePraseCount();
		return list;
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * 增加计数
	 */
	private void addPraseCount()
	{
		// Must be called once before each getMainData or getSubData call, which decrement the
		// counter when they return.
		initDataCounter.incrementAndGet();
	}
	
	/**
	 * 减少计数
	 */
	private void removePraseCount()
	{
		initDataCounter.decrementAndGet();
	}
	
	/**
	 * Replaces a whole list per message: it clears the list and notifies, then adds the new maps
	 * and notifies again. Messages run on the looper of the thread that built this Handler.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REFRESH_MAIN_DATA:
				{
					if (mAdapter != null)
					{
						mMainList.clear();
						mAdapter.notifyDataSetChanged();
						List<Map<String, PersonalSalesStaticExt>> list = (List<Map<String, PersonalSalesStaticExt>>) msg.obj;
						mMainList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
				case REFRESH_SUB_DATA:
				{
					if (mAdapter != null)
					{
						mSubList.clear();
						mAdapter.notifyDataSetChanged();
						List<Map<String, PersonalSalesStaticExt>> list = (List<Map<String, PersonalSalesStaticExt>>) msg.obj;
						mSubList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * 刷新数据
	 */
	@Override
	protected void refreshView()
	{
		// Redraws rows from the current lists without fetching anything.
		try
		{
			mAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The month range sends the year and month from DateUtil joined by a dash; any other range
	 * sends "0". Each request is preceded by addProgress, and SalesStatisticsHandler.success calls
	 * removeProgress once per reply; both replies use the same handler type, which tells them
	 * apart by their top-level key.
	 */
	@Override
	public void refreshData()
	{
		if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH)
		{
			mTimeType = DateUtil.getYear() + "-" + DateUtil.getMonth();
		}
		else
		{
			mTimeType = "0";
		}
		addProgress();
		InterfaceManagerStatistic.getStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), type, mTimeType,
				new SalesStatisticsHandler(), new RefreshErrorResponseHandler());
		addProgress();
		InterfaceManagerStatistic.getSubStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), type, mTimeType,
				new SalesStatisticsHandler(), new RefreshErrorResponseHandler());
	}
	
	/**
	 * Leaves the image unchanged when no user is given, as when a subordinate is missing from the
	 * local user cache.
	 */
	private void setImageUrl(FramedNetworkImageView imgView, User userAccount)
	{
		if (userAccount != null)
		{
			imgView.setImageUrl(userAccount.getPicUrl(mActivity), NetworkImageViewUtil.getImageLoader(getActivity()));
		}
	}
	
	/**
	 * A statistic missing from the row's map is shown as "0".
	 */
	private void setTextData(TextView txt, PersonalSalesStaticExt p)
	{
		if (p != null)
		{
			txt.setText(p.getValue());
		}
		else
		{
			txt.setText("0");
		}
	}
	
	private void setUsername(TextView txt, String value)
	{
		if (!TextUtils.isEmpty(value))
		{
			txt.setText(value);
		}
		else
		{
			txt.setText("");
		}
	}
	
	/**
	 * Row 0 belongs to the main statistics and rows 1 onward to subordinates.
	 */
	private class StatisticsMoneyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Because mMainList holds at most one map, row 0 is kept as a placeholder when only
			// subordinates exist: main empty with three subordinates gives 1+3 = 4 rows, one main
			// map with three gives 1+3 = 4, and both empty give 0.
			return (mMainList.isEmpty() && !mSubList.isEmpty() ? 1 : mMainList.size()) + mSubList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Row 0 yields null when the main list is empty, matching the placeholder counted in
			// getCount.
			return position == 0 ? (mMainList.isEmpty() ? null : mMainList.get(position)) : mSubList.get(position - 1);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Every row uses the same item layout holding both a manager and a user section; the
		 * position decides which is visible, and row 0 without main data hides both.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = ViewHolder.get(getActivity(), convertView, parent, R.layout.fragment_sales_statices_manager_customer_item, position);
			View managerLayout = getMainItemView(holder.getConvertView());
			View userLayout = getSubItemView(holder.getConvertView());
			if (position == 0)
			{
				managerLayout.setVisibility(View.VISIBLE);
				userLayout.setVisibility(View.GONE);
				if (mMainList.size() > 0)
				{
					managerLayout.setVisibility(View.VISIBLE);
					initMainItemView(holder, position);
				}
				else
				{
					managerLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				managerLayout.setVisibility(View.GONE);
				userLayout.setVisibility(View.VISIBLE);
				try
				{
					// A failing user lookup is printed and the row is returned as filled so far.
					initSubItemView(holder, position);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			return holder.getConvertView();
		}
		
		public View getMainItemView(View convertView)
		{
			View view = convertView.findViewById(R.id.manager_layout);
			return view;
		}
		
		public View getSubItemView(View convertView)
		{
			View view = convertView.findViewById(R.id.user_layout);
			return view;
		}
		
		public View inflaterView(LayoutInflater inflater)
		{
			View view = inflater.inflate(R.layout.fragment_sales_statices_manager_customer_item, null);
			return view;
		}
		
		/**
		 * 主要的统计数字
		 * @param holder
		 * @param position
		 */
		public void initMainItemView(ViewHolder holder, int position)
		{
			// Fills the logged-in user's row: picture and name come from userAccount, and the four
			// columns show total, bargain, interested and potential customer counts, in that
			// order.
			FramedNetworkImageView manager_pic = (FramedNetworkImageView) holder.getView(R.id.manager_pic);
			TextView manager_name = (TextView) holder.getView(R.id.manager_name);
			TextView sale_all_customer1 = (TextView) holder.getView(R.id.sale_all_customer1);
			TextView sale_all_customer2 = (TextView) holder.getView(R.id.sale_all_customer2);
			TextView sale_all_customer3 = (TextView) holder.getView(R.id.sale_all_customer3);
			TextView sale_all_customer4 = (TextView) holder.getView(R.id.sale_all_customer4);
			
			Map<String,PersonalSalesStaticExt> map = mMainList.get(position);
			PersonalSalesStaticExt customer_count = map.get("customer_count");
			PersonalSalesStaticExt customer_potential_count = map.get("customer_potential_count");
			PersonalSalesStaticExt customer_interested_coun = map.get("customer_interested_count");
			PersonalSalesStaticExt customer_bargain_count = map.get("customer_bargain_count");
			
			setImageUrl(manager_pic, userAccount);
			setUsername(manager_name, userAccount.getUserName());
			
			setTextData(sale_all_customer1, customer_count);
			setTextData(sale_all_customer2, customer_bargain_count);
			setTextData(sale_all_customer3, customer_interested_coun);
			setTextData(sale_all_customer4, customer_potential_count);
		}
		
		/**
		 * Reads subordinate map position-1 and looks the user up in the local cache by stored id;
		 * when nothing is found the picture keeps what the recycled view had and the name falls
		 * back to the username from the reply.
		 */
		public void initSubItemView(ViewHolder holder, int position) throws SQLException
		{
			FramedNetworkImageView user_pic = (FramedNetworkImageView) holder.getView(R.id.user_pic);
			TextView user_name = (TextView) holder.getView(R.id.user_name);
			TextView sale_customer1 = (TextView) holder.getView(R.id.sale_customer1);
			TextView sale_customer2 = (TextView) holder.getView(R.id.sale_customer2);
			TextView sale_customer3 = (TextView) holder.getView(R.id.sale_customer3);
			TextView sale_customer4 = (TextView) holder.getView(R.id.sale_customer4);
			
			Map<String,PersonalSalesStaticExt> map = mSubList.get(position - 1);
			PersonalSalesStaticExt customer_count = map.get("customer_count");
			PersonalSalesStaticExt customer_potential_count = map.get("customer_potential_count");
			PersonalSalesStaticExt customer_interested_coun = map.get("customer_interested_count");
			PersonalSalesStaticExt customer_bargain_count = map.get("customer_bargain_count");
			
			// The row's user comes from the userId stored on any entry of the map, since all
			// entries carry the same user.
			PersonalSalesStaticExt rowEntry = map.values().iterator().next();
			User userAccount = cacheDaoHelper.getUserAccountById(rowEntry.getUserId());
			setImageUrl(user_pic, userAccount);
			setUsername(user_name, userAccount != null ? userAccount.getUserName() : rowEntry.getUsername());
			
			setTextData(sale_customer1, customer_count);
			setTextData(sale_customer2, customer_bargain_count);
			setTextData(sale_customer3, customer_interested_coun);
			setTextData(sale_customer4, customer_potential_count);
		}
	}
	
	/**
	 * Parses one server reply: a reply with "statics" fills the main row, one with only
	 * "subStatics" fills subordinate rows. Empty results are not posted, so earlier rows stay on
	 * screen.
	 */
	private class SalesStatisticsHandler implements ISuccessResponseHandler<Object>
	{

		@Override
		public void success(Object retObj) throws Exception
		{
			JSONObject object = new JSONObject(retObj.toString());
			// Balances one addProgress from refreshData per reply.
			removeProgress();
			if (object.has("statics"))
			{
				JSONArray array = object.getJSONArray("statics");
				addPraseCount();
				List<Map<String, PersonalSalesStaticExt>> list = getMainData(array.toString());
				if (list != null && list.size()>0)
				{
					Message msg = mHandler.obtainMessage(REFRESH_MAIN_DATA);
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			}
			else if (object.has("subStatics"))
			{
				JSONArray array = object.getJSONArray("subStatics");
				addPraseCount();
				List<Map<String, PersonalSalesStaticExt>> list = getSubData(array.toString());
				if (list != null && list.size()>0)
				{
					Message msg = mHandler.obtainMessage(REFRESH_SUB_DATA);
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			}
			
		}
		
	}
	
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
		
	}
	
	/**
	 * Statistic entry extended with the user it belongs to, so each subordinate map carries its
	 * user's id and name beside every value.
	 */
	class PersonalSalesStaticExt extends Satistic
	{
		private long userId;
		private String username;

		/**
		 * @return the userId
		 */
		public long getUserId()
		{
			return userId;
		}

		/**
		 * @param userId
		 *            the userId to set
		 */
		public void setUserId(long userId)
		{
			this.userId = userId;
		}
		
		/**
		 * @return the username
		 */
		public String getUsername()
		{
			return username;
		}

		/**
		 * @param username the username to set
		 */
		public void setUsername(String username)
		{
			this.username = username;
		}
		
	}
}
