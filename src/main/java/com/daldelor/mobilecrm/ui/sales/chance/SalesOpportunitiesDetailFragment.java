/*
 * Shows a read-only view of one sales opportunity and opens the editor for it. onViewCreated takes
 * the Chance from the activity intent and requests its details by id; when a JSONObject comes back
 * it is merged into that same Chance and a view refresh is queued. refreshView resolves the
 * creator's user name from the local cache and fills two CrmDetailView sections: basic
 * information, then the creator and remark. The title bar's edit button passes the same Chance
 * object to SalesOpportunitiesDetailEditFragment, so the editor starts from whatever detail data
 * has been merged into it by then.
 */
package com.daldelor.mobilecrm.ui.sales.chance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.chance.Chance;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerChance;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class SalesOpportunitiesDetailFragment extends CrmBaseTitleBarLoadDataFragment
{
    @InjectView(R.id.salesOpportunitDetailBase)
    private CrmDetailView mSalesOpportunitDetailBase;

    @InjectView(R.id.salesOpportunitDetailmore)
    private CrmDetailView mSalesOpportunitDetailmore;

    @InjectView(R.id.salesOpportunitDetailComment)
    private CrmDetailView mSalesOpportunitDetailComment;

    private long currentOpportunitId;

    private Chance mOpportunity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_sales_opportunities_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The key is the one the list fragment uses when it opens an opportunity; if the extra is
        // absent, no detail request is made.
        mOpportunity = (Chance) getActivity().getIntent().getSerializableExtra(SalesOpportunitiesListFragment.INTENT_CURRENT_CHANCE);

        if (mOpportunity != null)
        {
            currentOpportunitId = mOpportunity.getId();

            // The response is merged into the existing Chance instance, not a new one, so the edit
            // button later passes on the updated object.
            InterfaceManagerChance.getChanceDetail(getActivity(), currentOpportunitId, new ISuccessResponseHandler<Object>()
            {
                @Override
                public void success(Object retObj)
                        throws Exception
                {
                    // A result that is null or not a JSONObject is ignored, and this callback then
                    // queues no refresh.
                    if ((retObj != null) && (retObj instanceof JSONObject))
                    {
                        JSONObject jsonObject = (JSONObject) retObj;
                        mOpportunity.fromJsonObject(jsonObject);

                        initData();
                    }

                }

            }, null);
        }
    }

    @Override
    protected void initData()
    {
        // Also called from the detail success callback; each call only queues
        // MSG_WHAT_REFRSH_VIEW, and refreshView rebuilds every row from mOpportunity.
        mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
    }

    @Override
    protected void refreshView()
    {
        String customerName = "";
        String opportunityinputclerk = "";
        // ---------------------------查询录入人
        try
        {
            // The creator name is looked up by createUserId in the local cache; an unknown user or
            // a database error leaves an empty string, so the row still renders.
            User userAccount = cacheDaoHelper.getUserAccountById(mOpportunity.getCreateUserId());
            if(userAccount == null)
            {
                opportunityinputclerk = "";
            }
            else
            {
                opportunityinputclerk = userAccount.getUserName();
            }


        }
        catch (Exception e)
        {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
        // ----------------机会基本信息
        List<DetailItem> items = new ArrayList<DetailItem>();
        List<DetailItem> itemsComment = new ArrayList<DetailItem>();

        items.add(new DetailItem(1,"opportunittheme", "content", "机会主题", mOpportunity.getTitle()));
        items.add(new DetailItem(2,"opportunitcontent", "content", "机会内容", mOpportunity.getContent()));
        items.add(new DetailItem(3,"customername","content", "客户名称", customerName));
        items.add(new DetailItem(4,"opportunitiessaleprice", "content", "销售金额(元)", String.valueOf(mOpportunity.getAmount())));
        items.add(new DetailItem(5,  "opportunitiessalewinRate", "content", "赢率",mOpportunity.getRate() ));
        items.add(new DetailItem(5,"opportunitiesstatus", "content", "销售状态", mOpportunity.getStage()));
        // The amount is shown through String.valueOf, while rate and stage appear exactly as their
        // getters return them.
        mSalesOpportunitDetailBase.setItems(items);

        // ------------------备注------------------------
        itemsComment.add(new DetailItem(1,"opportunitiesinputclerk", "content", "录入人", opportunityinputclerk));
        itemsComment.add(new DetailItem(2,"opportunitcomment", "content", "备注", mOpportunity.getRemark()));
        // The remarks section is built from a separate list, so it is replaced on its own each
        // refresh.
        mSalesOpportunitDetailComment.setItems(itemsComment);

    }

    @Override
    public void refreshData()
    {
    }

    @Override
    protected void setTitleBarTitles()
    {
        super.setOnlyOneTitle("销售机会详情");
    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn()
    {
        super.setRightBtnEdit(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the editor inside FragmentContainerActivity with the current Chance under
                // INTENT_CURRENT_CHANCE, which the edit fragment reads back in its onViewCreated.
                gotoFragmentInActivity(FragmentContainerActivity.class, SalesOpportunitiesDetailEditFragment.class.getName(), SalesOpportunitiesListFragment.INTENT_CURRENT_CHANCE, mOpportunity);
            }
        });

    }
}
