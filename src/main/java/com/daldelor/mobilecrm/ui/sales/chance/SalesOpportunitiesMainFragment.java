/*
 * Shows the main page of one sales opportunity, which the hosting activity's intent passes in
 * under "chance". The page has a header that opens the detail screen, a spinner of sales stages,
 * and a horizontal menu whose single record item hosts a RecordFragment. Data flows from the
 * intent into mOpportunity; getMainInfo refills it from the server, and every later step reads and
 * changes that same object. Picking a new stage asks for confirmation, writes stage and rate into
 * mOpportunity and posts them as a record, and a failure rolls both back through mPrevStage and
 * mPrevRate. The title bar's more-menu opens multi-select customer and product pickers, and any OK
 * result reloads the details.
 */
package com.daldelor.mobilecrm.ui.sales.chance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.chance.Chance;
import com.daldelor.mobilecrm.net.InterfaceManagerChance;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.RecordFragment;
import com.daldelor.mobilecrm.ui.common.SelectCustomerActivity;
import com.daldelor.mobilecrm.ui.common.SelectProductActivity;
import com.daldelor.mobilecrm.ui.view.HorizontalMenuItem;
import com.daldelor.mobilecrm.ui.view.HorizontalMenuView;
import com.daldelor.mobilecrm.ui.view.MainPageHeaderView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class SalesOpportunitiesMainFragment extends
		CrmBaseTitleBarLoadDataFragment {

	@InjectView(R.id.opportunitiesStatus)
	private Spinner mOpportunitiesStatus;
	@InjectView(R.id.salesOpportunitiesHeader)
	private MainPageHeaderView mSalesOpportunitiesHeader;
	@InjectView(R.id.horizontalMenu)
	private HorizontalMenuView mHorizontalMenu;
	@InjectView(R.id.opportunitiesMainContainer)
	private FrameLayout mFragmentContainer;

	/**
	 * Entries of the stage string array; each is split on '-' into a stage and a rate, and its
	 * position must agree with the index mapping in getCurrentStageIndex.
	 */
	private String[] stageArr;
	private Chance mOpportunity;
	/**
	 * Created in initMenuItems and reused by refreshMenuItems, so it stays null unless an
	 * opportunity arrived in the intent.
	 */
	private RecordFragment recordFragment;
	/**
	 * Taken from the intent's opportunity once; getMainInfo and the RecordFragment use this id.
	 */
	private long currentOpportunitId;
	/**
	 * Snapshot of stage and rate taken just before a stage change, so restoreStage can undo the
	 * change when the update throws or the server reports an error.
	 */
	private String mPrevStage;
	private String mPrevRate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sales_opportunities_main,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 填充状态
		stageArr = getResources().getStringArray(
				R.array.sales_sale_opportunities_status);
		// 接收数据
		mOpportunity = (Chance) getActivity().getIntent().getSerializableExtra(
				"chance");

		// Without an opportunity nothing is set up: no menu item, no record fragment and no
		// request, and recordFragment stays null.
		if (mOpportunity != null) {
			currentOpportunitId = mOpportunity.getId();
			// initMenuItems must run first because the response handler in getMainInfo calls
			// refreshMenuItems, which uses recordFragment.
			initMenuItems();
			getMainInfo();
		}
	}

	public void getMainInfo() {
		// 获取机会详情
		InterfaceManagerChance.getChanceMainInfo(getActivity(),
				currentOpportunitId, new ISuccessResponseHandler<Object>() {

					@Override
					public void success(Object retObj) throws Exception {
						// Null or non-JSON responses are ignored; a JSONObject goes to
						// mOpportunity.fromJsonObject, which updates the shared object in place
						// instead of replacing the reference the listeners hold.
						if (retObj != null && retObj instanceof JSONObject) {
							JSONObject jsonObject = (JSONObject) retObj;
							mOpportunity.fromJsonObject(jsonObject);
							refreshMenuItems();
						}
					}
				}, null);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshView() {
		if (mOpportunity != null) {
			try {
				// Tapping the header opens the detail fragment in a container activity, passing
				// the current mOpportunity under "chance"; an exception while building the header
				// is only logged.
				mSalesOpportunitiesHeader.setHeaders(mOpportunity.getTitle(),
						"", "", null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoFragmentInActivity(
										FragmentContainerActivity.class,
										SalesOpportunitiesDetailFragment.class
												.getName(), "chance",
										mOpportunity);
							}
						});
			} catch (Exception e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			}
			// 选择当前销售阶段
			mOpportunitiesStatus.setSelection(getCurrentStageIndex());

			// 阶段设置点击事件
			mOpportunitiesStatus
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						// The spinner also reports programmatic selections, such as the one made
						// just above, and comparing with the current index skips the dialog in
						// that case. Example: with rate "60" the selection is 2, so a callback for
						// position 2 does nothing, while position 3 opens the confirmation.
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, final int position, long id) {
							// 判断，如果是当前状态，则跳过
							if (position != getCurrentStageIndex()) {
								// 弹出确认对话框
								showInfoDialog(position);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	@Override
	public void refreshData() {
		getMainInfo();
	}

	/**
	 * Updates the subtitle of item 0, the record item added by initMenuItems, and hands
	 * RecordFragment the record id set, or "0" when that set is null or empty.
	 */
	public void refreshMenuItems() {
		// 刷新数量显示
		mHorizontalMenu.setItemSubTitle(0,
				TextUtils.isEmpty(String.valueOf(mOpportunity.getRecordCount())) ? "0"
						: String.valueOf(mOpportunity.getRecordCount()));
		// 刷新记录内容
		recordFragment
				.setRecordIdSet(TextUtils.isEmpty(mOpportunity.getRecordIdSet()) ? "0"
						: mOpportunity.getRecordIdSet());
	}

	private void initMenuItems() {
		// 初始化菜单数据
		FragmentManager fragmentManager = getChildFragmentManager();
		int fragmentContainer = R.id.opportunitiesMainContainer;
		List<HorizontalMenuItem> items = new ArrayList<HorizontalMenuItem>();

		// 记录信息
		recordFragment = new RecordFragment(currentOpportunitId, "Opportunity",
				TextUtils.isEmpty(mOpportunity.getRecordIdSet()) ? "0"
						: mOpportunity.getRecordIdSet(), true);
		// The item's click listener is given the child fragment manager, recordFragment and the
		// container id, which ties the record list to opportunitiesMainContainer.
		items.add(new HorizontalMenuItem("记录",
				TextUtils.isEmpty(String.valueOf(mOpportunity.getRecordCount())) ? "0"
						: String.valueOf(mOpportunity.getRecordCount()),
				R.drawable.common_main_record, mHorizontalMenu.new ItemOnClickListener(
						fragmentManager, recordFragment, fragmentContainer)));
		mHorizontalMenu.setItems(items);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择返回后刷新
		if (resultCode == Activity.RESULT_OK) {
			// Applies to every request code, so an OK result from either picker reloads the
			// opportunity through getMainInfo.
			refreshData();
		}
	}

	private void showInfoDialog(final int position) {
		new AlertDialogUtil(getActivity()).showDialog("提示",
				"你确定要修改当前销售机会的进度吗？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirm path: the old values are saved first, then the chosen entry is
						// parsed. An entry "A-30%" sets stage "A" and rate "30", while an entry
						// without '-' sets only the stage and keeps the old rate.
						mPrevStage = mOpportunity.getStage();
						mPrevRate = mOpportunity.getRate();
						String[] stage = stageArr[position].split("-");
						if (stage != null) {
							if (stage.length > 0) {
								mOpportunity.setStage(stage[0]);
							}
							if (stage.length > 1) {
								mOpportunity.setRate(stage[1]
										.replace("%", ""));
							}
						}
						// 更新销售机会
						try {
							updateOpportunityStatus();
						} catch (Exception e) {
							LogUtil.e("NET", "数据接口更新错误", e);
							// Covers exceptions thrown while issuing the request; failures the
							// server reports are reverted by the error handler in
							// updateOpportunityStatus instead.
							restoreStage();
						}
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel puts the spinner back on the position of the unchanged rate
						// without animation; the same-index check in onItemSelected keeps the
						// dialog from reopening.
						mOpportunitiesStatus.setSelection(getCurrentStageIndex(),
								false);
						dialog.dismiss();
					}
				});
	}

	/**
	 * Maps the rate string to a spinner position: "10" to 0, "30" to 1, "60" to 2, "80" to 3,
	 * "100" to 4 and "0" to 5. Any other value, null included, gives 0, the same as "10".
	 */
	private int getCurrentStageIndex() {
		// 获取当前销售阶段
		int index = 0;
		if ("10".equals(mOpportunity.getRate())) {
			index = 0;
		} else if ("30".equals(mOpportunity.getRate())) {
			index = 1;
		} else if ("60".equals(mOpportunity.getRate())) {
			index = 2;
		} else if ("80".equals(mOpportunity.getRate())) {
			index = 3;
		} else if ("100".equals(mOpportunity.getRate())) {
			index = 4;
		} else if ("0".equals(mOpportunity.getRate())) {
			index = 5;
		}
		return index;
	}

	private void restoreStage() {
		mOpportunity.setStage(mPrevStage);
		mOpportunity.setRate(mPrevRate);
		// Re-selects the spinner to match the restored rate; onItemSelected then sees the current
		// index and shows no dialog.
		mOpportunitiesStatus.setSelection(getCurrentStageIndex(), false);
	}

	private void updateOpportunityStatus() throws Exception{
		// Adds a record with empty content that carries the customer, stage and rate. On
		// success, refreshData reloads the details and the record count.
		InterfaceManagerChance.addChanceRecord(
				getActivity(),
				userAccount.getId(),
				mOpportunity.getId(),
				"",
				mOpportunity.getCustomerId(),
				mOpportunity.getStage(),
				mOpportunity.getRate(),
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						// 刷新数据
						refreshData();
						// The refresh is only requested here, so the menu's record count changes
						// once getMainInfo's response arrives.
						ToastUtil.msgShow(getActivity(), "更新成功！",
								Toast.LENGTH_SHORT);
					}
				},
				new IErrorResponseHandler<String>() {
					@Override
					public void error(String retObj) throws Exception {
						ToastUtil.msgShow(getActivity(),
								"更新失败" + "，请稍后重试！", Toast.LENGTH_SHORT);
						// Puts back the stage and rate from before the change, so both the model
						// and the spinner match the values that held before the dialog.
						restoreStage();
					}
				});
	}
	
	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("销售机会主页");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	private ArrayList<String> mSelectedCustomerId;
	private ArrayList<String> mSelectedProductId;
	/**
	 * Request codes for the two pickers started from the title bar menu.
	 */
	private static final int SELECT_CUSTOMER_REQUEST_CODE = 2;
	private static final int SELECT_PRODUCT_REQUEST_CODE = 3;
	
	@Override
	protected void setTitleBarRightBtn() {
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		// Each picker opens in multi-select mode and receives the earlier selection only when that
		// list is non-null and non-empty.
		menuItems.add(new MenuItem(getString(R.string.main_menu_add_customer),
				R.drawable.view_image_default, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SelectCustomerActivity.class);
						intent.putExtra("isMulSelect", true);
						if(mSelectedCustomerId!=null && !mSelectedCustomerId.isEmpty()) {
							intent.putStringArrayListExtra("selectCustomerIds", mSelectedCustomerId);
						}
						startActivityForResult(intent, SELECT_CUSTOMER_REQUEST_CODE);
					}
				}));
		menuItems.add(new MenuItem(getString(R.string.main_menu_add_purpose_product),
				R.drawable.view_image_default, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SelectProductActivity.class);
						intent.putExtra("isMulSelect", true);
						if(mSelectedProductId!=null && !mSelectedProductId.isEmpty()) {
							intent.putStringArrayListExtra("selectProductIds", mSelectedProductId);
						}
						startActivityForResult(intent, SELECT_PRODUCT_REQUEST_CODE);
					}
				}));
		super.setRightBtnMore(menuItems);
	}
}
