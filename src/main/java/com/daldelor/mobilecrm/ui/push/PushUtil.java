/*
 * Wraps XG push registration and unregistration. registerPush registers the user's account only
 * when the app_cache preference isReceivePush is true (default true), and retries a failed
 * registration from its own callback. The result of unregisterPush arrives in
 * MessageReceiver.onUnregisterResult, which retries it. Both retry loops use the static COUNT,
 * capped by RE_TRY_COUNT.
 */
package com.daldelor.mobilecrm.ui.push;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.util.LogUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class PushUtil{
	
	/**
	 * Attempt counter for both retry loops; it returns to 0 on success or once the cap is reached.
	 */
	public static int COUNT = 0;
	public static final int RE_TRY_COUNT = 2;
	
	public static void registerPush(final Context context, final User userAccount) {
		XGPushConfig.enableDebug(context.getApplicationContext(), false);
		boolean isPush = context.getSharedPreferences("app_cache",
				Context.MODE_PRIVATE).getBoolean("isReceivePush",
				true);

		if (isPush) {

			LogUtil.d("PUSH", "推送注册", "开始进行注册");
			XGPushManager.registerPush(context.getApplicationContext(),
					userAccount.getAccount(), new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					LogUtil.d("PUSH", "推送注册", "注册成功，设备token为："
							+ data);
					COUNT = 0;
				}

				@Override
				public void onFail(Object data, int errCode,
						String msg) {
					LogUtil.e("PUSH", "推送注册", "注册失败，错误码："
							+ errCode + ",错误信息：" + msg);

					// 注册失败时，再次进行注册
					// 最多重试两次
					if (COUNT < RE_TRY_COUNT) {
						// Each failure re-enters registerPush with the captured context and
						// account. With a cap of 2 that gives at most three registration attempts
						// before COUNT returns to 0.
						COUNT++;
						registerPush(context, userAccount);
					} else {
						COUNT = 0;
					}
				}
			});
		}
	}
	
	public static void unregisterPush(Context context){
		
		Log.i("XXX", "=======进行反注册推送并解绑");
		// Registers with the account "*" before unregistering, then cancels all notifications this
		// app has posted.
		XGPushManager.registerPush(context.getApplicationContext(), "*");
		XGPushManager.unregisterPush(context.getApplicationContext());
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
