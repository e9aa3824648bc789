/*
 * Application subclass whose startup is handled entirely by BaseApplication.onCreate.
 */
package com.daldelor.mobilecrm.ui;

import com.daldelor.raf.ui.BaseApplication;

public class CrmApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
