/*
 * Holds a user's performance figures as plain long values: sales, payments, visits, new customers
 * and new orders for the current and the last month, totals for all time, the year and the month,
 * and customer and order counts. fromJsonObject copies each figure from the key of the same name
 * when that key is present, and the getters and setters just read and write the fields.
 * toJsonObject returns an empty object, so these figures do not survive a round trip through JSON.
 */
package com.daldelor.mobilecrm.model.record;

import com.daldelor.raf.model.BaseModel;

import org.json.JSONObject;

/**
 * 用户业绩
 *
 */
public class UserPerformance extends BaseModel
{
	/**
	 * The first ten fields pair each current-month figure with its last-month counterpart, such as
	 * saleAmount with lastSaleAmount. All of them stay 0 until fromJsonObject or a setter changes
	 * them.
	 */
	private long saleAmount; //本月销售额
	private long returnAmount; //本月回款额
	private long visitCount; //本月拜访次数
	private long customerCount; //本月新增客户
	private long ordersCount; //本月新增订单
	private long lastSaleAmount; //上月销售额
	private long lastReturnAmount; //上月回款额
	private long lastVisitCount; //上月拜访次数
	private long lastCustomerCount; //上月新增客户
	private long lastOrdersCount; //上月新增订单

	/**
	 * The aggregate figures are also stored as whole longs, so any fractional part sent in the
	 * JSON is lost during parsing.
	 */
	private long allSaleCount; //总销售数量（金额）
	private long allReturnCount; //总回款(金额)
	private long yearSaleCount; //年销售数量（金额）
	private long yearReturnCount; //年回款额(金额)
	private long monthSaleCount; //月销售数量（金额）
	private long monthReturnCount; //月回款额(金额)
	private long allCustomer; //所有客户
	private long dealCustomer; //成交了的客户
	private long purposeCustomer; //意向客户
	private long latentCustomer; //潜在客户
	private long allOrders; //所有订单
	private long dealOrders; //已经成交了的订单

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception
	{
		// Every key is optional, and a missing one leaves its field as it was, which is 0 for a
		// new object. getLong converts numbers and numeric strings and drops the fraction, so
		// 1234.56 or "1234.56" becomes 1234. A non-numeric value throws JSONException, which is
		// not caught here; it stops parsing and leaves the later fields unset.
		if (jsonObj.has("saleAmount"))
			this.saleAmount = jsonObj.getLong("saleAmount");
		if (jsonObj.has("returnAmount"))
			this.returnAmount = jsonObj.getLong("returnAmount");
		if (jsonObj.has("visitCount"))
			this.visitCount = jsonObj.getLong("visitCount");
		if (jsonObj.has("customerCount"))
			this.customerCount = jsonObj.getLong("customerCount");
		if (jsonObj.has("ordersCount"))
			this.ordersCount = jsonObj.getLong("ordersCount");
		if (jsonObj.has("lastSaleAmount"))
			this.lastSaleAmount = jsonObj.getLong("lastSaleAmount");
		if (jsonObj.has("lastReturnAmount"))
			this.lastReturnAmount = jsonObj.getLong("lastReturnAmount");
		if (jsonObj.has("lastVisitCount"))
			this.lastVisitCount = jsonObj.getLong("lastVisitCount");
		if (jsonObj.has("lastCustomerCount"))
			this.lastCustomerCount = jsonObj.getLong("lastCustomerCount");
		if (jsonObj.has("lastOrdersCount"))
			this.lastOrdersCount = jsonObj.getLong("lastOrdersCount");

		// The aggregate keys are handled the same way; a key spelled differently from its field
		// name is silently ignored.
		if (jsonObj.has("allSaleCount"))
			this.allSaleCount = jsonObj.getLong("allSaleCount");
		if (jsonObj.has("allReturnCount"))
			this.allReturnCount = jsonObj.getLong("allReturnCount");
		if (jsonObj.has("yearSaleCount"))
			this.yearSaleCount = jsonObj.getLong("yearSaleCount");
		if (jsonObj.has("yearReturnCount"))
			this.yearReturnCount = jsonObj.getLong("yearReturnCount");
		if (jsonObj.has("monthSaleCount"))
			this.monthSaleCount = jsonObj.getLong("monthSaleCount");
		if (jsonObj.has("monthReturnCount"))
			this.monthReturnCount = jsonObj.getLong("monthReturnCount");
		if (jsonObj.has("allCustomer"))
			this.allCustomer = jsonObj.getLong("allCustomer");
		if (jsonObj.has("dealCustomer"))
			this.dealCustomer = jsonObj.getLong("dealCustomer");
		if (jsonObj.has("purposeCustomer"))
			this.purposeCustomer = jsonObj.getLong("purposeCustomer");
		if (jsonObj.has("latentCustomer"))
			this.latentCustomer = jsonObj.getLong("latentCustomer");
		if (jsonObj.has("allOrders"))
			this.allOrders = jsonObj.getLong("allOrders");
		if (jsonObj.has("dealOrders"))
			this.dealOrders = jsonObj.getLong("dealOrders");
	}

