/*
 * Builds a form for recording a new payment against the contract passed in the launching intent
 * under "contract", then turns the filled form into an OrderPaymentInfo and submits it.
 * refreshView fills the form, using the local dictionary cache to supply the choices for payment
 * type and invoice status. getDataFromView creates newPayment from the form values, and both
 * validate and saveData read that object, so getDataFromView must run before either of them.
 * saveData sends the payment to the server, and on success it closes the hosting activity.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.order.OrderPaymentInfo;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 合同回款新增页
 * 
 */
public class SalesContractPaybackAddFragment extends CrmBaseTitleBarSaveDataFragment
{
	/**
	 * Form container; every value is read back from it by item key ("amount", "payWay",
	 * "invoiceStatus", "comment").
	 */
	@InjectView(R.id.editDetailBase)
	private CrmDetailView mPaybackAddBase;
	/**
	 * Id of the contract from the intent; it becomes the order id of the new payment.
	 */
	private long currentContractId;
	
	/**
	 * Stays null until getDataFromView runs; validate and saveData both dereference it.
	 */
	private OrderPaymentInfo newPayment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_common_one_area_edit, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mProgress = new ProgressDialogUtil(getActivity(), false);
		// The cast assumes the intent carries an Order under "contract"; if that extra is absent,
		// getId() throws a NullPointerException.
		currentContractId = ((Order) getActivity().getIntent().getSerializableExtra("contract")).getId();
		init();
	}
	
	@Override
	protected void initData()
	{
	}
	
	@Override
	protected void refreshView()
	{
		List<DetailItem> items = new ArrayList<DetailItem>();
		// 回款金额
		items.add(new DetailItem(1, "amount", "edit", "回款金额（元）", ""));
		// If the dictionary query throws, these stay null and the choice items are built with null
		// option arrays and empty defaults.
		String[] arrPayTypes = null;
		String[] arrInvoicStatus = null;
		String defaultPayType = "";
		String defaultStatus = "";
		try
		{
			// 付款方式
			arrPayTypes = cacheDaoHelper
					.getDictionaryItemValueArrayByDictCode("dict_payment_type");
			// The first dictionary entry becomes the preselected value; an empty dictionary leaves
			// the default as "".
			if (arrPayTypes.length > 0)
			{
				defaultPayType = arrPayTypes[0];
			}
			// 状态
			arrInvoicStatus = cacheDaoHelper
					.getDictionaryItemValueArrayByDictCode("dict_payment_invoice_status");
			if (arrInvoicStatus.length > 0)
			{
				defaultStatus = arrInvoicStatus[0];
			}
		}
		catch (SQLException e)
		{
			LogUtil.e("DATABASE", "数据库错误", e);
		}
		items.add(new DetailItem(2, "payWay", "付款方式", defaultPayType, arrPayTypes));
		items.add(new DetailItem(2, "invoiceStatus", "开票状态", defaultStatus, arrInvoicStatus));
		items.add(new DetailItem(3, "comment", "edit", "备注", ""));
		mPaybackAddBase.setItems(items);
	}
	
	@Override
	protected void saveData()
	{
		try
		{
			addProgress();
			// On success the activity is finished; server errors go to the shared
			// SaveErrorResponseHandler.
			InterfaceManagerOrder.addOrderPayment(getActivity(), newPayment,
					new ISuccessResponseHandler<Object>()
					{
						@Override
						public void success(Object retObj) throws Exception
						{
							if ("role_boss".equals(userAccount.getRoleCode()))
							{
							}
							getActivity().finish();
						}
					}, new CrmBaseTitleBarLoadDataFragment.SaveErrorResponseHandler());
		}
		catch (Exception e)
		{
			// Exceptions raised while starting the request are only logged, so the user gets no
			// message.
			LogUtil.e("DATA", "数据提交错误", e);
		}
	}
	
	@Override
	protected void getDataFromView()
	{
		// A new object is built on every call, so values from an earlier failed attempt do not
		// carry over.
		newPayment = new OrderPaymentInfo();
		newPayment.setOrderId(currentContractId);
		// 金额
		String amount = mPaybackAddBase.getValue("amount");
		// The amount maps as follows: "300" becomes 300, "12.5" or "abc" makes parseInt throw and
		// gives -1, and an empty field gives 0. validate then rejects both 0 and -1 with different
		// toasts.
		if(!TextUtils.isEmpty(amount)){
			try
			{
				newPayment.setAmount(Integer.parseInt(amount));
			}
			catch (Exception ex)
			{
				newPayment.setAmount(-1);
			}
		}
		else
		{
			newPayment.setAmount(0);
		}
		
		
		// 日期设置
		newPayment.setPayDate(System.currentTimeMillis() / 1000);
		//付款方式
		newPayment.setPayWay(mPaybackAddBase.getValue("payWay"));;
		// 收款人
		newPayment.setCollectionUserId(userAccount.getId());
		//开票状态
		newPayment.setInvoiceStatus(mPaybackAddBase.getValue("invoiceStatus"));
		// 备注
		newPayment.setRemark(mPaybackAddBase.getValue("comment").trim());
		
		// The plan id set is read from the same contract extra used for currentContractId.
		newPayment.setPaymentPlanIdSet(((Order) getActivity().getIntent().getSerializableExtra("contract")).getPlanIdSet());
	}
	
	@Override
	protected boolean validate()
	{
		// The checks run in order; the first one that fails shows its toast, and the method
		// returns false.
		boolean valid = false;
		if (newPayment.getPayDate() == 0)
		{
			ToastUtil.msgShow(getActivity(), "请填写回款日期", 0);
		}
		else if (newPayment.getAmount() == 0)
		{
			ToastUtil.msgShow(getActivity(), "请填写回款金额", 0);
		}
		else if (newPayment.getAmount() < 0)
		{
			ToastUtil.msgShow(getActivity(), "请填写正确的回款金额", 0);
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	
	@Override
	public void refreshData()
	{
	}
	
	@Override
	protected void setTitleBarTitles()
	{
		super.setOnlyOneTitle("新增回款详情");
	}
	
	@Override
	protected void setTitleBarLeftBtn()
	{
		super.setLeftBtnCancel();
	}

}
