/*
 * Edits one customer record: the customer passed in the host activity's intent supplies an id,
 * initData reloads that customer from the local cache, and refreshView lays its fields out in four
 * CrmDetailView sections as items keyed by field name. getDataFromView copies those keyed values
 * back into the same Customer object, and validate then requires a name. saveData sends the update
 * and, on success, uploads the first picked avatar path if there is one. Each completion path ends
 * by signalling the handler, which closes the screen. The province, city and area pickers cascade
 * through dictionary lookups filtered by the parent value, and mSelectPhotoPath is shared between
 * the photo dialog, onActivityResult and saveData.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.form.DetailItem.CallbackListener;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 编辑客户
 * 
 */
public class BusinessCustomerEditFragment extends CrmBaseTitleBarSaveDataFragment {
	/** 客户头像 */
	@InjectView(R.id.custromerHeadportraitImageView)
	private RafNetworkImageView mCustromerHeadportraitImageView;
	@InjectView(R.id.headCheckLinearLayout)
	private FrameLayout mHeadCheckLLayout;
	@InjectView(R.id.myInfoHeadDetailBase)
	private CrmDetailView mMyInfoHeadDetailBase;
	@InjectView(R.id.contactsLine)
	private LinearLayout mContactsLine;
	@InjectView(R.id.myInfoContactsDetailBase)
	private CrmDetailView mMyInfoContactsDetailBase;
	/** 基本信息展示控件 */
	@InjectView(R.id.myInfoDetailBase)
	private CrmDetailView mMyInfoDetailBase;
	@InjectView(R.id.myInfoDetailMore)
	private CrmDetailView mMyInfoDetailMore;

	/** 进度框 */
	private IProgress mProgress;
	/** 保存成功后提示并关闭页面 */
	private Handler handler = new Handler() {
		// Every saveData path that gets past a successful customer update ends here, including an
		// avatar upload error. It hides the progress shown in saveData, stores isNeedRefreshList
		// as true in the app_cache preferences, and finishes the activity.
		public void handleMessage(Message msg) {
			// 关闭进度框
			mProgress.hideProgress();
			Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
			SharedPreferencesUtil.putSharePre(mActivity, "app_cache", "isNeedRefreshList", true);
			getActivity().finish();

		};
	};

	/**
	 * Starts as the intent extra and is replaced by the cached copy in initData when the id is
	 * positive. getDataFromView writes into this object, and the same instance is what
	 * updateCustomer sends.
	 */
	private Customer customer;
	/**
	 * Stays 0 when the intent has no customer, so initData skips the cache lookup and the avatar
	 * upload would be sent with id 0.
	 */
	private long customerId;
	/**
	 * Assigned only when the avatar is tapped; onActivityResult reads its getPhotoPath for request
	 * code 6.
	 */
	private GetPhotoDialog mModifyHeadPictureDialog;
	/** 保存的图片路径 */
	private ArrayList<String> mSelectPhotoPath = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_customer_edit, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgress = new ProgressDialogUtil(getActivity(), false);

		// The extra is read as a Serializable under the key "customer"; when it is missing,
		// customer stays null and both refreshView and getDataFromView do nothing.
		customer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
		if (customer != null) {
			customerId = customer.getId();
		}

