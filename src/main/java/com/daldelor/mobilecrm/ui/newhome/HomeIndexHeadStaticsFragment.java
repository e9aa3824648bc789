/*
 * Home header that shows monthly sales and receipts in 万元, the margin of each against its target,
 * and the user's leaflet counts. initData loads the "aimSatistic" and "userLeafletCount" cache
 * entries into fields. refreshView renders them through refreshDecisionRoleView and wires two
 * click targets: SalesTargetFragment and PublicityMaterialsFragment. refreshData starts two
 * requests, each preceded by addProgress, and both use the base class's refresh handlers. The
 * string fields keep defaults, so the views show "0" when no cache exists.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.aim.AimSatistic;
import com.daldelor.mobilecrm.model.leaflet.UserLeafletCount;
import com.daldelor.mobilecrm.net.InterfaceManagerAim;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.util.NumberUtil;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DecimalUtil;
import com.daldelor.raf.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 主页默认(首页)导航首页
 */
public class HomeIndexHeadStaticsFragment extends CrmBaseTitleBarLoadDataFragment {
    /**
     * Besides choosing the color, COLOR_GREEN is the only color for which getColorString adds a
     * "+" sign.
     */
    public static final String COLOR_GREEN = "#4aac79";
    public static final String COLOR_RED = "#ff2f2f";

    @InjectView(R.id.monthTotalSales)
    private TextView mMonthTotalSales;
    @InjectView(R.id.monthTotalSalesUnit)
    private TextView mMonthTotalSalesUnit;
    @InjectView(R.id.monthTotalReceive)
    private TextView mMonthTotalReceive;
    @InjectView(R.id.monthTotalReceiveUnit)
    private TextView mMonthTotalReceiveUnit;

    @InjectView(R.id.saleMargin)
    private TextView mSaleMargin;
    @InjectView(R.id.payBackMargin)
    private TextView mPayBackMargin;

    @InjectView(R.id.browse)
    private TextView mBrowse;
    @InjectView(R.id.comments)
    private TextView mComments;

    @InjectView(R.id.share)
    private TextView mShare;

    @InjectView(R.id.collectionInfo)
    private TextView mCollectionInfo;

    @InjectView(R.id.number)
    private TextView mNumber;

    @InjectView(R.id.praise)
    private TextView mPraise;

    @InjectView(R.id.userleafletcountLinearLayout)
    private LinearLayout mUserleafletcountLinearLayout;

    @InjectView(R.id.staticsBlock)
    private LinearLayout mStaticLayout;

    private AimSatistic aimSatistic;

    private List<UserLeafletCount> mLeafletList;

    /**
     * Display defaults that persist across refreshes; a later refresh with no new data leaves the
     * last shown values in place.
     */
    String monthTotalSales = "0.0";
    String monthTotalReceive = "0.0";
    String monthTotalSalesUnit = "";
    String monthTotalReceiveUnit = "";

