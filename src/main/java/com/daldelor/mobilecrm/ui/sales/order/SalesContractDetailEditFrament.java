/*
 * Lets the user edit an existing order that the hosting activity's intent carries under
 * "contract". onViewCreated fills the form and the customer and product labels from that order.
 * refreshView wires the customer, payment-plan and product pickers, each started for a result.
 * onActivityResult stores each pick in the shared fields customerId, productIds and
 * mReturnedPlans. The save button first copies the form and those fields into the same order
 * through getDataFromView, then validates it and sends it with updateOrder. On success it closes
 * the activity through the handler.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.order.OrderPaymentPlan;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.SelectCustomerActivity;
import com.daldelor.mobilecrm.ui.common.SelectProductActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SalesContractDetailEditFrament extends CrmBaseTitleBarLoadDataFragment {
	/**
	 * Request codes tell onActivityResult which picker has answered, so each one must stay
	 * distinct.
	 */
	private static final int REQUEST_CODE_SELECT_CUSTOMER = 1;
	private static final int REQUEST_CODE_ADD_RETURNED_PLAN = 2;
	private static final int REQUEST_CODE_SELECT_PRODUCT = 4;
	
	@InjectView(R.id.myInfoHeadDetailBase)
	private CrmDetailView mMyInfoHeadDetailBase;
	
	@InjectView(R.id.myInfoDetailMore)
	private CrmDetailView mMyInfoDetailMore;
	
	@InjectView(R.id.customerNames)
	private TextView mCustomerNameView;
	
	@InjectView(R.id.addCustomer)
	private LinearLayout mAddCustomer;

	@InjectView(R.id.productNames)
	private TextView mProductNameView;
	
	@InjectView(R.id.addContractProduct)
	private LinearLayout mAddContractProduct;
	
	@InjectView(R.id.planSums)
	private TextView mPlanSumView;
	
	@InjectView(R.id.addPayBackPlan)
	private LinearLayout mAddPayBackPlan;
	
	/**
	 * Payment plans returned by the plan screen. The list stays null until that screen returns,
	 * and it is handed back to that screen when it is reopened, so editing carries on from the
	 * last list.
	 */
	private ArrayList<OrderPaymentPlan> mReturnedPlans;
	/**
	 * Current product selection, kept as id and name lists. It is seeded by splitting the order's
	 * comma strings and later replaced by the picker's result; both lists are passed back to the
	 * picker as the preselection.
	 */
	private ArrayList<String> mSelectedProductId;
	private ArrayList<String> mSelectedProductName;
	
	private Order currentContract;
	private long currentContractId;
	/**
	 * Customer the order is saved with. It is seeded from the order and replaced by the customer
	 * picker's result.
	 */
	private long customerId;
	private IProgress mProgress;
	
	/**
	 * Comma-joined product ids written to the order on save; for example, ids 5 and 9 become
	 * "5,9".
	 */
	private String productIds;
	private String productNames;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sales_contract_detail_edit, container, false);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mProgress = new ProgressDialogUtil(getActivity(), false);

        // If the intent carries no order, every field below stays unset and the form stays empty.
        currentContract = (Order) getActivity().getIntent().getSerializableExtra("contract");
        if (currentContract != null) {
            currentContractId = currentContract.getId();
            customerId = currentContract.getCustomerId();
            try {
            	String customerName = "";
            	// The name comes from the order itself first and from the local cache second. A
            	// customerId of 0 or less skips the cache lookup and leaves the label blank.
            	if (!TextUtils.isEmpty(currentContract.getCustomerName())) {
            		customerName = currentContract.getCustomerName();
            	} else if (customerId > 0) {
            		Customer customer = cacheDaoHelper.getCustomerById(customerId);
            		if (customer != null) {
            			customerName = customer.getName();
            		}
            	}
            	mCustomerNameView.setText(customerName);
            } catch (Exception e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			}
            // The order's stored id string is kept as it is, so if the product picker is never
            // opened, save writes the same value back.
            productIds = currentContract.getProductIdSet();
            mProductNameView.setText(currentContract.getProductNameSet());
            // Splitting seeds the picker's preselection; for example, "5,9" gives ["5","9"]. An
            // empty set leaves the list null, so no preselection extra is sent.
            if (!TextUtils.isEmpty(productIds)) {
            	String[] idArray = productIds.split(",");
            	if (idArray != null) {
            		mSelectedProductId = new ArrayList<String>();
            		for (int i = 0; i < idArray.length; i++) {
            			mSelectedProductId.add(idArray[i]);
            		}
            	}
            }
            if (!TextUtils.isEmpty(currentContract.getProductNameSet())) {
            	String[] nameArray = currentContract.getProductNameSet().split(",");
            	if (nameArray != null) {
            		mSelectedProductName = new ArrayList<String>();
            		for (int i = 0; i < nameArray.length; i++) {
            			mSelectedProductName.add(nameArray[i]);
            		}
            	}
            }
            List<DetailItem> itemsHead = new ArrayList<DetailItem>();
            List<DetailItem> itemsMore = new ArrayList<DetailItem>();
            // The keys ("contractTitle", "contractAmount", "contractContent", "remark") are what
            // getDataFromView reads back, so they must match there. The amount is shown as the
            // plain String.valueOf of the stored number.
            itemsHead.add(new DetailItem(0, "contractTitle", "edit", "订单主题", currentContract.getTitle()));
            itemsHead.add(new DetailItem(2, "contractAmount", "edit", "订单金额(元)", String.valueOf(currentContract.getAmount())));
            itemsHead.add(new DetailItem(3, "contractContent", "edit", "订单内容", currentContract.getContent()));
            itemsHead.add(new DetailItem(4, "remark", "edit", "备注", currentContract.getRemark()));
			mMyInfoHeadDetailBase.setItems(itemsHead);
			mMyInfoDetailMore.setItems(itemsMore);
        }
    }
	
	@Override
	protected void initData() {
		mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
	}

	@Override
	protected void refreshView() {
		try {
			// Each listener opens a picker for a result; the answers are handled in
			// onActivityResult under the matching request code.
			mAddCustomer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SelectCustomerActivity.class);
					// Customer picking is single-select, and its result is read back as one
					// "customerId" long.
					intent.putExtra("isMulSelect", false);
					startActivityForResult(intent, REQUEST_CODE_SELECT_CUSTOMER);
				}
			});
			
			mAddPayBackPlan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Existing plans go under "plans" so the plan screen starts from them. With no
					// plans, the screen opens without that extra.
					if (mReturnedPlans != null && !mReturnedPlans.isEmpty()) {
						gotoFragmentInActivityForResult(FragmentContainerActivity.class, SalesContractReturnedPlanAddFragment.class.getName(), REQUEST_CODE_ADD_RETURNED_PLAN, "plans", mReturnedPlans);
					} else {
						gotoFragmentInActivityForResult(FragmentContainerActivity.class, SalesContractReturnedPlanAddFragment.class.getName(), REQUEST_CODE_ADD_RETURNED_PLAN);
					}
				}
			});
			
			mAddContractProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SelectProductActivity.class);
					// Product picking is multi-select. The current ids and names are sent only
					// when they are non-empty.
					intent.putExtra("isMulSelect", true);
					if (mSelectedProductId != null && !mSelectedProductId.isEmpty()) {
						intent.putStringArrayListExtra("selectProductIds", mSelectedProductId);
					}
					if (mSelectedProductName != null && !mSelectedProductName.isEmpty()) {
						intent.putStringArrayListExtra("selectProductNames", mSelectedProductName);					
					}
					startActivityForResult(intent, REQUEST_CODE_SELECT_PRODUCT);
				}
			});
		} catch (Exception e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}

	@Override
	public void refreshData() {
		
	}
	
	/**
	 * 获取页面数据
	 */
	private void getDataFromView() {
		if (currentContract != null) {
			// Creator and company are overwritten with the signed-in account's values on every
			// save.
			currentContract.setCreateUserId(userAccount.getId());
			currentContract.setCompanyId(userAccount.getCompanyId());
			currentContract.setTitle(mMyInfoHeadDetailBase.getValue("contractTitle").trim());
			String amont = mMyInfoHeadDetailBase.getValue("contractAmount").trim();
			// A blank or non-integer amount becomes 0, which validateData then rejects.
			int amount = 0;
			try {
				amount = Integer.parseInt(amont.equals("") ? "0" :  amont);
			} catch (NumberFormatException e) {
				amount = 0;
			}
			currentContract.setAmount(amount);
			currentContract.setContent(mMyInfoHeadDetailBase.getValue("contractContent").trim());
			currentContract.setRemark(mMyInfoHeadDetailBase.getValue("remark").trim());
			// Customer and products come from fields set in onViewCreated or onActivityResult, not
			// from the form views.
			currentContract.setCustomerId(customerId);
			currentContract.setProductIdSet(productIds);
			// A null or empty plan list clears the order's plan list.
			if (mReturnedPlans != null && !mReturnedPlans.isEmpty()) {
				currentContract.setPlanList(mReturnedPlans);
			} else {
				currentContract.setPlanList(null);
			}
		}
	}
	
	/**
	 * 校验数据
	 * @return
	 */
	private boolean validateData() {
		// Title, amount and content are checked in that order, and a toast is shown for only the
		// first failure. The method returns true only when all three pass; remark is optional.
		boolean result = false;
		if (TextUtils.isEmpty(currentContract.getTitle())) {
			ToastUtil.msgShow(getActivity(), "订单主题不能为空", 1);
		} else if (currentContract.getAmount() == 0) {
			ToastUtil.msgShow(getActivity(), "订单金额不能为0", 1);
		} else if (TextUtils.isEmpty(currentContract.getContent())) {
			ToastUtil.msgShow(getActivity(), "订单内容不能为空", 1);
		} else {
			result = true;
		}
		return result;
	}


	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("订单详情编辑");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		super.setRightBtnSave(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form must be copied into the order before validation, because validateData
				// reads the order, not the views.
				getDataFromView();
				if (validateData()) {
					mProgress.showProgress();
					// The progress dialog stays up until either callback runs. Success is routed
					// through handler, which hides the dialog and finishes the activity.
					InterfaceManagerOrder.updateOrder(getActivity(), currentContract, new ISuccessResponseHandler<Object>() {
						
						@Override
						public void success(Object retObj) throws Exception {
							handler.sendEmptyMessage(0);
						}
					}, new IErrorResponseHandler<String>() {
						
						@Override
						public void error(String retObj) throws Exception {
							// On error only the progress is hidden, so the screen stays open with
							// the user's input for another try.
							mProgress.hideProgress();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Created when the fragment is constructed, so messages run on that thread's looper. The
	 * message content is ignored: any message hides the progress and closes the host activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mProgress.hideProgress();
			getActivity().finish();
		};
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves all stored selections unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_CUSTOMER :
				// A missing extra yields 0, which skips the name lookup. The label then keeps the
				// previous name while customerId becomes 0.
				customerId = data.getLongExtra("customerId", 0);
				try {
					if (customerId > 0) {
						Customer customer = cacheDaoHelper.getCustomerById(customerId);
						if (customer != null) {
							mCustomerNameView.setText(customer.getName());
						}
					}
				} catch (Exception e) {
					LogUtil.e("DATABASE", "数据库错误", e);
				}
				break;
			case REQUEST_CODE_ADD_RETURNED_PLAN :
				// The returned list replaces the old one, and the label shows its size; for
				// example, 3 plans gives "3个回款计划".
				mReturnedPlans = (ArrayList<OrderPaymentPlan>) data.getSerializableExtra("plans");
				if (mReturnedPlans != null) {
					mPlanSumView.setText(new StringBuilder().append(mReturnedPlans.size()).append("个回款计划").toString());
				}
				break;
			case REQUEST_CODE_SELECT_PRODUCT :
				mSelectedProductId = data.getStringArrayListExtra("productIdList");
				mSelectedProductName = data.getStringArrayListExtra("productNameList");
				// Both strings are rebuilt from scratch with a comma after each item, and the last
				// comma is then cut: ["5","9"] becomes "5,9," and then "5,9". A null or empty list
				// leaves "", so the next save clears the order's product ids.
				productNames = "";
				productIds = "";
				if (mSelectedProductId != null) {
					for (String productId : mSelectedProductId) {
						productIds = new StringBuilder().append(productIds).append(productId).append(",").toString();
					}
				}
				if (mSelectedProductName != null) {
					for (String productName : mSelectedProductName) {
						productNames = new StringBuilder().append(productNames).append(productName).append(",").toString();
					}
				}
				if (!TextUtils.isEmpty(productNames)) {
					productNames = productNames.substring(0, productNames.length() - 1);
				}
				if (!TextUtils.isEmpty(productIds)) {
					productIds = productIds.substring(0, productIds.length() - 1);
				}
				mProductNameView.setText(productNames);
				break;
			}
		}
	}
}
