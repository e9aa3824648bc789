/*
 * Shows lead (clue) sales statistics as a list: row 0 holds the logged-in user's own figures and
 * each later row holds one other user's figures. Data comes from two sources: initData reads
 * cached JSON for the monthly range, and refreshData requests the main and sub statistics from the
 * network. Both paths parse JSON into lists of maps keyed by statistic code. The parsed lists go
 * to mHandler, which replaces mMainList or mSubList and notifies StatisticsMoneyAdapter. The
 * adapter reads those same two lists to build rows, so the lists are changed only inside
 * handleMessage.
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

/**
 *
 * @desc: 线索销售指标统计
 *
 */
public class SalesStatisticsClueFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * Message codes for mHandler; REFRESH_MAIN_DATA replaces mMainList and REFRESH_SUB_DATA
     * replaces mSubList.
     */
    private static final int REFRESH_MAIN_DATA = 0;
    private static final int REFRESH_SUB_DATA = 1;

    /**
     * -1 means no argument was given; any value other than RANGE_MONTH is treated as the
     * cumulative range by setTitle, initData and refreshData.
     */
    private int mCurrentRange = -1;// 查看的范围

    /**
     * Set by refreshData to "<year>-<month>" for the monthly range or "0" for cumulative, and sent
     * with both statistics requests.
     */
    private String mTimeType;// 查看时间段

    private int mProjectType = -1; // 查询的项目编号

    /**
     * Used as the statistics type in both requests and as the cache key; the sub cache key is this
     * value prefixed with "sub_".
     */
    private String type = "total_leads";

    private StatisticsMoneyAdapter mAdapter;

    @InjectView(R.id.list)
    private ListView mPullToRefreshListView;

    /**
     * Holds at most one map, the current user's statistics keyed by code, because getMainData
     * builds a single map.
     */
    private List<Map<String, PersonalSalesStaticExt>> mMainList = new ArrayList<Map<String, PersonalSalesStaticExt>>();
    /**
     * One map per other user, in the order the users appear in the JSON; list row n (n >= 1) shows
     * element n - 1.
     */
    private List<Map<String, PersonalSalesStaticExt>> mSubList = new ArrayList<Map<String, PersonalSalesStaticExt>>();

    @InjectView(R.id.title)
    private TextView mTitle;

    @InjectView(R.id.title_layout)
    private LinearLayout mTitleLayout;

    /**
     * Raised before each getMainData or getSubData call and lowered at the end of that parse, so
     * it counts parses still running.
     */
    private AtomicInteger initDataCounter = new AtomicInteger(0);

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the fragment. The parse results are applied to the lists there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_MAIN_DATA:
                // Messages that arrive before onViewCreated creates the adapter are dropped, and
                // their list is lost.
                if (mAdapter != null) {
                    // The list is replaced as a whole rather than merged, so a new response fully
                    // overrides earlier rows.
                    mMainList.clear();
                    mAdapter.notifyDataSetChanged();// 将主要数据清空
                    @SuppressWarnings("unchecked")
                    List<Map<String, PersonalSalesStaticExt>> list = (List<Map<String, PersonalSalesStaticExt>>) msg.obj;
                    mMainList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case REFRESH_SUB_DATA:
                if (mAdapter != null) {
                    mSubList.clear();
                    mAdapter.notifyDataSetChanged();// 将子数据清空
                    @SuppressWarnings("unchecked")
                    List<Map<String, PersonalSalesStaticExt>> list = (List<Map<String, PersonalSalesStaticExt>>) msg.obj;
                    mSubList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_sales_statices_manager_clue, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the host activity to be a CrmBaseFragmentActivity; the cast throws otherwise.
        this.mProgress = ((CrmBaseFragmentActivity) this.getActivity()).getProgress();
        mAdapter = new StatisticsMoneyAdapter();
        mPullToRefreshListView.setAdapter(mAdapter);
        Bundle bundle = this.getArguments();
        // Without arguments, range and project stay at -1 and the title is never set.
        if (bundle != null) {
            mCurrentRange = bundle.getInt("statices_range_key", -1);
            mProjectType = bundle.getInt("statices_project_key", -1);
            setTitle(mCurrentRange, mProjectType);
        }
    }

    private void setTitle(int range, int project) {
        // Managers see no title bar row; other roles get a range word plus a project name.
        if (userAccount.getRoleCode().equals("role_manager")) {
            mTitleLayout.setVisibility(View.GONE);// 如果是经理的话，则标题不需要显示
        } else {
            String rangStr = "";// 显示范围
            String projectStr = "";// 显示项目
            // A range of RANGE_MONTH gives "本月" (this month); every other range, including -1,
            // gives "累计" (cumulative).
            if (range == SalesStaticesConditionActivity.RANGE_MONTH) {
                rangStr = "本月";
            } else {
                rangStr = "累计";
            }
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
            // An unknown project leaves projectStr empty, so the title shows only the range word.
            default:
                break;
            }
            mTitle.setText(rangStr + projectStr);
        }
    }

    @Override
    protected void initData() {
        try {
            // Only the monthly range is loaded from cache; for the cumulative range this method
            // does nothing, and data comes only from refreshData.
            if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH) {
                // 本月的
                DaoCache cacheMain = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey(type));
                DaoCache cacheSub = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("sub_" + type));

                // Each add is matched by the decrement at the end of the parse method, which runs
                // even when the JSON is malformed.
                this.addPraseCount();
                List<Map<String, PersonalSalesStaticExt>> mainList = this.getMainData(cacheMain.getValue());

                this.addPraseCount();
                List<Map<String, PersonalSalesStaticExt>> subList = this.getSubData(cacheSub.getValue());

                // The main and sub results are posted as separate messages, so the adapter may
                // briefly show one list updated before the other.
                if (mainList != null) {
                    Message msg = mHandler.obtainMessage(REFRESH_MAIN_DATA);
                    msg.obj = mainList;
                    mHandler.sendMessage(msg);
                }

                if (mSubList != null) {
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
     * 获取到的子项目的数据
     */
    private List<Map<String, PersonalSalesStaticExt>> getSubData(String value) {
        List<Map<String, PersonalSalesStaticExt>> list = new ArrayList<Map<String, PersonalSalesStaticExt>>();
        try {
            JSONArray array = new JSONArray(value);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    JSONArray arr = obj.getJSONArray("statics");
                    if (arr.length() > 0) {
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

                            // Entries sharing a code overwrite each other, so the last one in the
                            // array wins.
                            map.put(p.getCode(), p);
                        }
                        list.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the counter is lowered whether or not parsing succeeded.
        this.removePraseCount();
        return list;
    }

    /**
     * 获取主要数据
     */
    private List<Map<String, PersonalSalesStaticExt>> getMainData(String value) {
        List<Map<String, PersonalSalesStaticExt>> list = new ArrayList<Map<String, PersonalSalesStaticExt>>();
        try {
            JSONArray array = new JSONArray(value);
            if (array.length() > 0) {
                Map<String, PersonalSalesStaticExt> map = new HashMap<String, PersonalSalesStaticExt>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    PersonalSalesStaticExt p = new PersonalSalesStaticExt();
                    p.setCode(o.getString("code"));
                    p.setSort(o.getInt("sort"));
                    p.setName(o.getString("name"));
                    p.setValue(o.getString("value"));

                    // The JSON carries no user here, so every main entry is attributed to the
                    // logged-in account.
                    p.setUserId(userAccount.getId());
                    p.setUsername(userAccount.getUserName());

                    map.put(p.getCode(), p);
                }
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.removePraseCount();
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void addPraseCount() {
        initDataCounter.incrementAndGet();
    }

    private void removePraseCount() {
        initDataCounter.decrementAndGet();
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
    protected void setTitleBarTitles() {

    }

    @Override
    protected void setTitleBarLeftBtn() {

    }

    @Override
    protected void setTitleBarRightBtn() {

    }

    @Override
    public void refreshData() {
        if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH) {
            // 本月的
            mTimeType = new StringBuilder(String.valueOf(DateUtil.getYear())).append("-")
                .append(DateUtil.getMonth())
                .toString();
        } else {// 累计的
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
     * Row 0 is reserved for the main data and rows from 1 on show mSubList entries, shifted by
     * one.
     */
    private class StatisticsMoneyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With 1 main map and 3 sub maps this gives 1 + 3 = 4 rows. With no main map and 3 sub
            // maps it still gives 1 + 3 = 4, because row 0 is kept so the sub rows stay at
            // position - 1. With both lists empty it gives 0.
            return (mMainList.isEmpty() && !mSubList.isEmpty() ? 1 : mMainList.size()) + mSubList.size();
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return mMainList.get(position);
            } else {
                return mSubList.get(position - 1);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder =
                ViewHolder.get(SalesStatisticsClueFragment.this.getActivity(), convertView, parent,
                    R.layout.fragment_sales_statices_manager_clue_item, position);
            View managerLayout = getMainItemView(holder.getConvertView());
            View userLayout = getSubItemView(holder.getConvertView());
            // Both layouts live in one item layout, and visibility picks which one a row shows.
            // When row 0 has no main data, both are hidden and the row stays blank.
            if (position == 0) {// 第一行显示主数据
                managerLayout.setVisibility(View.VISIBLE);
                userLayout.setVisibility(View.GONE);
                if (mMainList.size() > 0) {
                    managerLayout.setVisibility(View.VISIBLE);
                    // position is always 0 here, so this reads the single map in mMainList.
                    this.initMainItemView(holder, position);
                } else {
                    managerLayout.setVisibility(View.GONE);
                }
            } else {
                managerLayout.setVisibility(View.GONE);
                userLayout.setVisibility(View.VISIBLE);
                try {
                    this.initSubItemView(holder, position);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return holder.getConvertView();
        }

        /**
         * @description 获取主线索ITEM的布局
         * @param convertView
         * @return
         */
        public View getMainItemView(View convertView) {
            View view = convertView.findViewById(R.id.manager_layout);
            return view;
        }

        public View getSubItemView(View convertView) {
            View view = convertView.findViewById(R.id.user_layout);
            return view;
        }

        public View inflaterView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.fragment_sales_statices_manager_clue_item, null);
            return view;
        }

        /**
         * @description 初始化主线索View
         * @param holder
         * @param position
         */
        public void initMainItemView(ViewHolder holder, int position) {
            FramedNetworkImageView manager_pic = holder.getView(R.id.manager_pic);
            TextView manager_name = holder.getView(R.id.manager_name);
            TextView sale_all_clue1 = holder.getView(R.id.sale_all_clue1);
            TextView sale_all_clue2 = holder.getView(R.id.sale_all_clue2);
            TextView sale_all_clue3 = holder.getView(R.id.sale_all_clue3);

            // 获取数据
            Map<String, PersonalSalesStaticExt> map = mMainList.get(position);
            PersonalSalesStaticExt lead_shared_count = map.get("lead_shared_count");
            PersonalSalesStaticExt lead_claim_count = map.get("lead_claim_count");
            PersonalSalesStaticExt lead_sucess_count = map.get("lead_sucess_count");

            setImageUrl(manager_pic, userAccount);
            setUsername(manager_name, userAccount.getUserName());

            setTextData(sale_all_clue1, lead_shared_count);
            setTextData(sale_all_clue2, lead_claim_count);
            setTextData(sale_all_clue3, lead_sucess_count);
        }

        /**
         * @description 初始化副线索View
         * @param holder
         * @param position
         * @throws SQLException
         */
        public void initSubItemView(ViewHolder holder, int position) throws SQLException {
            FramedNetworkImageView user_pic = holder.getView(R.id.user_pic);
            TextView user_name = holder.getView(R.id.user_name);
            TextView sale_clue1 = holder.getView(R.id.sale_clue1);
            TextView sale_clue2 = holder.getView(R.id.sale_clue2);
            TextView sale_clue3 = holder.getView(R.id.sale_clue3);

            // 获取数据
            Map<String, PersonalSalesStaticExt> map = mSubList.get(position - 1);
            PersonalSalesStaticExt lead_shared_count = map.get("lead_shared_count");
            PersonalSalesStaticExt lead_claim_count = map.get("lead_claim_count");
            PersonalSalesStaticExt lead_sucess_count = map.get("lead_sucess_count");

            // The row's user is found through any entry of the map, since all entries carry the
            // same user. This local variable hides the field of the same name.
            PersonalSalesStaticExt rowEntry = map.values().iterator().next();
            User userAccount = cacheDaoHelper.getUserAccountById(rowEntry.getUserId());

            setImageUrl(user_pic, userAccount);// 设置图片地址
            setUsername(user_name, userAccount != null ? userAccount.getUserName() : rowEntry.getUsername());

            setTextData(sale_clue1, lead_shared_count);
            setTextData(sale_clue2, lead_claim_count);
            setTextData(sale_clue3, lead_sucess_count);

        }
    }

    /**
     * Does nothing when the user is null, so no new image URL is set for that row.
     */
    private void setImageUrl(FramedNetworkImageView imgView, User userAccount) {
        if (userAccount != null) {
            imgView.setImageUrl(userAccount.getPicUrl(mActivity), NetworkImageViewUtil.getImageLoader(getActivity()));
        }
    }

    /**
     * A statistic absent from the map is shown as "0" instead of leaving the view's old text.
     */
    private void setTextData(TextView txt, PersonalSalesStaticExt p) {
        if (p != null) {
            txt.setText(p.getValue());
        } else {
            txt.setText("0");
        }
    }

    /**
     * Null or empty names set empty text explicitly, clearing any name left in a recycled row.
     */
    private void setUsername(TextView txt, String value) {
        if (!TextUtils.isEmpty(value)) {
            txt.setText(value);
        } else {
            txt.setText("");
        }
    }

    /**
     * A Satistic entry that also records the user it belongs to. This lets a row's user be found
     * from any of its entries.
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

    /**
     * One instance is created per request, and the same class serves both the main and sub
     * responses. It tells them apart by which key the response object holds.
     */
    private class SalesStatisticsHandler implements ISuccessResponseHandler<Object> {

        public SalesStatisticsHandler() {
        }

        @Override
        public void success(Object retObj) throws Exception {
            JSONObject object = new JSONObject(retObj.toString());
            // Called before parsing, so the progress count drops even if the parse later yields
            // nothing.
            removeProgress();
            JSONArray array;
            // "statics" is checked first; a response holding both keys is treated only as main
            // data.
            if (object.has("statics")) {
                array = object.getJSONArray("statics");
                addPraseCount();
                List<Map<String, PersonalSalesStaticExt>> list = getMainData(array.toString());
                // Empty results are not posted, so an empty response leaves the previously shown
                // rows in place.
                if (list != null && list.size() > 0) {
                    Message msg = mHandler.obtainMessage(REFRESH_MAIN_DATA);
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            } else if (object.has("subStatics")) {
                array = object.getJSONArray("subStatics");
                addPraseCount();
                List<Map<String, PersonalSalesStaticExt>> list = getSubData(array.toString());
                if (list != null && list.size() > 0) {
                    Message msg = mHandler.obtainMessage(REFRESH_SUB_DATA);
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

}