		setListenerToView();
	}

	private void setListenerToView() {
		// 点击修改头像
		mCustromerHeadportraitImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示修改头像弹出框
				mModifyHeadPictureDialog = new GetPhotoDialog(BusinessCustomerEditFragment.this, mSelectPhotoPath, true);
				mModifyHeadPictureDialog.show(getFragmentManager(), "");
			}
		});
	}

	@Override
	protected void initData() {
		try {
			// An id of 0, meaning no customer came in, keeps whatever object onViewCreated set.
			if (customerId > 0) {
				customer = cacheDaoHelper.getCustomerById(customerId);
			}
		} catch (SQLException e) {
			// On a database error the intent's copy of the customer stays in use.
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}

	@Override
	protected void refreshView() {
		if (customer != null) {
			try {
				// 封装各个区域显示信息列表
				List<DetailItem> viewListHead = new ArrayList<DetailItem>();
				List<DetailItem> viewListBase = new ArrayList<DetailItem>();
				List<DetailItem> viewListContacts = new ArrayList<DetailItem>();
				List<DetailItem> viewListMore = new ArrayList<DetailItem>();

				// 封装客户头像区域
				viewListHead.add(new DetailItem(1, "name", "edit", "客户名称", customer.getName()));
				mMyInfoHeadDetailBase.setItems(viewListHead);

				// 封装联系人区域
				viewListContacts.add(new DetailItem(2, "mainlinkman", "edit", "联系人姓名", (customer.getMainLinkmanName())));
				viewListContacts.add(new DetailItem(2, "job", "edit", "联系人职务", (customer.getJob())));
				viewListContacts.add(new DetailItem(3, "phone", "edit", "联系人手机", (customer.getMainLinkmanPhone())));
				viewListContacts.add(new DetailItem(3, "telephone", "edit", "联系人座机", (customer.getMainLinkmanZuoji())));
				viewListContacts.add(new DetailItem(4, "qq", "edit", "联系人QQ", (customer.getMainLinkmanQq())));
				viewListContacts.add(new DetailItem(4, "wx", "edit", "联系人微信号", (customer.getMainLinkmanWeixin())));
				viewListContacts.add(new DetailItem(5, "email", "edit", "联系人邮箱", (customer.getMainLinkmanEmail())));
				viewListContacts.add(new DetailItem(6, "address", "edit", "地址", (customer.getAddress())));
				mMyInfoContactsDetailBase.setItems(viewListContacts);

				// 客户基本信息
				viewListBase.add(new DetailItem(6, "business", "行业", customer.getBusiness(), cacheDaoHelper
						.getDictionaryItemValueArrayByDictCode("dict_business")));
				viewListBase.add(new DetailItem(6, "level", "级别", customer.getLevel(), cacheDaoHelper
						.getDictionaryItemValueArrayByDictCode("dict_customer_level")));
				viewListBase.add(new DetailItem(7, "scale", "规模", customer.getScale(), cacheDaoHelper
						.getDictionaryItemValueArrayByDictCode("dict_customer_scale")));

				viewListBase.add(new DetailItem(7, "province", "省份", customer.getProvince(), cacheDaoHelper.getDictionaryItemValueArrayByDictCode("dict_customer_province"),
						new CallbackListener() {

							@Override
							public void callback(Object objects) {
								// Changing the province clears city and area and reloads the city
								// options for the new province; area options are reloaded only
								// when a city is picked.
								mMyInfoDetailBase.setValue("city", "");
								try {
									mMyInfoDetailBase.getItem("city").setSelectItems(getCitys());
								} catch (SQLException e) {
									LogUtil.e("DATABASE", "数据库错误", e);
								}
								mMyInfoDetailBase.setValue("area", "");
							}
						}));
				// Built with no options because the list depends on the province value, which can
				// only be read once setItems has run.
				viewListBase.add(new DetailItem(8, "city", "城市", customer.getCity(), null, new CallbackListener() {

					@Override
					public void callback(Object objects) {
						mMyInfoDetailBase.setValue("area", "");
						try {
							mMyInfoDetailBase.getItem("area").setSelectItems(getAreas());
						} catch (SQLException e) {
							LogUtil.e("DATABASE", "数据库错误", e);
						}
					}
				}));
				viewListBase.add(new DetailItem(8, "area", "行政区", customer.getArea(), null, new CallbackListener() {

					@Override
					public void callback(Object objects) {
					}
				}));
				// getItem and getValue look items up in this view, so the two setSelectItems calls
				// below must come after this line.
				mMyInfoDetailBase.setItems(viewListBase);
				// Fills city options from the province on display, then area options from the city
				// on display, so a saved customer opens with consistent lists.
				mMyInfoDetailBase.getItem("city").setSelectItems(getCitys());
				mMyInfoDetailBase.getItem("area").setSelectItems(getAreas());

				// 客户备注信息
				viewListMore.add(new DetailItem(10, "comment", "edit", "备注", customer.getContent()));
				mMyInfoDetailMore.setItems(viewListMore);

				// 装载头像
				mCustromerHeadportraitImageView.setImageUrl(customer.getLogoSrc(mActivity));
			} catch (SQLException e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			} catch (Exception e) {
				LogUtil.e("DATA", "数据错误", e);
			}
		}

	}

	@Override
	public void refreshData() {
	}

	@Override
	protected void getDataFromView() {
		if (customer != null) {
			// Text fields are trimmed, but the picker values from business to area are stored as
			// returned.
			customer.setName(mMyInfoHeadDetailBase.getValue("name").trim());
			customer.setMainLinkmanName(mMyInfoContactsDetailBase.getValue("mainlinkman").trim());
			customer.setJob(mMyInfoContactsDetailBase.getValue("job").trim());
			customer.setMainLinkmanPhone(mMyInfoContactsDetailBase.getValue("phone").trim());
			customer.setMainLinkmanZuoji(mMyInfoContactsDetailBase.getValue("telephone").trim());
			customer.setMainLinkmanQq(mMyInfoContactsDetailBase.getValue("qq").trim());
			customer.setMainLinkmanWeixin(mMyInfoContactsDetailBase.getValue("wx").trim());
			customer.setMainLinkmanEmail(mMyInfoContactsDetailBase.getValue("email").trim());
			customer.setAddress(mMyInfoContactsDetailBase.getValue("address").trim());
			customer.setBusiness(mMyInfoDetailBase.getValue("business"));
			customer.setLevel(mMyInfoDetailBase.getValue("level"));
			customer.setScale(mMyInfoDetailBase.getValue("scale"));
			customer.setProvince(mMyInfoDetailBase.getValue("province"));
			customer.setCity(mMyInfoDetailBase.getValue("city"));
			customer.setArea(mMyInfoDetailBase.getValue("area"));
			customer.setContent(mMyInfoDetailMore.getValue("comment").trim());
		}
	}

	@Override
	protected void saveData() {
		try {
			// 启动进度框
			mProgress.showProgress();

			/*
			 * 更新客户
			 */
			InterfaceManagerCustomer.updateCustomer(getActivity(), customer, new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

				@Override
				public void callback(Object result) {
					// 判断图片路径是否为空
					if (mSelectPhotoPath != null && mSelectPhotoPath.size() > 0) {
						try {
							/*
							 * 更新客户头像图片
							 */
							InterfaceManagerBase.updateFile(getActivity(), userAccount.getId(), userAccount.getCompanyId(), customerId, "customer_info",
									mSelectPhotoPath.get(0), null, new ISuccessResponseHandler<Object>() {
										public void success(Object object) throws Exception {
											handler.sendEmptyMessage(0);
										};
									}, new IErrorResponseHandler<String>() {
										public void error(String retObj) throws Exception {
											// An upload failure is reported through the same error
											// handler as the update, yet the screen still closes.
											new SaveErrorResponseHandler().error(retObj);
											handler.sendEmptyMessage(0);
										};
									});
						} catch (Exception e) {
							LogUtil.e("DATA", "数据提交错误", e);
							ToastUtil.msgShow(getActivity(), "头像上传失败", Toast.LENGTH_SHORT);
							// A synchronous upload exception also closes the screen after the
							// toast.
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				}
			}), new SaveErrorResponseHandler());
		} catch (Exception e) {
			LogUtil.e("DATA", "数据提交错误", e);
		}
	}

	@Override
	protected boolean validate() {
		boolean flag = false;
		// Checks the model, not the view, so it depends on getDataFromView having copied the name
		// first; a blank name returns false and shows a prompt.
		if (TextUtils.isEmpty(customer.getName())) {
			ToastUtil.msgShow(getActivity(), "请填写客户名称", Toast.LENGTH_SHORT);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("客户详情编辑");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnCancel();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 with OK only passes the result up and closes when the needRefresh extra
		// is true; all other request codes are treated as avatar picks.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			if (data.getBooleanExtra("needRefresh", false)) {
				getActivity().setResult(resultCode, data);
				getActivity().finish();
			}
		} else {
			// 选择头像返回
			if (resultCode == Activity.RESULT_OK) {
				// Each pick replaces the previous one. The album branch copies in the list from
				// the extra when there is one, and may leave the list empty, hence the check below.
				mSelectPhotoPath.clear();
				// 拍照返回
				if (requestCode == 6) {
					// 获取路径
					mSelectPhotoPath.add(mModifyHeadPictureDialog.getPhotoPath());
				}
				// 从相册选择回到装载路径
				else if (requestCode == 8) {
					// 装载已选择图片
					ArrayList<String> photoPaths = data.getStringArrayListExtra("photopath");
					// A missing extra leaves the list empty, so the preview below is skipped and
					// no upload happens on save.
					if (photoPaths != null) {
						mSelectPhotoPath.addAll(photoPaths);
					}
				}
				if (mSelectPhotoPath != null && mSelectPhotoPath.size() > 0) {
					File file = new File(mSelectPhotoPath.get(0));
					if (file.exists()) {
						// The whole file is decoded as the local preview only when the path
						// exists, so a stale camera path leaves the old image showing.
						mCustromerHeadportraitImageView.setLocalImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
					}
				}
			}
		}
	}

	private String[] getAreas() throws SQLException {
		// Area options are the region dictionary entries whose parameter matches the city
		// currently shown.
		return cacheDaoHelper.getDictionaryItemValueArrayByCodeAndParam("dict_customer_region", mMyInfoDetailBase.getValue("city"));
	}

	private String[] getCitys() throws SQLException {
		// City options are the city dictionary entries whose parameter matches the province
		// currently shown.
		return cacheDaoHelper.getDictionaryItemValueArrayByCodeAndParam("dict_customer_city", mMyInfoDetailBase.getValue("province"));
	}
}
