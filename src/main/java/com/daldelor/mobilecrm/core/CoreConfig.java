/*
 * Holds the three server base addresses. Each one is read once, from a JVM system property, when
 * the class loads, and falls back to a built-in default.
 */
package com.daldelor.mobilecrm.core;

public class CoreConfig {
	/** 基础地址 */
	public static final String BASE_URL = System.getProperty("crm.base.url", "http://203.0.113.8");
	public static final String BASE_EXPRERIENCE_URL = System.getProperty("crm.experience.url", "http://203.0.113.8:8080");
	public static final String WEBVIEW_SERVICE_URL = System.getProperty("crm.webview.url", "http://203.0.113.8:8101");
}
