/*
 * Holds path fragments that are joined onto the server base address. BaseInterfaceManager inserts
 * APPINFO_BASE_URL before request paths and IMAGE_BASE_URL before resource paths. The module,
 * submodule and action constants each begin with "/" and have no trailing slash.
 * InterfaceManagerAim and InterfaceManagerChance write their paths as literals instead of using
 * these.
 */
package com.daldelor.mobilecrm.net;

/**
 * 接口配置
 */
public class InterfaceConfig
{
    /**
     * getBaseAbsoluteUrl places this between the base URL and the relative path. IMAGE_BASE_URL
     * below ends with "/", so a resource path that starts with "/" gives a double slash.
     */
    public static final String APPINFO_BASE_URL = "/jsonws";
    // 远程资源目录
    public static final String IMAGE_BASE_URL = "/static/images/";

    // 模块
    public static final String MODULE_URL_BASE = "/base";
    /**
     * Because each segment starts with "/", plain concatenation joins them, e.g. MODULE_URL_SYSTEM
     * + MODEL_URL_USER + ACTION_URL_ADD_USER gives "/system/user/add-user".
     */
    public static final String MODULE_URL_SYSTEM = "/system";

    // 子模块
    public static final String MODEL_URL_EXPERIENCE   = "/experience";
    public static final String MODEL_URL_USER   = "/user";

    // 动作(experience模块)
    /**
     * 匿名登入
     */
    public static final String ACTION_URL_LOGIN        = "/login";
    /** 
     * 获取验证码
     */
    public static final String ACTION_URL_GET_AUTHCODE        = "/get-authcode";
    /**
     * 申请账户
     */
    public static final String ACTION_URL_APPLY        = "/apply";
    // 动作(m_role模块)
    /**
	 * 添加用户
	 */
	public static final String ACTION_URL_ADD_USER  = "/add-user";
	/**
	 * 删除用户
	 */
	public static final String ACTION_URL_DELETE_USER  = "/delete-user";
	/**
	 * 批量添加用户
	 */
	public static final String ACTION_URL_ADD_BATCH_USER  = "/add-batch-user";
    /**
     * 更改管理员
     */
    public static final String ACTION_URL_CHANGE_ROLE = "/change-role";
    /**
	 * 更新用户
	 */
	public static final String ACTION_URL_UPDATE_USER  = "/update-user";
	/**
	 * 管理员更新用户信息
	 */
	public static final String ACTION_URL_UPDATE_USER_ADMIN  = "/update-user-admin";
	/**
	 * 获取用户列表
	 */
	public static final String ACTION_URL_GET_USER_LIST  = "/get-user-list";
	/**
	 * 获取联系人列表
	 */
	public static final String ACTION_URL_GET_CONTACTS_LIST  = "/get-contacts-list";
	/**
	 * 处理YDMAS联系人
	 */
	public static final String ACTION_URL_PROCESS_BATCH_CONTACTS  = "/process-batch-contacts"; 
	/**
	 * 更改用户角色
	 */
	public static final String ACTION_URL_UPDATE_USER_ROLE  = "/update-user-role";

	// 动作(m_common)
	/**
	 * 上传
	 */
	public static final String ACTION_URL_UPLOAD  = "/upload";
	/**
	 * 获取最新版本信息
	 */
	public static final String ACTION_URL_GET_APP_VERSION_INFO  = "/get-app-version-info";

}