	@Override
	public JSONObject toJsonObject() throws Exception
	{
		// Returns a new empty JSONObject on each call and writes no fields, so passing this output
		// to fromJsonObject changes nothing.
		return new JSONObject();
	}

	/**
	 * Each getter returns the last parsed or set value with no conversion, and each setter
	 * overwrites it. Nothing checks consistency between fields, for example that dealCustomer is
	 * at most allCustomer.
	 */
	public long getSaleAmount()
	{
		return saleAmount;
	}

	public void setSaleAmount(long saleAmount)
	{
		this.saleAmount = saleAmount;
	}

	public long getReturnAmount()
	{
		return returnAmount;
	}

	public void setReturnAmount(long returnAmount)
	{
		this.returnAmount = returnAmount;
	}

	public long getVisitCount()
	{
		return visitCount;
	}

	public void setVisitCount(long visitCount)
	{
		this.visitCount = visitCount;
	}

	public long getCustomerCount()
	{
		return customerCount;
	}

	public void setCustomerCount(long customerCount)
	{
		this.customerCount = customerCount;
	}

	public long getOrdersCount()
	{
		return ordersCount;
	}

	public void setOrdersCount(long ordersCount)
	{
		this.ordersCount = ordersCount;
	}

	public long getLastSaleAmount()
	{
		return lastSaleAmount;
	}

	public void setLastSaleAmount(long lastSaleAmount)
	{
		this.lastSaleAmount = lastSaleAmount;
	}

	public long getLastReturnAmount()
	{
		return lastReturnAmount;
	}

	public void setLastReturnAmount(long lastReturnAmount)
	{
		this.lastReturnAmount = lastReturnAmount;
	}

	public long getLastVisitCount()
	{
		return lastVisitCount;
	}

	public void setLastVisitCount(long lastVisitCount)
	{
		this.lastVisitCount = lastVisitCount;
	}

	public long getLastCustomerCount()
	{
		return lastCustomerCount;
	}

	public void setLastCustomerCount(long lastCustomerCount)
	{
		this.lastCustomerCount = lastCustomerCount;
	}

	public long getLastOrdersCount()
	{
		return lastOrdersCount;
	}

	public void setLastOrdersCount(long lastOrdersCount)
	{
		this.lastOrdersCount = lastOrdersCount;
	}

	public long getAllSaleCount()
	{
		return allSaleCount;
	}

	public void setAllSaleCount(long allSaleCount)
	{
		this.allSaleCount = allSaleCount;
	}

	public long getAllReturnCount()
	{
		return allReturnCount;
	}

	public void setAllReturnCount(long allReturnCount)
	{
		this.allReturnCount = allReturnCount;
	}

	public long getYearSaleCount()
	{
		return yearSaleCount;
	}

	public void setYearSaleCount(long yearSaleCount)
	{
		this.yearSaleCount = yearSaleCount;
	}

	public long getYearReturnCount()
	{
		return yearReturnCount;
	}

	public void setYearReturnCount(long yearReturnCount)
	{
		this.yearReturnCount = yearReturnCount;
	}

	public long getMonthSaleCount()
	{
		return monthSaleCount;
	}

	public void setMonthSaleCount(long monthSaleCount)
	{
		this.monthSaleCount = monthSaleCount;
	}

	public long getMonthReturnCount()
	{
		return monthReturnCount;
	}

	public void setMonthReturnCount(long monthReturnCount)
	{
		this.monthReturnCount = monthReturnCount;
	}

	/**
	 * The four customer counts are independent fields, and none is derived from the others;
	 * allCustomer, for instance, is not computed as a sum.
	 */
	public long getAllCustomer()
	{
		return allCustomer;
	}

	public void setAllCustomer(long allCustomer)
	{
		this.allCustomer = allCustomer;
	}

	public long getDealCustomer()
	{
		return dealCustomer;
	}

	public void setDealCustomer(long dealCustomer)
	{
		this.dealCustomer = dealCustomer;
	}

	public long getPurposeCustomer()
	{
		return purposeCustomer;
	}

	public void setPurposeCustomer(long purposeCustomer)
	{
		this.purposeCustomer = purposeCustomer;
	}

	public long getLatentCustomer()
	{
		return latentCustomer;
	}

	public void setLatentCustomer(long latentCustomer)
	{
		this.latentCustomer = latentCustomer;
	}

	/**
	 * The order counts are independent too: allOrders and dealOrders are each kept exactly as
	 * received or set.
	 */
	public long getAllOrders()
	{
		return allOrders;
	}

	public void setAllOrders(long allOrders)
	{
		this.allOrders = allOrders;
	}

	public long getDealOrders()
	{
		return dealOrders;
	}

	public void setDealOrders(long dealOrders)
	{
		this.dealOrders = dealOrders;
	}
}
