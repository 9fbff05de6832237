// Stand-in for Getui's com.igexin.sdk.PushManager (not served). No network: it keeps the client id
// (random, from initialize), on/off state and badge number in memory and calls the callbacks of the
// GTIntentService subclass given to registerPushIntentService (one instance, application context):
// initialize -> onReceiveServicePid, onReceiveClientId, onReceiveOnlineState(true); bindAlias /
// unBindAlias -> onReceiveCommandResult (BIND_ALIAS_RESULT / UNBIND_ALIAS_RESULT, code "0").
// Stand-in entry points (where the push server hands a message in): deliverTransmitMessage ->
// onReceiveMessageData; deliverNotification(..., clicked) -> onNotificationMessageArrived / Clicked.
// Nothing is delivered while push is turned off.
package com.igexin.sdk;

import android.content.Context;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    public static final int BIND_ALIAS_RESULT = 10010, UNBIND_ALIAS_RESULT = 10011;
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private String clientId;
    private boolean on = true;
    private int hwBadgeNum;

    public static PushManager getInstance() { return INSTANCE; }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> cls) {
        if (cls != serviceClass) service = null;
        serviceClass = cls;
    }

    public void initialize(Context context) {
        // Makes a random id locally and at once; Getui gets the client id from its server and
        // reports it later.
        if (clientId == null) clientId = UUID.randomUUID().toString().replace("-", "");
        GTIntentService s = service();
        if (s == null) return;
        Context app = context.getApplicationContext();
        s.onReceiveServicePid(app, Process.myPid());
        s.onReceiveClientId(app, clientId);
        s.onReceiveOnlineState(app, true);
    }

    public String getClientid(Context context) { return clientId; }

    public boolean bindAlias(Context context, String alias) { return aliasResult(context, alias, BIND_ALIAS_RESULT); }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) { return aliasResult(context, alias, UNBIND_ALIAS_RESULT); }

    public void turnOnPush(Context context) { on = true; }
    public void turnOffPush(Context context) { on = false; }
    public boolean isPushTurnedOn(Context context) { return on; }
    /**
     * Only stores the number; Getui sets the badge on Huawei launchers.
     */
    public boolean setHwBadgeNum(Context context, int num) { hwBadgeNum = num; return true; }
    public int getHwBadgeNum() { return hwBadgeNum; }

    public void deliverTransmitMessage(Context context, byte[] payload) {
        GTIntentService s = on ? service() : null;
        if (s != null) s.onReceiveMessageData(context.getApplicationContext(), new GTTransmitMessage(id(), id(), payload));
    }

    public void deliverNotification(Context context, String title, String content, boolean clicked) {
        GTIntentService s = on ? service() : null;
        if (s == null) return;
        GTNotificationMessage m = new GTNotificationMessage(id(), title, content);
        if (clicked) s.onNotificationMessageClicked(context.getApplicationContext(), m);
        else s.onNotificationMessageArrived(context.getApplicationContext(), m);
    }

    private boolean aliasResult(Context context, String alias, int action) {
        if (alias == null || alias.isEmpty()) return false;
        GTIntentService s = service();
        if (s != null) s.onReceiveCommandResult(context.getApplicationContext(), new GTCmdMessage(action, "0"));
        return true;
    }

    private GTIntentService service() {
        try {
            // The subclass is built by reflection rather than started by Android, so its onCreate
            // never runs and it has no base context; it needs a public no-argument constructor.
            if (service == null && serviceClass != null) service = serviceClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return service;
    }

    private static String id() { return UUID.randomUUID().toString(); }
}
