/*
 * Shows one product that the hosting activity passes in its intent. onViewCreated reads the
 * Product. refreshView fills an auto-scrolling image pager, or a placeholder image when there are
 * no compressed image URLs, and sets the name and description. refreshData fetches the product's
 * detail by id, writes the JSON into the same Product object and redraws. The title bar offers
 * edit and delete actions, but only for roles other than role_saler and role_staff. mProduct is
 * dereferenced by refreshView, refreshData and both actions, so it must be read in onViewCreated
 * before any of them run.
 */
package com.daldelor.mobilecrm.ui.newmore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.net.InterfaceManagerProduct;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.viewpager.CircleIndicatorViewpager;
import com.daldelor.raf.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 详细商品信息显示页面
 */
public class ProductDetailInfoFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * Intent extra key under which the Serializable Product arrives; the same key is used when
     * handing mProduct to the edit fragment.
     */
    public static final String INTENT_PARAM_NAME_OF_PRODUCT = "product";

    @InjectView(R.id.viewpagersLayout)
    private CircleIndicatorViewpager mImageViewpager;

    @InjectView(R.id.productName)
    private TextView mProductName ;

    @InjectView(R.id.productContent)
    private TextView mProductContent ;

    @InjectView(R.id.productNoImage)
    private ImageView mProductNoImage ;

    /**
     * Product on display, taken from the intent and then overwritten from each detail reply.
     */
    private Product mProduct ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail_info, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads from the activity's intent, not from fragment arguments, so the activity must be
        // started with this extra; without it mProduct stays null and later calls throw on it.
        mProduct= (Product)getActivity().getIntent().getSerializableExtra(INTENT_PARAM_NAME_OF_PRODUCT) ;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshView() {
        // The compressed URL list decides the layout: a null or empty list switches to the
        // no-image placeholder.
        List<String> productImgList = mProduct.getImageUrlCompressedList();
        if (productImgList != null && !productImgList.isEmpty()) {
            // Copies into an array because setViewpager takes a String[]; for example, three URLs
            // give an array of length 3 and three pages.
            String[] pageUrls = new String[productImgList.size()];
            for (int i = 0;i<productImgList.size();i++) {
                pageUrls[i] = productImgList.get(i) ;
            }

            mImageViewpager.setViewpager(getFragmentManager(),pageUrls,"networkimg",true,3000);
            // Both branches set both visibilities, so exactly one of pager and placeholder is
            // shown.
            mImageViewpager.setVisibility(View.VISIBLE) ;
            mProductNoImage.setVisibility(View.GONE);
        } else {
            mImageViewpager.setVisibility(View.GONE) ;
            mProductNoImage.setVisibility(View.VISIBLE);
        }

        mProductName.setText(mProduct.getName());
        mProductContent.setText(mProduct.getDescription());
    }


    @Override
    public void refreshData() {
        // The progress added here is removed in both the success and error handlers, including
        // when the reply is null.
        addProgress();

        InterfaceManagerProduct.getProductDetailById(getActivity(), mProduct.getId(), new ISuccessResponseHandler<Object>() {

            @Override
            public void success(Object retObj) throws Exception {
                if (retObj != null) {
                    // The reply is parsed from its string form and written into the existing
                    // mProduct rather than a new object, so the edit action later passes the
                    // refreshed product.
                    JSONObject object = new JSONObject(retObj.toString());

                    mProduct.fromJsonObject(mActivity, object);
                    refreshView();
                }
                // Runs after refreshView; if parsing or fromJsonObject throws, this line is not
                // reached in this handler.
                removeProgress();
            }
        }, new IErrorResponseHandler<String>() {

            @Override
            public void error(String retObj) throws Exception {
                removeProgress();
            }
        });
    }

    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("产品详情");
    }

    @Override
    protected void setTitleBarLeftBtn(){
        setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn(){
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem("编辑",R.drawable.edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ProductDetailInfoEditFragment in a container activity, passing mProduct
                // under the same key this fragment reads.
                gotoFragmentInActivity(FragmentContainerActivity.class,
                        ProductDetailInfoEditFragment.class.getName(), INTENT_PARAM_NAME_OF_PRODUCT, mProduct);
            }
        }));
        menuItems.add(new MenuItem("删除",R.drawable.customer_menu_delete_customer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtil ad = new AlertDialogUtil(getActivity());
                ad.showDialog("注意","确定删除该商品吗？","确定","取消" , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button sends the delete request; on success the hosting
                        // activity finishes, and on error nothing happens, so the page stays open.
                        InterfaceManagerProduct.deleteProduct(getActivity(), mProduct.getId(), new ISuccessResponseHandler<Object>() {

                            @Override
                            public void success(Object retObj) throws Exception {
                               getActivity().finish();
                            }
                        }, new IErrorResponseHandler<String>() {

                            @Override
                            public void error(String retObj) throws Exception {
                            }
                        });
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog.
                        dialog.dismiss();
                    }
                });
            }
        }));
        // Both menu items are always built, but the menu and the more button are attached only
        // when the role code is neither role_saler nor role_staff, so those two roles get no edit
        // or delete.
        if(!("role_saler".equals(userAccount.getRoleCode())||"role_staff".equals(userAccount.getRoleCode())))
        {
            mTitleBar.setMenuItems(menuItems);
            mTitleBar.setRightButton(R.drawable.more, null);
        }

    }
}
