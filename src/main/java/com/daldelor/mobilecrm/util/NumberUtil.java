/*
 * Splits an integer by a unit such as 10000 into a whole part and a fraction, and returns it as a
 * float truncated to the requested number of decimal digits.
 */
package com.daldelor.mobilecrm.util;

/**
 * 数字工具类
 *
 */
public class NumberUtil {
	
	/** 按万制运算 */
	public static final int UNIT_WAN = 10000;
	/** 按千制运算 */
	public static final int UNIT_QIAN = 1000;
	/** 按百制运算 */
	public static final int UNIT_BAI = 100;
	
	/**
	 * 按照规则计算数字，将数据根据计量和千，百的情况进行拆分
	 * @param number	要计算的数字
	 * @param unit		计量（例如：千=1000，万=10000）
	 * @param lenght	控制返回小数的位数
	 */
	public static float getNumberByRule(int number, int unit, int lenght) {
		if(unit > 0) {
			
			// 整数部分为0时保留负号
			String integerNumber = (number < 0 && number / unit == 0 ? "-" : "") + String.valueOf(number / unit);
			String remainder = String.valueOf(Math.abs(number % unit));
			// Pads the remainder with leading zeros up to the unit's digit count minus one. For
			// 1005 by 1000 the remainder 5 gets len 2, giving 005; with lenght 2 this keeps 00, so
			// the result is 1.0.
			int len = String.valueOf(unit).length() - 1 - remainder.length();
			for (int i = 0; i < len; i++) {
				remainder = 0 + remainder;
			}
			
			if(remainder.length() < lenght) {
				return Float.parseFloat(integerNumber + "." + remainder);
			} else {
				return Float.parseFloat(integerNumber + "." + remainder.substring(0, lenght));
			}
		} else {
			return 0;
		}
	}
}
