/*
 * Reads and writes per-user and app-wide status flags through SharedPreferencesUtil. First-use
 * state lives in the "app_user_log" store as a UserLog serialized to a string, keyed by the user's
 * account. The login, experience-account and update flags are plain booleans in the "app_config"
 * store. Each getter and setter pair uses the same store and key, so a value a setter writes is
 * what the matching getter later reads.
 */
package com.daldelor.mobilecrm.core;

import android.content.Context;
import android.text.TextUtils;

import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.model.user.UserLog;
import com.daldelor.raf.util.NetUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;

public class SystemStatus {
	public static boolean isOnline(Context context) {
		return NetUtil.isNetworkConnected(context);
	}

	/**
	 * 当前用户是否是第一使用系统
	 * 
	 * @param context
	 * @return 是则返回true，否则返回false
	 */
	public static boolean isFirst(Context context, User userAccount) {
		// The log is looked up by account name, not by id, so two User objects with the same
		// account share one entry.
		String userLogString = SharedPreferencesUtil.getSharePreStr(context,
				"app_user_log", userAccount.getAccount());
		// Defaults to true, so a user with no stored log, or an empty stored string, counts as
		// first-time.
		boolean isFirst = true;
		if (!TextUtils.isEmpty(userLogString)) {
			UserLog userLog = new UserLog();
			userLog.fromString(userLogString);
			isFirst = userLog.isFirst();
		}
		return isFirst;
	}
	
	/**
	 * 设置是否是第一次系统
	 * 
	 * @param context
	 * @param userAccount 用户
	 * @param isFirst 是否
	 */
	public static boolean setFirst(Context context, User userAccount, boolean isFirst) {
		String userLogString = SharedPreferencesUtil.getSharePreStr(context,
				"app_user_log", userAccount.getAccount());
		// An existing log is parsed and only its first-use flag is changed, so any other fields it
		// holds survive the rewrite. A fresh log is seeded with only the user's id and account.
		UserLog userLog = new UserLog();
		if (!TextUtils.isEmpty(userLogString)) {
			userLog.fromString(userLogString);
		} else {
			//如果缓存中没有当前用户的信息，则记录当前用户的当前状态 
			userLog.setId(userAccount.getId());
			userLog.setAccount(userAccount.getAccount());
		}
		userLog.setFirst(isFirst);
		//保存或更新当前用户的状态
		SharedPreferencesUtil.putSharePre(context, "app_user_log", 
				userAccount.getAccount(), userLog.toString());
		// Returns the value passed in, not the value stored before the call.
		return isFirst;
	}

	/**
	 * 判断当前用户是否登录
	 * 
	 * @param context
	 * @return 是则返回true，否则返回false
	 */
	public static boolean isLogined(Context context) {
		return SharedPreferencesUtil.getSharePreBoolean(context,
				"app_config", "isLogined");
	}

	/**
	 * 设置是否登录
	 * 
	 * @param context
	 * @param isLogined 是否登录
	 */
	public static void setLogined(Context context, boolean isLogined) {
		SharedPreferencesUtil.putSharePre(context, "app_config",
				"isLogined", isLogined);
	}
	
	/**
	 * 判断当前用户是否是体验账号
	 * 
	 * @param context
	 * @return 是则返回true，否则返回false
	 */
	public static boolean isExperienceAccount(Context context) {
		return SharedPreferencesUtil.getSharePreBoolean(context,
				"app_config", "isExperienceAccount");
	}
	
	/**
	 * 设置当前用户是否是体验账号
	 * 
	 * @param context
	 * @param isExperienceAccount 是否是体验账号
	 */
	public static void setExperienceAccount(Context context, boolean isExperienceAccount) {
		SharedPreferencesUtil.putSharePre(context, "app_config",
				"isExperienceAccount", isExperienceAccount);
	}
	
	/**
	 * 判断是否存在更新
	 * 
	 * @param context
	 * @return 是则返回true，否则返回false
	 */
	public static boolean isExistUpdate(Context context) {
		return SharedPreferencesUtil.getSharePreBoolean(context,
				"app_config", "isExistUpdate");
	}
	
	/**
	 * 设置是否存在更新
	 * 
	 * @param context
	 * @param isExistUpdate 是否存在更新
	 */
	public static void setExistUpdate(Context context, boolean isExistUpdate) {
		SharedPreferencesUtil.putSharePre(context, "app_config",
				"isExistUpdate", isExistUpdate);
	}
}
