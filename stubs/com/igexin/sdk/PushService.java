// Stand-in for Getui's com.igexin.sdk.PushService (Getui is not served): the service the app
// subclasses for the SDK's connection. No connection is made; binding returns null.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