    String leafletNumber = "0";
    String leafletBrowse = "0";
    String leafletComments = "0";
    String LeafLetCollectionInfo = "0";
    String leafletShare = "0";
    String leafletPraise = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_index_head_statics, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
            // Both cache entries are read in one try, so if the first read throws, the second is
            // skipped and both fields keep their previous values.
            DaoCache totalCache = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("aimSatistic"));
            DaoCache LeafletCountCache = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("userLeafletCount"));
            if (totalCache != null) {
                aimSatistic = totalCache.getAimSatistic();
            }
            if (LeafletCountCache != null) {
                mLeafletList = LeafletCountCache.getUserLeafletList();
            }
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        } catch (Exception e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    @Override
    protected void refreshView() {
        refreshDecisionRoleView();
        // Listeners are reassigned on every refreshView.
        mStaticLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoFragmentInFragmentContainerActivity(SalesTargetFragment.class.getName());
            }
        });
        mUserleafletcountLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoFragmentInFragmentContainerActivity(PublicityMaterialsFragment.class.getName());
            }
        });
    }

    /**
     * Builds an HTML font tag for Html.fromHtml. For example, (1.5f, COLOR_GREEN) gives "<font
     * color='#4aac79'>+1.5</font>", and (-0.3f, COLOR_RED) gives "<font
     * color='#ff2f2f'>-0.3</font>", because a negative float keeps its own minus sign.
     */
    private String getColorString(float number, String color) {
        if (COLOR_GREEN.equals(color)) {
            return "<font color='" + color + "'>+" + number + "</font>";
        }
        return "<font color='" + color + "'>" + number + "</font>";
    }

    private void refreshDecisionRoleView() {
        if (aimSatistic != null) {
            monthTotalSales = String.valueOf(NumberUtil.getNumberByRule((int) aimSatistic.getSalesCount(), 10000, 1));
            monthTotalReceive = String.valueOf(NumberUtil.getNumberByRule((int) aimSatistic.getReturnCount(), 10000, 1));
            // The unit label is fixed to 万元 here, alongside the 10000 passed to getNumberByRule.
            monthTotalSalesUnit = "万元";
            monthTotalReceiveUnit = "万元";

            mMonthTotalSales.setText(monthTotalSales);
            mMonthTotalSalesUnit.setText(monthTotalSalesUnit);
            mMonthTotalReceive.setText(monthTotalReceive);
            mMonthTotalReceiveUnit.setText(monthTotalReceiveUnit);

            // The margin is actual minus target, and its sign picks the style: below zero is red,
            // exactly zero is plain text, and above zero is green with "+". The test uses the raw
            // difference, not the converted float; for example, sales 120000 against an aim of
            // 150000 gives -30000, shown in red.
            long salesMarginValue = aimSatistic.getSalesCount()
                    - aimSatistic.getSalesAim();
            float saleMarginFloatValue = NumberUtil.getNumberByRule((int) salesMarginValue, 10000, 1);

            if (salesMarginValue < 0) {
                mSaleMargin.setText(Html.fromHtml(getColorString(saleMarginFloatValue, COLOR_RED)));
            } else if (salesMarginValue == 0) {
                mSaleMargin.setText(String.valueOf(saleMarginFloatValue));
            } else {
                mSaleMargin.setText(Html.fromHtml(getColorString(saleMarginFloatValue, COLOR_GREEN)));
            }

            // Same rule for receipts against the return target.
            long payBackMarginValue = aimSatistic.getReturnCount()
                    - aimSatistic.getReturnAim();
            float payBackMarginFloatValue = NumberUtil.getNumberByRule((int) payBackMarginValue, 10000, 1);
            if (payBackMarginValue < 0) {
                mPayBackMargin.setText(Html.fromHtml(getColorString(payBackMarginFloatValue, COLOR_RED)));
            } else if (payBackMarginValue == 0) {
                mPayBackMargin.setText(String.valueOf(payBackMarginFloatValue));
            } else {
                mPayBackMargin.setText(Html.fromHtml(getColorString(payBackMarginFloatValue, COLOR_GREEN)));
            }
        }
        // Each pass overwrites the same fields, so only the last UserLeafletCount in the list is
        // shown. An empty list leaves the previous strings unchanged.
        if (mLeafletList != null) {
            for (UserLeafletCount userleafletcount : mLeafletList) {
                leafletNumber = DecimalUtil.formatNumber((int) userleafletcount.getPublicityNumber());
                leafletBrowse = DecimalUtil.formatNumber((int) userleafletcount.getBrowerseNumber());
                leafletComments = DecimalUtil.formatNumber((int) userleafletcount.getCommentsNumber());
                LeafLetCollectionInfo = DecimalUtil.formatNumber((int) userleafletcount.getCollectionInfoNumber());
                leafletShare = DecimalUtil.formatNumber((int) userleafletcount.getShareNumber());
                leafletPraise = DecimalUtil.formatNumber((int) userleafletcount.getPraiseNumber());
            }
        }
        // Set unconditionally, so the "0" defaults appear when no leaflet counts have been cached.
        mNumber.setText(leafletNumber);
        mBrowse.setText(leafletBrowse);
        mComments.setText(leafletComments);
        mCollectionInfo.setText(LeafLetCollectionInfo);
        mShare.setText(leafletShare);
        mPraise.setText(leafletPraise);
    }

    @Override
    public void refreshData() {
        // One addProgress per request, so progress tracking covers both calls; each call gets its
        // own handler instances.
        addProgress();
        InterfaceManagerAim.getUserSalesCount(mActivity, userAccount.getId(), userAccount.getCompanyId(),
                DateUtil.dateToString("yyyy-MM"),
                new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());

        addProgress();
        InterfaceManagerLeaflet.getUserLeafletCount(mActivity, userAccount.getId(), userAccount.getCompanyId(),
                userAccount.getRoleCode(),
                new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
    }
}
