/*
 * Forwards FCM callbacks into the push SDK's message queue. An intent with a token extra queues a
 * token message. An intent with fcm_payload instead queues its actions extra, tagged with the
 * source FCM_. Empty values are skipped and any throwable is only logged. START_NOT_STICKY keeps
 * the system from recreating the service with a null intent after it is killed.
 */
package com.meltatec.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.assist.MessageBean;
import com.igexin.assist.action.MessageManger;

/**
 * 此服务主要用于FCM功能使用，接收FCM token回调及透传消息
 */
public class GTRegisterTokenService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The token check runs first, so an intent carrying both extras is handled only as a
        // token.
        if (intent.hasExtra("token")) {
            //FCM token 回调
            try {
                String clientRegId = intent.getStringExtra("token");
                Log.e("GT_TAG", clientRegId);
                if (!TextUtils.isEmpty(clientRegId)) {
                    MessageBean mb = new MessageBean(getApplicationContext(), "token", clientRegId);
                    MessageManger.getInstance().addMessage(mb);
                }
            } catch (Throwable throwable) {
                Log.e("Assist_FCM", throwable.getMessage());
            }
        } else if (intent.hasExtra("fcm_payload")) {
            // fcm推送上来的透传消息
            try {
                String assistActions = intent.getStringExtra("actions");
                if (!TextUtils.isEmpty(assistActions)) {
                    MessageBean mb = new MessageBean(getApplicationContext(), "actions", assistActions);
                    // Only payload messages get the FCM_ source label; token messages keep the
                    // default source.
                    mb.setMessageSource("FCM_");
                    MessageManger.getInstance().addMessage(mb);
                }
            } catch (Throwable throwable) {
                Log.d("Assist_FCM", throwable.getMessage());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
