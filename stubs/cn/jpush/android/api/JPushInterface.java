// Stand-in for JPush/JCore's cn.jpush.android.api.JPushInterface (not served). No network: it keeps the
// registration id (random, from init) and alias in memory and answers by broadcasts to the app's own
// receivers (category and package = the app): init -> ACTION_REGISTRATION_ID and
// JPushMessageReceiver.onRegister; set/delete/getAlias -> onAliasOperatorResult (error code 0).
// Stand-in entry points (the push server handing a message in): deliver(ctx, ACTION_MESSAGE_RECEIVED /
// ACTION_NOTIFICATION_RECEIVED / ACTION_NOTIFICATION_OPENED, title, message, extrasJson) with the
// EXTRA_* values filled; deliverCommand -> onCommandResult. reportNotificationOpened adds to `reported`.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static final String P = "cn.jpush.android.";
    public static final String ACTION_REGISTRATION_ID = P + "intent.REGISTRATION", ACTION_MESSAGE_RECEIVED = P + "intent.MESSAGE_RECEIVED",
            ACTION_NOTIFICATION_RECEIVED = P + "intent.NOTIFICATION_RECEIVED", ACTION_NOTIFICATION_OPENED = P + "intent.NOTIFICATION_OPENED",
            EXTRA_REGISTRATION_ID = P + "REGISTRATION_ID", EXTRA_MESSAGE = P + "MESSAGE", EXTRA_EXTRA = P + "EXTRA",
            EXTRA_MSG_ID = P + "MSG_ID", EXTRA_NOTIFICATION_ID = P + "NOTIFICATION_ID", EXTRA_NOTIFICATION_TITLE = P + "NOTIFICATION_CONTENT_TITLE",
            EXTRA_ALERT = P + "ALERT";
    public static final ArrayList<String> reported = new ArrayList<>();
    private static String registrationId, alias;
    private static int notificationId;

    /**
     * Empty in this stub, while JPush uses this flag to turn its debug logging on or off.
     */
    public static void setDebugMode(boolean enable) {}

    public static void init(Context context) {
        // JPush gets the registration id from its server, asynchronously; this stub makes a random
        // 19-character id locally and keeps it for later init calls.
        if (registrationId == null) registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        Bundle b = new Bundle();
        b.putString(EXTRA_REGISTRATION_ID, registrationId);
        broadcast(context, ACTION_REGISTRATION_ID, b);
        result(context, JPushMessageReceiver.OP_REGISTER, 0, registrationId);
    }

    public static String getRegistrationID(Context context) { return registrationId == null ? "" : registrationId; }

    public static void setAlias(Context context, int sequence, String newAlias) {
        // This stub stores the alias at once and always answers with error code 0; JPush sends the
        // alias to its server, whose result can carry a nonzero code.
        alias = newAlias;
        getAlias(context, sequence);
    }

    public static void deleteAlias(Context context, int sequence) { setAlias(context, sequence, null); }

    public static void getAlias(Context context, int sequence) { result(context, JPushMessageReceiver.OP_ALIAS, sequence, alias); }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * This stub only records msgId and ignores whichPushSDK; JPush reports the open to its server.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) { reported.add(msgId); }

    public static void deliver(Context context, String action, String title, String message, String extrasJson) {
        Bundle b = new Bundle();
        b.putString(EXTRA_MSG_ID, UUID.randomUUID().toString());
        b.putInt(EXTRA_NOTIFICATION_ID, ++notificationId);
        b.putString(EXTRA_NOTIFICATION_TITLE, title);
        b.putString(EXTRA_MESSAGE, message);
        b.putString(EXTRA_ALERT, message);
        if (extrasJson != null) b.putString(EXTRA_EXTRA, extrasJson);
        broadcast(context, action, b);
    }

    public static void deliverCommand(Context context, int cmd, Bundle extra) {
        Bundle b = new Bundle();
        b.putBundle(JPushMessageReceiver.KEY_VALUE, extra);
        b.putString(JPushMessageReceiver.KEY_OP, JPushMessageReceiver.OP_COMMAND);
        b.putInt(JPushMessageReceiver.KEY_SEQ, cmd);
        broadcast(context, JPushMessageReceiver.ACTION_RECEIVE_MESSAGE, b);
    }

    private static void result(Context context, String op, int sequence, String value) {
        Bundle b = new Bundle();
        b.putString(JPushMessageReceiver.KEY_VALUE, value);
        b.putString(JPushMessageReceiver.KEY_OP, op);
        b.putInt(JPushMessageReceiver.KEY_SEQ, sequence);
        broadcast(context, JPushMessageReceiver.ACTION_RECEIVE_MESSAGE, b);
    }

    private static void broadcast(Context context, String action, Bundle extras) {
        context.sendBroadcast(new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName()).putExtras(extras));
    }
}
