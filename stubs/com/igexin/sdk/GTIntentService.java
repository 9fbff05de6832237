// Stand-in for Getui's com.igexin.sdk.GTIntentService (not served): the service the app subclasses to
// hear Getui's callbacks, which PushManager calls. The defaults do nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GTIntentService extends Service {
    protected static final String TAG = "GTIntentService";

    @Override
    public IBinder onBind(Intent intent) { return null; }

    public void onReceiveServicePid(Context context, int pid) {}
    public void onReceiveClientId(Context context, String clientid) {}
    public void onReceiveOnlineState(Context context, boolean online) {}
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {}
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {}
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {}
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {}
}
