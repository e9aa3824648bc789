/*
 * Lists the products linked to one opportunity, lead or contract, which is chosen through values
 * cached in the app_cache shared preferences. refreshData loads the relation's detail (the order
 * detail for contracts, the chance detail otherwise), takes its productIdSet and requests that
 * product list. initData re-reads the cached type and relation id, rebuilds mProductsList from the
 * productList array in retObject and posts a redraw. refreshView then hands the list to the
 * adapter. Tapping a row stores the product id in preferences and opens ProductDetailFragment.
 * Pull-to-refresh is disabled and the load-more hooks are empty, so the list is loaded in one
 * piece.
 */
package com.daldelor.mobilecrm.ui.newmore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.net.InterfaceManagerChance;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadListDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListFragment extends CrmBaseTitleBarLoadListDataFragment {
    /**
     * Values compared against the cached currentProductType; only the contract value changes
     * behaviour here, while opportunity, lead and any other value take the chance-detail path.
     */
    public static final String PRODUCT_RELATION_TYPE_OPPORTUNITY = "opportunity";
    public static final String PRODUCT_RELATION_TYPE_CONTRACT = "contract";
    public static final String PRODUCT_RELATION_TYPE_LEAD = "lead";

    /**
     * Shared list: getProducts fills it and refreshView passes it to the adapter; it is created in
     * onViewCreated.
     */
    private List<Product> mProductsList;
    private String type;
    private long relationId;
    private ProductAdapter adapter;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // DISABLED turns off both pull directions, consistent with the empty loadMoreData and
        // refreshViewMore.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);


        mProductsList = new ArrayList<Product>();
        adapter = new ProductAdapter();
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product productSelected = (Product) parent.getAdapter().getItem(position);
                if(productSelected!=null){
                    // The selected id travels through app_cache preferences instead of the intent,
                    // overwriting any earlier currentProductId.
                    SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "currentProductId", productSelected.getId());
                    gotoFragmentInActivity(FragmentContainerActivity.class,
                            ProductDetailFragment.class.getName());
                }
            }

        });
    }



    @Override
    protected void initData() {
        // Re-read on every initData, so the screen follows whatever relation was cached last.
        type = SharedPreferencesUtil.getSharePreStr(getActivity(), "app_cache", "currentProductType");
        relationId = SharedPreferencesUtil.getSharePreLong(getActivity(), "app_cache", "currentProductRelationid");
        if (mProductsList != null) {
            // Cleared first so that a repeated load does not append the same products twice.
            mProductsList.clear();
        }
        try {
            getProducts();
            // The redraw is posted even when getProducts added nothing, which shows an empty list.
            mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    private void getProducts() throws SQLException {
        boolean isContract = PRODUCT_RELATION_TYPE_CONTRACT.equals(type);
        // retObject is the last get-chance-product-list reply, the products of the relation's
        // productIdSet.
        try {
            // Anything but a JSONObject with a productList key leaves the list empty; because the
            // catch wraps the whole loop, a bad entry keeps only the products parsed before it.
            if (retObject instanceof JSONObject && ((JSONObject) retObject).has("productList")) {
                JSONArray array = ((JSONObject) retObject).getJSONArray("productList");
                for (int i = 0; i < array.length(); i++) {
                    Product product = new Product();
                    product.fromJsonObject(mActivity, array.getJSONObject(i));
                    mProductsList.add(product);
                }
            }
        } catch (Exception e) {
            LogUtil.e("DATA", "数据错误", e);
        }
    }

    @Override
    protected void refreshView() {
        adapter.setList(mProductsList);
    }

    @Override
    public void refreshData() {
        addProgress();
        // The order's or opportunity's detail carries its productIdSet, whose products are then
        // asked for.
        ISuccessResponseHandler<Object> detailHandler = new ISuccessResponseHandler<Object>() {
            @Override
            public void success(Object retObj) throws Exception {
                // optString falls back to "0" when the detail has no productIdSet, so a
                // product-list request is still sent and its reply goes to the inherited list
                // handlers.
                InterfaceManagerChance.getChanceProductList(mActivity, ((JSONObject) retObj).optString("productIdSet", "0"),
                        new RefreshListSuccessResponseHandler(), new RefreshErrorResponseHandler());
            }
        };
        // Contracts read the order detail; every other type reads the chance detail, and both
        // paths share detailHandler.
        if (PRODUCT_RELATION_TYPE_CONTRACT.equals(type)) {
            InterfaceManagerOrder.getOrderDetail(mActivity, relationId, detailHandler, new RefreshErrorResponseHandler());
        } else {
            InterfaceManagerChance.getChanceDetail(mActivity, relationId, detailHandler, new RefreshErrorResponseHandler());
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
    @Override
    protected void loadMoreData() {
    }
    @Override
    protected RafBaseAdapter<BaseDaoModel> getAdapter() {
        // Raw cast because the adapter is typed on Product while the base class expects
        // RafBaseAdapter<BaseDaoModel>.
        return (RafBaseAdapter) adapter;
    }
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return mListView.getRefreshableView().getOnItemClickListener();
    }
    @Override
    protected void refreshViewMore() {
    }
    @Override
    protected void initDataMore() {
    }

    /**
     * Reuses the contact list item layout for products; only the picture and title are used.
     */
    class ProductAdapter extends RafBaseAdapter<Product> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // The row view is inflated once and its children are cached in a Holder tag. Because
            // subtitle and dialog button are hidden at creation and stay hidden when the view is
            // recycled, the visibility calls are not repeated.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_customer_linkman_list_item, parent, false);
                holder.contactsPic = (RafNetworkImageView) convertView.findViewById(R.id.contactsPic);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                holder.dialogButton = (ImageView) convertView.findViewById(R.id.dialogButton);
                holder.subTitle.setVisibility(View.GONE);
                holder.dialogButton.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (list != null) {


                Product product = list.get(position);
                //设置图像
                holder.contactsPic.setImageUrl(product.getPicUrl(mActivity));
                //设置内容
                holder.title.setText(product.getName());
            }
            return convertView;
        }

        private class Holder {
            private RafNetworkImageView contactsPic;
            private TextView title;
            private TextView subTitle;
            private ImageView dialogButton;
        }
    }

}
