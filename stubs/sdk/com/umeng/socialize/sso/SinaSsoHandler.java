// Stand-in for the Umeng share SDK (no registry serves it): a platform handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
