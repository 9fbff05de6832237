// Stand-in for JPush's Meizu plugin cn.jpush.android.service.PluginMeizuPlatformsReceiver (not served):
// passes what the Meizu channel delivers on to JPush as the plugin does: register -> onCommandResult
// (cmd 10000, extra token + platform 3); pass-through message -> ACTION_MESSAGE_RECEIVED (the message
// is also EXTRA_EXTRA); notification arrived / clicked -> ACTION_NOTIFICATION_RECEIVED / _OPENED
// (the self-defined content is EXTRA_EXTRA).
package cn.jpush.android.service;

import android.content.Context;
import android.os.Bundle;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;

import cn.jpush.android.api.JPushInterface;

public class PluginMeizuPlatformsReceiver extends MzPushMessageReceiver {
    @Override
    public void onRegister(Context context, String pushId) {
        Bundle extra = new Bundle();
        extra.putString("token", pushId);
        extra.putInt("platform", 3);
        JPushInterface.deliverCommand(context, 10000, extra);
    }

    @Override
    public void onMessage(Context context, String message) { JPushInterface.deliver(context, JPushInterface.ACTION_MESSAGE_RECEIVED, null, message, message); }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage m) {
        JPushInterface.deliver(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED, m.getTitle(), m.getContent(), m.getSelfDefineContentString());
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage m) {
        JPushInterface.deliver(context, JPushInterface.ACTION_NOTIFICATION_OPENED, m.getTitle(), m.getContent(), m.getSelfDefineContentString());
    }
}
