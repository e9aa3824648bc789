/*
 * Performance tab of the personal page, showing a user's sales and return amounts for this week,
 * last week, the year, the month and in total, along with visit, customer and order counts.
 * initData fills mUserPerformance from the locally cached userPerformance entry, and refreshView
 * copies it into the TextViews. refreshData asks the server for fresh figures for userId and the
 * user's company. The user is loaded in onViewCreated, and userId survives recreation through the
 * saved instance state.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.record.UserPerformance;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerSalesLog;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.util.NumberUtil;

import java.sql.SQLException;

import roboguice.inject.InjectView;

public class PersonalPerformanceFragment extends CrmBaseTitleBarLoadDataFragment {

    @InjectView(R.id.currentWeekSalesAmount)
    private TextView mCurrentWeekSalesAmount;

    @InjectView(R.id.currentWeekReturnAmount)
    private TextView mCurrentWeekReturnAmount;

    @InjectView(R.id.currentWeekCustomerVisitCount)
    private TextView mCurrentWeekCustomerVisitCount;

    @InjectView(R.id.currentWeekNewCustomerCount)
    private TextView mCurrentWeekNewCustomerCount;

    @InjectView(R.id.currentWeekNewOrderCount)
    private TextView mCurrentWeekNewOrderCount;

    @InjectView(R.id.lastWeekSalesAmount)
    private TextView mLastWeekSalesAmount;

    @InjectView(R.id.lastWeekReturnAmount)
    private TextView mLastWeekReturnAmount;

    @InjectView(R.id.lastWeekCustomerVisitCount)
    private TextView mLastWeekCustomerVisitCount;

    @InjectView(R.id.lastWeekNewCustomerCount)
    private TextView mLastWeekNewCustomerCount;

    @InjectView(R.id.lastWeekNewOrderCount)
    private TextView mLastWeekNewOrderCount;

    @InjectView(R.id.totalSalesAmount)
    private TextView mTotalSalesAmount;

    @InjectView(R.id.totalReturnAmount)
    private TextView mTotalReturnAmount;

    @InjectView(R.id.yearSalesAmount)
    private TextView mYearSalesAmount;

    @InjectView(R.id.yearReturnAmount)
    private TextView mYearReturnAmount;

    @InjectView(R.id.monthSalesAmount)
    private TextView mMonthSalesAmount;

    @InjectView(R.id.monthReturnAmount)
    private TextView mMonthReturnAmount;

    @InjectView(R.id.allCustomerCount)
    private TextView mAllCustomerCount;

    @InjectView(R.id.dealCustomerCount)
    private TextView mDealCustomerCount;

    @InjectView(R.id.intentionCustomerCount)
    private TextView mIntentionCustomerCount;

    @InjectView(R.id.potentialCustomerCount)
    private TextView mPotentialCustomerCount;

    @InjectView(R.id.allOrderCount)
    private TextView mAllOrderCount;

    @InjectView(R.id.completedOrderCount)
    private TextView mCompletedOrderCount;

    /**
     * Holds the figures last read from cache; while it is null, refreshView leaves every TextView
     * untouched.
     */
    private UserPerformance mUserPerformance;

    private User user;

    /**
     * Stays 0 when the fragment is built through the no-argument constructor and not yet restored;
     * onViewCreated then skips the user lookup.
     */
    private long userId;

    /**
     * The framework recreates fragments through this constructor, so userId then comes only from
     * the bundle restored in onCreate.
     */
    public PersonalPerformanceFragment() {
        super();
    }

    /**
     * Used by PersonalMainFragment; the id lives only in the field until onSaveInstanceState
     * writes it out.
     */
    public PersonalPerformanceFragment(long userId) {
        this.userId = userId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, when the constructor-supplied id stays; on
        // recreation the id saved under userId replaces the default 0.
        if(savedInstanceState!=null){
            userId=savedInstanceState.getLong("userId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same userId key that onCreate reads.
        outState.putLong("userId",userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_performance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookup runs only for a positive id; a failure is printed and user stays null.
        if (userId > 0) {
            try {
                user = cacheDaoHelper.getUserAccountById(userId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initData() {
        try {
            // Reads the cache entry keyed userPerformance and wraps it in DaoCache to extract the
            // figures. Any exception, including one thrown while extracting, is printed and leaves
            // mUserPerformance unchanged.
            DaoCache cache = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("userPerformance"));
            if (cache != null) {
                mUserPerformance = cache.getUserPerformance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refreshView() {
        if (mUserPerformance != null) {

            // Amounts are cast to int, which drops any fraction, then passed to
            // NumberUtil.getNumberByRule with 10000 and 1; for example, a sale amount of 12345.6
            // reaches it as 12345. Counts are shown as plain numbers.
            mCurrentWeekSalesAmount.setText(String.valueOf(NumberUtil.getNumberByRule(
                    (int) mUserPerformance.getSaleAmount(), 10000, 1)));
            mCurrentWeekReturnAmount.setText(String.valueOf(NumberUtil.getNumberByRule(
                    (int) mUserPerformance.getReturnAmount(), 10000, 1)));
            mCurrentWeekCustomerVisitCount.setText(String.valueOf(mUserPerformance.getVisitCount()));
            mCurrentWeekNewCustomerCount.setText(String.valueOf(mUserPerformance.getCustomerCount()));
            mCurrentWeekNewOrderCount.setText(String.valueOf(mUserPerformance.getOrdersCount()));

            mLastWeekSalesAmount.setText(String.valueOf(NumberUtil.getNumberByRule(
                    (int) mUserPerformance.getLastSaleAmount(), 10000, 1)));
            mLastWeekReturnAmount.setText(String.valueOf(NumberUtil.getNumberByRule(
                    (int) mUserPerformance.getLastReturnAmount(), 10000, 1)));
            mLastWeekCustomerVisitCount.setText(String.valueOf(mUserPerformance.getLastVisitCount()));
            mLastWeekNewCustomerCount.setText(String.valueOf(mUserPerformance.getLastCustomerCount()));
            mLastWeekNewOrderCount.setText(String.valueOf(mUserPerformance.getLastOrdersCount()));

            // Total, year and month figures use the same int cast and the same 10000, 1 rule as
            // the weekly amounts.
            mTotalSalesAmount.setText(String.valueOf(NumberUtil.getNumberByRule(
                    (int) mUserPerformance.getAllSaleCount(), 10000, 1)));
            mTotalReturnAmount.setText(String.valueOf(NumberUtil.getNumberByRule(
                    (int) mUserPerformance.getAllReturnCount(), 10000, 1)));
            mYearSalesAmount.setText(String.valueOf(NumberUtil.getNumberByRule(
                    (int) mUserPerformance.getYearSaleCount(), 10000, 1)));
            mYearReturnAmount
                    .setText(String.valueOf(NumberUtil.getNumberByRule((int) mUserPerformance.getYearReturnCount(),
                            10000, 1)));
            mMonthSalesAmount.setText(String.valueOf(NumberUtil.getNumberByRule(
                    (int) mUserPerformance.getMonthSaleCount(), 10000, 1)));

            mMonthReturnAmount.setText(String.valueOf(NumberUtil.getNumberByRule(
                    (int) mUserPerformance.getMonthReturnCount(), 10000, 1)));

            // Customer totals are split into all, deal, intention and potential, and order totals
            // into all and completed.
            mAllCustomerCount.setText(String.valueOf(mUserPerformance.getAllCustomer()));
            mDealCustomerCount.setText(String.valueOf(mUserPerformance.getDealCustomer()));
            mIntentionCustomerCount.setText(String.valueOf(mUserPerformance.getPurposeCustomer()));
            mPotentialCustomerCount.setText(String.valueOf(mUserPerformance.getLatentCustomer()));
            mAllOrderCount.setText(String.valueOf(mUserPerformance.getAllOrders()));
            mCompletedOrderCount.setText(String.valueOf(mUserPerformance.getDealOrders()));

        }
    }

    @Override
    public void refreshData() {
        // Progress is shown before the asynchronous request, and the result goes to the success
        // and error handlers. user must already be loaded, since its company id is read here.
        addProgress();
        InterfaceManagerSalesLog.getUserPerformance(mActivity, userId, user.getCompanyId(),
                new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
    }

    /**
     * Left empty, so this tab sets no title or buttons of its own.
     */
    @Override
    protected void setTitleBarTitles() {
    }

    @Override
    protected void setTitleBarLeftBtn() {
    }

    @Override
    protected void setTitleBarRightBtn() {
    }

}
