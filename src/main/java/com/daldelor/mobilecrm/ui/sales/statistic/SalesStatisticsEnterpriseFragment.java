/*
 * Fills six figures of an enterprise statistics screen from one map of Satistic entries keyed by
 * code. The range comes from the fragment arguments in onViewCreated, which also sets the heading.
 * initData loads the month range from two cached entries, and refreshData requests the same two
 * statistic sets from the server for the chosen period. Both sources go through praseData into
 * dataMap and then post a refresh message, after which refreshView copies the values into the text
 * views.
 */
package com.daldelor.mobilecrm.ui.sales.statistic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.statistic.Satistic;
import com.daldelor.mobilecrm.net.InterfaceManagerStatistic;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragmentActivity;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.util.DateUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 销售统计---企业版
 * 
 * 
 */
public class SalesStatisticsEnterpriseFragment extends CrmBaseTitleBarLoadDataFragment
{

    /**
     * Read from the arguments in onViewCreated; stays 0 when there are none.
     */
    private int mCurrentRange;

    private DaoCache mCacheTotalSales;

    private DaoCache mCacheTotalCustomers;
    /** 销售统计集合 */
    private Map<String, Satistic> dataMap = new HashMap<String, Satistic>();

    @InjectView(R.id.title)
    private TextView mTitle;

    @InjectView(R.id.sales_money_txt)
    private TextView mSales_money_txt;
    @InjectView(R.id.feed_back_money_txt)
    private TextView mFeed_back_money_txt;

    @InjectView(R.id.potential_customer_txt)
    private TextView mPotential_customer_txt;
    @InjectView(R.id.all_customer_txt)
    private TextView mAll_customer_txt;
    @InjectView(R.id.intent_customer_txt)
    private TextView mIntent_customer_txt;
    @InjectView(R.id.ok_customer_txt)
    private TextView mOk_customer_txt;

    /**
     * Period sent with each request: year-month for the month range, "0" for total, and left
     * unchanged for any other range.
     */
    private String mTimeType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sales_statices_enterprise, null);
        return view;
    }

    @Override
    public void refreshData()
    {
        if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH)
        {
            mTimeType = DateUtil.getYear() + "-" + DateUtil.getMonth();
        }
        else if (mCurrentRange == SalesStaticesConditionActivity.RANGE_TOTAL)
        {
            mTimeType = 0 + "";
        }
        // Each request adds one progress indicator and each successful response removes one, so
        // the two requests pair with two removals.
        addProgress();
        InterfaceManagerStatistic.getStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), "total_sales", mTimeType,
                new SalesStatisticsEnterprisesponseHandler(), new RefreshErrorResponseHandler());
        addProgress();
        InterfaceManagerStatistic.getStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), "total_customers", mTimeType,
                new SalesStatisticsEnterprisesponseHandler(), new RefreshErrorResponseHandler());
    }

    @Override
    protected void setTitleBarTitles()
    {
        // nothing to do
    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        // nothing to do
    }

    @Override
    protected void setTitleBarRightBtn()
    {
        // nothing to do
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The progress view belongs to the host activity, which must be a CrmBaseFragmentActivity.
        mProgress = ((CrmBaseFragmentActivity) getActivity()).getProgress();
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mCurrentRange = bundle.getInt("statices_range_key", -1);
            // Any range other than month gets the cumulative heading, including -1 when the key is
            // absent.
            if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH)
            {
                mTitle.setText("本月销售统计");
            }
            else
            {
                mTitle.setText("累计销售统计");
            }
        }
    }

    private class SalesStatisticsEnterprisesponseHandler implements ISuccessResponseHandler<Object>
    {

        public SalesStatisticsEnterprisesponseHandler()
        {
        }

        @Override
        public void success(Object retObj) throws Exception
        {
            // The response's "statics" array is turned back into a string so network and cache
            // data share praseData.
            JSONArray array = new JSONObject(retObj.toString()).getJSONArray("statics");
            removeProgress();

            praseData(array.toString());
            // Posts a refresh instead of updating views directly; refreshView then runs from
            // mHandler.
            mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
        }

    }

    @Override
    protected void initData()
    {
        // Only the month range is read from cache, under the same keys as the requests; reads
        // mCurrentRange, which only onViewCreated sets.
        if (mCurrentRange == SalesStaticesConditionActivity.RANGE_MONTH)
        {
            try
            {
                mCacheTotalSales = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("total_sales"));
                mCacheTotalCustomers = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("total_customers"));

                praseCacheData(mCacheTotalSales);
                praseCacheData(mCacheTotalCustomers);

            }
            catch (SQLException e)
            {
                // A failed cache read is logged and the refresh message is still posted, so the
                // views show whatever dataMap holds, or "0".
                e.printStackTrace();
            }
            mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
        }
    }

    private void praseCacheData(DaoCache cache)
    {
        if (cache != null)
        {
            praseData(cache.getValue());
        }
    }

    /**
     * Expects a JSON array of objects with code, sort, name and value; an empty or null string is
     * skipped.
     */
    private void praseData(String value)
    {
        if (!TextUtils.isEmpty(value))
        {
            try
            {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject o = array.getJSONObject(i);
                    Satistic p = new Satistic();
                    p.setCode(o.getString("code"));
                    p.setSort(o.getInt("sort"));
                    p.setName(o.getString("name"));
                    p.setValue(o.getString("value"));
                    // Entries are keyed by code, so a later entry with the same code replaces an
                    // earlier one, and both request results merge into one map that is never
                    // cleared.
                    dataMap.put(p.getCode(), p);
                }
            }
            catch (JSONException e)
            {
                // A malformed entry stops the loop but keeps the entries already added.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void refreshView()
    {
        // Codes not present in dataMap come back null and are shown as "0" by setTextValue.
        Satistic sales_amount = dataMap.get("sales_amount");
        Satistic returned_amount = dataMap.get("returned_amount");
        Satistic customer_potential_count = dataMap.get("customer_potential_count");
        Satistic customer_count = dataMap.get("customer_count");
        Satistic customer_interested_count = dataMap.get("customer_interested_count");
        Satistic customer_bargain_count = dataMap.get("customer_bargain_count");

        setTextValue(mSales_money_txt, sales_amount);
        setTextValue(mFeed_back_money_txt, returned_amount);
        setTextValue(mAll_customer_txt, customer_count);
        setTextValue(mOk_customer_txt, customer_bargain_count);
        setTextValue(mIntent_customer_txt, customer_interested_count);
        setTextValue(mPotential_customer_txt, customer_potential_count);
    }

    private void setTextValue(TextView txt, Satistic ps)
    {
        if (ps != null)
        {
            txt.setText(ps.getValue());
        }
        else
        {
            txt.setText("0");
        }
    }

}
