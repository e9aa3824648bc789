// Stand-in for the Tencent XG push SDK (no registry serves it): turns the push broadcasts into the callbacks.
// ACTION_TEXT_MESSAGE extras "title", "content", "custom_content"; ACTION_UNREGISTER extra "errorCode".
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final int SUCCESS = 0;
	public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.TEXT_MESSAGE";
	public static final String ACTION_CLICKED = "com.tencent.android.tpush.CLICKED";
	public static final String ACTION_UNREGISTER = "com.tencent.android.tpush.UNREGISTER";

	/**
	 * Only these three actions reach a callback here, so this stub never calls onRegisterResult,
	 * onNotifactionShowedResult or the tag callbacks, which the XG SDK's receiver does call.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_TEXT_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
					intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
		} else if (ACTION_CLICKED.equals(action)) {
			onNotifactionClickedResult(context, new XGPushClickedResult());
		} else if (ACTION_UNREGISTER.equals(action)) {
			onUnregisterResult(context, intent.getIntExtra("errorCode", SUCCESS));
		}
	}

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
