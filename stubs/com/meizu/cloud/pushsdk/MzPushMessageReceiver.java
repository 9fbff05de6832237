// Stand-in for Meizu push's com.meizu.cloud.pushsdk.MzPushMessageReceiver (not served). No network: a
// receiver for the Flyme push intents that calls the SDK callbacks, so a message is handed in by
// broadcasting ACTION_MESSAGE with EXTRA_METHOD "message" (EXTRA_MESSAGE) -> onMessage, or
// "notification_arrived" / "notification_clicked" (EXTRA_TITLE, EXTRA_CONTENT, EXTRA_SELF_DEFINE) ->
// onNotificationArrived / onNotificationClicked; ACTION_REGISTER_FEEDBACK (EXTRA_PUSH_ID) -> onRegister.
// The defaults do nothing.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String EXTRA_METHOD = "method", EXTRA_MESSAGE = "message", EXTRA_TITLE = "title",
            EXTRA_CONTENT = "content", EXTRA_SELF_DEFINE = "selfDefineContentString", EXTRA_PUSH_ID = "pushId";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTER_FEEDBACK.equals(intent.getAction())) {
            onRegister(context, intent.getStringExtra(EXTRA_PUSH_ID));
            return;
        }
        if (!ACTION_MESSAGE.equals(intent.getAction())) return;
        String method = intent.getStringExtra(EXTRA_METHOD);
        MzPushMessage m = new MzPushMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_SELF_DEFINE));
        if ("message".equals(method)) onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
        else if ("notification_arrived".equals(method)) onNotificationArrived(context, m);
        else if ("notification_clicked".equals(method)) onNotificationClicked(context, m);
    }

    public void onRegister(Context context, String pushId) {}
    public void onUnRegister(Context context, boolean success) {}
    public void onMessage(Context context, String message) {}
    public void onNotificationClicked(Context context, MzPushMessage message) {}
    public void onNotificationArrived(Context context, MzPushMessage message) {}
    public void onRegisterStatus(Context context, RegisterStatus status) {}
    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {}
    public void onPushStatus(Context context, PushSwitchStatus status) {}
    public void onSubTagsStatus(Context context, SubTagsStatus status) {}
    public void onSubAliasStatus(Context context, SubAliasStatus status) {}
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {}
}
