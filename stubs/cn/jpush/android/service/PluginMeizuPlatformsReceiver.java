// Stand-in for JPush's Meizu plugin receiver cn.jpush.android.service.PluginMeizuPlatformsReceiver
// (not served). It passes what the Meizu channel delivers on to JPush, the way the plugin does:
// register -> onCommandResult(cmd 10000, extra token + platform 3); pass-through message ->
// ACTION_MESSAGE_RECEIVED (the message, also as EXTRA_EXTRA); notification arrived / clicked ->
// ACTION_NOTIFICATION_RECEIVED / ACTION_NOTIFICATION_OPENED (title, content, self-defined JSON as
// EXTRA_EXTRA). Status callbacks are only logged.
package cn.jpush.android.service;

import android.content.Context;
import android.os.Bundle;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helper.Logger;

public class PluginMeizuPlatformsReceiver extends MzPushMessageReceiver {
    private static final String TAG = "PluginMeizuPlatforms";
    public static final int CMD_TOKEN = 10000;
    public static final int PLATFORM_MEIZU = 3;

    @Override
    public void onRegister(Context context, String pushId) {
        if (pushId == null || pushId.isEmpty()) return;
        Bundle extra = new Bundle();
        extra.putString("token", pushId);
        extra.putInt("platform", PLATFORM_MEIZU);
        JPushInterface.deliverCommand(context, CMD_TOKEN, 0, "meizu token", extra);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus status) { Logger.d(TAG, String.valueOf(status)); }

    @Override
    public void onMessage(Context context, String message) { JPushInterface.deliverMessage(context, message, message); }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage m) {
        JPushInterface.deliverNotification(context, m.getTitle(), m.getContent(), m.getSelfDefineContentString());
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage m) {
        JPushInterface.deliverNotificationOpened(context, m.getTitle(), m.getContent(), m.getSelfDefineContentString());
    }
}
