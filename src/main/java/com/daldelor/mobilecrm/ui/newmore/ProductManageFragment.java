/*
 * Shows the company's products in a pull-to-refresh grid, twelve per page. initData resets the
 * page index and fills mProducts from the cached "productList" entry, and refreshView binds that
 * list and wires the pull and click listeners. refreshData requests the first page through the
 * base class's refresh handlers. Pulling down restarts through the inherited init(), and pulling
 * up fetches the next page and appends it to mProducts. Tapping a cell opens
 * ProductDetailInfoFragment with that product. The add button, which opens ProductAddFragment,
 * appears only for roles other than role_saler and role_staff.
 */
package com.daldelor.mobilecrm.ui.newmore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.net.InterfaceManagerProduct;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.imageview.RafNetworkSelectableRoundedImageView;
import com.daldelor.raf.ui.view.pulltorefresh.RafPullToRefreshGridView;
import com.daldelor.raf.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 显示当前公司商品的的Fragment
 *
 */
public class ProductManageFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * Page size; a pull-up asks for offset mStartIndex * 12 with count 12.
     */
    private static final int PRODUCT_SUM_IN_ONE_PAGER = 12 ;

    private List<Product> mProducts;

    /**
     * Index of the last page loaded, 0 after initData. It is incremented before each pull-up
     * request and decremented when that request fails or returns nothing, so the next pull-up
     * retries the same page.
     */
    private int mStartIndex;

    private ProductAdapter mAdapter ;

    @InjectView(R.id.companyProductGrid)
    private RafPullToRefreshGridView mCompanyProductGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_manage, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new ProductAdapter() ;

        mCompanyProductGridView.setAdapter(mAdapter);
        mCompanyProductGridView.setMode(PullToRefreshBase.Mode.BOTH);

        mProgress = mCompanyProductGridView ;

    }

    @Override
    protected void initData() {
        mStartIndex = 0;
        try {
            // The cached entry gives an immediate display before any network reply; database and
            // parse errors are only logged and leave mProducts as it was.
            DaoCache daoCache = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("productList"));
            if (daoCache != null) {
                mProducts = daoCache.getProductList();
            }
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误!", e);
        } catch (Exception e) {
            LogUtil.e("DATA", "数据错误!", e);
        }
    }

    @Override
    protected void refreshView() {
        // The listeners are set again on every refreshView, replacing the previous ones.
        mAdapter.setList(mProducts);

        mCompanyProductGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                init();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Matched by removeProgress in both handlers of pullDownRefreshData.
                addProgress();
                pullDownRefreshData();
            }
        });

        mCompanyProductGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getAdapter().getItem(position);
                gotoFragmentInActivity(FragmentContainerActivity.class,
                        ProductDetailInfoFragment.class.getName(),ProductDetailInfoFragment.INTENT_PARAM_NAME_OF_PRODUCT ,product);
            }
        });
    }

    private void pullDownRefreshData(){
        // Example: with mStartIndex 0, the first pull-up makes it 1 and requests offset 12, count
        // 12; an empty reply or an error returns it to 0.
        mStartIndex++;
        InterfaceManagerProduct.getProductListByCompanyId(getActivity(), userAccount.getCompanyId(),mStartIndex*PRODUCT_SUM_IN_ONE_PAGER,PRODUCT_SUM_IN_ONE_PAGER, new ISuccessResponseHandler<Object>() {

            @Override
            public void success(Object retObj) throws Exception {
                List<Product> products = parseJson(retObj.toString());
                if(products != null && !products.isEmpty()) {
                    // Appends to the existing list, so mProducts must already be non-null from the
                    // cache or an earlier refresh.
                    mProducts.addAll(products);
                    mAdapter.setList(mProducts);
                } else {
                    mStartIndex--;
                }
                removeProgress();
            }
        }, new IErrorResponseHandler<String>() {

            @Override
            public void error(String retObj) throws Exception {
                //失败处理
                removeProgress();
                mStartIndex--;
            }
        });
    }

    /**
     * Returns null when the string is null or has no productList key, and an empty list for an
     * empty array; the pull-up handler treats both as no further page.
     */
    private List<Product> parseJson(String jsonStr) throws Exception {
        List<Product> products= null;
        if (jsonStr != null) {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("productList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("productList");
                if (jsonArray != null) {
                    new ArrayList<Product>();
                    products = new ArrayList<Product>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Product product = new Product();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        product.fromJsonObject(mActivity, obj);
                        products.add(product);
                    }
                }
            }
        }
        return products ;
    }

    @Override
    public void refreshData() {
        addProgress();

        // The request carries mStartIndex and the page size, and its reply goes to the base
        // class's shared refresh handlers.
        InterfaceManagerProduct.getProductListByCompanyId(getActivity(), userAccount.getCompanyId(), mStartIndex,PRODUCT_SUM_IN_ONE_PAGER,
                new RefreshSuccessResponseHandler() ,
                new RefreshErrorResponseHandler());
    }

    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("企业产品");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
        // Same role check as on the detail page; the two listed roles get no add button.
        if(!("role_saler".equals(userAccount.getRoleCode())||"role_staff".equals(userAccount.getRoleCode())))
            mTitleBar.setRightButton(R.drawable.associates_add,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFragmentInActivity(FragmentContainerActivity.class,
                        ProductAddFragment.class.getName());
            }
        });
    }

    /**
     * Grid adapter that binds each cell to the product's image URL and name, with the child views
     * cached in a ViewHolder tag when the cell is first inflated.
     */
    class ProductAdapter extends RafBaseAdapter<Product> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(ProductManageFragment.this.getActivity());
                convertView = inflater.inflate(R.layout.fragment_product_manage_gridview_item, parent, false);
                holder = new ViewHolder();
                holder.productImage = (RafNetworkSelectableRoundedImageView) convertView.findViewById(R.id.companyProductPhoto);
                holder.productName = (TextView) convertView.findViewById(R.id.companyProductName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Product product = list.get(position);
            holder.productImage.setImageUrl(product.getImageUrl(ProductManageFragment.this.mActivity));
            holder.productName.setText(product.getName());
            return convertView;
        }

        class ViewHolder {
            public RafNetworkSelectableRoundedImageView productImage ;
            public TextView productName ;
        }
    }
}
