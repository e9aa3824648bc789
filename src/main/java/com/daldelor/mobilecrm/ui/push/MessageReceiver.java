/*
 * Handles callbacks from the XG push SDK (com.tencent.android.tpush). A text message whose custom
 * content is JSON is parsed into a PushInfo and shown as a system notification; tapping it opens
 * PushActivity with that PushInfo as an extra. A failed unregister result triggers another attempt
 * through PushUtil.unregisterPush, counted by the static PushUtil.COUNT, which PushUtil's own
 * registration retries also use. Tag results are only logged.
 */
package com.daldelor.mobilecrm.ui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.push.PushInfo;
import com.daldelor.raf.util.LogUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		try {
			String customContent = message.getCustomContent();
			// A message with no custom content is dropped with no notification, since there is
			// nothing to build a PushInfo from.
			if (customContent == null || customContent.length() == 0) {
				return;
			}
			// Malformed JSON makes this constructor throw JSONException, which the catch below
			// prints, so no notification is posted for that message.
			JSONObject obj = new JSONObject(customContent);
			PushInfo pushInfo = new PushInfo();
			pushInfo.fromJsonObject(obj);
			
			Intent intent = new Intent(context, PushActivity.class);
			// PushActivity reads this back with getSerializableExtra under the same
			// INTENT_PUSHINFO key.
			intent.putExtra(PushActivity.INTENT_PUSHINFO, pushInfo);

			NotificationManager mNManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The time is used as both the notification id and the PendingIntent request code,
			// cast to int. Distinct request codes stop a new PendingIntent, with its own PushInfo
			// extra, from matching an earlier one. Two messages in the same millisecond share an
			// id, so the later one replaces the earlier.
			long when = System.currentTimeMillis();
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					context)
					.setAutoCancel(true) // 设置这个标志当用户单击面板就可以让通知将自动取消
					.setSmallIcon(R.drawable.main_logo_small) // 设置通知小ICON
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
					.setContentTitle(message.getTitle()) // 设置通知标题
					.setContentText(message.getContent()) // 通知内容
					.setTicker(message.getContent())// 这里也显示信息，不过在通知来时首先在状态栏显示
					.setDefaults(Notification.DEFAULT_ALL) // 设置默认的提示音，振动方式，灯光
					.setWhen(when).setContentIntent(PendingIntent.getActivity(context, (int)when, intent,PendingIntent.FLAG_ONE_SHOT));

			Notification notification = notificationBuilder.build();
			mNManager.notify((int) when, notification);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		
	}

	@Override
	public void onUnregisterResult(final Context context, int errorCode) {

		if (context == null) {
			return;
		}
		// Success resets the counter it shares with PushUtil.registerPush, so a later failure
		// starts with the full retry budget.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			LogUtil.d("PUSH", "推送反注册", "反注册成功");
			PushUtil.COUNT = 0;
		} else {
			LogUtil.e("PUSH", "推送反注册", "反注册失败" + errorCode);
			//反注册失败时，再次进行反注册
			//最多重试两次
			if(PushUtil.COUNT < PushUtil.RE_TRY_COUNT){
				// With RE_TRY_COUNT 2, a run of failures goes like this: COUNT 0 becomes 1 and
				// retries, then 1 becomes 2 and retries, then at 2 it resets to 0 with no retry.
				// That makes at most three unregister attempts, and each retry's result comes back
				// to this method.
				PushUtil.COUNT ++;
				PushUtil.unregisterPush(context);
			}
			else{
				PushUtil.COUNT = 0;
			}
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		

		// Tag callbacks only log. A null context returns before anything is logged.
		if (context == null) {
			return;
		}
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			LogUtil.d("PUSH", "设置标签", "\"" + tagName + "\"设置成功");
		} else {
			LogUtil.e("PUSH", "设置标签", "\"" + tagName + "\"设置失败,错误码："
					+ errorCode);
		}
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode,
			String tagName) {
		if (context == null) {
			return;
		}
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			LogUtil.d("PUSH", "删除标签", "\"" + tagName + "\"删除成功");
		} else {
			LogUtil.e("PUSH", "删除标签", "\"" + tagName + "\"删除失败,错误码："
					+ errorCode);
		}
	}

}
