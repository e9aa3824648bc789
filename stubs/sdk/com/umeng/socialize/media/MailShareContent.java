// Stand-in for the Umeng share SDK (no registry serves it): content for one platform.
package com.umeng.socialize.media;

public class MailShareContent extends UMediaObject {
}
