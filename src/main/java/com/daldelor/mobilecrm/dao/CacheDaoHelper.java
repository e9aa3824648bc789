/*
 * Local ORMLite cache of companies, dictionaries, dictionary items, users and customers, held in
 * one SQLite database whose name and version come from the IDbNameGetter passed to the
 * constructor. The constructor fetches one Dao per entity. Methods that check their Dao for null
 * do nothing, or return null, when it is missing. Most list queries keep only rows with
 * delete_flag 0 and sort by time_stamp, newest first. The getMaxTimestamp methods read a table's
 * largest time_stamp, and the clear methods empty a whole table. The recursive subordinate lookup
 * builds its result in the shared subUserList field.
 */
package com.daldelor.mobilecrm.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.daldelor.mobilecrm.model.base.Dictionary;
import com.daldelor.mobilecrm.model.base.DictionaryItem;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.user.Company;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.dao.BaseCommonCacheDaoHelper;
import com.daldelor.raf.dao.IDbNameGetter;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CacheDaoHelper extends BaseCommonCacheDaoHelper {
	/**
	 * Fallback database name handed to the IDbNameGetter. CrmDbNameGetter replaces it with a
	 * per-user file name when a user is cached.
	 */
	public final static String DEFAULT_DATABASE_NAME = "cache.db";
	/**
	 * Schema version handed to the base helper. CrmDbNameGetter.getDbVersion returns this same
	 * constant whatever default it is given.
	 */
	public final static int DATABASE_VERSION = 51;
	
	private Dao<Company, Long> companyDao = null;
	private Dao<Dictionary, Long> dictionaryDao = null;
	private Dao<DictionaryItem, Long> dictionaryItemDao = null;
	private Dao<User, Long> userDao = null;
	private Dao<Customer, Long> customerDao = null;
	/**
	 * Instance-level accumulator. It is replaced at the start of each
	 * getAllSubUserAccountListByLeaderId call and appended to by recursionQueryUserList.
	 */
	private List<User> subUserList = null;
	
	private CacheDaoHelper(Context context, IDbNameGetter dbnameGetter) {
		super(context, dbnameGetter.getDbName(context, DEFAULT_DATABASE_NAME), dbnameGetter.getDbVersion(
				context, DATABASE_VERSION));
		
		// The Daos are fetched in order inside one try. If one lookup throws, the error is only
		// logged, and that Dao and every one after it stay null.
		try {
			companyDao = getDao(Company.class);
			dictionaryDao = getDao(Dictionary.class);
			dictionaryItemDao = getDao(DictionaryItem.class);
			userDao = getDao(User.class);
			customerDao = getDao(Customer.class);
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		
	}
	
	public void saveCompany(Company company) throws SQLException {
		if (companyDao != null) {
			// createOrUpdate inserts when no row has the entity's id and updates that row
			// otherwise, so saving the same object twice leaves a single row.
			companyDao.createOrUpdate(company);
		}
	}
	
	public Company getCompanyById(long id) throws SQLException {
		// Unlike the user and customer lookups, this returns the row even when its delete_flag is
		// set. It returns null only when the id is absent.
		return companyDao.queryForId(id);
	}
	
	public void clearCompany() throws SQLException {
		// Deletes every row of the table through the helper's connectionSource; the table itself
		// is kept.
		TableUtils.clearTable(connectionSource, Company.class);
	}

	
	public void saveDictionary(Dictionary dictionary) throws SQLException {
		if (dictionaryDao != null) {
			dictionaryDao.createOrUpdate(dictionary);
		}
	}
	
	/**
	 * Items are saved one at a time with no batch. If one save throws, the items before it are
	 * already stored and the rest are skipped.
	 */
	public void saveDictionaryList(List<Dictionary> dictionaries) throws SQLException {
		for (Dictionary dictionary : dictionaries) {
			saveDictionary(dictionary);
		}
	}
	
	public List<Dictionary> getDictionaryList() throws SQLException {
		List<Dictionary> dictionaries = null;
		if (dictionaryDao != null) {
			QueryBuilder<Dictionary, Long> qb = dictionaryDao.queryBuilder();
			// Only live rows, with delete_flag 0, are returned, and the newest time_stamp comes
			// first.
			qb.where().eq("delete_flag", 0);
			qb.orderBy("time_stamp", false);
			// The result stays null when dictionaryDao is null, so callers must handle both null
			// and an empty list.
			dictionaries = dictionaryDao.query(qb.prepare());
		}
		return dictionaries;
	}

	public long getMaxTimestampFromDictionary() throws SQLException {
		// Raw SQL returns the single largest time_stamp. For example, rows stamped 1200 and 1700
		// give 1700.
		return dictionaryDao.queryRawValue("select MAX(time_stamp) from dictionary");
	}
	
	public void clearDictionary() throws SQLException {
		TableUtils.clearTable(connectionSource, Dictionary.class);
	}

	
	public void saveDictionaryItem(DictionaryItem dictionaryItem)
			throws SQLException {
		if (dictionaryItemDao != null) {
			dictionaryItemDao.createOrUpdate(dictionaryItem);
		}
	}
	
	public void saveDictionaryItemList(List<DictionaryItem> dictionaryItems)
			throws SQLException {
		for (DictionaryItem dictionaryItem : dictionaryItems) {
			saveDictionaryItem(dictionaryItem);
		}
	}
	
	/**
	 * Returns the item names for one dictionary code, skipping deleted items, in ascending
	 * item_index order. For example, items indexed 2, 0 and 1 come back as the names of 0, 1 and
	 * 2. An unknown code gives an empty array.
	 */
	public String[] getDictionaryItemValueArrayByDictCode(String dictCode) throws SQLException {
		QueryBuilder<DictionaryItem, Long> qb = dictionaryItemDao.queryBuilder();
		qb.where().eq("dict_code", dictCode)
				.and()
				.eq("delete_flag", 0);
		qb.orderBy("item_index", true);
		List<DictionaryItem> items = dictionaryItemDao.query(qb
				.prepare());
		String[] ret = new String[items.size()];
		for(int i = 0; i < items.size(); i++){
			ret[i] = items.get(i).getItemName();
		}
		return ret;
	}
	
	public String[] getDictionaryItemValueArrayByCodeAndParam(String dictCode,
			String itemParam) throws SQLException {
		// queryForFieldValues ANDs the three equality conditions. Unlike the by-code variant, no
		// ordering is applied, so the names come in whatever order the database returns them.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dict_code", dictCode);
		params.put("item_param", itemParam);
		params.put("delete_flag", 0);
		List<DictionaryItem> items = dictionaryItemDao.queryForFieldValues(params);
		String[] ret = new String[items.size()];
		for(int i = 0; i < items.size(); i++){
			ret[i] = items.get(i).getItemName();
		}
		return ret;
	}

	public long getMaxTimestampFromDictionaryItem() throws SQLException {
		// The raw SQL names its own table, so the Dao it runs on only supplies the connection.
		return dictionaryDao.queryRawValue("select MAX(time_stamp) from dictionary_item");
	}
	
	public void clearDictionaryItem() throws SQLException {
		TableUtils.clearTable(connectionSource, DictionaryItem.class);
	}

	
	public void saveUserAccount(User userAccount) throws SQLException {
		if (userDao != null) {
			userDao.createOrUpdate(userAccount);
		}
	}
	
	public void saveUserAccountList(List<User> userAccounts) throws SQLException {
		for (User userAccount : userAccounts) {
			saveUserAccount(userAccount);
		}
	}
	
	public User getUserAccountById(long id) throws SQLException {
		User model = userDao.queryForId(id);
		// Soft-deleted users are hidden: a row with a non-zero delete_flag is returned as null,
		// the same as a missing id.
		if (model == null
				|| model.getDeleteFlag() != 0) {
			model = null;
		}
		return model;
	}
	
	public List<User> getUserAccountList() throws SQLException {
		List<User> userAccounts = null;
		if (userDao != null) {
			QueryBuilder<User, Long> qb = userDao.queryBuilder();
			qb.where().eq("delete_flag", 0);
			qb.orderBy("time_stamp", false);
			userAccounts = userDao.query(qb.prepare());
		}
		return userAccounts;
	}

	/**
	 * Keeps live users whose role code is role_boss or role_manager, whose status is 1 and whose
	 * id is not myselfId. For example, a boss with status 1, a manager with status 0 and a staff
	 * member yield only the boss.
	 */
	public List<User> getManagerAndBossUserListWithoutMyself(long myselfId) throws SQLException {
		List<User> userAccounts = getUserAccountList();
		List<User> managerAndBossUserList = new ArrayList<User>();
		if(userAccounts != null && userAccounts.size() > 0){
			for(User user : userAccounts){
				if(!("role_boss".equals(user.getRoleCode()) || "role_manager".equals(user.getRoleCode()))){
					continue;
				}
				if(user.getId() != myselfId &&
						user.getStatus() == 1){
					managerAndBossUserList.add(user);
				}
			}
		}
		// An empty result is returned as null, so callers get null both when no users are cached
		// and when none qualify.
		if(managerAndBossUserList != null && managerAndBossUserList.size() == 0){
			managerAndBossUserList = null;
		}
		return managerAndBossUserList;
	}
	
	/**
	 * Returns direct reports only: live rows whose leader_id equals the given id.
	 */
	public List<User> getSubUserAccountListByLeaderId(long leaderId) throws SQLException {
		List<User> subUserAccounts = null;
		if (userDao != null) {
			QueryBuilder<User, Long> qb = userDao.queryBuilder();
			qb.where().eq("leader_id", leaderId)
					.and()
					.eq("delete_flag",
							0);
			qb.orderBy("time_stamp", false);
			subUserAccounts = userDao.query(qb.prepare());
		}
		return subUserAccounts;
	}
	
	/**
	 * Walks the leader_id links level by level. The first level is leaderId's direct reports, and
	 * each later level holds the reports of the level before. It returns an empty list when there
	 * are none. When userDao is null, it returns whatever an earlier call left in subUserList.
	 */
	public List<User> getAllSubUserAccountListByLeaderId(long leaderId) throws SQLException {
		if (userDao != null) {
			subUserList = new ArrayList<User>();
			List<User> accounts = getSubUserAccountListByLeaderId(leaderId);
			if(accounts != null && accounts.size() > 0){
				recursionQueryUserList(accounts);
			}
		}
		return subUserList;
	}
	
	private void recursionQueryUserList(List<User> accounts) throws SQLException {
		// Each level is appended before its children are queried, so results are grouped by level.
		// For example, leader 1 with reports 2 and 3, where 2 has report 4, gives [2, 3, 4].
		subUserList.addAll(accounts);
		//存储子集的存储用户
		List<User> tempUserList = new ArrayList<User>();
		// One query runs per user on this level. The children of all of them are gathered into one
		// list for the next recursion step, and recursion stops at the first level with no
		// children.
		for(User user : accounts){
			List<User> temp = getSubUserAccountListByLeaderId(user.getId());
			if(temp != null && temp.size() > 0){
				tempUserList.addAll(temp);
			}
		}
		if(tempUserList != null && tempUserList.size() > 0){
			//递归调用
			recursionQueryUserList(tempUserList);
		}
	}
	
	public long getMaxTimestampFromUserAccount() throws SQLException {
		return userDao.queryRawValue("select MAX(time_stamp) from user");
	}
	
	public void clearUserAccount() throws SQLException {
		TableUtils.clearTable(connectionSource, User.class);
	}

	public void saveCustomer(Customer customer) throws SQLException {
		if (customerDao != null) {
			customerDao.createOrUpdate(customer);
		}
	}

	/**
	 * customers is final because the anonymous Callable reads it. Unlike the other list savers,
	 * every createOrUpdate here runs inside one callBatchTasks call.
	 */
	public void saveCustomerList(final List<Customer> customers) throws Exception {
		if (customerDao != null) {
			customerDao.callBatchTasks(new Callable<Void>() {
	            @Override
	            public Void call() throws Exception {
	            	for(Customer customer : customers){
	            		customerDao.createOrUpdate(customer);
	            	}
	                return null;
	            }
	        });
		}
	}

	/**
	 * Physically removes the row, whereas the read methods only filter on delete_flag. It returns
	 * the number of rows deleted, which is 0 for an unknown id.
	 */
	public int deleteCustomerById(long id) throws SQLException {
		return customerDao.deleteById(id);
	}
	
	public Customer getCustomerById(long id) throws SQLException {
		// A customer is treated as absent when it is missing or soft-deleted, as in
		// getUserAccountById.
		Customer model = customerDao.queryForId(id);
		if (model == null
				|| model.getDeleteFlag() != 0) {
			model = null;
		}
		return model;
	}

	public List<Customer> getCustomerList() throws SQLException {
		List<Customer> customers = null;
		if (customerDao != null) {
			QueryBuilder<Customer, Long> qb = customerDao.queryBuilder();
			qb.where().eq("delete_flag", 0);
			qb.orderBy("time_stamp", false);
			customers = customerDao.query(qb.prepare());
		}
		return customers;
	}
	
	/**
	 * Narrows the live customers by customer_type. The variants below put customer_flag,
	 * manager_id or parent_id into the same AND chain with delete_flag 0, and all of them sort
	 * newest first.
	 */
	public List<Customer> getCustomerListByType(int type) throws SQLException {
		List<Customer> customers = null;
		if (customerDao != null) {
			QueryBuilder<Customer, Long> qb = customerDao.queryBuilder();
			qb.where().eq("customer_type", type)
					.and()
					.eq("delete_flag",
							0);
			qb.orderBy("time_stamp", false);
			customers = customerDao.query(qb.prepare());
		}
		return customers;
	}
	
	public List<Customer> getCustomerListByFlag(int flag) throws SQLException {
		List<Customer> customers = null;
		if (customerDao != null) {
			QueryBuilder<Customer, Long> qb = customerDao.queryBuilder();
			qb.where().eq("customer_flag", flag)
					.and()
					.eq("delete_flag",
							0);
			qb.orderBy("time_stamp", false);
			customers = customerDao.query(qb.prepare());
		}
		return customers;
	}

	/**
	 * Both type and flag must match. For example, type 1 with flag 2 excludes a type 1 customer
	 * flagged 3.
	 */
	public List<Customer> getCustomerListByTypeAndFlag(int type, int flag) throws SQLException {
		List<Customer> customers = null;
		if (customerDao != null) {
			QueryBuilder<Customer, Long> qb = customerDao.queryBuilder();
			qb.where().eq("customer_type", type)
					.and().eq("customer_flag", flag)
					.and().eq("delete_flag", 0);
			qb.orderBy("time_stamp", false);
			customers = customerDao.query(qb.prepare());
		}
		return customers;
	}

	public List<Customer> getMyManagerCustomerListByFlag(int flag, long managerId) throws SQLException {
		List<Customer> customers = null;
		if (customerDao != null) {
			QueryBuilder<Customer, Long> qb = customerDao.queryBuilder();
			qb.where().eq("customer_flag", flag).and()
				.eq("delete_flag", 0)
				.and().eq("manager_id", managerId);
			qb.orderBy("time_stamp", false);
			customers = customerDao.query(qb.prepare());
		}
		return customers;
	}

	public List<Customer> getMyManagerCustomerList(long managerId) throws SQLException {
		List<Customer> customers = null;
		if(customerDao != null){
			QueryBuilder<Customer, Long> qb = customerDao.queryBuilder();
			qb.where().eq("delete_flag", 0)
			.and().eq("manager_id", managerId);
			qb.orderBy("time_stamp", false);
			customers = customerDao.query(qb.prepare());
		}
		return customers;
	}
	
	public List<Customer> getCustomerListByParentId(long parentId) throws SQLException {
		List<Customer> customers = null;
		if(customerDao != null){
			QueryBuilder<Customer, Long> qb = customerDao.queryBuilder();
			qb.where().eq("delete_flag", 0)
			.and().eq("parent_id", parentId);
			qb.orderBy("time_stamp", false);
			customers = customerDao.query(qb.prepare());
		}
		return customers;
	}
	
	public long getMaxTimestampFromCustomer() throws SQLException {
		// Same raw MAX query as the other tables, here against the customer table.
		return customerDao.queryRawValue("select MAX(time_stamp) from customer");
	}
	
	public void clearCustomer() throws SQLException {
		TableUtils.clearTable(connectionSource, Customer.class);
	}
}
