/*
 * Builds a new sales order from a form: four editable fields, a single customer picker, a
 * payment-plan screen and a multi-product picker. Each picker is started for a result, and
 * onActivityResult writes the reply into shared fields (customerId, mReturnedPlans, productIds).
 * Tapping 完成 copies the form and those fields into one reused Order, validates it and posts it
 * with InterfaceManagerOrder.addOrder behind a progress dialog. On a JSON reply the "tid" value
 * becomes the record id, and selected photos upload one by one. The handler then hides the
 * progress dialog, shows a toast and closes the activity.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.order.OrderPaymentPlan;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.SelectCustomerActivity;
import com.daldelor.mobilecrm.ui.common.SelectProductActivity;
import com.daldelor.mobilecrm.ui.view.SelectImageGrideView;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 新建合同
 */
public class SalesContractAddFragment extends CrmBaseTitleBarLoadDataFragment {

	@InjectView(R.id.addCustomer)
	private LinearLayout mAddCustomer;
	@InjectView(R.id.customerNames)
	private TextView mCustomerNameView;
	@InjectView(R.id.addPayBackPlan)
	private LinearLayout mAddPayBackPlan;
	@InjectView(R.id.addContractProduct)
	private LinearLayout mAddContractProduct;
	@InjectView(R.id.contractDetailBase)
	private CrmDetailView mContractDetailBase;
	/**
	 * onActivityResult matches on these request codes, next to the codes 6 and 8 used for the
	 * image grid.
	 */
	private static final int REQUEST_CODE_ADD_RETURNED_PLAN = 2;
	private static final int REQUEST_CODE_SELECT_PRODUCT = 4;
	private static final int REQUEST_CODE_SELECT_CUSTOMER = 1;
	/**
	 * 0 means no customer. validate() rejects 0, and the field is set from the launching intent or
	 * from the customer picker.
	 */
	private long customerId;
	/**
	 * The id and name lists come back from the product picker and are handed to it again, so it
	 * opens with the current selection.
	 */
	private ArrayList<String> mSelectedProductId;
	private ArrayList<String> mSelectedProductName;
	/**
	 * The plans come back from the plan screen and are passed back to it when not empty, so
	 * earlier plans can be edited.
	 */
	private ArrayList<OrderPaymentPlan> mReturnedPlans;
	/**
	 * Created once in onViewCreated and refilled by getDataFromView on every tap of 完成.
	 */
	private Order mSalesContract; 
	@InjectView(R.id.selectImageGridView)
	private SelectImageGrideView mSelectImageGrideView;
	/**
	 * Read from the grid only after the server accepts the order. uploadRecordResourse indexes
	 * into it by position.
	 */
	private List<String> mSelectPhotoPath;
	@InjectView(R.id.planSums)
	private TextView mPlanSumView;
	@InjectView(R.id.productNames)
	private TextView mProductNameView;
	/**
	 * Shown before addOrder. It is hidden by the error callback or by the completion handler.
	 */
	private IProgress mProgress;
	private Context mContext;
	private AtomicInteger processCounter = new AtomicInteger(0);
	/**
	 * A comma-joined id string built in onActivityResult. It stays null until a product result
	 * arrives and is sent as it is.
	 */
	private String productIds;
	private String productNames;
	/**
	 * A no-argument Handler uses the Looper of the thread that creates the fragment. The finishing
	 * steps therefore run there, even when the message is posted from a network callback.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mProgress.hideProgress();
			Toast.makeText(mContext, "订单新建成功！", 0).show();
			getActivity().finish();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for the progress dialog, the toasts and the uploads, which run outside the view
		// callbacks.
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_sales_contract_add,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgress = new ProgressDialogUtil(mContext,false);
		//初始化
		mSelectImageGrideView.setFragment(this, 9);
		mSalesContract = new Order();
		// The keys "name", "amount", "content" and "remark" are the ones getDataFromView reads
		// with getValue. A key renamed here must be renamed there too.
		List<DetailItem> items = new ArrayList<DetailItem>();
		items.add(new DetailItem(1,"name","edit","订单名称",""));
		items.add(new DetailItem(2,"amount","edit","订单金额(元)",""));
		items.add(new DetailItem(3,"content","edit","订单内容",""));
		items.add(new DetailItem(4,"remark","edit","备注",""));
		mContractDetailBase.setItems(items);
		// The default 0 leaves the customer unset. A positive id is looked up in the local cache
		// only to show its name.
		customerId = getActivity().getIntent().getLongExtra("customerId", 0);
		try {
			if(customerId>0){
				// If the customer is not in the cache, the name label stays blank but the id is
				// still kept and sent.
				Customer customer = cacheDaoHelper.getCustomerById(customerId);
				if(customer!=null){
					mCustomerNameView.setText(customer.getName());
				}
			}
		} catch (SQLException e) {
			LogUtil.e("DATABASE","数据库错误",e);
		}
	}
	
	@Override
	protected void initData() {
		
	}
	
	/**
	 * 刷新视图
	 */
	@Override
	protected void refreshView() {
		//选择客户
		mAddCustomer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Single-select picker. The chosen id returns under "customerId" with
				// REQUEST_CODE_SELECT_CUSTOMER.
				Intent intent = new Intent(getActivity(),SelectCustomerActivity.class);
				intent.putExtra("isMulSelect", false);
				intent.putExtra("myManagerAllCustomer", true);
				startActivityForResult(intent,REQUEST_CODE_SELECT_CUSTOMER);				
			}
		});
		
		//回款计划
		mAddPayBackPlan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Existing plans go out under "plans", the same key onActivityResult reads the
				// edited list from.
				if (mReturnedPlans != null&&!mReturnedPlans.isEmpty()) {
					gotoFragmentInActivityForResult(
							FragmentContainerActivity.class,
							SalesContractReturnedPlanAddFragment.class
									.getName(), REQUEST_CODE_ADD_RETURNED_PLAN,
							"plans", mReturnedPlans);
				} else {
					gotoFragmentInActivityForResult(
							FragmentContainerActivity.class,
							SalesContractReturnedPlanAddFragment.class
									.getName(), REQUEST_CODE_ADD_RETURNED_PLAN);
				}
			}
		});
		mAddContractProduct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Multi-select. Empty id or name lists are not attached, so the picker starts with
				// no preselection.
				Intent it = new Intent(getActivity(),SelectProductActivity.class);
				it.putExtra("isMulSelect", true);
				if(mSelectedProductId!=null&&!mSelectedProductId.isEmpty()){
					it.putStringArrayListExtra("selectProductIds", mSelectedProductId);
				}
				if(mSelectedProductName!=null&&!mSelectedProductName.isEmpty()){
					it.putStringArrayListExtra("selectProductNames", mSelectedProductName);
				}
				startActivityForResult(it,REQUEST_CODE_SELECT_PRODUCT);				
			}
		});
	}
	
	/**
	 * 递归上传附件
	 */
	private void uploadRecordResourse(final long recordId, final String keyType, final int imageIndex, final int imagsize) throws Exception {
		// Uploads run one at a time; the next starts only from the previous success callback. For
		// 3 photos, indices 0, 1 and 2 upload, then the call with index 3 sends the completion
		// message. A failed upload is reported and the chain goes on with the next one.
		if (imageIndex >= imagsize) {
			// Reached directly when imagsize is 0, or after the last photo. Message what 0
			// triggers the finishing steps.
			handler.sendEmptyMessage(0);
		} else {
			// Uploads the photo at imageIndex and ties it to recordId under keyType.
			InterfaceManagerBase.updateFile(mContext, userAccount.getId(), userAccount.getCompanyId(), recordId, keyType, mSelectPhotoPath.get(imageIndex), null, new ISuccessResponseHandler<Object>() {
				
				@Override
				public void success(Object retObj) throws Exception {
					uploadRecordResourse(recordId, keyType, imageIndex + 1, imagsize);
				}
			}, new IErrorResponseHandler<String>() {
				
				@Override
				public void error(String retObj) throws Exception {
					ToastUtil.msgShowInThread(mContext, "附件上传失败", Toast.LENGTH_LONG);
					uploadRecordResourse(recordId, keyType, imageIndex + 1, imagsize);
				}
			});
		}
	}
	
	@Override
	public void refreshData() {
		
	}

	/**
	 * Must run before validate(), which reads only the Order and never the form.
	 */
	protected void getDataFromView() {
		mSalesContract.setCreateUserId(userAccount.getId());
		mSalesContract.setCompanyId(userAccount.getCompanyId());
		mSalesContract.setTitle(mContractDetailBase.getValue("name").trim());
		String amont = mContractDetailBase.getValue("amount").trim();
		// A blank or unreadable amount becomes 0, which validate() then rejects.
		try {
			// "1200" gives 1200. "12.5" fails integer parsing and so also becomes 0.
			mSalesContract.setAmount(Integer.parseInt(amont.equals("")?"0":amont));
		} catch (NumberFormatException e) {
			mSalesContract.setAmount(0);
		}
		mSalesContract.setContent(mContractDetailBase.getValue("content").trim());
		mSalesContract.setRemark(mContractDetailBase.getValue("remark").trim());
		mSalesContract.setCustomerId(customerId);
		// Null when no product was ever picked, or "" when the picker returned an empty list.
		mSalesContract.setProductIdSet(productIds);
		// The same Order is reused on every tap of 完成; an empty plan list clears a list
		// set on an earlier tap.
		if(mReturnedPlans!=null&&!mReturnedPlans.isEmpty()){
			mSalesContract.setPlanList(mReturnedPlans);
		}else{
			mSalesContract.setPlanList(null);
		}
		// The sign date is the tap time in whole seconds. For example, 5,999 ms divides to 5.
		mSalesContract.setSignDate(System.currentTimeMillis()/1000);
	}

	/**
	 * The checks run in order and only the first failure is shown. Remark, products and plans are
	 * optional.
	 */
	protected boolean validate() {
		boolean isCompleted = false;
		if(TextUtils.isEmpty(mSalesContract.getTitle())){
			ToastUtil.msgShow(getActivity(), "合同名称不能为空",Toast.LENGTH_LONG);
		}else if(mSalesContract.getAmount()==0){
			ToastUtil.msgShow(getActivity(), "合同金额不能为0",Toast.LENGTH_LONG);
		}else if(TextUtils.isEmpty(mSalesContract.getContent())){
			ToastUtil.msgShow(getActivity(), "合同内容不能为空",Toast.LENGTH_LONG);
		}else if(mSalesContract.getCustomerId()==0){
			ToastUtil.msgShow(getActivity(), "合同客户不能为空",Toast.LENGTH_LONG);
		}else{
			isCompleted = true;
		}
		return isCompleted;
	}
	
	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("创建订单");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnCancel();
	}

	@Override
	protected void setTitleBarRightBtn() {
		// Collects and validates first. Nothing is sent and no progress is shown when validation
		// fails.
		mTitleBar.setRightButton("完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDataFromView();
				if (validate()) {
					try {
						mProgress.showProgress();
						InterfaceManagerOrder.addOrder(getActivity(),
								mSalesContract,
								new ISuccessResponseHandler<Object>() {

									@Override
									public void success(Object retObj)
											throws Exception {
										// "tid" in the reply is the new order's record id. Without
										// it the photos upload against 0.
										if (retObj instanceof JSONObject) {
											JSONObject jsonObj = (JSONObject) retObj;
											long recordId = 0;
											if (jsonObj.has("tid")) {
												recordId = jsonObj.getLong("tid");
											}
											// Photos are taken only after the order exists,
											// because each upload needs its record id.
											mSelectPhotoPath = mSelectImageGrideView.getSelectedImageList();
											if (mSelectPhotoPath != null && !mSelectPhotoPath.isEmpty()) {
												try {
													uploadRecordResourse(recordId, "orders_info", 0, mSelectPhotoPath.size());
												} catch (Exception e) {
													LogUtil.e("NET","上传接口错误",e);
												}
											}else{
												// With no photos, the order is finished at once.
												handler.sendEmptyMessage(0);
											}
										}
									}
								}, new IErrorResponseHandler<String>() {

									@Override
									public void error(String retObj)
											throws Exception {
										// The form stays open with its values, so another tap
										// resends the same filled Order.
										mProgress.hideProgress();
										ToastUtil.msgShow(getActivity(), "订单新建失败", Toast.LENGTH_LONG);
									}
								});
					} catch (Exception e) {
						// Catches only exceptions thrown while starting the request, not those
						// from its callbacks.
						LogUtil.e("NET","接口错误",e);
					}
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled picker, leaves every field unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 拍照获取
			case 6:
				mSelectImageGrideView.setPhotoImage();
				break;
			// 相册选择图片
			case 8:
				// The gallery result carries its paths under "photopath".
				mSelectImageGrideView.setSelectImage(data.getStringArrayListExtra("photopath"));
				break;
			case REQUEST_CODE_SELECT_CUSTOMER:
				// A reply without "customerId" resets the id to 0, which validate() rejects.
				customerId = data.getLongExtra("customerId", 0);
				try {
					if(customerId>0){
						Customer customer = cacheDaoHelper.getCustomerById(customerId);
						if(customer!=null){
							mCustomerNameView.setText(customer.getName());
						}
					}
				} catch (SQLException e) {
					LogUtil.e("DATABASE","数据库错误",e);
				}
				break;
			case REQUEST_CODE_ADD_RETURNED_PLAN:
				// The returned list replaces the old plans entirely. The label shows its size,
				// e.g. "3个回款计划".
				mReturnedPlans = (ArrayList<OrderPaymentPlan>) data.getSerializableExtra("plans");
				if(mReturnedPlans!=null){
					mPlanSumView.setText(mReturnedPlans.size()+"个回款计划");
				}
				break;
			case REQUEST_CODE_SELECT_PRODUCT:
				mSelectedProductId = data.getStringArrayListExtra("productIdList");
				mSelectedProductName = data.getStringArrayListExtra("productNameList");
				// Both strings are reset so each result replaces the previous selection. For
				// example, ids ["7","9"] build "7,9," and are trimmed to "7,9".
				productNames = "";
				productIds ="";
				if(mSelectedProductId!=null){
					for (String productId : mSelectedProductId) {
						productIds = productIds+productId+",";
					}
				}
				if(mSelectedProductName!=null){
					for (String productName : mSelectedProductName) {
						productNames = productNames+productName+",";
					}
				}
				// The trailing comma is cut only when the string is not empty, so an empty
				// selection leaves "" rather than null.
				if(!TextUtils.isEmpty(productNames)){
					productNames = productNames.substring(0, productNames.length()-1);
				}
				if(!TextUtils.isEmpty(productIds)){
					productIds = productIds.substring(0, productIds.length()-1);
				}
				mProductNameView.setText(productNames);
				break;
			}
		}
	}
}
