/*
 * Hands contact actions to other apps through intents. Most methods first check the input and show
 * a toast when it is empty, then buzz the vibrator for 50 ms, then start an intent built from a
 * URI scheme. The methods differ in whether they catch ActivityNotFoundException. The email method
 * ignores it, the chat methods show a toast, and the call and SMS methods let it propagate.
 */
package com.daldelor.raf.util;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 拨打电话，发送短信等的工具类
 *
 */
public class PhoneUtils {

    /**
     * 意图拨号
     *
     * @param context
     * @param phoneNum  手机号或电话号
     */
    public static void dialPhone(Context context ,String phoneNum){
        // TextUtils.isEmpty treats null the same as "", so neither starts an intent.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.msgShow(context,"暂无联系号码",Toast.LENGTH_SHORT);
        }else{
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            // The short buzz gives feedback before the screen switches to another app.
            vibrator.vibrate(50);

            // ACTION_CALL places the call directly, without a dial screen, and needs the
            // CALL_PHONE permission. There is no catch, so a failure reaches the caller.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneNum));
            context.startActivity(intent);
        }
    }

    /**
     * 意图发送短信
     *
     * @param context
     * @param phoneNum  手机号或电话号
     */
    public static void smsPhone(Context context,String phoneNum){
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.msgShow(context,"暂无联系号码",Toast.LENGTH_SHORT);
        }else{
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(50);

            // The smsto: scheme opens a composer already addressed to the number.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ phoneNum));
            context.startActivity(intent);
        }
    }

    /**
     * 意图发送短信
     *
     * @param context
     * @param phoneNum  手机号或电话号
     * @param content
     */
    public static void smsPhone(Context context,String phoneNum,String content){
        // This overload has no empty check, so it vibrates and starts the intent even for a null
        // or empty number.
        Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
        // The composer gets its number and text from the address and sms_body extras, not from a
        // URI, and the MIME type picks the messaging app.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("address", phoneNum);
        intent.putExtra("sms_body", content);
        intent.setType("vnd.android-dir/mms-sms");
        context.startActivity(intent);
    }

    /**
     * 通过Email给对方
     *
     * @param context
     * @param email(若没有Email则提示)
     */
    public static void sendEmail(Context context, String email){
        if (TextUtils.isEmpty(email)) {
            ToastUtil.msgShow(context,"暂无Email地址",Toast.LENGTH_SHORT);
        }else{
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+ email));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app on the device handles email.
            }
        }

    }

    /**
     * 跳至qq聊天
     *
     * @param context
     * @param qq
     */
    public static void gotoQQContact(Context context ,String qq){
        if (TextUtils.isEmpty(qq)) {
            ToastUtil.msgShow(context,"暂无qq联系方式",Toast.LENGTH_SHORT);
        }else{
            // The number is appended as it is: "12345" gives ...&uin=12345.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // A missing handler for this scheme ends as a toast instead of a crash.
                ToastUtil.msgShow(context,"请先安装QQ客户端",Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * 打开微信客户端
     *
     * @param context
     */
    public static void gotoWeixinContact(Context context, final String weixin){
        // This method launches the package's launcher activity by explicit component. No chat or
        // contact is opened.
        Intent intent = new Intent();
        try{
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.msgShow(context,"请先安装微信客户端",Toast.LENGTH_SHORT);
        }

    }

}
