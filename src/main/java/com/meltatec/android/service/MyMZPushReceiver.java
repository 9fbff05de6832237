/*
 * Receives every Meizu push platform callback and passes it, with the same arguments, to one JPush
 * PluginMeizuPlatformsReceiver. Registration, notification, tag, alias and message events are
 * therefore handled by the JPush Meizu plugin. No callback here adds logic of its own; overriding
 * each one only reroutes it.
 */
package com.meltatec.android.service;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.PluginMeizuPlatformsReceiver;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * 该类用来接收从魅族push平台发过来的各种通知消息。
 *
 */
public class MyMZPushReceiver extends MzPushMessageReceiver {

    // 通知点击回调事件。
    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        // Clicks and arrivals go straight to the plugin; nothing here navigates or updates a
        // badge.
        pluginReceiver.onNotificationClicked(context, mzPushMessage);
    }

    // 通知到达回调。
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        pluginReceiver.onNotificationArrived(context, mzPushMessage);
    }

    // 注册结果回调。
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        pluginReceiver.onRegisterStatus(context, registerStatus);
    }

    // 反注册结果回调。
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        pluginReceiver.onUnRegisterStatus(context, unRegisterStatus);
    }

    // 推送开关状态回调。
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        pluginReceiver.onPushStatus(context, pushSwitchStatus);
    }

    // 标签订阅结果回调。
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        pluginReceiver.onSubTagsStatus(context, subTagsStatus);
    }

    // 别名订阅结果回调。
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        pluginReceiver.onSubAliasStatus(context, subAliasStatus);
    }

    /**
     * The notification builder hook is delegated too, so any customisation of Meizu notifications
     * is the plugin's.
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        pluginReceiver.onUpdateNotificationBuilder(pushNotificationBuilder);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        pluginReceiver.onRegister(context, registrationId);
    }

    @Override
    public void onUnRegister(Context context, boolean success) {
        pluginReceiver.onUnRegister(context, success);
    }

    @Override
    public void onMessage(Context context, String message) {
        pluginReceiver.onMessage(context, message);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Overriding onReceive without calling super gives the raw broadcast to the plugin.
        // MzPushMessageReceiver's own dispatch to the callbacks above therefore never runs from
        // this path.
        pluginReceiver.onReceive(context, intent);
    }

    /**
     * Field initialisers run during construction, before any callback can arrive, so the plugin is
     * never null here even though it is declared last.
     */
    public final PluginMeizuPlatformsReceiver pluginReceiver = new PluginMeizuPlatformsReceiver();
}
