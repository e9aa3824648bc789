/*
 * Builds a form for a new sales opportunity: four editable text rows, plus customer and product
 * pickers opened as separate activities for multi-selection. Picker results arrive in
 * onActivityResult, which replaces the id lists and rebuilds comma-joined id and name strings in
 * fields. getDataFromView copies form values and those id strings into a fresh Chance. saveData
 * sends whatever Chance was last built through InterfaceManagerChance with success and error
 * handlers. A customer id in the host activity's intent preselects that customer, and refreshView
 * resolves it to a name from the local cache.
 */
package com.daldelor.mobilecrm.ui.sales.chance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.chance.Chance;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.net.InterfaceManagerChance;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.common.SelectCustomerActivity;
import com.daldelor.mobilecrm.ui.common.SelectProductActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SalesOpportunityAddFragment extends
		CrmBaseTitleBarSaveDataFragment {

	/**
	 * Extra key read from the hosting activity's intent; a non-empty value preselects that
	 * customer.
	 */
	public static final String INTENT_PARAM_CUSTOMER_ID = "customerId";

	/**
	 * Request codes that onActivityResult switches on; results with any other code are ignored
	 * there.
	 */
	private static final int SELECT_CUSTOMER_REQUEST_CODE = 1;

	private static final int SELECT_PRODUCT_REQUEST_CODE = 3;

	/**
	 * Null until getDataFromView builds it; saveData sends this object as it stands.
	 */
	private Chance mOpportunity;

	@InjectView(R.id.opportunityDetailBase)
	private CrmDetailView mOpportunityDetail;

	@InjectView(R.id.addCustomer)
	private LinearLayout mAddCustomer;

	@InjectView(R.id.customers)
	private TextView mCustomerName;

	@InjectView(R.id.salesProductAddLine)
	private LinearLayout mSalesProductAddLine;

	@InjectView(R.id.products)
	private TextView mProductView;

	/**
	 * Chosen customer ids as strings: seeded from the intent extra, replaced wholesale by each
	 * picker result, and handed back to the picker when it is opened again.
	 */
	private ArrayList<String> mSelectCustomerIdList;

	/**
	 * Chosen product ids, replaced by each product picker result and passed back on the next open.
	 */
	private ArrayList<String> mSelectedProductId;

	/**
	 * Comma-joined forms of the selections; the id strings become the Chance's id sets and the
	 * name strings fill the text views. All four stay null until a selection is made.
	 */
	private String customerNames;
	private String customerIds;
	private String productNames;
	private String productIds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sales_opportunities_add,
				container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs the host activity, which getActivity() can supply at this point.
		mProgress = new ProgressDialogUtil(getActivity(), false);

		// 获取客户ID参数，当通过客户详情添加机会时，设置机会对应的客户信息
		String customerId = getActivity().getIntent().getStringExtra(
				INTENT_PARAM_CUSTOMER_ID);

		// A missing or empty extra leaves the list null, so the form starts with no customer.
		if (!TextUtils.isEmpty(customerId)) {
			mSelectCustomerIdList = new ArrayList<String>();
			mSelectCustomerIdList.add(customerId);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshView() {

		List<DetailItem> items = new ArrayList<DetailItem>();
		// The keys "theme", "content", "amount" and "remarks" are what getDataFromView reads back
		// with getValue, so a renamed key here must be renamed there too.
		items.add(new DetailItem(1, "theme", "edit", "机会主题", ""));
		items.add(new DetailItem(2, "content", "edit", "内容", ""));
		items.add(new DetailItem(3, "amount", "edit", "金额(元)", ""));
		items.add(new DetailItem(4, "remarks", "edit", "备注", ""));

		mOpportunityDetail.setItems(items);

		mAddCustomer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent selectCustomer = new Intent(getActivity(),
						SelectCustomerActivity.class);

				// 表示选择客户为多选
				selectCustomer.putExtra("isMulSelect", true);
				// The current selection is passed only when it is non-empty, so a first open sends
				// no id list.
				if (mSelectCustomerIdList != null
						&& !mSelectCustomerIdList.isEmpty()) {
					selectCustomer.putStringArrayListExtra("selectCustomerIds",
							mSelectCustomerIdList);
				}

				startActivityForResult(selectCustomer,
						SELECT_CUSTOMER_REQUEST_CODE);
			}
		});

		mSalesProductAddLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent selectProduct = new Intent(getActivity(),
						SelectProductActivity.class);

				// 表示选择产品为多选
				selectProduct.putExtra("isMulSelect", true);
				if (mSelectedProductId != null && !mSelectedProductId.isEmpty()) {
					selectProduct.putStringArrayListExtra("selectProductIds",
							mSelectedProductId);
				}

				startActivityForResult(selectProduct,
						SELECT_PRODUCT_REQUEST_CODE);
			}
		});

		// Resolves the preselected ids against the cache; an id that fails to parse or hits a
		// database error is logged and skipped. Only customers actually found add to both strings,
		// which keeps names and ids aligned.
		if (mSelectCustomerIdList != null && !mSelectCustomerIdList.isEmpty()) {
			customerNames = "";
			customerIds = "";
			for (String customerId : mSelectCustomerIdList) {

				try {
					Customer customer = cacheDaoHelper.getCustomerById(Long
							.parseLong(customerId));

					if (customer != null) {
						// Each entry gets a trailing comma that is stripped below: ids "3" and "8"
						// give "3,8," and then "3,8".
						customerNames += customer.getName() + ",";
						customerIds += customerId + ",";
					}
				} catch (NumberFormatException e) {
					LogUtil.e("DATA", "数字转化错误", e);
				} catch (SQLException e) {
					LogUtil.e("DATABASE", "数据库错误", e);
				}
			}
		}

		// Stays empty when no id resolved, and the text view is then left unchanged.
		if (!TextUtils.isEmpty(customerNames)) {
			customerNames = customerNames.substring(0,
					customerNames.length() - 1);
			mCustomerName.setText(customerNames);
		}

		if (!TextUtils.isEmpty(customerIds)) {
			customerIds = customerIds.substring(0, customerIds.length() - 1);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves the previous selection and strings untouched.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case SELECT_CUSTOMER_REQUEST_CODE:

				mSelectCustomerIdList = data
						.getStringArrayListExtra("customerIdList");

				// Reset before rebuilding, so an empty or missing result list clears the customer
				// text to an empty string.
				customerNames = "";
				customerIds = "";

				try {
					if (mSelectCustomerIdList != null) {
						// A SQLException aborts the whole loop, so the text view is not updated
						// and the strings keep whatever partial content was built.
						for (String customerId : mSelectCustomerIdList) {
							Customer customer = cacheDaoHelper
									.getCustomerById(Long.parseLong(customerId));
							customerNames += customer.getName() + ",";
							customerIds += customerId + ",";
						}
					}

					if (!TextUtils.isEmpty(customerNames)) {
						customerNames = customerNames.substring(0,
								customerNames.length() - 1);
					}

					if (!TextUtils.isEmpty(customerIds)) {
						customerIds = customerIds.substring(0,
								customerIds.length() - 1);
					}

					mCustomerName.setText(customerNames);

				} catch (SQLException e) {
					LogUtil.e("DATABASE", "数据库错误", e);
				}

				break;
			case SELECT_PRODUCT_REQUEST_CODE:

				// Ids come from "productIdList"; the names come from the parallel
				// "productNameList" extra.
				mSelectedProductId = data
						.getStringArrayListExtra("productIdList");

				productNames = "";
				productIds = "";

				if (mSelectedProductId != null) {
					for (String productId : mSelectedProductId) {
						// Each name is taken from productNameList at the position of its id in the
						// id list, so both extras must be parallel: ids ["7","9"] with names
						// ["Pen","Ink"] give productNames "Pen,Ink" and productIds "7,9".
						productNames += data.getStringArrayListExtra("productNameList")
								.get(mSelectedProductId.indexOf(productId)) + ",";
						productIds += productId + ",";
					}
				}

				if (!TextUtils.isEmpty(productNames)) {
					productNames = productNames.substring(0,
							productNames.length() - 1);
				}

				if (!TextUtils.isEmpty(productIds)) {
					productIds = productIds.substring(0,
							productIds.length() - 1);
				}

				// Set even when empty, so an empty result clears the shown products.
				mProductView.setText(productNames);

				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void saveData() {
		try {
			addProgressSave();
			// Exceptions thrown while starting the request are only logged; the request's outcome
			// arrives through the two handlers.
			InterfaceManagerChance.addChance(getActivity(), mOpportunity,
					new SaveSuccessResponseHandler(), // 上传成功
					new SaveErrorResponseHandler()); // 上传失败

		} catch (Exception e) {
			LogUtil.e("DATA", "数据提交错误", e);
		}
	}

	@Override
	protected void getDataFromView() {
		
		// A new Chance on each call, so nothing carries over from an earlier attempt.
		mOpportunity = new Chance();
		mOpportunity.setTitle(mOpportunityDetail.getValue("theme").trim());
		mOpportunity.setContent(mOpportunityDetail.getValue("content").trim());

		int amount = 0;

		// Anything Integer.parseInt rejects, such as "12.5", "" or a value above
		// Integer.MAX_VALUE, leaves amount at 0.
		if (mOpportunityDetail.getValue("amount") != null) {
			try {
				amount = Integer.parseInt(mOpportunityDetail.getValue("amount"));
			} catch (Exception e) {
			}
		}

		mOpportunity.setAmount(amount);
		// Stage and rate are fixed for every new opportunity rather than taken from the form.
		mOpportunity.setStage("初步接洽");
		mOpportunity.setRate("10%");
		mOpportunity.setRemark(mOpportunityDetail.getValue("remarks").trim());

		// 对应的公司id
		mOpportunity.setCompanyId(userAccount.getCompanyId());

		// 对应的客户id
		mOpportunity.setCustomerId(0L);
		// The single customer id is set to 0, and the selected customers travel here as the
		// comma-joined string. This is null if no customer was ever chosen.
		mOpportunity.setCustomerIdSet(customerIds);

		// 对应的机会产品id，格式为：’id,id,id,id’
		mOpportunity.setProductIdSet(productIds);
		// 将所填写机会所对应的销售线索的id标识出来
		mOpportunity.setClueId(0L);

		// 销售机会创建人id
		mOpportunity.setCreateUserId(userAccount.getId());

	}

	@Override
	protected boolean validate() {
		// No checks are made, so every form state passes, including empty fields.
		return true;
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("添加销售机会");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnCancel();

	}

	@Override
	public void refreshData() {
	}
}
