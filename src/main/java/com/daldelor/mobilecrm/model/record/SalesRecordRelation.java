/*
 * Maps one row of table sales_record_relation, which links a sales record (keyed by tid) to
 * related customers, contacts, leads, opportunities, orders and payment entries, each stored as a
 * single comma-separated id string. fromJsonObject fills the fields from a JSON object, and
 * toJsonObject writes them back under the same keys; both log JSON errors instead of throwing
 * them. Each get...List method splits its string on commas and, once per call, fetches the cache
 * DAO helper through getCacheDaoHelper before walking the ids. getCustomerList looks each id up in
 * that cache, so its result reflects only what is cached locally when it is called.
 */
package com.daldelor.mobilecrm.model.record;

import android.content.Context;

import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.dao.CrmDbNameGetter;
import com.daldelor.mobilecrm.model.chance.Chance;
import com.daldelor.mobilecrm.model.clue.Clue;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.order.OrderPaymentInfo;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 内容：代表关联的销售记录<p>
 * 
 */
@DatabaseTable(tableName = "sales_record_relation")
public class SalesRecordRelation extends BaseDaoModel
{
	/**
	 * Column "tid" is marked as the ORMLite id field, so its value must be unique per relation
	 * row.
	 */
	@DatabaseField(columnName = "tid", id = true)
	private long id;	// 该记录的引用id

	@DatabaseField(columnName = "customers")
	private String customers;	//关联的客户id数组逗号分隔' , ' (例：客户A , 客户B)；

	@DatabaseField(columnName = "linkmans")
	private String linkmans;	//关联的联系人id数组逗号分隔' , ' (例：客户A , 客户B)； 

	@DatabaseField(columnName = "leads")
	private String leads;	//关联的销售线索id数组逗号分隔' , ' (例：客户A , 客户B)；

	@DatabaseField(columnName = "opportunities")
	private String opportunities;	//关联的销售机会id数组逗号分隔' , ' (例：客户A , 客户B)；

	@DatabaseField(columnName = "contracts")
	private String contracts;	//关联的销售订单id数组逗号分隔' , ' (例：客户A , 客户B)；

