// Stand-in for the Umeng share SDK (no registry serves it): a platform handler; it signs in nowhere, so both calls do nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
