/*
 * Shows opportunity statistics in one list, with the current user's own totals in the first row
 * and one row for each subordinate after it. Data arrives in two ways: initData reads cached JSON,
 * but only for the month range, and refreshData requests it from the server. Either way the JSON
 * is parsed into lists of maps keyed by statistic code and posted to mHandler. The handler
 * replaces mMainList or mSubList and notifies StatisticsMoneyAdapter, which reads both lists on
 * every redraw. Both loaders branch on mCurrentRange, which stays -1 until onViewCreated reads the
 * fragment arguments.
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
 * 销售机会统计
 */
public class SalesStatisticsOpportunityFragment extends CrmBaseTitleBarLoadDataFragment {

    @InjectView(R.id.list)
    private ListView mPullToRefreshListView;
    private StatisticsMoneyAdapter mAdapter;
    // 刷新主数据源
    private static final int REFRESH_MAIN_DATA = 0;
    // 刷新辅数据源
    private static final int REFRESH_SUB_DATA = 1;
    /**
     * Compared against the range constants of SalesStaticesConditionActivity; stays -1 when the
     * fragment has no arguments.
     */
    private int mCurrentRange = -1;
    private int mProjectType = -1;
    /**
     * Statistic type sent with both server requests and used as the cache key for the user's own
     * data; the subordinate cache key is this value prefixed with "sub_".
     */
    private String type = "total_opportunities";
    /**
     * Holds at most one map, because getMainData builds a single map for the whole response and
     * the handler replaces this list rather than appending to it.
     */
    private List<Map<String, PersonalSalesStaticExt>> mMainList = new ArrayList<Map<String, PersonalSalesStaticExt>>();
    /**
     * One map per subordinate, keyed by statistic code; each handler message replaces the whole
     * list.
     */
    private List<Map<String, PersonalSalesStaticExt>> mSubList = new ArrayList<Map<String, PersonalSalesStaticExt>>();
    /**
     * Incremented by addPraseCount before each parse and decremented by removePraseCount when the
     * parser returns, so it counts parses in progress.
     */
    private AtomicInteger initDataCounter = new AtomicInteger(0);
    @InjectView(R.id.title)
    private TextView mTitle;
    @InjectView(R.id.title_layout)
    private LinearLayout mTitleLayout;
    /**
     * Period sent to the server: the year and month joined by a hyphen for the month range,
     * otherwise "0".
     */
    private String mTimeType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sales_statices_manager_opportunity, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the hosting activity to be a CrmBaseFragmentActivity, otherwise a
        // ClassCastException is thrown.
        mProgress = ((CrmBaseFragmentActivity) getActivity()).getProgress();
        mAdapter = new StatisticsMoneyAdapter();
        mPullToRefreshListView.setAdapter(mAdapter);
        Bundle bundle = getArguments();
        // Without arguments the range and project stay -1, no title is set, and initData loads
        // nothing from the cache.
        if (bundle != null) {
            mCurrentRange = bundle.getInt("statices_range_key", -1);
            mProjectType = bundle.getInt("statices_project_key", -1);
            setTitle(mCurrentRange, mProjectType);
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

    /**
     * Managers get no title bar. Everyone else gets a range label, chosen by whether range is the
     * month range, followed by a project label. An unknown project adds nothing, so project -1
     * yields only the range label.
     */
    private void setTitle(int range, int project) {
        if (userAccount.getRoleCode().equals("role_manager")) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            String rangStr;
            String projectStr = "";
            if (range == SalesStaticesConditionActivity.RANGE_MONTH) {
                rangStr = "\u672c\u6708";
            } else {
                rangStr = "\u7d2f\u8ba1";
            }
            switch (project) {
            case SalesStaticesConditionActivity.PORJECT_SALE:
                projectStr = "\u9500\u552e\u7edf\u8ba1";
                break;
            case SalesStaticesConditionActivity.PORJECT_CUSTOMER:
                projectStr = "\u5ba2\u6237\u7edf\u8ba1";
                break;
            case SalesStaticesConditionActivity.PORJECT_OPPORTUNITY:
                projectStr = "\u673a\u4f1a\u7edf\u8ba1";
                break;
            case SalesStaticesConditionActivity.PORJECT_CLUE:
                projectStr = "\u7ebf\u7d22\u7edf\u8ba1";
                break;
            default:
                break;
            }
            mTitle.setText(new StringBuilder(rangStr).append(projectStr).toString());
        }
    }

