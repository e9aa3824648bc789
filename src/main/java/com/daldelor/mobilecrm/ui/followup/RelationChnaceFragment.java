/*
 * Lists the sales opportunities related to one customer, shown as a child page of the customer
 * home page. refreshData first fetches the customer's main info for relationId, reads its
 * chanceIdSet, then requests that opportunity list. initData parses the "chanceList" array of the
 * stored reply into Chance objects, and refreshView hands them to the adapter. Pull-to-refresh is
 * disabled and the paging hooks are empty, so the list is loaded in one piece; tapping a row opens
 * the opportunity's main page.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.chance.Chance;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadListDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.sales.chance.SalesOpportunitiesListFragment;
import com.daldelor.mobilecrm.ui.sales.chance.SalesOpportunitiesMainFragment;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相关销售机会
 */
public class RelationChnaceFragment extends CrmBaseTitleBarLoadListDataFragment {

    /**
     * Created in onViewCreated; initData checks for null in case it runs before that.
     */
    private List<Chance> mSalesOpportunityList;
    /** 适配器 */
    private SalesOpportunitiesAdapter adapter;
    /**
     * Customer id whose opportunities are listed; it is saved in the instance state because the
     * no-argument constructor leaves it at 0.
     */
    private long relationId;
    /**
     * Bundle key used to save and restore relationId.
     */
    private static final String STATE_RELATION_ID = "relationId";

    /**
     * 初始化关联客户
     * @param relationId
     */
    public RelationChnaceFragment(long relationId) {
        this.relationId = relationId;
    }

    /** 系统重建时使用 */
    public RelationChnaceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation the saved id replaces the 0 left by the no-argument constructor; when
            // the key is missing, the current value is kept.
            relationId = savedInstanceState.getLong(STATE_RELATION_ID, relationId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_RELATION_ID, relationId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSalesOpportunityList = new ArrayList<Chance>();
        // With pull-to-refresh disabled, neither refresh nor load-more is triggered by gestures,
        // which is why the paging hooks stay empty.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new SalesOpportunitiesAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row object comes from the adapter the list view reports, not straight from
                // mSalesOpportunityList.
                Chance opport = (Chance) arg0.getAdapter().getItem(arg2);
                if (opport != null) {
                    gotoFragmentInActivity(FragmentContainerActivity.class, SalesOpportunitiesMainFragment.class.getName(),
                            SalesOpportunitiesListFragment.INTENT_CURRENT_CHANCE, opport);
                }
            }
        });
    }

    /**
     * The three title-bar hooks are left empty, so this fragment sets no title or buttons.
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

    @Override
    protected void initData() {
        if (mSalesOpportunityList != null) {
            // Clearing first makes each load replace the list rather than append to it.
            mSalesOpportunityList.clear();
        }
        // retObject is the last get-customer-chance-list reply.
        try {
            // A reply without "chanceList" leaves the list empty; a parse error part-way leaves
            // the rows read so far.
            if (retObject instanceof JSONObject && ((JSONObject) retObject).has("chanceList")) {
                JSONArray array = ((JSONObject) retObject).getJSONArray("chanceList");
                for (int i = 0; i < array.length(); i++) {
                    Chance chance = new Chance();
                    chance.fromJsonObject(array.getJSONObject(i));
                    mSalesOpportunityList.add(chance);
                }
            }
        } catch (Exception e) {
            LogUtil.e("DATA", "数据错误", e);
        }
    }

    @Override
    protected void refreshView() {
        // Passes the same list instance on every refresh.
        adapter.setList(mSalesOpportunityList);
    }

    @Override
    public void refreshData() {
        addProgress();
        // The customer's main info carries its opportunity ids, which the list is then asked for.
        InterfaceManagerCustomer.getCustomerMainInfo(mActivity, userAccount.getId(), relationId, new ISuccessResponseHandler<Object>() {
            @Override
            public void success(Object retObj) throws Exception {
                // The reply is cast to JSONObject, and a missing "chanceIdSet" falls back to "0".
                InterfaceManagerCustomer.getCustomerChanceList(mActivity, ((JSONObject) retObj).optString("chanceIdSet", "0"),
                        new RefreshListSuccessResponseHandler(), new RefreshErrorResponseHandler());
            }
        }, new RefreshErrorResponseHandler());
    }

    @Override
    protected void refreshViewMore() {

    }

    @Override
    protected void initDataMore() {

    }

    @Override
    protected RafBaseAdapter<BaseDaoModel> getAdapter() {
        // Raw cast so the Chance adapter fits the base class's BaseDaoModel signature.
        return (RafBaseAdapter) adapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        // Returns the listener set in onViewCreated, read back from the inner list view.
        return mListView.getRefreshableView().getOnItemClickListener();
    }

    @Override
    protected void loadMoreData() {

    }

    class SalesOpportunitiesAdapter extends RafBaseAdapter<Chance> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Chance opportunity = list.get(position);
            Customer customer = null;
            boolean hasCustomer = false;
            // A layout is inflated only when there is no recycled view; the holder travels in the
            // view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.fragment_sales_opportunities_list_item, parent,
                                false);
                convertView.setTag(holder);
                holder.themeText = (TextView) convertView.findViewById(R.id.title);
                holder.customerText = (TextView) convertView.findViewById(R.id.subTitle);
                holder.stage = (TextView) convertView.findViewById(R.id.stage);
                holder.status = (TextView) convertView.findViewById(R.id.status);
            }
            holder = (ViewHolder) convertView.getTag();
            holder.themeText.setText(opportunity.getTitle());
            if (hasCustomer) {
                holder.customerText.setText(customer.getName());
            } else {
                holder.customerText.setText("");
            }
            holder.stage.setText(opportunity.getStage());
            // The rate is shown as a percentage, e.g. 60 becomes "60%".
            holder.status.setText(opportunity.getRate() + "%");
            return convertView;
        }

        class ViewHolder {
            public TextView customerText;
            public TextView stage;
            public TextView themeText;
            public TextView status;

        }
    }
}
