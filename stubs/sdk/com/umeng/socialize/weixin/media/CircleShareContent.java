// Stand-in for the Umeng share SDK (no registry serves it): WeChat content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMediaObject;

public class CircleShareContent extends UMediaObject {
}
