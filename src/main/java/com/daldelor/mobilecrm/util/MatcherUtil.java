/*
 * Checks that text has the mobile-number pattern described below; empty or null text fails.
 */
package com.daldelor.mobilecrm.util;

import android.text.TextUtils;

/**
 * 格式校验
 */
public class MatcherUtil {

	/**
	 * 手机号码：11位数字，第1位为1，第2位为3、5、8中的一个
	 */
	public static boolean isMobile(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		return mobile.matches("[1][358]\\d{9}");
	}
}
