// Stand-in for JPush/JCore's cn.jpush.android.api.JPushInterface (not served). No network: it keeps
// the registration id (random, from init) and alias in memory and hands everything to the app's own
// receivers as the SDK does, by broadcasts to the app's package (category = package):
// init -> ACTION_REGISTRATION_ID and JPushMessageReceiver.onRegister; setAlias/deleteAlias/getAlias ->
// onAliasOperatorResult (error code 0). Stand-in entry points (where the push server hands a message
// in): deliverMessage -> ACTION_MESSAGE_RECEIVED, deliverNotification -> ACTION_NOTIFICATION_RECEIVED,
// deliverNotificationOpened -> ACTION_NOTIFICATION_OPENED (EXTRA_* filled), deliverCommand ->
// onCommandResult. reportNotificationOpened is recorded in `reported`.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static String registrationId, alias;
    private static int notificationId;
    public static final ArrayList<String> reported = new ArrayList<>();

    public static void setDebugMode(boolean enable) {}

    public static void init(Context context) {
        if (registrationId == null) registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        Bundle b = new Bundle();
        b.putString(EXTRA_REGISTRATION_ID, registrationId);
        broadcast(context, ACTION_REGISTRATION_ID, b);
        result(context, JPushMessageReceiver.OP_REGISTER, 0, registrationId);
    }

    public static String getRegistrationID(Context context) { return registrationId == null ? "" : registrationId; }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        getAlias(context, sequence);
    }

    public static void deleteAlias(Context context, int sequence) { setAlias(context, sequence, null); }

    public static void getAlias(Context context, int sequence) { result(context, JPushMessageReceiver.OP_ALIAS, sequence, alias); }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) { reported.add(msgId); }

    public static void deliverMessage(Context context, String message, String extrasJson) {
        Bundle b = extras(extrasJson);
        b.putString(EXTRA_MESSAGE, message);
        broadcast(context, ACTION_MESSAGE_RECEIVED, b);
    }

    public static void deliverNotification(Context context, String title, String alert, String extrasJson) {
        broadcast(context, ACTION_NOTIFICATION_RECEIVED, notification(title, alert, extrasJson));
    }

    public static void deliverNotificationOpened(Context context, String title, String alert, String extrasJson) {
        broadcast(context, ACTION_NOTIFICATION_OPENED, notification(title, alert, extrasJson));
    }

    public static void deliverCommand(Context context, int cmd, Bundle extra) {
        Bundle b = new Bundle();
        b.putString(JPushMessageReceiver.KEY_OP, JPushMessageReceiver.OP_COMMAND);
        b.putInt(JPushMessageReceiver.KEY_SEQ, cmd);
        b.putBundle(JPushMessageReceiver.KEY_VALUE, extra);
        broadcast(context, JPushMessageReceiver.ACTION_RECEIVE_MESSAGE, b);
    }

    private static Bundle extras(String extrasJson) {
        Bundle b = new Bundle();
        b.putString(EXTRA_MSG_ID, UUID.randomUUID().toString());
        if (extrasJson != null) b.putString(EXTRA_EXTRA, extrasJson);
        return b;
    }

    private static Bundle notification(String title, String alert, String extrasJson) {
        Bundle b = extras(extrasJson);
        b.putInt(EXTRA_NOTIFICATION_ID, ++notificationId);
        b.putString(EXTRA_NOTIFICATION_TITLE, title);
        b.putString(EXTRA_ALERT, alert);
        return b;
    }

    private static void result(Context context, String op, int sequence, String value) {
        Bundle b = new Bundle();
        b.putString(JPushMessageReceiver.KEY_OP, op);
        b.putInt(JPushMessageReceiver.KEY_SEQ, sequence);
        b.putString(JPushMessageReceiver.KEY_VALUE, value);
        broadcast(context, JPushMessageReceiver.ACTION_RECEIVE_MESSAGE, b);
    }

    private static void broadcast(Context context, String action, Bundle extras) {
        context.sendBroadcast(new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName()).putExtras(extras));
    }
}
