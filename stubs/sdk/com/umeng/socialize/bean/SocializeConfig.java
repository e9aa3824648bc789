// Stand-in for the Umeng share SDK (no registry serves it): keeps the platform order the share board lists.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private final List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		platformOrder.clear();
		platformOrder.addAll(Arrays.asList(platforms));
	}

	public List<SHARE_MEDIA> getPlatformOrder() {
		return platformOrder;
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	// Stand-in handlers start no sign-in activity, so no request code belongs to one.
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
