// Stand-in for the Tencent XG push SDK (no registry serves it): registering answers the callback with this device's
// token; unregistering answers through the app's receiver (ACTION_UNREGISTER broadcast).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

	private static final String TOKEN = UUID.randomUUID().toString();

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		callback.onSuccess(TOKEN, 0);
	}

	public static void registerPush(Context context, String account) {
	}

	public static void unregisterPush(Context context) {
		context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_UNREGISTER).setPackage(context.getPackageName())
				.putExtra("errorCode", XGPushBaseReceiver.SUCCESS));
	}
}
