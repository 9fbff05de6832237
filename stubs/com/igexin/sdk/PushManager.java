// Stand-in for Getui's com.igexin.sdk.PushManager (Getui is not served). No network: it keeps the
// client id (random, assigned by initialize), aliases, on/off state and badge number in memory and
// hands every event to the GTIntentService subclass given to registerPushIntentService, with the
// SDK's callbacks: initialize -> onReceiveServicePid, onReceiveClientId, onReceiveOnlineState(true);
// bindAlias/unBindAlias -> onReceiveCommandResult(GTCmdMessage BIND_ALIAS_RESULT /
// UNBIND_ALIAS_RESULT, code "0"); deliverTransmitMessage / deliverNotificationArrived /
// deliverNotificationClicked (stand-in entry points, where the push server would hand a message in)
// -> onReceiveMessageData / onNotificationMessageArrived / onNotificationMessageClicked.
// One instance of the registered class receives the calls directly, with the application context.
// Nothing is delivered while push is turned off.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    public static final int BIND_ALIAS_RESULT = 10010;
    public static final int UNBIND_ALIAS_RESULT = 10011;
    private static final int PID = 1, CLIENT_ID = 2, ONLINE = 3, CMD = 4, TRANSMIT = 5, ARRIVED = 6, CLICKED = 7;
    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private String clientId;
    private boolean on = true;
    private int hwBadgeNum;
    private final Set<String> aliases = new LinkedHashSet<>();

    public static PushManager getInstance() { return INSTANCE; }

    public void initialize(Context context) {
        if (clientId == null) clientId = UUID.randomUUID().toString().replace("-", "");
        send(context, intent(PID).putExtra("pid", Process.myPid()));
        send(context, intent(CLIENT_ID));
        send(context, intent(ONLINE).putExtra("online", true));
    }

    public void initialize(Context context, Class<? extends PushService> userServiceClass) { initialize(context); }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> cls) {
        if (cls != serviceClass) service = null;
        serviceClass = cls;
    }

    public String getClientid(Context context) { return clientId; }

    public boolean bindAlias(Context context, String alias) { return bindAlias(context, alias, UUID.randomUUID().toString()); }

    public boolean bindAlias(Context context, String alias, String sn) {
        if (alias == null || alias.isEmpty()) return false;
        aliases.add(alias);
        send(context, intent(CMD).putExtra("action", BIND_ALIAS_RESULT).putExtra("sn", sn).putExtra("code", "0"));
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return unBindAlias(context, alias, isSelf, UUID.randomUUID().toString());
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf, String sn) {
        if (alias == null || alias.isEmpty()) return false;
        aliases.remove(alias);
        send(context, intent(CMD).putExtra("action", UNBIND_ALIAS_RESULT).putExtra("sn", sn).putExtra("code", "0"));
        return true;
    }

    /** Stand-in record: the aliases bound now. */
    public Set<String> getBoundAliases() { return aliases; }

    public void turnOnPush(Context context) { on = true; }
    public void turnOffPush(Context context) { on = false; }
    public boolean isPushTurnedOn(Context context) { return on; }

    public boolean setHwBadgeNum(Context context, int num) { hwBadgeNum = num; return true; }
    public int getHwBadgeNum() { return hwBadgeNum; }

    /** Stand-in entry point: a pass-through message arrives. */
    public void deliverTransmitMessage(Context context, byte[] payload) {
        send(context, ids(intent(TRANSMIT)).putExtra("payload", payload));
    }

    /** Stand-in entry point: a notification is shown. */
    public void deliverNotificationArrived(Context context, String title, String content) {
        send(context, ids(intent(ARRIVED)).putExtra("title", title).putExtra("content", content));
    }

    /** Stand-in entry point: the user taps a notification. */
    public void deliverNotificationClicked(Context context, String title, String content) {
        send(context, ids(intent(CLICKED)).putExtra("title", title).putExtra("content", content));
    }

    private Intent intent(int kind) { return new Intent().putExtra("gt.kind", kind); }

    private Intent ids(Intent i) {
        return i.putExtra("taskId", UUID.randomUUID().toString()).putExtra("messageId", UUID.randomUUID().toString());
    }

    private void send(Context context, Intent intent) {
        if (serviceClass == null || (!on && intent.getIntExtra("gt.kind", 0) >= TRANSMIT)) return;
        try {
            if (service == null) service = serviceClass.newInstance();
        } catch (Exception e) {
            Log.e("PushManager", "cannot create " + serviceClass, e);
            return;
        }
        dispatch(service, context.getApplicationContext(), intent);
    }

    void dispatch(GTIntentService s, Context c, Intent i) {
        switch (i.getIntExtra("gt.kind", 0)) {
            case PID: s.onReceiveServicePid(c, i.getIntExtra("pid", 0)); break;
            case CLIENT_ID: s.onReceiveClientId(c, clientId); break;
            case ONLINE: s.onReceiveOnlineState(c, i.getBooleanExtra("online", false)); break;
            case CMD: {
                GTCmdMessage m = new GTCmdMessage(i.getIntExtra("action", 0), i.getStringExtra("sn"), i.getStringExtra("code"));
                m.setClientId(clientId);
                m.setPkgName(c.getPackageName());
                s.onReceiveCommandResult(c, m);
                break;
            }
            case TRANSMIT: {
                GTTransmitMessage m = new GTTransmitMessage(i.getStringExtra("taskId"), i.getStringExtra("messageId"),
                        i.getStringExtra("taskId") + ":" + i.getStringExtra("messageId"), i.getByteArrayExtra("payload"));
                m.setClientId(clientId);
                m.setPkgName(c.getPackageName());
                s.onReceiveMessageData(c, m);
                break;
            }
            case ARRIVED:
            case CLICKED: {
                GTNotificationMessage m = new GTNotificationMessage(i.getStringExtra("taskId"), i.getStringExtra("messageId"),
                        i.getStringExtra("title"), i.getStringExtra("content"));
                m.setClientId(clientId);
                m.setPkgName(c.getPackageName());
                if (i.getIntExtra("gt.kind", 0) == ARRIVED) s.onNotificationMessageArrived(c, m);
                else s.onNotificationMessageClicked(c, m);
                break;
            }
            default: break;
        }
    }
}
