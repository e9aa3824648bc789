package com.daldelor.mobilecrm.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 分享微信回调的入口Activity
 */
public class WXEntryActivity extends WXCallbackActivity {
}
