/*
 * Edits an existing product passed in through the activity intent, refreshes its fields from the
 * server, and saves the edited name and description back. onViewCreated takes the product from the
 * intent, and refreshView builds one edit item per form from it. getDataFromView copies the form
 * values and the current user back into that same object, validate rejects an empty name, and
 * saveData sends it and closes the activity on success. refreshData reloads the product by its id
 * under a progress indicator and writes the response into mProduct.
 */
package com.daldelor.mobilecrm.ui.newmore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.net.InterfaceManagerProduct;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 编辑产品基本信息
 */
public class ProductDetailInfoEditFragment  extends CrmBaseTitleBarSaveDataFragment {

    /**
     * Intent extra key; the starting activity must put a Serializable Product under it, which
     * onViewCreated reads.
     */
    public static final String INTENT_PARAM_NAME_OF_PRODUCT = "product";

    @InjectView(R.id.productName)
    private CrmDetailView mProductName;

    @InjectView(R.id.productContent)
    private CrmDetailView mProductContent;

    /**
     * The one Product instance shared by load, edit and save; refreshData and getDataFromView both
     * update it in place rather than replacing it.
     */
    private Product mProduct;

    public ProductDetailInfoEditFragment() {
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_product_detial_info_edit, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // If the extra is missing, mProduct is null, and refreshView and getDataFromView then do
        // nothing.
        mProduct = (Product) getActivity().getIntent().getSerializableExtra(INTENT_PARAM_NAME_OF_PRODUCT);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshView() {
        if(mProduct == null) return;

        List<DetailItem> nameItems = new ArrayList<DetailItem>();
        List<DetailItem> contentItems = new ArrayList<DetailItem>();

        // The current name and description prefill the fields, and the keys "productName" and
        // "productContent" must match those getDataFromView reads.
        nameItems.add(new DetailItem(1, "productName", "edit", "产品名称", mProduct.getName()));

        contentItems.add(new DetailItem(1, "productContent", "edit", "产品内容", mProduct.getDescription()));

        mProductName.setItems(nameItems);
        mProductContent.setItems(contentItems);

	}

	@Override
	public void refreshData() {
        // The progress indicator is removed on success, whether or not a body came back, and on
        // error as well.
        addProgress();
        InterfaceManagerProduct.getProductDetailById(getActivity(), mProduct.getId(),
                new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        if (retObj != null) {
                            // The response is parsed from its string form and written into the
                            // existing product object, so the same instance is later edited and
                            // saved.
                            JSONObject object = new JSONObject(retObj.toString());
                            mProduct.fromJsonObject(mActivity, object);
                        }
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
		setOnlyOneTitle("编辑产品");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnCancel();
	}

	@Override
	protected void saveData() {

        // The activity closes only on success; an error leaves the form open with the user's
        // edits.
        InterfaceManagerProduct.editProduct(getActivity(), mProduct,
                new ISuccessResponseHandler<Object>() {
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

	@Override
	protected void getDataFromView() {
        // Only the name, the description and the last-modifying user are set here; the id and
        // every other field stay as the intent or the last refresh left them.
        if(mProduct != null) {
            mProduct.setName(mProductName.getValue("productName"));
            mProduct.setDescription(mProductContent.getValue("productContent"));
            mProduct.setLastModifyPersonId(userAccount.getId());
            mProduct.setLastModifyPersonName(userAccount.getUserName());
        }
	}

	@Override
	protected boolean validate() {
		boolean bValidate = false;
        // A null or empty name shows a toast and returns false; any non-empty name passes, even
        // one made only of spaces.
        if (TextUtils.isEmpty(mProduct.getName()))
            ToastUtil.msgShow(getActivity(), "产品名称不能为空！", Toast.LENGTH_SHORT);
        else
            bValidate = true;
		return bValidate;
	}
}
