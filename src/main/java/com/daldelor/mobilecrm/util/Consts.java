/*
 * Holds shared string and number constants that the app uses in place of literals: config and
 * cache names, flag and current-selection keys, verification-code kinds, intent parameter names,
 * push record types, the page size, role names and the nested sales-statistics codes. Nothing here
 * computes anything. Each value matters only as the exact text or number that other code compares
 * against, so editing a value changes what matches.
 */
package com.daldelor.mobilecrm.util;

public class Consts {

	/**
	 * These five are config and cache identifiers; only the string value matters, so a changed
	 * value no longer matches data or lookups that used the old text.
	 */
	public static final String APP_CONFIG = "app_config";
	public static final String APP_USER_LOG = "app_user_log";
	public static final String USER_CONFIG = "user_config";
	public static final String APP_CACHE = "app_cache";
	public static final String VERSION_CONFIG = "version_config";
	
	/**
	 * These are keys only; the type of value that goes with each one is decided by the code that
	 * stores or reads it, not here.
	 */
	public static final String IS_LOGINED = "isLogined";
	public static final String IS_NEW_RECORD = "isNewRecord";
	public static final String IS_ONLINE = "isOnline";
    /**
     * KEY_TYPE_RECORD shares the KEY_TYPE_ prefix of the push record types further down but is
     * declared apart from them.
     */
    public static final String KEY_TYPE_RECORD="customer_visit_record";
    /**
     * CLASS_TYPE_ values name record kinds as strings; comparisons are exact, so case and spelling
     * must stay as written.
     */
    public static final String CLASS_TYPE_CUSTOMER_VISIT_RECORD="customerVisitRecord";
    public static final String CLASS_TYPE_COLLEAGUE="colleagueInfo";
    public static final String CLASS_TYPE_ORDER_VISIT_RECORD="odersVisitRecord";
    
    public static final String CURRENT_GOAL_ID = "currentGoalId";
    public static final String CHANCE_MANAGER_TYPE = "chanceType";
    public static final String CURRENT_USER_TYPE = "currentUserType";
    public static final String CUSTOMER_NEED_REFRESH_LIST = "isNeedRefreshList";
    public static final String CURRENT_PRODUCT_TYPE="currentProductType";
    public static final String TODO_TYPE="todoType";
    public static final String IS_EXIST_UPDATE="isExistUpdate";
    public static final String SALES_LEAD_DISPOSE_TYPE="salesLeadDisposeType";
    public static final String CURRENT_CUSTOMER_MANAGER_TYPE="currentCustomerType";
    public static final String CURRENT_ENTERPRISE_CONTACT_ID="currentEnterpriseContactId";
    
    public static final String CURRENT_PRODUCT_ID="currentProductId";
    public static final String IS_RECEIVE_PUSH="isReceivePush";
    public static final String CURRENT_SMSECODE_CONTENT="currentSmsCodeContent";
    
    public static final String CURRENT_CONTACT_SOURCE_ID="currentContactSourceId";
    public static final String CURRENT_CONTACT_SOURCE="currentContactSource";
    public static final String CURRENT_PRODUCT_RELATIONID="currentProductRelationid";
    public static final String CURRENT_FILE_RELATIONID="currentFileRelationid";
    public static final String IS_EXPERIENCE_ACCOUNT="isExperienceAccount";
    public static final String IS_CUSTOMER_LEVEL_CHANGE="isCustomerLevelChange";//客户层级变更标志
    public static final String IS_HISTORY_ORDER="isHistoryOrder";
    public static final String CURRENT_CONTRACT_ID="currentContractId";
    public static final String CURRENT_FILE_TYPE="currentFileType";
    
