// Stand-in for the Umeng share SDK (no registry serves it): the share platforms, named in lower case.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, EMAIL, SMS;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
