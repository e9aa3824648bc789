// Stand-in for the Umeng analytics SDK (no registry serves it): page tracking calls do nothing.
package com.umeng.analytics;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