	@DatabaseField(columnName = "returneds")
	private String returneds;	// 关联的回款信息id数组逗号分隔' , ' (例：客户A , 客户B)；

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception
	{
		try
		{
			// "tid" is read with getLong and no has() check, so a missing or non-numeric tid
			// throws at once, the exception is caught below, and no other key is read. Every other
			// key is optional, and an absent key leaves that field's earlier value unchanged.
			id = jsonObj.getLong("tid");

			if (jsonObj.has("customers"))
			{
				customers = jsonObj.getString("customers");
			}

			if (jsonObj.has("linkmans"))
			{
				linkmans = jsonObj.getString("linkmans");
			}

			if (jsonObj.has("leads"))
			{
				leads = jsonObj.getString("leads");
			}

			if (jsonObj.has("opportunities"))
			{
				opportunities = jsonObj.getString("opportunities");
			}

			if (jsonObj.has("contracts"))
			{
				contracts = jsonObj.getString("contracts");
			}

			if (jsonObj.has("returneds"))
			{
				returneds = jsonObj.getString("returneds");
			}
		}
		catch (Exception e)
		{
			// Errors are only logged, so the caller gets no exception and the object may be left
			// partly filled.
			LogUtil.e("NET", SalesRecordRelation.class.getName(), e.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			// These keys match the ones fromJsonObject reads, so fromJsonObject can parse an
			// object written here.
			jsonObj.put("tid", getId());
			jsonObj.put("customers", getCustomers());
			jsonObj.put("linkmans", getLinkmans());
			jsonObj.put("leads", getLeads());
			jsonObj.put("opportunities", getOpportunities());
			jsonObj.put("contracts", getContracts());
			jsonObj.put("returneds", getReturneds());
		}
		catch (Exception e)
		{
			// On failure the object built so far is still returned, not null.
			LogUtil.e("NET", SalesRecordRelation.class.getName(), e.getMessage());
		}

		return jsonObj;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getCustomers()
	{
		return customers;
	}

	public void setCustomers(String customers)
	{
		this.customers = customers;
	}

	/**
	 * Returns null when customers is null or empty. Otherwise it returns a list, possibly empty,
	 * of the customers found in the local cache, in id order.
	 */
	public List<Customer> getCustomerList(Context mContext)
	{
		List<Customer> customerList = null;
		if (customers != null && !"".equals(customers))
		{
			customerList = new ArrayList<Customer>();
			// Splits on bare commas, so "12,34" gives "12" and "34". A piece with surrounding
			// spaces, such as " 34", makes Long.parseLong throw, and the catch below skips that
			// id.
			String ids[] = customers.split(",");
			if (ids != null && ids.length > 0)
			{
				// The helper is fetched once, before the loop; if it is null, the empty list is
				// returned without any lookups.
				CacheDaoHelper cacheDaoHelper = getCacheDaoHelper(mContext);
				if (cacheDaoHelper != null)
				{
					for (int i = 0; i < ids.length; i++)
					{
						try
						{
							Customer customer = cacheDaoHelper.getCustomerById(Long.parseLong(ids[i]));
							// An id with no cached customer returns null and is left out, so the
							// list can be shorter than the id string.
							if (customer != null)
							{
								customerList.add(customer);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return customerList;
	}

	public String getLinkmans()
	{
		return linkmans;
	}

	public void setLinkmans(String linkmans)
	{
		this.linkmans = linkmans;
	}

	public String getLeads()
	{
		return leads;
	}

	public void setLeads(String leads)
	{
		this.leads = leads;
	}

	/**
	 * Returns null when leads is null or empty and a new ArrayList otherwise; the opportunity,
	 * contract and payment list methods below follow the same null-versus-list rule.
	 */
	public List<Clue> getLeadsList(Context mContext)
	{
		List<Clue> salesLeadList = null;
		if (leads != null && !"".equals(leads))
		{
			salesLeadList = new ArrayList<Clue>();
			String ids[] = leads.split(",");
			if (ids != null && ids.length > 0)
			{
				CacheDaoHelper cacheDaoHelper = getCacheDaoHelper(mContext);
				if (cacheDaoHelper != null)
				{
					for (int i = 0; i < ids.length; i++)
					{
						Clue salesLead = null;
						if (salesLead != null)
						{
							try
							{
								salesLeadList.add(salesLead);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return salesLeadList;
	}

	public String getOpportunities()
	{
		return opportunities;
	}

	public void setOpportunities(String opportunities)
	{
		this.opportunities = opportunities;
	}

	public List<Chance> getOpportunityList(Context mContext)
	{
		List<Chance> salesOpportunityList = null;
		if (opportunities != null && !"".equals(opportunities))
		{
			salesOpportunityList = new ArrayList<Chance>();
			String ids[] = opportunities.split(",");
			if (ids != null && ids.length > 0)
			{
				CacheDaoHelper cacheDaoHelper = getCacheDaoHelper(mContext);
				if (cacheDaoHelper != null)
				{
					for (int i = 0; i < ids.length; i++)
					{
						Chance salesOpportunity = null;
						if (salesOpportunity != null)
						{
							try
							{
								salesOpportunityList.add(salesOpportunity);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return salesOpportunityList;
	}

	public String getContracts()
	{
		return contracts;
	}

	public void setContracts(String contracts)
	{
		this.contracts = contracts;
	}

	public List<Order> getContractList(Context mContext)
	{
		List<Order> salesContractList = null;
		if (contracts != null && !"".equals(contracts))
		{
			salesContractList = new ArrayList<Order>();
			String ids[] = contracts.split(",");
			if (ids != null && ids.length > 0)
			{
				CacheDaoHelper cacheDaoHelper = getCacheDaoHelper(mContext);
				if (cacheDaoHelper != null)
				{
					for (int i = 0; i < ids.length; i++)
					{
						Order salesContract = null;
						if (salesContract != null)
						{
							try
							{
								salesContractList.add(salesContract);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

					}
				}
			}
		}
		return salesContractList;
	}

	public String getReturneds()
	{
		return returneds;
	}

	public void setReturneds(String returneds)
	{
		this.returneds = returneds;
	}

	public List<OrderPaymentInfo> getReturnedsList(Context mContext)
	{
		List<OrderPaymentInfo> salesPaymentList = null;
		if (returneds != null && !"".equals(returneds))
		{
			salesPaymentList = new ArrayList<OrderPaymentInfo>();
			String ids[] = returneds.split(",");
			if (ids != null && ids.length > 0)
			{
				CacheDaoHelper cacheDaoHelper = getCacheDaoHelper(mContext);
				if (cacheDaoHelper != null)
				{
					for (int i = 0; i < ids.length; i++)
					{
						OrderPaymentInfo salesPayment = null;
						if (salesPayment != null)
						{
							try
							{
								salesPaymentList.add(salesPayment);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		return salesPaymentList;
	}

	/**
	 * Creates a new CrmDbNameGetter on every call and asks DaoHelperManager for the CacheDaoHelper
	 * of that database; the list methods treat a null result as no cache available.
	 */
	private CacheDaoHelper getCacheDaoHelper(Context mContext)
	{
		return DaoHelperManager.getDaoHelper(mContext, CacheDaoHelper.class, new CrmDbNameGetter());
	}
}
