// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush/JCore are not served). No network:
// it keeps the registration id, alias, tags and stop state in memory and hands everything to the
// app's own receivers the way the SDK does:
//  - init(...) assigns a random registration id and sends ACTION_REGISTRATION_ID plus onRegister;
//  - alias/tag/mobile operations answer through JPushMessageReceiver.on*OperatorResult
//    (broadcast JPushMessageReceiver.ACTION_RECEIVE_MESSAGE, error code 0);
//  - deliverMessage / deliverNotification / deliverNotificationOpened (stand-in entry points, where
//    the push server would hand a message in) send the ACTION_MESSAGE_RECEIVED /
//    ACTION_NOTIFICATION_RECEIVED / ACTION_NOTIFICATION_OPENED broadcasts with the EXTRA_* values;
//  - deliverCommand sends a CmdMessage to onCommandResult.
// Broadcasts carry the app's package as category and target package. Nothing is delivered while
// stopPush is in effect. clearAllNotifications cancels the app's notifications.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static String registrationId;
    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<>();
    private static String mobileNumber;
    private static boolean stopped;
    private static boolean debug;
    private static int notificationId;
    /** Operations asked of the SDK, in order (e.g. "setAlias:42:u1"); stand-in record for tests. */
    public static final ArrayList<String> calls = new ArrayList<>();

    public static void setDebugMode(boolean enable) { debug = enable; }

    public static void init(Context context) {
        calls.add("init");
        if (registrationId == null) registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        Bundle b = new Bundle();
        b.putString(EXTRA_REGISTRATION_ID, registrationId);
        broadcast(context, ACTION_REGISTRATION_ID, b);
        Bundle r = new Bundle();
        r.putString(JPushMessageReceiver.KEY_REG_ID, registrationId);
        result(context, JPushMessageReceiver.OP_REGISTER, r);
    }

    public static String getRegistrationID(Context context) { return registrationId == null ? "" : registrationId; }

    public static void stopPush(Context context) { stopped = true; calls.add("stopPush"); }
    public static void resumePush(Context context) { stopped = false; calls.add("resumePush"); }
    public static boolean isPushStopped(Context context) { return stopped; }

    public static void setAlias(Context context, int sequence, String newAlias) {
        calls.add("setAlias:" + sequence + ":" + newAlias);
        alias = newAlias;
        aliasResult(context, sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        calls.add("deleteAlias:" + sequence);
        alias = null;
        aliasResult(context, sequence);
    }

    public static void getAlias(Context context, int sequence) { aliasResult(context, sequence); }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        if (newTags != null) tags.addAll(newTags);
        tagResult(context, sequence, "setTags");
    }

    public static void addTags(Context context, int sequence, Set<String> more) {
        if (more != null) tags.addAll(more);
        tagResult(context, sequence, "addTags");
    }

    public static void deleteTags(Context context, int sequence, Set<String> less) {
        if (less != null) tags.removeAll(less);
        tagResult(context, sequence, "deleteTags");
    }

    public static void cleanTags(Context context, int sequence) {
        tags.clear();
        tagResult(context, sequence, "cleanTags");
    }

    public static void getAllTags(Context context, int sequence) { tagResult(context, sequence, "getAllTags"); }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        Bundle b = op(sequence);
        b.putString(JPushMessageReceiver.KEY_CHECK_TAG, tag);
        b.putBoolean(JPushMessageReceiver.KEY_CHECK_RESULT, tags.contains(tag));
        result(context, JPushMessageReceiver.OP_CHECK_TAG, b);
    }

    public static void setMobileNumber(Context context, int sequence, String number) {
        calls.add("setMobileNumber:" + sequence + ":" + number);
        mobileNumber = number;
        Bundle b = op(sequence);
        b.putString(JPushMessageReceiver.KEY_MOBILE, mobileNumber);
        result(context, JPushMessageReceiver.OP_MOBILE, b);
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        calls.add("reportNotificationOpened:" + msgId + ":" + whichPushSDK);
    }

    /** Stand-in entry point: a custom (pass-through) message arrives, as ACTION_MESSAGE_RECEIVED. */
    public static void deliverMessage(Context context, String message, String extrasJson) {
        Bundle b = msg(extrasJson);
        b.putString(EXTRA_MESSAGE, message);
        broadcast(context, ACTION_MESSAGE_RECEIVED, b);
    }

    /** Stand-in entry point: a notification arrives, as ACTION_NOTIFICATION_RECEIVED. Returns its id. */
    public static int deliverNotification(Context context, String title, String alert, String extrasJson) {
        Bundle b = notification(title, alert, extrasJson);
        broadcast(context, ACTION_NOTIFICATION_RECEIVED, b);
        return b.getInt(EXTRA_NOTIFICATION_ID);
    }

    /** Stand-in entry point: the user taps a notification, as ACTION_NOTIFICATION_OPENED. */
    public static void deliverNotificationOpened(Context context, String title, String alert, String extrasJson) {
        broadcast(context, ACTION_NOTIFICATION_OPENED, notification(title, alert, extrasJson));
    }

    /** Stand-in entry point: a command result (e.g. 10000 with a vendor token) for onCommandResult. */
    public static void deliverCommand(Context context, int cmd, int errorCode, String msg, Bundle extra) {
        Bundle b = new Bundle();
        b.putInt(JPushMessageReceiver.KEY_CMD, cmd);
        b.putInt(JPushMessageReceiver.KEY_CODE, errorCode);
        b.putString(JPushMessageReceiver.KEY_MSG, msg);
        b.putBundle(JPushMessageReceiver.KEY_CMD_EXTRA, extra);
        result(context, JPushMessageReceiver.OP_COMMAND, b);
    }

    private static Bundle msg(String extrasJson) {
        Bundle b = new Bundle();
        b.putString(EXTRA_MSG_ID, UUID.randomUUID().toString());
        if (extrasJson != null) b.putString(EXTRA_EXTRA, extrasJson);
        return b;
    }

    private static Bundle notification(String title, String alert, String extrasJson) {
        Bundle b = msg(extrasJson);
        b.putInt(EXTRA_NOTIFICATION_ID, ++notificationId);
        b.putString(EXTRA_NOTIFICATION_TITLE, title);
        b.putString(EXTRA_ALERT, alert);
        return b;
    }

    private static Bundle op(int sequence) {
        Bundle b = new Bundle();
        b.putInt(JPushMessageReceiver.KEY_SEQ, sequence);
        b.putInt(JPushMessageReceiver.KEY_CODE, 0);
        return b;
    }

    private static void aliasResult(Context context, int sequence) {
        Bundle b = op(sequence);
        b.putString(JPushMessageReceiver.KEY_ALIAS, alias);
        result(context, JPushMessageReceiver.OP_ALIAS, b);
    }

    private static void tagResult(Context context, int sequence, String name) {
        calls.add(name + ":" + sequence + ":" + tags);
        Bundle b = op(sequence);
        b.putStringArrayList(JPushMessageReceiver.KEY_TAGS, new ArrayList<>(tags));
        result(context, JPushMessageReceiver.OP_TAGS, b);
    }

    private static void result(Context context, String operation, Bundle b) {
        b.putString(JPushMessageReceiver.KEY_OP, operation);
        broadcast(context, JPushMessageReceiver.ACTION_RECEIVE_MESSAGE, b);
    }

    private static void broadcast(Context context, String action, Bundle extras) {
        if (stopped && !JPushMessageReceiver.ACTION_RECEIVE_MESSAGE.equals(action)) return;
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        if (debug) cn.jpush.android.helper.Logger.d("JPushInterface", action + " " + extras);
        context.sendBroadcast(intent);
    }
}
