// Stand-in for the Tencent QQ open SDK (no registry serves it): an instance for an app id.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}
}
