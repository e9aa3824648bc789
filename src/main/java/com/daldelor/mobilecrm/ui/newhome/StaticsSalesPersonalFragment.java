/*
 * Shows one user's sales statistics for the current month. initData reads the cached aim and sales
 * figures into fields, then posts MSG_WHAT_REFRSH_VIEW to mHandler so that refreshView can fill
 * the screen. refreshData sends two network requests for fresh figures, passing each request the
 * base class's refresh success and error handler objects. refreshView writes the actual, target
 * and margin amounts for sales and payback, colouring each margin through getColorString. It then
 * fills the statistic grids through addView, which lays items out two per row and fills each cell
 * with setContent; the user's role code decides which sections are shown and whether the sales
 * panel is clickable.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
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
import com.daldelor.mobilecrm.model.statistic.Satistic;
import com.daldelor.mobilecrm.net.InterfaceManagerAim;
import com.daldelor.mobilecrm.net.InterfaceManagerStatistic;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.util.NumberUtil;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DecimalUtil;
import com.daldelor.raf.util.DrawableUtil;
import com.daldelor.raf.util.LogUtil;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 个人销售统计
 */
@SuppressLint("ResourceAsColor")
public class StaticsSalesPersonalFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * 绿色
     */
    public static final String COLOR_GREEN = "#4aac79";

    /**
     * 红色
     */
    public static final String COLOR_RED = "#ff2f2f";

    @InjectView(R.id.personalSalesCustomerLinearLayout)
    private LinearLayout mPersonalSalesCustomerLinearLayout;
    @InjectView(R.id.personalSalesOdersLinearLayout)
    private LinearLayout mPersonalSalesOdersLinearLayout;
    @InjectView(R.id.personalSalesClueLinearLayout)
    private LinearLayout mPersonalSalesClueLinearLayout;
    @InjectView(R.id.personalSalesLeafletLinearLayout)
    private LinearLayout mersonalSalesLeafletLinearLayout;
    @InjectView(R.id.saticcsSales)
    private LinearLayout mSaticcsSales;
    @InjectView(R.id.customerSatics)
    private LinearLayout mCustomerSatics;
    @InjectView(R.id.ordersSatics)
    private LinearLayout mOrdersSatics;
    @InjectView(R.id.leafletSatics)
    private LinearLayout mLeafletSatics;
    @InjectView(R.id.clueSatics)
    private LinearLayout mClueSatics;
    @InjectView(R.id.time)
    private TextView mTime;
    @InjectView(R.id.saleTargetFinish)
    private TextView mSaleTargetFinish;
    @InjectView(R.id.saleTarget)
    private TextView mSaleTarget;
    @InjectView(R.id.saleTargetFinishMargin)
    private TextView mSaleTargetFinishMargin;
    @InjectView(R.id.payBackFinish)
    private TextView mPayBackFinish;
    @InjectView(R.id.payBackTarget)
    private TextView mPayBackTarget;
    @InjectView(R.id.payBackTargetFinishMargin)
    private TextView mPayBackTargetFinishMargin;
    @InjectView(R.id.salesMarginTitle)
    private TextView mSalesMarginTitle;//销售超额或完成目标
    @InjectView(R.id.payBackMarginTitle)
    private TextView mPayBackMarginTitle;//回款超额或完成目标

    /**
     * These four lists stay null until a cache read in initData assigns them; addView treats a
     * null list as an empty section.
     */
    private List<Satistic> salesStaticsCustomer = null;
    private List<Satistic> salesStaticsOders = null;
    private List<Satistic> salesStaticsClues = null;
    private List<Satistic> salesStaticsLeaflet = null;

    /**
     * While this is null, refreshView leaves the sales and payback texts as they are and sets no
     * click listener on the sales panel.
     */
    private AimSatistic mAimSatistic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment framework attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home_statics_sales_personal, container, false);
        return view;
    }

    @Override
    protected void initData() {
        try {
            // The "totalSalesSatistic" cache entry supplies the four grid lists and the
            // "aimSatistic" entry supplies the target figures; any exception here is logged and
            // skipped, and the refresh message is then not sent, so the screen keeps what it
            // showed before.
            DaoCache daoCache = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("totalSalesSatistic"));

            DaoCache daoCacheAim = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("aimSatistic"));
            if (daoCacheAim != null) {
                mAimSatistic = daoCacheAim.getAimSatistic();
            }

            if (daoCache != null) {
                salesStaticsCustomer = daoCache.getPersonalTotalSalesStaticCustomerList();
                salesStaticsOders = daoCache.getPersonalTotalSalesStaticOdersList();
                salesStaticsClues = daoCache.getPersonalTotalSalesStaticClueList();
                salesStaticsLeaflet = daoCache.getPersonalTotalSalesStaticLeafletList();
            }
            // Posting the message hands the view refresh to the base class's handler instead of
            // calling refreshView directly from this method.
            mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
        } catch (Exception e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    /**
     * <取色字符串>
     * 封装Html颜色字符串
     *
     * @param number 数值
     * @param color  颜色
     * @return String
     */
    private String getColorString(float number, String color) {
        // The sign is dropped because the colour and the margin title already carry it; for
        // example, -2.5 with COLOR_RED gives "<font color='#ff2f2f'>2.5</font>". Both branches
        // build the same markup.
        number = Math.abs(number);
        if (COLOR_GREEN.equals(color)) {
            return "<font color='" + color + "'>" + number + "</font>";
        } else {
            return "<font color='" + color + "'>" + number + "</font>";
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void refreshView() {
        // The header shows the current year and month in the given Chinese pattern, which is the
        // same month that refreshData asks for in yyyy-MM form.
        mTime.setText(DateUtil.dateToString("yyyy年MM月"));

        if (mAimSatistic != null) {
            // Both amounts are truncated to int and then passed through NumberUtil.getNumberByRule
            // with 10000 and 1; because actual and target use the same rule, their difference is
            // in the same unit.
            float actualMoney = NumberUtil.getNumberByRule((int) mAimSatistic.getSalesCount(), 10000, 1);
            float targetMoney = NumberUtil.getNumberByRule((int) mAimSatistic.getSalesAim(), 10000, 1);

            // The sign of the margin picks the display. For example, actual 12.5 and target 15.0
            // give -2.5, which shows a red "2.5" under the title 差额. Equal values give 0.0, shown
            // uncoloured under 完成目标. A positive margin is shown in green under 超额.
            float saleTargetFinishMargin = actualMoney - targetMoney;//销售差额

            mSaleTargetFinish.setText(String.valueOf(actualMoney));
            mSaleTarget.setText(String.valueOf(targetMoney));
            if (saleTargetFinishMargin < 0) {// 销售欠款

                mSaleTargetFinishMargin.setText(Html.fromHtml(getColorString(saleTargetFinishMargin, COLOR_RED)));

                mSalesMarginTitle.setText("差额");
            } else if (saleTargetFinishMargin == 0) {// 销售完成目标

                mSaleTargetFinishMargin.setText(String.valueOf(saleTargetFinishMargin));

                mSalesMarginTitle.setText("完成目标");
            } else {// 销售超额

                mSaleTargetFinishMargin.setText(Html.fromHtml(getColorString(saleTargetFinishMargin, COLOR_GREEN)));

                mSalesMarginTitle.setText("超额");
            }

            // Payback uses the same conversion and the same three-way margin display as sales, but
            // writes to its own set of views.
            float actuaBackMoney = NumberUtil.getNumberByRule((int) mAimSatistic.getReturnCount(), 10000, 1);
            float targetBackMoney = NumberUtil.getNumberByRule((int) mAimSatistic.getReturnAim(), 10000, 1);

            float payBackTargetFinishMargin = actuaBackMoney - targetBackMoney;//回款差额

            mPayBackFinish.setText(String.valueOf(actuaBackMoney));
            mPayBackTarget.setText(String.valueOf(targetBackMoney));
            if (payBackTargetFinishMargin < 0) {//回款欠款

                mPayBackTargetFinishMargin.setText(Html.fromHtml(getColorString(payBackTargetFinishMargin, COLOR_RED)));

                mPayBackMarginTitle.setText("差额");
            } else if (payBackTargetFinishMargin == 0) {//回款完成目标

                mPayBackTargetFinishMargin.setText(String.valueOf(payBackTargetFinishMargin));

                mPayBackMarginTitle.setText("完成目标");
            } else {// 回款超额

                mPayBackTargetFinishMargin.setText(Html.fromHtml(getColorString(payBackTargetFinishMargin, COLOR_GREEN)));

                mPayBackMarginTitle.setText("超额");
            }

            // Only the role_boss and role_manager codes make the sales panel open
            // SalesTargetFragment. The listener is set again on each refresh and replaces the
            // previous one.
            if ("role_boss".equals(userAccount.getRoleCode()) //具有销售目标维护权限的角色
                    || "role_manager".equals(userAccount.getRoleCode())) {
                mSaticcsSales.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到销售目标列表
                        gotoFragmentInFragmentContainerActivity(SalesTargetFragment.class.getName());
                    }
                });
            }
        }

        // Staff users get the sales, customer and order panels hidden, and only the clue and
        // leaflet grids are built; every other role gets all four grids built.
        if (userAccount.getRoleCode().equals("role_staff")) {//如果是普通职员则屏蔽销售、客户、订单控件
            mSaticcsSales.setVisibility(View.GONE);
            mCustomerSatics.setVisibility(View.GONE);
            mOrdersSatics.setVisibility(View.GONE);
            addView(salesStaticsClues, mPersonalSalesClueLinearLayout);
            addView(salesStaticsLeaflet, mersonalSalesLeafletLinearLayout);
        } else {
            addView(salesStaticsClues, mPersonalSalesClueLinearLayout);
            addView(salesStaticsCustomer, mPersonalSalesCustomerLinearLayout);
            addView(salesStaticsOders, mPersonalSalesOdersLinearLayout);
            addView(salesStaticsLeaflet, mersonalSalesLeafletLinearLayout);
        }

        // The clue statistics container is hidden for every role, after its grid has already been
        // filled.
        mClueSatics.setVisibility(View.GONE);//屏蔽掉转化率
    }

    /**
     * 加载网络数据
     */
    @Override
    public void refreshData() {
        //加载销售统计数据
        addProgress();
        // Each request is preceded by its own addProgress call. The two responses can arrive in
        // either order, and both use the same success and error handler types.
        InterfaceManagerStatistic.getUserSalesStatistics(mActivity, userAccount.getId(), userAccount.getCompanyId(), new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
        // 加载销售完成情况和销售目标
        addProgress();
        // The month is sent as yyyy-MM, so the aim figures match the month shown by refreshView.
        InterfaceManagerAim.getUserSalesCount(mActivity, userAccount.getId(), userAccount.getCompanyId(), DateUtil.dateToString("yyyy-MM"), new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
    }

    /**
     * 动态创建View
     *
     * @param controlMatrix 统计数据，多条以下形式：控件1/控件2 控件3/控件4 ...
     * @param itemLayout    存放控件的线性布局
     */
    private void addView(List<Satistic> controlMatrix, LinearLayout itemLayout) {
        // These sizes go straight into LayoutParams and margins, so they are raw pixels and do not
        // scale with screen density.
        int dividerwidht = 2;//分割线宽度
        int dividermargintop = 30;//分割线上边距
        int dividermarginbottom = 30;//分割线下边距
        int linearlayoutweight = 1;//水平方向支持权重
        // 清除控件，避免重复添加
        itemLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // A null list leaves the container empty, because it was already cleared above.
        if (controlMatrix != null) {
            //以下方法针对单行偶数多列情况以及单行单列情况
            for (int i = 0; i < controlMatrix.size(); i++) {
                // An even index that has a following item builds a two-cell row; odd indices match
                // neither branch because the previous step used them. With 5 items: i=0 gives
                // items 0 and 1, i=2 gives items 2 and 3, and i=4 fails this test and takes the
                // single-item branch. An empty list adds no rows.
                if (i % 2 == 0 && i + 1 < controlMatrix.size()) {//左列右列,当总数为奇数时最后一个不满足该条件
                    //首先添加父容器线性布局，包含两个子线性布局
                    LinearLayout linearLayoutRowTpye;
                    LinearLayout linearLayout;
                    linearLayoutRowTpye = new LinearLayout(mActivity);
                    // A LinearLayout is horizontal by default, so the cells and the divider added
                    // to this row sit side by side.
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    linearLayoutRowTpye.setLayoutParams(lp);
                    Satistic item = controlMatrix.get(i);//第i项
                    linearLayout = (LinearLayout) inflater.inflate(R.layout.view_finishedtarget_statics, linearLayoutRowTpye, false);
                    //设置背景
                    Drawable ItemBackground = getResources().getDrawable(R.color.background_area_transparent_default);
                    DrawableUtil.setBackground(ItemBackground, linearLayoutRowTpye);
                    // A width of 0 with weight 1 splits the row equally between the cells; the
                    // same params object is reused for the second cell.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, linearlayoutweight);
                    linearLayout.setLayoutParams(layoutParams);
                    setContent(item, linearLayout);
                    linearLayoutRowTpye.addView(linearLayout);
                    //设置分割线
                    View divider = new View(mActivity);
                    // A 2-pixel divider with 30-pixel top and bottom margins separates the two
                    // cells in a row.
                    Drawable dividerItemBackground = getResources().getDrawable(R.drawable.line_gray_white_background);
                    DrawableUtil.setBackground(dividerItemBackground, divider);
                    LinearLayout.LayoutParams dLayoutParams = new LinearLayout.LayoutParams(dividerwidht, LinearLayout.LayoutParams.MATCH_PARENT);
                    dLayoutParams.setMargins(0, dividermargintop, 0, dividermarginbottom);
                    linearLayoutRowTpye.addView(divider, dLayoutParams);
                    // 添加第i+1项
                    Satistic item1 = controlMatrix.get(i + 1);
                    LinearLayout linearLayout1;
                    linearLayout1 = (LinearLayout) inflater.inflate(R.layout.view_finishedtarget_statics, linearLayoutRowTpye, false);
                    linearLayout1.setLayoutParams(layoutParams);
                    setContent(item1, linearLayout1);
                    linearLayoutRowTpye.addView(linearLayout1);
                    itemLayout.addView(linearLayoutRowTpye);
                } else if (1 == controlMatrix.size() || (controlMatrix.size() % 2 == 1 && i == controlMatrix.size() - 1)) {//单列
                    //首先添加父容器线性布局，包含两个子线性布局
                    LinearLayout linearLayoutRowTpye;
                    LinearLayout linearLayout;
                    // This branch runs for a list of one item, or for the last item of a list with
                    // an odd number of items.
                    linearLayoutRowTpye = new LinearLayout(mActivity);
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    linearLayoutRowTpye.setLayoutParams(lp);
                    Satistic item = controlMatrix.get(i);//第i项
                    linearLayout = (LinearLayout) inflater.inflate(R.layout.view_finishedtarget_statics, linearLayoutRowTpye, false);
                    //设置背景
                    Drawable ItemBackground = getResources().getDrawable(R.color.background_area_transparent_default);
                    DrawableUtil.setBackground(ItemBackground, linearLayoutRowTpye);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, linearlayoutweight);
                    linearLayout.setLayoutParams(layoutParams);
                    setContent(item, linearLayout);
                    linearLayoutRowTpye.addView(linearLayout);
                    //设置分割线
                    View divider = new View(mActivity);
                    Drawable dividerItemBackground = getResources().getDrawable(R.drawable.line_gray_white_background);
                    DrawableUtil.setBackground(dividerItemBackground, divider);
                    LinearLayout.LayoutParams dLayoutParams = new LinearLayout.LayoutParams(dividerwidht, LinearLayout.LayoutParams.MATCH_PARENT);
                    dLayoutParams.setMargins(0, dividermargintop, 0, dividermarginbottom);
                    linearLayoutRowTpye.addView(divider, dLayoutParams);
                    // A blank second cell, filled through setContent(null), keeps a lone item at
                    // half the row width so it lines up with the cells in the paired rows above.
                    Satistic item1 = null;//第i+1项留空
                    LinearLayout linearLayout1;
                    linearLayout1 = (LinearLayout) inflater.inflate(R.layout.view_finishedtarget_statics, linearLayoutRowTpye, false);
                    linearLayout1.setLayoutParams(layoutParams);
                    setContent(item1, linearLayout1);
                    linearLayoutRowTpye.addView(linearLayout1);
                    itemLayout.addView(linearLayoutRowTpye);
                }
            }
        }
    }

    /**
     * 填充单个统计项，item为空时显示空白
     */
    @SuppressLint("ResourceAsColor")
    private void setContent(Satistic item, LinearLayout tsLayout) {
        // 为线性布局添加控件
        String valunit = "";
        String pv = "";
        // 设置控件数值
        TextView title = (TextView) tsLayout.findViewById(R.id.staticsNameTextView);
        TextView value = (TextView) tsLayout.findViewById(R.id.staticsValueTextView);
        TextView unit = (TextView) tsLayout.findViewById(R.id.staticsValueTextViewUnit);
        if (item != null) {
            // The value must parse as an int, or Integer.parseInt throws NumberFormatException,
            // which this method does not catch. DecimalUtil.formatNumber returns the display value
            // at index 0 and its unit at index 1, with "个" passed in as the base unit.
            String[] arrayValue = DecimalUtil.formatNumber(Integer.parseInt(item.getValue()), "个");
            String val = arrayValue[0];
            valunit = arrayValue[1];
            pv = val;
            title.setText(item.getName());
            title.setTextColor(getResources().getColor(R.color.grey2));
            value.setText(pv);
            unit.setText(valunit);
        } else {
            // An empty cell gets an empty title, value and unit, and the same title colour as a
            // filled cell.
            title.setText("");
            title.setTextColor(getResources().getColor(R.color.grey2));
            value.setText(pv);
            unit.setText(valunit);
        }
    }

    @Override
    protected void setTitleBarTitles() {
        // The title bar shows a single fixed title.
        super.setOnlyOneTitle("数据统计");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        // The left title bar button is the back button supplied by the base class.
        super.setLeftBtnBack();
    }

    /**
     * Left empty so the title bar has no right-hand button.
     */
    @Override
    protected void setTitleBarRightBtn() {
    }
}
