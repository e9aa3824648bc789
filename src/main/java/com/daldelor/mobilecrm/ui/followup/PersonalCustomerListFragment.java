/*
 * Shows a read-only list of customers whose ids arrive as a comma-separated string, for a key type
 * that must equal one of the two type constants. refreshData first requests customers from the
 * server, passing the cache's largest timestamp. It then looks each listed id up in the local
 * cache and hands the found records to the adapter through a Handler. The adapter re-reads each
 * row from the cache as it binds. Tapping a row opens PersonalCustomerMainFragment with the cached
 * record.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.util.PhoneUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PersonalCustomerListFragment extends CrmBaseTitleBarLoadDataFragment {
    private long keyId;
    private String keyType;
    /**
     * Comma-separated customer ids such as "12,34", or a single id. For "0" refreshData loads
     * nothing.
     */
    private String linkmanIdSet;
    public static final String TYPE_BUSINESS_CUSTOMER_STRING="businessCustomer";
    public static final String TYPE_PERSONAL_CUSTOMER_STRING="personalCustomer";

    @InjectView(R.id.listView)
    protected RafPullToRefreshListView mListView;
    @InjectView(R.id.empty)
    protected ScrollView empty;
    private PersonalCustomerAdapter adapter;
    private List<Customer> mLinkmanList;
    public PersonalCustomerListFragment() {
        super();
    }

    /**
     * Values passed here survive recreation only through onSaveInstanceState and onCreate, because
     * the system rebuilds fragments with the no-argument constructor.
     */
    public PersonalCustomerListFragment(long keyId, String keyType, String linkmanIdSet) {
        this.keyId = keyId;
        this.keyType = keyType;
        this.linkmanIdSet = linkmanIdSet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null){
            keyId=savedInstanceState.getLong("keyId");
            keyType=savedInstanceState.getString("keyType");
            linkmanIdSet=savedInstanceState.getString("linkmanIdSet");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("keyId",keyId);
        outState.putString("keyType",keyType);
        outState.putString("linkmanIdSet",linkmanIdSet);
    }

    /**
     * Only stores the new set; nothing is reloaded until refreshData runs again.
     */
    public void setLinkmanIdSet(String linkmanIdSet) {
        if (!this.linkmanIdSet.equals(linkmanIdSet))
            this.linkmanIdSet = linkmanIdSet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is off, so loading happens only through refreshData. The empty view
        // shows while the adapter has no rows.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Created here before any load; the refreshData callback clears and refills this same
        // list.
        mLinkmanList = new ArrayList<Customer>();

        adapter = new PersonalCustomerAdapter();
        mListView.setAdapter(adapter);
        mListView.setEmptyView(empty);
    }


    @Override
    protected void initData() {
    }

    @Override
    protected void refreshView() {
        // Each tap reloads the row's customer from the cache by id, and nothing opens if the cache
        // has no record. Errors are printed and swallowed.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Customer customer = (Customer) ((Adapter) parent.getAdapter()).getItem(position);
                    Customer linkman = cacheDaoHelper.getCustomerById(customer.getId());
                    if (linkman != null) {
                        gotoFragmentInActivity(FragmentContainerActivity.class,
                                PersonalCustomerMainFragment.class.getName(),
                                "customer", linkman);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void refreshData() {
        // Nothing is loaded for a set of "0", for a key type outside the two constants, or for an
        // empty set. In those cases no progress is shown and the list keeps its rows.
        if ("0".equals(linkmanIdSet)) {
        } else if (TYPE_BUSINESS_CUSTOMER_STRING.equals(keyType) || TYPE_PERSONAL_CUSTOMER_STRING.equals(keyType)) {
            try {
                if (!TextUtils.isEmpty(linkmanIdSet)) {
                    addProgress();
                    // The ids are resolved only after getCustomerList succeeds. The cache's
                    // largest timestamp is passed as the request's starting point.
                    long customerTimestamp = cacheDaoHelper.getMaxTimestampFromCustomer();
                    InterfaceManagerCustomer.getCustomerList(getActivity(), userAccount.getCompanyId(), userAccount.getId(), userAccount.getRoleCode(), customerTimestamp, new ISuccessResponseHandler<Object>() {
                        @Override
                        public void success(Object retObj) throws Exception {
                            mLinkmanList.clear();
                            // Because the test is indexOf > 0, "12,34" goes to the split branch
                            // and looks up 12 and 34. A bare "12" takes the single-id branch. Ids
                            // missing from the cache are skipped.
                            if (linkmanIdSet.indexOf(",") > 0) {
                                String[] ids = linkmanIdSet.split(",");
                                if (ids != null && ids.length > 0) {
                                    for (int j = 0; j < ids.length; j++) {
                                        Customer linkman = cacheDaoHelper.getCustomerById(Integer.parseInt(ids[j]));
                                        if (linkman != null)
                                            mLinkmanList.add(linkman);
                                    }
                                }
                                handler.sendEmptyMessage(0);
                            } else {
                                Customer linkman = cacheDaoHelper.getCustomerById(Integer.parseInt(linkmanIdSet));
                                if (linkman != null)
                                    mLinkmanList.add(linkman);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }, new CrmBaseTitleBarLoadDataFragment.RefreshErrorResponseHandler());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Progress is removed on every message. The adapter is updated only when at least one customer
     * was found, so a result where every id is missing leaves the previous rows on screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeProgress();
            if (mLinkmanList != null && mLinkmanList.size() > 0) {
                if (adapter != null) {
                    adapter.setList(mLinkmanList);
                }
            }
        }
    };


    @Override
    protected void setTitleBarTitles() {

    }

    @Override
    protected void setTitleBarLeftBtn() {

    }

    @Override
    protected void setTitleBarRightBtn() {

    }

    class PersonalCustomerAdapter extends RafBaseAdapter<Customer> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are looked up once per inflated row and cached in the view's tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_linkman_list_item, null);
                holder = new ViewHolder();
                holder.linkmanPhotoImageView = (RafNetworkImageView) convertView.findViewById(R.id.linkmanPhotoImageView);
                holder.linkmanNameTextView = (TextView) convertView.findViewById(R.id.linkmanNameTextView);
                holder.linkmanPhoneTextView = (TextView) convertView.findViewById(R.id.linkmanPhoneTextView);
                holder.callPhoneLinearLayout = (LinearLayout) convertView.findViewById(R.id.callPhoneLinearLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows may carry the dial listener of an earlier customer, so it is cleared
            // before binding. setOnClickListener below makes the row clickable again only when a
            // phone number exists.
            holder.callPhoneLinearLayout.setOnClickListener(null);
            holder.callPhoneLinearLayout.setClickable(false);
            if (list != null && list.size() > 0) {
                try {
                    Customer customer = list.get(position);
                    // The row shows the cached record for the item's id, not the list object
                    // itself. If the lookup finds nothing, a recycled row keeps its earlier texts.
                    final Customer linkman = cacheDaoHelper.getCustomerById(customer.getId());
                    holder = (ViewHolder) convertView.getTag();
                    if (linkman != null) {
                        holder.linkmanPhotoImageView.setImageUrl(linkman.getLogoCompressedSrc(mActivity));
                        holder.linkmanNameTextView.setText(linkman.getMainLinkmanName());
                        holder.linkmanPhoneTextView.setText(linkman.getMainLinkmanPhone());

                        if (!TextUtils.isEmpty(linkman.getMainLinkmanPhone())) {
                            holder.callPhoneLinearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PhoneUtils.dialPhone(mActivity, linkman.getMainLinkmanPhone());
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With an empty list the texts are blanked, but the photo is left as it was.
                holder.linkmanNameTextView.setText("");
                holder.linkmanPhoneTextView.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            RafNetworkImageView linkmanPhotoImageView;
            TextView linkmanNameTextView;
            TextView linkmanPhoneTextView;
            LinearLayout callPhoneLinearLayout;
        }
    }
}
