/*
 * Shows a read-only view of one payment that the list screen passes in the intent under "payback".
 * There are three sections: the main fields, an invoice section that is filled only when the
 * invoice status equals "已开票", and a remark section. initData makes no network call; it only posts
 * MSG_WHAT_REFRSH_VIEW to mHandler, because all the data already arrived with the intent.
 * Collector and handler ids are turned into names through getUserNameById, which reads the local
 * user cache.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.order.OrderInvoiceRecord;
import com.daldelor.mobilecrm.model.order.OrderPaymentInfo;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import roboguice.inject.InjectView;

/**
 * 回款详情页
 * 
 */
public class SalesContractPaybackDetailFragment extends CrmBaseTitleBarLoadDataFragment
{
	/**
	 * Main section: amount, date, payment method, collector and invoice status.
	 */
	@InjectView(R.id.paybackDetailBase)
	private CrmDetailView mContractPlanDetailBase;
	/**
	 * Invoice section; it stays empty unless refreshView finds at least one invoice record.
	 */
	@InjectView(R.id.invoiceStatusLayout)
	private CrmDetailView mInvoiceStatusLayout;
	/**
	 * Remark section.
	 */
	@InjectView(R.id.paybackMore)
	private CrmDetailView mContractPlanMore;
	private OrderPaymentInfo currentPayback;
	/**
	 * Stays 0 when the intent carries no payback.
	 */
	private long paybackId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_contract_payback_detail, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		((FragmentContainerActivity) getActivity()).setProgress(new ProgressTitleUtil(mTitleBar));
		mProgress = ((FragmentContainerActivity) getActivity()).getProgress();
		// The key matches INTENT_CURRENT_PAYBACK, under which the list fragment sends the tapped
		// payment.
		currentPayback = (OrderPaymentInfo) (getActivity().getIntent()
				.getSerializableExtra("payback"));
		if (currentPayback != null)
		{
			paybackId = currentPayback.getId();
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void initData()
	{
		mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
	}
	
	@Override
	protected void refreshView()
	{
		List<DetailItem> items = new ArrayList<DetailItem>();
		List<DetailItem> itemsMore = new ArrayList<DetailItem>();
		// With no payment in the intent, none of the three sections is given items.
		if (currentPayback != null)
		{
			// 回款金额
			items.add(new DetailItem(1, "payAmount", "content", "回款金额（元）",
					String.valueOf(currentPayback.getAmount())));
			// 回款日期
			String theDate = DateUtil.dateToString(currentPayback.getPayDate());
			items.add(new DetailItem(2, "payDate", "content", "回款日期", theDate));
			// 付款方式
			items.add(new DetailItem(3, "payWay", "content", "付款方式",
					currentPayback.getPayWay()));
			// 收款人
			items.add(new DetailItem(3, "collectionUser", "content", "收款人",
					getUserNameById(currentPayback.getCollectionUserId())));
			// 开票状态
			items.add(new DetailItem(4, "invoiceStatus", "content", "开票状态",
					currentPayback.getInvoiceStatus()));
			// 付款方式
			items.add(new DetailItem(4, "payWay", "content", "付款方式",
					currentPayback.getPayWay()));
			mContractPlanDetailBase.setItems(items);
			// The comparison is exact, so any other status string, or null, skips the whole
			// invoice section.
			if ("已开票".equals(currentPayback.getInvoiceStatus()))
			{
				String recordString = "";
				List<OrderInvoiceRecord> invoiceRecords = new ArrayList<OrderInvoiceRecord>();
				JSONArray array;
				try
				{
					array = new JSONArray(recordString);
					if (array != null)
					{
						// Each array element is parsed into an OrderInvoiceRecord. A parse error
						// is logged and keeps only the records added before it.
						for (int i = 0; i < array.length(); i++)
						{
							OrderInvoiceRecord objTemp = new OrderInvoiceRecord();
							objTemp.fromJsonObject(array.getJSONObject(i));
							// 发票登记
							invoiceRecords.add(objTemp);
						}
					}
				}
				catch (JSONException e)
				{
					LogUtil.e("DATA", "JSON解析错误", e);
				}
				catch (Exception e)
				{
					LogUtil.e("DATA", "JSON解析错误", e);
				}
				// Only the first record is shown, even when several were parsed.
				if (invoiceRecords != null && !invoiceRecords.isEmpty())
				{
					OrderInvoiceRecord invoiceRecord = invoiceRecords.get(0);
					List<DetailItem> itemsRecord = new ArrayList<DetailItem>();
					// 开票金额（元）
					itemsRecord
							.add(new DetailItem(1, "amount", "content", "开票金额（元）",
									String.valueOf(invoiceRecord.getAmount())));
					// 开票日期
					String dateInvoice = DateUtil.dateToString(invoiceRecord.getInvoiceDate());
					itemsRecord
							.add(new DetailItem(2, "invoiceDate", "content", "开票日期",
									dateInvoice));
					// 票据类型
					itemsRecord.add(new DetailItem(2, "invoiceType", "content",
							"票据类型", String.valueOf(invoiceRecord.getInvoiceType())));
					// 票据内容
					itemsRecord.add(new DetailItem(3, "content", "content", "票据内容",
							String.valueOf(invoiceRecord.getContent())));
					// 票据号码
					itemsRecord.add(new DetailItem(4, "invoiceNum", "content", "票据号码",
							String.valueOf(invoiceRecord.getInvoiceNum())));
					// 经手人
					itemsRecord.add(new DetailItem(4, "dealUser", "content", "经手人",
							getUserNameById(invoiceRecord.getDealUserId())));
					mInvoiceStatusLayout.setItems(itemsRecord);
				}
			}
			// 备注
			itemsMore.add(new DetailItem(5, "comment", "content", "备注",
					currentPayback.getRemark()));
			mContractPlanMore.setItems(itemsMore);
		}
	}
	
	/**
	 * Returns "" when the id has no cached user or the database query throws. For example, an id
	 * missing from the cache shows an empty collector name instead of an error.
	 */
	private String getUserNameById(long userId)
	{
		String userName = "";
		// 转化为名字
		try
		{
			User userAccount = cacheDaoHelper.getUserAccountById(userId);
			if (userAccount != null)
			{
				userName = userAccount.getUserName();
			}
		}
		catch (SQLException e)
		{
			LogUtil.e("DATABASE", "数据库错误", e);
		}
		return userName;
	}
	
	@Override
	public void refreshData()
	{
	}
	
	@Override
	protected void setTitleBarTitles()
	{
		super.setOnlyOneTitle("回款详情");
	}
	
	@Override
	protected void setTitleBarLeftBtn()
	{
		super.setLeftBtnBack();
	}
	
	/**
	 * Left empty, so the detail screen has no right-hand action.
	 */
	@Override
	protected void setTitleBarRightBtn()
	{
	}
}
