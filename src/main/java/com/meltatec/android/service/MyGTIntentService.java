/*
 * Handles Getui push callbacks. A passthrough payload is parsed as JSON into a MessageModel. It
 * then either becomes an in-app popup, opens a web page, or brings the app to the front. An
 * arriving notification raises a static badge counter and asks MessagePopHelper to fetch messages.
 * The other callbacks only log. A scan of the running processes decides whether the app is in the
 * foreground; that picks between starting one activity on the current task and starting a stack
 * with HomeActivity underneath.
 */
package com.meltatec.android.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.meltatec.android.MyApplication;
import com.meltatec.android.activity.HomeActivity;
import com.meltatec.android.activity.NoLayoutActivity;
import com.meltatec.android.activity.WebViewActivity;
import com.meltatec.android.model.MessageModel;
import com.meltatec.android.model.MessagePopModel;
import com.meltatec.android.utlis.ActivityStack;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.BadgeUtils;
import com.meltatec.android.utlis.JsonUtils;
import com.meltatec.android.utlis.LanguageUtils;
import com.meltatec.android.utlis.MessagePopHelper;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class MyGTIntentService extends GTIntentService {

    /**
     * Static, so the count is shared by service instances and survives them; it starts at 0 in
     * each new process and is raised only by arriving notifications.
     */
    public static int badgeCount;

    //这里来判断应用是否在前台running
    public final Boolean isAppForeground(Context context) {
        // Only a process whose name equals the package name, that is the main process, can count,
        // and only at IMPORTANCE_FOREGROUND. Visible or service importance returns false, and so
        // does a null process list from the system.
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName()) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        }
        return false;
    }


    @Override
    public void onReceiveServicePid(Context context, int pid) {}

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GT--2","离线上线通知");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.e("GT--3","各种事件处理回执"+cmdMessage);
    }

    /**
     * 透传消息
     * */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();

        // new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
        String data = new String(payload);
        Log.d(TAG, "receiver payload = " + data);
        msg.getTaskId();
        msg.getMessageId();
        Log.e("GT--1",msg.toString());
        MessageModel model = new MessageModel();
        // The payload must be a JSON object with MessageModel's fields; filterPop, orgId,
        // click2url and the popup fields are all read from it below.
        model = JsonUtils.fromJson(data, MessageModel.class);

        String manufacturer = android.os.Build.BRAND;
        if (manufacturer.toLowerCase() != "huawei") {
            manufacturer.toLowerCase();
        }

        // 1是弹窗，其他业务跳转
        if (model.filterPop != null && model.filterPop.equals("1")) {
            // A popup is shown only when orgId is ALLORG or equals the organisation id stored
            // under orgIdViewKey; otherwise the message is dropped. Either way the method returns
            // here, so popup messages never navigate.
            if (model.orgId.equals("ALLORG") || model.orgId.equals(SpHelper.getString(AppKeys.orgIdViewKey))) {
                MessagePopModel messagePopModel = new MessagePopModel();
                messagePopModel.title = model.title;
                messagePopModel.msgText = model.content;
                messagePopModel.msgType = model.pushType;
                messagePopModel.picUrl = model.picurl;
                messagePopModel.id = model.popId;
                // A missing link becomes an empty string, so the popup always receives a non-null
                // clickUrl.
                messagePopModel.clickUrl = model.click2url == null ? "" : model.click2url;

                List<MessagePopModel> newMessages = new ArrayList<>();
                newMessages.add(messagePopModel);

                // The popup attaches to whatever activity MyApplication currently reports as the
                // top one.
                AppCompatActivity topActivity = MyApplication.Companion.getCurrentActivity();
                new MessagePopHelper().showMessages(topActivity, newMessages);
            }

            return;
        }

        if (!TextUtils.isEmpty(model.click2url) && model.click2url.startsWith("http")) {
            Intent intent = new Intent(context, WebViewActivity.class);
            StringBuilder webUrl = new StringBuilder(model.click2url);
            String lanStr = "en_US";
            // Any language string containing zh, such as zh_TW, maps to zh_CN; every other
            // language maps to en_US.
            if(LanguageUtils.getLanguage(context).contains("zh")){
                lanStr = "zh_CN";
            }
            // Session values (access token, user id, member id) are read fresh from SpHelper. They
            // are appended only for URLs that StringUtil.isAppHostUrl accepts.
            if (StringUtil.isAppHostUrl(model.click2url)) {
                webUrl.append("&access_token=").append(SpHelper.getString(AppKeys.accessTokenKey))
                        .append("&user_id=").append(SpHelper.getString(AppKeys.userIdKey))
                        .append("&memberId=").append(SpHelper.getString(AppKeys.memberIdKey));
            }
            String extParm = webUrl.append("&lang=").append(lanStr).append("&closeWb=1")
                    .append("&hideHeader=1").toString();
            intent.putExtra("webUrl", extParm);

            // In the foreground the page is pushed onto the existing task. In the background
            // HomeActivity and the page start together, so Back from the page lands on Home.
            if (isAppForeground(context)) {
                if (model.filterPop != null && model.filterPop.equals("1")) {
                    Intent homeIntent = new Intent(context, HomeActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is required because the context is a service, not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                Intent homeIntent = new Intent(context, HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // startActivities puts the first intent in a new task and stacks the second on top
                // of it, so only the first needs the NEW_TASK flag.
                context.startActivities(new Intent[]{homeIntent, intent});
            }

        } else {
            // With no web link, a foreground app gets NoLayoutActivity on top. A background app
            // has HomeActivity launched with RESET_TASK_IF_NEEDED alongside NEW_TASK.
            if (isAppForeground(context)) {
                Intent noLayoutIntent  = new Intent(context, NoLayoutActivity.class);
                noLayoutIntent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(noLayoutIntent);
            } else {
                Intent homeIntent = new Intent(context, HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivities(new Intent[]{homeIntent});
            }
        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage){
        // Pre-increment: the first notification in a process sets the badge to 1, the second to 2.
        BadgeUtils.setBadgeCount(++badgeCount, context);
        Log.e("GT--4",gtNotificationMessage.toString());
        Log.e("GT--4",gtNotificationMessage.getContent());
        AppCompatActivity topActivity = MyApplication.Companion.getCurrentActivity();
        MessagePopHelper popHelper = new MessagePopHelper();
        popHelper.fetchMessages(topActivity);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage){
        Log.e("GT--5",gtNotificationMessage.toString());
    }
}
