/*
 * Lets the user edit the title, content, amount and remark of a sales opportunity (a Chance taken
 * from the hosting activity's intent) and submit it to the server. onViewCreated takes the Chance
 * from the intent, initData queues a view refresh, and refreshView fills one CrmDetailView with
 * four editable rows. getDataFromView copies the trimmed row values back into that same Chance,
 * validate checks only what was copied, and saveData sends it with
 * InterfaceManagerChance.updateChance. The string keys used to build the rows are the keys used to
 * read them back, so they must change together.
 */
package com.daldelor.mobilecrm.ui.sales.chance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.chance.Chance;
import com.daldelor.mobilecrm.net.InterfaceManagerChance;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SalesOpportunitiesDetailEditFragment extends CrmBaseTitleBarSaveDataFragment
{

    @InjectView(R.id.salesOpportunitEditDetailBase)
    private CrmDetailView mSalesOpportunitEditDetailBase;

    @InjectView(R.id.salesOpportunitEditDetailmore)
    private CrmDetailView mSalesOpportunitEditDetailmore;

    @InjectView(R.id.salesOpportunitEditDetailComment)
    private CrmDetailView mSalesOpportunitEditDetailComment;

    private long currentOpportunitId;

    private Chance mOpportunity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_sales_opportunities_detail_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The editor shows save progress in a dialog, unlike the list fragment, which uses its
        // list view as mProgress.
        mProgress = new ProgressDialogUtil(getActivity(), false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The Chance arrives under INTENT_CURRENT_CHANCE, the key the detail screen uses when
        // opening this editor; without it mOpportunity stays null and currentOpportunitId stays 0.
        mOpportunity = (Chance) getActivity().getIntent().getSerializableExtra(SalesOpportunitiesListFragment.INTENT_CURRENT_CHANCE);

        if (mOpportunity != null)
        {
            currentOpportunitId = mOpportunity.getId();
        }
    }

    @Override
    protected void initData()
    {
        // Only queues MSG_WHAT_REFRSH_VIEW on mHandler; the rows are built in refreshView from the
        // Chance already in memory, with no network load.
        mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
    }

    @Override
    protected void refreshView()
    {
        // ----------------机会基本信息
        List<DetailItem> items = new ArrayList<DetailItem>();

        items.add(new DetailItem(1,"opportunittheme", "edit", "机会主题", mOpportunity.getTitle()));
        items.add(new DetailItem(2,"opportunitcontent", "edit", "机会内容", mOpportunity.getContent()));
        // The amount is rendered with String.valueOf and read back by getDataFromView with
        // Integer.parseInt.
        items.add(new DetailItem(3,"opportunitiessaleprice", "edit", "销售金额(元)", String.valueOf(mOpportunity.getAmount())));
        items.add(new DetailItem(4,"opportunitcomment", "edit", "备注", mOpportunity.getRemark()));

        mSalesOpportunitEditDetailBase.setItems(items);
    }

    @Override
    public void refreshData()
    {
    }

    @Override
    protected void setTitleBarTitles()
    {
        super.setOnlyOneTitle("销售机会详情编辑");
    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        super.setLeftBtnCancel();
    }

    @Override
    protected void saveData()
    {
        addProgressSave();

        try
        {
            // Success and failure go to the base class's save response handlers; only an exception
            // thrown while issuing the call is caught here, and it is logged, not shown to the
            // user.
            InterfaceManagerChance.updateChance(getActivity(), mOpportunity, new SaveSuccessResponseHandler(), new SaveErrorResponseHandler());
        }
        catch (Exception e)
        {
            LogUtil.e("DATA", "数据提交错误", e);
        }
    }

    @Override
    protected void getDataFromView()
    {
        // Values are trimmed, so a title made only of spaces becomes empty and validate rejects
        // it.
        mOpportunity.setTitle(mSalesOpportunitEditDetailBase.getValue("opportunittheme").trim());
        mOpportunity.setContent(mSalesOpportunitEditDetailBase.getValue("opportunitcontent").trim());
        int money = 0;
        try
        {
            String moneyStr = mSalesOpportunitEditDetailBase.getValue("opportunitiessaleprice").trim();
            // A blank amount becomes "0" before it reaches parseInt.
            if("".equals(moneyStr))
            {
                moneyStr = "0";
            }
            // Input such as "12.5", "abc" or a number beyond the int range makes parseInt throw;
            // the catch leaves money at 0, which validate then rejects.
            money = Integer.parseInt(moneyStr);

        }
        catch (Exception e)
        {
        }
        mOpportunity.setAmount(money);
        mOpportunity.setRemark(mSalesOpportunitEditDetailBase.getValue("opportunitcomment").trim());
    }

    @Override
    protected boolean validate()
    {
        // Rules run in order and only the first failure is toasted: an empty title, then an amount
        // of zero or less, which covers blank or unparsable input.
        boolean success = false;

        if (TextUtils.isEmpty(mOpportunity.getTitle()))
        {
            ToastUtil.msgShow(getActivity(), "请输入机会主题", 0);
        }
        else if (mOpportunity.getAmount() <= 0)
        {
            ToastUtil.msgShow(getActivity(), "请填写正确销售金额", 0);
        }
        else
        {
            success = true;
        }

        return success;
    }

}