    /**
     * Exceptions from the cache lookup or from posting the messages are printed and swallowed, and
     * in that case the lists keep their previous rows.
     */
    @Override
    protected void initData() {
        try {
            if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH) {
                DaoCache cacheMain = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey(type));
                DaoCache cacheSub = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("sub_" + type));
                // Each parse is preceded by addPraseCount, which pairs with the removePraseCount
                // at the end of the parser.
                addPraseCount();
                List<Map<String, PersonalSalesStaticExt>> mainList = getMainData(cacheMain.getValue());
                addPraseCount();
                List<Map<String, PersonalSalesStaticExt>> subList = getSubData(cacheSub.getValue());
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
     * Expects an array of objects, each with uid, username and a "statics" array of {code, sort,
     * name, value}. Each object becomes one map keyed by code, with its uid and username copied
     * onto every entry. For example,
     * [{"uid":7,"username":"a","statics":[{"code":"opportunity_count",...}]}] gives one map whose
     * "opportunity_count" entry has userId 7. Objects with an empty statics array add no map, a
     * repeated code keeps the later entry, and a JSONException stops parsing but keeps the maps
     * already added.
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
                            map.put(p.getCode(), p);
                        }
                        list.add(map);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        removePraseCount();
        return list;
    }

    /**
     * Expects a flat array of {code, sort, name, value}, all stamped with the current user's id
     * and name and gathered into one map. An empty array gives an empty list. The map is added
     * only after the loop, so a JSONException anywhere in the array also returns an empty list.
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
     * Created as a field, so it handles messages on the looper of the thread that constructed the
     * fragment. msg.obj is cast unchecked to the list type that initData and
     * SalesStatisticsHandler post.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_MAIN_DATA:
                if (mAdapter != null) {
                    // The old rows are cleared and the adapter notified before the new rows are
                    // added, so each message fully replaces the main data.
                    mMainList.clear();
                    mAdapter.notifyDataSetChanged();
                    List<Map<String, PersonalSalesStaticExt>> list = (List<Map<String, PersonalSalesStaticExt>>) msg.obj;
                    mMainList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case REFRESH_SUB_DATA:
                if (mAdapter != null) {
                    mSubList.clear();
                    mAdapter.notifyDataSetChanged();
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

    /**
     * Row 0 is always the user's own totals and rows 1..n are subordinates, both drawn from a
     * single item layout whose two sections are shown or hidden per row.
     */
    private class StatisticsMoneyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With main 1 map and sub 3 maps this returns 4. Once either list has data, row 0 is
            // counted even if mMainList is empty.
            return (mMainList.isEmpty() && mSubList.isEmpty()) ? 0 : mSubList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? mMainList.get(position) : mSubList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder.get may hand back a recycled row, so getView sets visibility on both
            // sections for every row.
            ViewHolder holder = ViewHolder.get(getActivity(), convertView, parent,
                    R.layout.fragment_sales_statices_manager_opportunity_item, position);
            View managerLayout = getMainItemView(holder.getConvertView());
            View userLayout = getSubItemView(holder.getConvertView());
            // 第一行为当前用户，其余为下属
            if (position == 0) {
                managerLayout.setVisibility(View.VISIBLE);
                userLayout.setVisibility(View.GONE);
                // When the main list is empty, row 0 is still present but its manager section is
                // hidden, leaving the row blank.
                if (mMainList.size() > 0) {
                    managerLayout.setVisibility(View.VISIBLE);
                    initMainItemView(holder, position);
                } else {
                    managerLayout.setVisibility(View.GONE);
                }
            } else {
                managerLayout.setVisibility(View.GONE);
                userLayout.setVisibility(View.VISIBLE);
                // SQLException comes from the user lookup in initSubItemView; it is printed, and
                // the row keeps whatever the recycled view already showed.
                try {
                    initSubItemView(holder, position);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return holder.getConvertView();
        }

        public View getMainItemView(View convertView) {
            View view = convertView.findViewById(R.id.manager_layout);
            return view;
        }

        public View getSubItemView(View convertView) {
            View view = convertView.findViewById(R.id.user_layout);
            return view;
        }

        public View inflaterView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.fragment_sales_statices_manager_opportunity_item, null);
            return view;
        }

        /**
         * Only called for row 0, so position indexes the single map in mMainList. Picture and name
         * always come from the logged-in account, and a missing statistic code shows "0".
         */
        public void initMainItemView(ViewHolder holder, int position) {
            FramedNetworkImageView manager_pic = (FramedNetworkImageView) holder.getView(R.id.manager_pic);
            TextView manager_name = (TextView) holder.getView(R.id.manager_name);
            TextView sale_all_opportunity_txt = (TextView) holder.getView(R.id.sale_all_opportunity_txt);
            TextView sale_all_jj_txt = (TextView) holder.getView(R.id.sale_all_jj_txt);
            Map<String, PersonalSalesStaticExt> map = mMainList.get(position);
            PersonalSalesStaticExt opportunity_count = map.get("opportunity_count");
            PersonalSalesStaticExt opportunity_success_count = map.get("opportunity_success_count");
            setImageUrl(manager_pic, userAccount);
            setUsername(manager_name, userAccount.getUserName());
            setTextData(sale_all_opportunity_txt, opportunity_count);
            setTextData(sale_all_jj_txt, opportunity_success_count);
        }

        /**
         * Subtracts one from position because row 0 belongs to the main list; row 3 reads
         * mSubList.get(2).
         */
        public void initSubItemView(ViewHolder holder, int position) throws SQLException {
            FramedNetworkImageView user_pic = (FramedNetworkImageView) holder.getView(R.id.user_pic);
            TextView user_name = (TextView) holder.getView(R.id.user_name);
            TextView sale_opportunity_txt = (TextView) holder.getView(R.id.sale_opportunity_txt);
            TextView sale_jj_txt = (TextView) holder.getView(R.id.sale_jj_txt);
            Map<String, PersonalSalesStaticExt> map = mSubList.get(position - 1);
            PersonalSalesStaticExt opportunity_count = map.get("opportunity_count");
            PersonalSalesStaticExt opportunity_success_count = map.get("opportunity_success_count");
            // The user id of opportunity_count selects the account shown for the row; without it
            // the row shows no picture or name.
            User userAccount = opportunity_count == null ? null
                    : cacheDaoHelper.getUserAccountById(opportunity_count.getUserId());

            setImageUrl(user_pic, userAccount);
            // Prefers the cached account's name, then the username parsed from JSON, and otherwise
            // shows an empty name.
            setUsername(user_name, userAccount != null ? userAccount.getUserName()
                    : opportunity_count != null ? opportunity_count.getUsername() : null);
            setTextData(sale_opportunity_txt, opportunity_count);
            setTextData(sale_jj_txt, opportunity_success_count);
        }
    }

    /**
     * With a null account nothing is set, so a recycled view keeps its previous image.
     */
    private void setImageUrl(FramedNetworkImageView imgView, User userAccount) {
        if (userAccount != null) {
            imgView.setImageUrl(userAccount.getPicUrl(mActivity), NetworkImageViewUtil.getImageLoader(getActivity()));
        }
    }

    /**
     * A statistic missing from the map shows "0" instead of leaving the old text.
     */
    private void setTextData(TextView txt, PersonalSalesStaticExt p) {
        if (p != null) {
            txt.setText(p.getValue());
        } else {
            txt.setText("0");
        }
    }

    /**
     * Empty or null names become an empty string, clearing text left behind in a recycled row.
     */
    private void setUsername(TextView txt, String value) {
        if (!TextUtils.isEmpty(value)) {
            txt.setText(value);
        } else {
            txt.setText("");
        }
    }

    /**
     * Adds the owning user's id and name to each statistic, so a subordinate row can look up that
     * user's account through any of its entries.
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

    private void addPraseCount() {
        initDataCounter.incrementAndGet();
    }

    private void removePraseCount() {
        initDataCounter.decrementAndGet();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Exceptions from the notify are printed and not passed on.
     */
    @Override
    protected void refreshView() {
        try {
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends two requests with the same type and period, one for the user's own statistics and one
     * for subordinates; both share SalesStatisticsHandler, which tells the responses apart by
     * their keys.
     */
    @Override
    public void refreshData() {
        if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH) {
            mTimeType = new StringBuilder().append(DateUtil.getYear()).append("-").append(DateUtil.getMonth())
                    .toString();
        } else {
            mTimeType = "0";
        }
        // Each request adds one progress count, and removeProgress in
        // SalesStatisticsHandler.success takes one away per successful response.
        addProgress();
        InterfaceManagerStatistic.getStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), type, mTimeType,
                new SalesStatisticsHandler(), new RefreshErrorResponseHandler());
        addProgress();
        InterfaceManagerStatistic.getSubStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), type, mTimeType,
                new SalesStatisticsHandler(), new RefreshErrorResponseHandler());
    }

    /**
     * A response carrying "statics" is treated as the user's own data and one carrying
     * "subStatics" as subordinate data; "statics" is checked first, so a response with both keys
     * updates only the main list.
     */
    private class SalesStatisticsHandler implements ISuccessResponseHandler<Object> {

        public SalesStatisticsHandler() {
        }

        @Override
        public void success(Object retObj) throws Exception {
            // Parsing happens before removeProgress, so a response that is not a JSON object
            // throws out of success without lowering the progress count.
            JSONObject object = new JSONObject(retObj.toString());
            removeProgress();
            JSONArray array = null;
            if (object.has("statics")) {
                array = object.getJSONArray("statics");
                addPraseCount();
                List<Map<String, PersonalSalesStaticExt>> list = getMainData(array.toString());
                // An empty parsed list posts no message, so an empty or unparseable response
                // leaves the earlier rows on screen.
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
