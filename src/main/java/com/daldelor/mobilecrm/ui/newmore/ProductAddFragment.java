/*
 * Builds a new product from two single-field edit forms, posts it to the server, then uploads any
 * selected images one at a time against the id the server returns. getDataFromView creates and
 * fills mProduct, validate checks it and saveData sends it, so getDataFromView must run before the
 * other two because only it creates mProduct. The create response must be JSON carrying "tid".
 * That id is stored on mProduct before the photo chain starts, and the activity finishes after the
 * last photo succeeds or at once when none were selected.
 */
package com.daldelor.mobilecrm.ui.newmore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerProduct;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.SelectImageGrideView;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ProductAddFragment extends CrmBaseTitleBarSaveDataFragment {

	@InjectView(R.id.productName)
	private CrmDetailView mProductName;

	@InjectView(R.id.productContent)
	private CrmDetailView mProductContent;

	@InjectView(R.id.selectImageGridView)
	private SelectImageGrideView mSelectImageGrideView;

	/**
	 * Built fresh by getDataFromView on each save attempt; the success callback in saveData writes
	 * the server-assigned id into it so every photo upload can reference that product.
	 */
	private Product mProduct;

	/**
	 * Snapshot of the grid's selection, taken only after the product is created;
	 * uploadProductPhotos indexes into it by position, so it must not change while the upload
	 * chain runs.
	 */
	private  List<String> mSelectPhotoPath;

	public ProductAddFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_product_add, container,
				false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mProgress = new ProgressDialogUtil(getActivity(), false);

		// The grid is given this fragment, and picker results that arrive in onActivityResult are
		// forwarded back to the grid.
		mSelectImageGrideView.setFragment(this, 9);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshView() {

		List<DetailItem> nameItems = new ArrayList<DetailItem>();
		List<DetailItem> contentItems = new ArrayList<DetailItem>();

		// Each form holds a single editable item with an empty starting value; the keys
		// "productName" and "productContent" must match the keys getDataFromView reads back.
		nameItems.add(new DetailItem(1, "productName","edit", "产品名称", ""));

		contentItems.add(new DetailItem(1,
				"productContent", "edit", "产品内容", ""));

		mProductName.setItems(nameItems);
		mProductContent.setItems(contentItems);
	}

	@Override
	public void refreshData() {

	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("新建产品/服务");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnCancel();
	}

	@Override
	protected void saveData() {
		// The progress dialog stays up across the create call and the whole photo chain; it is
		// hidden on a create error, when no photos were chosen, after the last upload, or on an
		// upload error.
		mProgress.showProgress();
		InterfaceManagerProduct.addProduct(getActivity(), mProduct,
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						if (retObj != null) {
							JSONObject object = new JSONObject(retObj
									.toString());
							// Only a response that has "tid" goes on; the id is set before the
							// selection is read, so each upload carries the new product id.
							if (object.has("tid")) {
								mProduct.setId(object.getLong("tid"));
								mSelectPhotoPath = mSelectImageGrideView.getSelectedImageList();
								if (mSelectPhotoPath == null || mSelectPhotoPath.isEmpty()) {
									mProgress.hideProgress();
									getActivity().finish();
								} else {
									// Starts the chain at index 0; e.g. with 3 photos it uploads
									// indices 0, 1 and 2, and the call with index 3 closes the
									// screen.
									uploadProductPhotos(0, mSelectPhotoPath.size());
								}
							}
						}
					}
				}, new IErrorResponseHandler<String>() {
					@Override
					public void error(String retObj) throws Exception {
						mProgress.hideProgress();
					}
				});
	}
	/**
	 * Uploads one photo per call and recurses from the success callback, so uploads run strictly
	 * one after another in list order. An upload error hides the progress and stops the chain,
	 * leaving the screen open with the product already created.
	 */
	private void uploadProductPhotos(final int currentIndxe, final int maxLength) throws Exception {
		if (currentIndxe >= maxLength) {
			mProgress.hideProgress();
			getActivity().finish();
			return;
		}
		// Each file is tied to the new product id and tagged "product_info", and is sent with the
		// current user and company ids.
		InterfaceManagerBase.updateFile(getActivity(), userAccount.getId(), userAccount.getCompanyId(), mProduct.getId(), "product_info", mSelectPhotoPath.get(currentIndxe), null,
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						uploadProductPhotos(currentIndxe + 1, maxLength);
					}
				}, new IErrorResponseHandler<String>() {
					@Override
					public void error(String retObj) throws Exception {
						mProgress.hideProgress();
					}
				});
	}


	@Override
	protected void getDataFromView() {

		// A new Product is made on every call, so a second save attempt never carries an id left
		// over from an earlier one.
		mProduct = new Product();
		mProduct.setCompanyId(userAccount.getCompanyId());
		mProduct.setName(mProductName.getValue("productName"));
		mProduct.setDescription(mProductContent.getValue("productContent"));
		mProduct.setLastModifyPersonId(userAccount.getId());
		mProduct.setLastModifyPersonName(userAccount.getUserName());
	}

	@Override
	protected boolean validate() {
		boolean bValidate = false;

		// TextUtils.isEmpty treats both null and "" as missing; only the name is required, and the
		// description may be empty.
		if (TextUtils.isEmpty(mProduct.getName())) {
			ToastUtil.msgShow(getActivity(), "请输入产品名称!", Toast.LENGTH_SHORT);
		} else {
			bValidate = true;
		}
		return bValidate;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. Request code 6 only tells the grid to refresh its photo
		// image, while 8 hands it the "photopath" string list from the result intent.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 6) {
				mSelectImageGrideView.setPhotoImage();
			} else if (requestCode == 8) {
				mSelectImageGrideView.setSelectImage(data.getStringArrayListExtra("photopath"));
			}
		}
	}
}
