/*
 * Receives JPush SDK callbacks. Tag, tag-check, alias and mobile-number operation results are
 * handed to the shared PushResultHandler before the base receiver handles them. Command results
 * with code 10000 are unpacked to log a vendor-channel token under a short platform label. The
 * registration ID is logged before the base call, and notification dismissal only goes to the base
 * class.
 */
package com.meltatec.android.service

import android.content.Context
import android.util.Log

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import push.PushResultHandler

class MyJPushMessageReceiver : JPushMessageReceiver() {

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        // The handler is called first and then super; the nullable context and message are passed
        // through unchanged.
        PushResultHandler.getInstance().onTagOperatorResult(context, jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        PushResultHandler.getInstance().onCheckTagOperatorResult(context, jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        PushResultHandler.getInstance().onAliasOperatorResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(
        context: Context?,
        jPushMessage: JPushMessage?
    ) {
        PushResultHandler.getInstance().onMobileNumberOperatorResult(context, jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

    override fun onNotifyMessageDismiss(
        context: Context?,
        notificationMessage: NotificationMessage?
    ) {
        super.onNotifyMessageDismiss(context, notificationMessage)
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        super.onCommandResult(context, cmdMessage)
        // 10000: 厂商通道 token 回调
        if (cmdMessage != null && cmdMessage.cmd == 10000) {
            // A 10000 command without an extra bundle is ignored and nothing is logged.
            if (cmdMessage.extra != null) {
                val token: String? =
                    cmdMessage.extra.getString("token")
                // Bundle.getInt returns 0 when the key is missing, and 0 falls to the else branch;
                // for example platform 2 yields HW, while 0 or 9 yields unkown.
                val platform: Int = cmdMessage.extra.getInt("platform")
                val platformName: String = when (platform) {
                    2 -> "HW"
                    3 -> "MZ"
                    1 -> "XM"
                    4 -> "OP"
                    6 -> "AS"
                    8 -> "FCM"
                    7 -> {
                        "HO"
                    }
                    5 -> {
                        "VV"
                    }
                    else -> {
                        "unkown"
                    }
                }
                // A missing token string is printed as null rather than skipped.
                Log.e("TAG", "获取到${platformName}的 token:${token}")
            }
        }
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        // Appending an empty string leaves the text unchanged, so a null ID is logged as the word
        // null.
        Log.e("registrationId", registrationId.toString() + "")
        super.onRegister(context, registrationId)
    }
}
