/*
 * Lets the user write a text record, optionally with a picked location and selected images, and
 * saves it through one of four network calls chosen by the "keyType" intent extra. With no
 * keyType, the user must first pick a customer, and may pick one of that customer's orders,
 * through activities whose results onActivityResult stores in the id and label fields. On a
 * successful save, the returned "tid" becomes the record id and uploadRecordResourse sends the
 * selected images one after another, each upload started from the previous callback. The handler
 * ends every path by hiding the progress dialog, showing a success toast and finishing the
 * activity.
 */
package com.daldelor.mobilecrm.ui.common;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerChance;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarFragment;
import com.daldelor.mobilecrm.ui.view.SelectImageGrideView;
import com.daldelor.mobilecrm.ui.view.form.DetailFunctionNavigationLineView;
import com.daldelor.mobilecrm.ui.view.form.DetailFunctionNavigationView;
import com.daldelor.mobilecrm.ui.view.form.DetailItemLocation;
import com.daldelor.mobilecrm.ui.view.map.LocationSelectFragment;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.form.DetailItemView;
import com.daldelor.raf.ui.view.map.LocationPoint;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class NewRecordFragment extends CrmBaseTitleBarFragment {

	public static final String COLOR_BUTTON_KEY = "colorButton";

	@InjectView(R.id.locationDetailView)
	private DetailFunctionNavigationView mLocationDetailView;
	/**
	 * Stays null until a place comes back from the location picker; save copies its coordinates
	 * and titles only when it is set.
	 */
	private LocationPoint currentPoint;
	
	/**
	 * Decides which selectors are shown, which title is set and which save request runs; empty
	 * means a general record linked by customerId and orderId.
	 */
	private String keyType;
	/**
	 * Id of the object the record is attached to; it is 0 when the extra is missing or empty, and
	 * it is sent only by the three keyType branches.
	 */
	private long keyId;
	/**
	 * Assigned in onCreateView, so it is available to the progress dialog, the requests and the
	 * handler toast that run later.
	 */
	private Context mContext;
	@InjectView(R.id.textContent)
	private EditText mTextContent;
	// 客户ID
	private long customerId;
	// 订单ID
	private long orderId;
	// 选择客户
	@InjectView(R.id.selectCustomer)
	private LinearLayout mSelectCustomer;
	// 选择客户请求码
	private final static int REQUEST_CODE_SELECT_CUSTOMER = 1;
	// 选择订单
	@InjectView(R.id.selectOrder)
	private LinearLayout mSelectOrder;
	// 客户名称
	private String customerName;
	// 订单标题
	private String orderTitle;
	// 客户名称
	@InjectView(R.id.customerTextView)
	private TextView mCustomerTextView;
	// 选择图片
	@InjectView(R.id.selectImageGridView)
	private SelectImageGrideView mSelectImageGrideView;
	// 订单标题
	@InjectView(R.id.orderTextView)
	private TextView mOrderTextView;
	// 订单请求码
	private final static int REQUEST_CODE_SELECT_ORDER = 2;
	/**
	 * Snapshot of the grid's selection, taken in each success callback; uploadRecordResourse reads
	 * paths from it by index, so it must be filled before the chain starts.
	 */
	private List<String> mSelectPhotoPath;
	private IProgress mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored before the view exists because onViewCreated builds the progress dialog from it.
		mContext = getActivity();
		
		return inflater.inflate(R.layout.fragment_new_time_line, container,
				false);
	}

	/**
	 * These four fields keep 0 or null unless a location was picked, and those defaults are what
	 * the customer and common requests send.
	 */
	private double longitude;
	private double latitude;
	private String locationTitle , location;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgress = new ProgressDialogUtil(mContext, false);

		// Optional text that pre-fills the editor, with the cursor placed after it.
		String recordContent = getActivity().getIntent().getStringExtra("recordContent");
		
		if (getActivity().getIntent() != null) {
			keyType = getActivity().getIntent().getStringExtra("keyType");
			String id = getActivity().getIntent().getStringExtra("keyId");
			// An empty or missing id becomes 0; a non-numeric id makes Long.parseLong throw
			// NumberFormatException.
			if (TextUtils.isEmpty(id)) {
				keyId = 0;
			} else {
				keyId = Long.parseLong(id);
			}
		}
		
		List<DetailItem> itemsOne =new ArrayList<DetailItem>() ;
		// The single location row gets this fragment as host, so the picker result returns here
		// under DetailItemLocation.REQUEST_CODE.
		itemsOne.add(new DetailItemLocation(4, this));
		mLocationDetailView.setItems(itemsOne);

		setTitleBarTitles();
		setTitleBarLeftBtn();
		setTitleBarRightBtn();
		
		if(!TextUtils.isEmpty(recordContent)){
			mTextContent.setText(recordContent);
			mTextContent.setSelection(recordContent.length());
		}

		// 如果指定了关联对象，则不显示选择客户和订单
		if (!TextUtils.isEmpty(keyType)) {
			mSelectCustomer.setVisibility(View.GONE);
			// Only customer-attached records keep the location row, because the Opportunity and
			// Contract requests below take no coordinates.
			if ("businessCustomer".equals(keyType)
					|| "personalCustomer".equals(keyType)) {

			} else {
				mLocationDetailView.setVisibility(View.GONE);
			}
			mSelectOrder.setVisibility(View.GONE);
		} else {
			mSelectCustomer.setVisibility(View.VISIBLE);
			mLocationDetailView.setVisibility(View.VISIBLE);
			mSelectOrder.setVisibility(View.VISIBLE);
		}
		
		// The grid launches image pickers from this fragment, so their results, codes 6 and 8,
		// come back through onActivityResult.
		mSelectImageGrideView.setFragment(this, 9);
		// 选择客户
		mSelectCustomer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a single-choice customer picker; the chosen id returns under
				// REQUEST_CODE_SELECT_CUSTOMER.
				Intent intent = new Intent(getActivity(),
						SelectCustomerActivity.class);
				intent.putExtra("isMulSelect", false);
				intent.putExtra("myManagerBusinessCustomer", false);
				startActivityForResult(intent, REQUEST_CODE_SELECT_CUSTOMER);
			}
		});
		// 选择订单
		mSelectOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Orders can only be listed for a chosen customer, so with customerId 0 the user
				// is asked to pick one first.
				if (customerId > 0) {
					mProgress.showProgress();
					// 获取该客户的订单
					InterfaceManagerCustomer.getCustomerMainInfo(getActivity(),
							userAccount.getId(), customerId,
							new ISuccessResponseHandler<Object>() {

								// The response object is ignored; the order ids come from the
								// customer as read from cacheDaoHelper after the request.
								@Override
								public void success(Object retObj)
										throws Exception {
									mProgress.hideProgress();
									Customer customer = cacheDaoHelper
											.getCustomerById(customerId);
									// If the customer is not cached, nothing else happens; the
									// progress dialog has already been hidden.
									if (customer != null) {
										if (!TextUtils.isEmpty(customer.getOrderIdSet())) {
											Intent intent = new Intent(
													getActivity(),
													SelectOrderActivity.class);
											intent.putExtra("isMulSelect",
													false);
											// Passing the customer's order id set lets the picker
											// offer only that customer's orders.
											intent.putExtra("orderIdSet",
													customer.getOrderIdSet());
											startActivityForResult(intent,
													REQUEST_CODE_SELECT_ORDER);
										}else{
											ToastUtil.msgShow(getActivity(),
													"该客户没有订单！",
													Toast.LENGTH_SHORT);
										}
									}
								}
							}, new IErrorResponseHandler<String>() {

								@Override
								public void error(String retObj)
										throws Exception {
									mProgress.hideProgress();
									ToastUtil.msgShow(getActivity(), "获取客户信息失败",
											Toast.LENGTH_SHORT);

								}

							});
				} else {
					ToastUtil.msgShow(mActivity, "请选择关联的客户",
							Toast.LENGTH_SHORT);
				}

			}
		});
		

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving all selections as they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 6) {
				mSelectImageGrideView.setPhotoImage();
			}else if(requestCode == 8){
				
				mSelectImageGrideView.setSelectImage(data.getStringArrayListExtra("photopath"));				
			} else if (requestCode == REQUEST_CODE_SELECT_CUSTOMER) {
				long selectedCustomerId = data.getLongExtra("customerId", 0);
				// An order belongs to one customer, so it is cleared only when the customer
				// changes: picking customer 12 again keeps order 5, while picking customer 30
				// resets orderId to 0 and blanks the label.
				if (selectedCustomerId != customerId) {
					orderId = 0;
					orderTitle = null;
					mOrderTextView.setText("");
				}
				customerId = 0;
				customerId = data.getLongExtra("customerId", 0);
				try {
					// A missing extra leaves customerId at 0 and the old name on screen; the name
					// is shown only when the customer is found in the cache, and a database error
					// is just logged.
					if (customerId > 0) {
						// 缓存客户集合 根据缓存客户ID , 获取客户信息
						Customer c = cacheDaoHelper.getCustomerById(customerId);
						if (c != null) {
							customerName = c.getName();
							mCustomerTextView.setText(customerName);
						}
					}

				} catch (SQLException e) {
					LogUtil.e("DATABASE", "数据库错误", e);
				}
			} else if (requestCode == REQUEST_CODE_SELECT_ORDER) {
				orderId = 0;
				orderId = data.getLongExtra("orderId", 0);
				orderTitle = data.getStringExtra("orderTitle");

				// The title is stored in any case, but the label changes only for a positive order
				// id.
				if (orderId > 0) {
					mOrderTextView.setText(orderTitle);
				}
			}else if(requestCode == DetailItemLocation.REQUEST_CODE){
				currentPoint = (LocationPoint) data.getSerializableExtra(LocationSelectFragment.INTENT_KEY_RESULT_LOCATION);
				// Only the row text changes here; the coordinates are read from currentPoint when
				// saving.
				if(currentPoint != null){
					DetailItem item = mLocationDetailView.getItem("location");
					DetailItemView itemView = item.getView();
					DetailFunctionNavigationLineView lineView = (DetailFunctionNavigationLineView) itemView.getLineView();
					lineView.setValue(currentPoint.getSubtitle());
				}
			}
		}
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnCancel();
	}

	@Override
	protected void setTitleBarTitles() {
		// The title follows keyType: an attached record and a general visit record get different
		// titles.
		if (!TextUtils.isEmpty(keyType)) {
			super.setOnlyOneTitle("新建销售记录");
		} else {
			super.setOnlyOneTitle("拜访记录录入");
		}
	}

	@Override
	protected void setTitleBarRightBtn() {
		mTitleBar.setRightButton("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty text is rejected first, then a missing customer, and
				// the customer is required only when no keyType is given.
				final String content = mTextContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.msgShow(mActivity, "记录不能为空", Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(keyType) && customerId == 0) {
					ToastUtil.msgShow(mActivity, "请选择关联的客户",
							Toast.LENGTH_SHORT);
				} else {
					if(currentPoint != null){
						longitude = currentPoint.getLongitude();
						latitude = currentPoint.getLatitude();
						locationTitle = currentPoint.getTitle();
						location = currentPoint.getSubtitle();
					}
					mProgress.showProgress();
					// Dispatches by keyType: both customer types send keyId with the location,
					// Opportunity sends keyId with fixed literal arguments, Contract sends only
					// keyId and the text, and any other value, including empty, sends customerId,
					// orderId and the company id with the location.
					if ("businessCustomer".equals(keyType)
							|| "personalCustomer".equals(keyType)) {
						InterfaceManagerCustomer.addCustomerRecord(mContext,
								userAccount.getId(), keyId, content, longitude, 
								latitude, locationTitle, location,
								new ISuccessResponseHandler<Object>() {
									@Override
									public void success(Object retObj)
											throws Exception {
										ImeUtil.hideIme(getActivity());
										// When the response is not a JSONObject, neither the
										// handler nor an upload runs, so the progress dialog stays
										// up and the screen stays open.
										if (retObj instanceof JSONObject) {
											JSONObject jsonObj = (JSONObject) retObj;
											long recordId = 0;
											// A response without "tid" leaves recordId at 0, and
											// any images are then uploaded against id 0.
											if (jsonObj.has("tid")) {
												recordId = jsonObj
														.getLong("tid");
											}
											mSelectPhotoPath = mSelectImageGrideView.getSelectedImageList();
											// With no images the handler finishes the screen at
											// once; otherwise it finishes after the last upload.
											if( mSelectPhotoPath == null || mSelectPhotoPath.isEmpty()){
												handler.sendEmptyMessage(0);
											}else{
												try {
													// Every branch tags its images with the same
													// resource type and starts the chain at index 0 with
													// the full count.
													uploadRecordResourse(recordId , "customer_visit_record", 0 , mSelectPhotoPath.size());
												} catch (Exception e) {
													LogUtil.e("NET", "上传接口错误", e);
												}
											}

										}
									}
								}, new IErrorResponseHandler<String>() {
									@Override
									public void error(String retObj)
											throws Exception {
										mProgress.hideProgress();
										ToastUtil.msgShow(mActivity, "保存失败", Toast.LENGTH_SHORT);
									}
								});
					} else if ("Opportunity".equals(keyType)) {
						// Same success handling as the customer branch, but for an opportunity
						// record.
						InterfaceManagerChance.addChanceRecord(mContext,
								userAccount.getId(), keyId, content, 0L,
								"初步接洽", "10%",
								new ISuccessResponseHandler<Object>() {
									@Override
									public void success(Object retObj)
											throws Exception {
										ImeUtil.hideIme(getActivity());
										if (retObj instanceof JSONObject) {
											JSONObject jsonObj = (JSONObject) retObj;
											long recordId = 0;
											if (jsonObj.has("tid")) {
												recordId = jsonObj
														.getLong("tid");
											}
											mSelectPhotoPath = mSelectImageGrideView.getSelectedImageList();
											if( mSelectPhotoPath == null || mSelectPhotoPath.isEmpty()){
												handler.sendEmptyMessage(0);
											}else{
												try {
													uploadRecordResourse(recordId , "customer_visit_record", 0 , mSelectPhotoPath.size());
												} catch (Exception e) {
													LogUtil.e("NET", "上传接口错误", e);
												}
											}
										}
									}
								}, new IErrorResponseHandler<String>() {
									@Override
									public void error(String retObj)
											throws Exception {
										mProgress.hideProgress();
										ToastUtil.msgShow(mActivity, "保存失败", Toast.LENGTH_SHORT);
									}
								});
					} else if ("Contract".equals(keyType)) {
						// Same success handling again, for a contract record, which carries no
						// location.
						InterfaceManagerOrder.addOrderRecord(mContext,
								userAccount.getId(), keyId, content,
								new ISuccessResponseHandler<Object>() {
									@Override
									public void success(Object retObj)
											throws Exception {
										ImeUtil.hideIme(getActivity());
										if (retObj instanceof JSONObject) {
											JSONObject jsonObj = (JSONObject) retObj;
											long recordId = 0;
											if (jsonObj.has("tid")) {
												recordId = jsonObj
														.getLong("tid");
											}
											mSelectPhotoPath = mSelectImageGrideView.getSelectedImageList();
											if( mSelectPhotoPath == null || mSelectPhotoPath.isEmpty()){
												handler.sendEmptyMessage(0);
											}else{
												try {
													uploadRecordResourse(recordId , "customer_visit_record", 0 , mSelectPhotoPath.size());
												} catch (Exception e) {
													LogUtil.e("NET", "上传接口错误", e);
												}
											}
										}
									}
								}, new IErrorResponseHandler<String>() {
									@Override
									public void error(String retObj)
											throws Exception {
										mProgress.hideProgress();
										ToastUtil.msgShow(mActivity, "保存失败", Toast.LENGTH_SHORT);
									}
								});
					} else {
						// General record: it can attach to both customerId and orderId, and
						// orderId may be 0 when no order was picked.
						InterfaceManagerCustomer.addCommonRecord(mContext,
								userAccount.getId(), userAccount
										.getCompanyId(), customerId, orderId,
								content, longitude, latitude, locationTitle, location,
								new ISuccessResponseHandler<Object>() {
									@Override
									public void success(Object retObj)
											throws Exception {
										ImeUtil.hideIme(getActivity());
										if (retObj instanceof JSONObject) {
											JSONObject jsonObj = (JSONObject) retObj;
											long recordId = 0;
											if (jsonObj.has("tid")) {
												recordId = jsonObj
														.getLong("tid");
											}
											mSelectPhotoPath = mSelectImageGrideView.getSelectedImageList();
											if( mSelectPhotoPath == null || mSelectPhotoPath.isEmpty()){
												handler.sendEmptyMessage(0);
											}else{
												try {
													uploadRecordResourse(recordId , "customer_visit_record", 0 , mSelectPhotoPath.size());
												} catch (Exception e) {
													LogUtil.e("NET", "上传接口错误", e);
												}
											}
										}
									}
								}, new IErrorResponseHandler<String>() {
									@Override
									public void error(String retObj)
											throws Exception {
										mProgress.hideProgress();
										ToastUtil.msgShow(mActivity, "保存失败", Toast.LENGTH_SHORT);
									}
								});
					}
				}
			}
		});
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment; callbacks send to it to hide progress, toast and close the activity, and the
	 * message code is not read.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgress.hideProgress();
			Toast.makeText(mContext, "新记录生成成功！", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	};
	
	/**
	 * 上传拜访记录扩展资源
	 * @param recordId
	 * @param keyType
	 * @param index
	 * @param size
	 * @throws Exception
	 */
	private void uploadRecordResourse(final long recordId , final String keyType , final int index , final int size) throws Exception {
		// Ends the chain: with 3 images, indexes 0, 1 and 2 are uploaded, and the call with index
		// 3 sends the finish message; with size 0 it finishes at once.
		if(index >= size){
			handler.sendEmptyMessage(0);
		}else{
			// Uploads one path per call; the next call is made only from this request's callback,
			// so uploads never overlap.
			InterfaceManagerBase.updateFile(
					mContext, userAccount.getId(), userAccount.getCompanyId(), recordId, keyType, 
					mSelectPhotoPath.get(index), null, new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							// 递归上传未完成文件
							uploadRecordResourse(recordId , keyType, index+1 , size);
						}
					}, new IErrorResponseHandler<String>() {

						@Override
						public void error(String retObj) throws Exception {
							// A failed image is reported and skipped, so the chain still reaches
							// the finish message.
							ToastUtil.msgShowInThread(mContext, "图片上传失败", Toast.LENGTH_SHORT);
							uploadRecordResourse(recordId , keyType, index+1 , size);

						}

					});
		}
	}
}
