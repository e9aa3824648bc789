/*
 * Lists sales opportunities in a pull-to-refresh list and opens one when a row is tapped. A mode
 * string from shared preferences picks the data: when it equals OPPORTUNITY_RELATION_TYPE_FINISH
 * the fragment reads the archived-list cache and requests state 1, otherwise the open-list cache
 * and state 0. initData fills mOpportunities from the local cache, and refreshData asks the server
 * through the base class's refresh handlers. refreshView hands the current list to
 * SalesOpportunitiesAdapter, which binds one row per Chance.
 */
package com.daldelor.mobilecrm.ui.sales.chance;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.chance.Chance;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.InterfaceManagerChance;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SalesOpportunitiesListFragment extends CrmBaseTitleBarLoadDataFragment
{
    public static final String OPPORTUNITY_RELATION_TYPE_PARAM = "type";

    /**
     * Values compared against type; only OPPORTUNITY_RELATION_TYPE_FINISH changes the cache key
     * and requested state, and any other value, or none, selects the open list.
     */
    public static final String OPPORTUNITY_RELATION_TYPE_ALL = "all";

    public static final String OPPORTUNITY_RELATION_TYPE_CUSTOMER = "customer";

    public static final String OPPORTUNITY_RELATION_TYPE_FINISH = "finish";

    public static final String OPPORTUNITY_RELATION_TYPE_UNFINISH = "unfinish";

    /**
     * Intent extra key for passing a Chance between screens; the detail and edit fragments read it
     * back with getSerializableExtra.
     */
    public final static String INTENT_CURRENT_CHANCE = "chance";
    
    @InjectView(R.id.listView)
    protected RafPullToRefreshListView mListView;

    @InjectView(R.id.empty)
    protected ScrollView empty;
    
    @InjectView(R.id.pbSearchEdit)
    private EditText mSearchEdit;


    /**
     * Loaded in onViewCreated from the app_cache preferences under chanceType; a null or empty
     * value selects the open list, because FINISH.equals(type) is then false.
     */
    private String type;

    private Context mContext;

    private SalesOpportunitiesAdapter adapter;

    /**
     * initData replaces this whole reference with the cached list, so refreshView passes the
     * current reference to the adapter on every refresh.
     */
    private List<Chance> mOpportunities;

    private long relationId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_opportunity_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        type = SharedPreferencesUtil.getSharePreStr(getActivity(), "app_cache", "chanceType");

        mListView.setEmptyView(empty);
        // The list itself serves as mProgress, so progress set through it appears on the list, not
        // in a dialog.
        mProgress = mListView;

        mContext = getActivity();

        mOpportunities = new ArrayList<Chance>();

        adapter = new SalesOpportunitiesAdapter();

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item comes from the adapter the clicked parent reports for that position,
                // not from mOpportunities, and is handed to SalesOpportunitiesMainFragment.
                Chance opport = (Chance) parent.getAdapter().getItem(position);
                gotoFragmentInActivity(FragmentContainerActivity.class, SalesOpportunitiesMainFragment.class.getName(), INTENT_CURRENT_CHANCE, opport);
            }
        });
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

    @Override
    protected void initData()
    {
        try
        {
            // Cached list of this tab's state stored under a create_time ordering, the same order
            // refreshData requests. Any failure is only printed and leaves the current list in place.
            DaoCache daoCache = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey(OPPORTUNITY_RELATION_TYPE_FINISH.equals(type) ? "chanceListHistoryOrderByCreateTime" : "chanceListOrderByCreateTime"));
            if(daoCache != null)
             {
                mOpportunities = daoCache.getChanceList();  
                mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
             }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(type))
        {
            if (OPPORTUNITY_RELATION_TYPE_ALL.equals(type))
            {
            }
            else if (OPPORTUNITY_RELATION_TYPE_CUSTOMER.equals(type))
            {
            }
            else if (OPPORTUNITY_RELATION_TYPE_FINISH.equals(type))
            {
            }
            else if (OPPORTUNITY_RELATION_TYPE_UNFINISH.equals(type))
            {
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Shows the list's progress each time the fragment starts, including on return from the
        // detail screens.
        mListView.showProgress();

    }

    @Override
    protected void refreshView()
    {
        adapter.setList(mOpportunities);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshData()
    {
        addProgress();

        // Requests this tab's state (1 archived, 0 open) newest first by create_time, matching the
        // cached list read in initData.
        InterfaceManagerChance.getChanceList(getActivity(), userAccount.getCompanyId(), userAccount.getId(),OPPORTUNITY_RELATION_TYPE_FINISH.equals(type) ? 1 : 0,"create_time","desc",0,10, new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
    }

    /**
     * Binds each Chance to a row with its title, stage and rate, reusing recycled rows through a
     * ViewHolder kept in the view's tag.
     */
    class SalesOpportunitiesAdapter extends RafBaseAdapter<Chance>
    {

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            Chance opportunity = list.get(position);

            if (convertView == null)
            {
                final ViewHolder holder = new ViewHolder();

                // Passing parent with false applies the parent's layout params without attaching
                // the row, as list adapters require.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sales_opportunities_list_item, parent, false);
                convertView.setTag(holder);

                holder.themeText = (TextView) convertView.findViewById(R.id.title);

                holder.customerText = (TextView) convertView.findViewById(R.id.subTitle);
                holder.stage = (TextView) convertView.findViewById(R.id.stage);
                holder.status = (TextView) convertView.findViewById(R.id.status);
            }

            // Read from the tag for new and recycled rows alike, so every field below is rewritten
            // each time and no text carries over from another position.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.themeText.setText(opportunity.getTitle());

            Customer customer = null;
            boolean isSelect = false;

            if (isSelect)
            {
                holder.customerText.setText(customer.getName());
            }
            else
            {
                holder.customerText.setText("");
            }
            holder.stage.setText(opportunity.getStage());

            // The rate gets a percent sign, so a rate of 30 shows as "30%".
            holder.status.setText(opportunity.getRate() + "%");

            return convertView;
        }

        /**
         * Holds the four TextViews looked up once per inflated row, so recycled rows skip
         * findViewById.
         */
        class ViewHolder
        {
            public TextView themeText;

            public TextView customerText;

            public TextView stage;

            public TextView status;
        }
    }
}
