// Stand-in for Meizu push's com.meizu.cloud.pushsdk.MzPushMessageReceiver (not served). No network:
// a receiver for the Flyme push intents that turns them into the SDK's callbacks, so a test (or
// any sender) hands a message in by broadcasting one of the ACTION_* intents with these extras:
//  ACTION_MESSAGE + EXTRA_METHOD = METHOD_MESSAGE (EXTRA_MESSAGE) -> onMessage;
//    METHOD_NOTIFICATION_ARRIVED / METHOD_NOTIFICATION_CLICKED (EXTRA_TITLE, EXTRA_CONTENT,
//    EXTRA_SELF_DEFINE) -> onNotificationArrived / onNotificationClicked;
//  ACTION_REGISTER_FEEDBACK (EXTRA_PUSH_ID) -> onRegister + onRegisterStatus;
//  ACTION_UNREGISTER_FEEDBACK (EXTRA_SUCCESS) -> onUnRegister + onUnRegisterStatus.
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
    public static final String ACTION_UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";
    public static final String EXTRA_METHOD = "method", EXTRA_MESSAGE = "message", EXTRA_TITLE = "title",
            EXTRA_CONTENT = "content", EXTRA_SELF_DEFINE = "selfDefineContentString", EXTRA_PUSH_ID = "pushId",
            EXTRA_SUCCESS = "success";
    public static final String METHOD_MESSAGE = "message", METHOD_NOTIFICATION_ARRIVED = "notification_arrived",
            METHOD_NOTIFICATION_CLICKED = "notification_clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            String method = intent.getStringExtra(EXTRA_METHOD);
            if (METHOD_MESSAGE.equals(method)) {
                onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
                return;
            }
            MzPushMessage m = new MzPushMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
                    intent.getStringExtra(EXTRA_SELF_DEFINE));
            if (METHOD_NOTIFICATION_ARRIVED.equals(method)) onNotificationArrived(context, m);
            else if (METHOD_NOTIFICATION_CLICKED.equals(method)) onNotificationClicked(context, m);
        } else if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            String pushId = intent.getStringExtra(EXTRA_PUSH_ID);
            onRegister(context, pushId);
            RegisterStatus s = new RegisterStatus();
            s.setPushId(pushId);
            onRegisterStatus(context, s);
        } else if (ACTION_UNREGISTER_FEEDBACK.equals(action)) {
            boolean ok = intent.getBooleanExtra(EXTRA_SUCCESS, true);
            onUnRegister(context, ok);
            UnRegisterStatus s = new UnRegisterStatus();
            if (!ok) s.setCode("-1");
            onUnRegisterStatus(context, s);
        }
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
