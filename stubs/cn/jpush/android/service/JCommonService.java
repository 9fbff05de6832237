// Stand-in for JPush/JCore's cn.jpush.android.service.JCommonService (not served): the service
// the app subclasses for the SDK's core process. No push connection is made; binding returns null.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