    /**
     * Each auth-code identifier is a distinct string, so one code kind cannot be mistaken for
     * another.
     */
    public static final String AUTH_CODE_ACTIVATE="authcodeActivate";//激活验证码标识
    public static final String AUTH_CODE_REGISTER="authcodeOfficiallyOpened";//注册验证码标识
    public static final String AUTH_CODE_EXPERIENCE="authcodeExperience";//体验验证码标识
    public static final String AUTH_CODE_FORGET_PASSWORD="authcodeForgetPassword";//忘记密码验证码标识
    public static final String AUTH_CODE_UPDATE_PASSWORD="authcodeUpdatePassword";//修改密码验证码标识
    /**
     * 传参CONST
     */
    public static final String FRAGMENT_NAME="FRAGMENT_NAME";
    public static final String INTENT_KEY_NEED_REFRESH="needRefresh";
    public static final String INTENT_PARAM_CUSTOMER_ID="customerId";
    
    public static final String INTENT_KEY_ITEMID="itemid";    
    /**
     * PUSH KEY CONST
     */
    public static final String KEY_TYPE_LEAFLET="leaflet_base_info";//推广素材
    public static final String KEY_TYPE_COLLEAGUE="colleague_info";//同事
    public static final String KEY_TYPE_COMPANY="sys_company";//公司
    public static final String KEY_TYPE_USER="sys_user";//用户
    public static final String KEY_TYPE_CUSTOMER="customer_info";//客户
    public static final String KEY_TYPE_CHANCE="chance_info";//商机
    public static final String KEY_TYPE_PRODUCT="product_info";//产品
    public static final String KEY_TYPE_ORDER="orders_info";//订单
    public static final String KEY_TYPE_CLUE="clue_info";//销售线索
    public static final String KEY_TYPE_TODO="task_send_info";//待办
    public static final String KEY_TYPE_SALES_LOG="log_sales_log";//销售管家
    public static final String KEY_TYPE_PUSH_TODO="todo_info";//平台商待办
    
    /** 每页数据数量 */
    public static final int PAGE_NUMBER = 10;
    /**
     * Role identifiers, compared as exact strings.
     */
    public static final String ROLE_SALER="role_saler";
    public static final String ROLE_STAFF="role_staff";
    public static final String ROLE_MANAGER="role_manager";
    public static final String ROLE_BOSS="role_boss";
    
  	/**
  	 * Keys and numeric codes for sales statistics. The three *_KEY strings name parameters. The
  	 * int codes fill separate ranges (RANGE_ 1–2, PORJECT_ 3–6, STATICES_ENTERPRISE and
  	 * STATICES_MEMBER 7–8), so no two codes in this class share a value.
  	 */
  	public static class SalesStatisticConsts{
    	public static final String STATICES_PROJECT_KEY="statices_project_key";
    	public static final String STATICES_RANGE_KEY="statices_range_key";
    	public static final String STATICES_TYPE_KEY="statices_type";
    	
    	public static final int STATICES_ENTERPRISE=7;
    	public static final int STATICES_MEMBER=8;
    	
    	public static final int RANGE_MONTH=1;
    	public static final int RANGE_TOTAL=2;
    	
    	public static final int  PORJECT_SALE=3;
    	public static final int  PORJECT_CUSTOMER=4;
    	public static final int  PORJECT_OPPORTUNITY=5;
    	public static final int  PORJECT_CLUE=6;
    	
    	//销售线索统计
    	public static final String STATICES_TYPE_TOTAL_LEADS="total_leads";//我的总线索
    	public static final String STATICES_TYPE_TOTAL_LEAD_CLAIM_COUNT="lead_claim_count";//承领次数
    	public static final String STATICES_TYPE_TOTAL_SUCESS_COUNT="lead_sucess_count";//转化次数

    	//销售统计
    	public static final String STATICES_TYPE_TOTAL_SALES="total_sales";//销售金额
    	public static final String STATICES_TYPE_TOTAL_OPPORTUNITIES="total_opportunities";//商机
 
    	
    	//客户统计
    	public static final String  STATICES_TYPE_TOTAL_CUSTOMERS="total_customers";
    }
}
