/*
 * Reacts to JPush broadcasts by their action. A custom message either becomes an in-app popup,
 * when filterPop is "1" and the org matches, or raises the launcher badge; an arriving
 * notification also raises the badge. An opened notification lowers the badge, then brings up
 * NoLayoutActivity or HomeActivity for non-http links, or a WebViewActivity with a built URL
 * carrying language and, for app hosts, session values. The unread count lives in the companion
 * object, shared by every receiver instance and settable through setCount.
 */
package com.meltatec.android.service

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.helper.Logger

import com.meltatec.android.MyApplication
import com.meltatec.android.activity.HomeActivity
import com.meltatec.android.activity.NoLayoutActivity
import com.meltatec.android.activity.WebViewActivity
import com.meltatec.android.model.MessageModel
import com.meltatec.android.model.MessagePopModel
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.BadgeUtils
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.LanguageUtils
import com.meltatec.android.utlis.MessagePopHelper
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StringUtil

/**
 * 自定义接收器
 */
class MyReceiver : BroadcastReceiver() {
    private val tag = "MyReceiver"

    /**
     * The !! on extras throws if a broadcast carries no extras bundle, before any action is
     * checked.
     */
    @SuppressLint("DefaultLocale")
    override fun onReceive(context: Context, intent: Intent) {

        //消息体，就是我们推送的内容信息。strings
        val msgContent = intent.data

        //推送参数，如，推送类型，推送标题等
        val extras = intent.extras!!

        Logger.d(tag, "onReceive - " + intent.action + ", extras: ")


        /**
         * 注册成功jpush服务器
         */
        if (JPushInterface.ACTION_REGISTRATION_ID == intent.action) {
            // Registration needs nothing beyond logging.
            Logger.d(tag, "JPush 用户注册成功")
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED == intent.action) {  //SDK 收到自定义消息推送。
            Logger.d(tag, "接受到推送下来的通知")
            /** 页面弹框 处理*/
            var messageExtras = MessageModel()
            // On huawei or honor devices the JSON comes from the intent data when present and
            // non-empty; otherwise, and on every other brand, it comes from EXTRA_EXTRA. The brand
            // is lowercased first, so HUAWEI and Honor both match.
            messageExtras =
                if (Build.BRAND.lowercase() == "huawei" || Build.BRAND.lowercase() == "honor") {
                    if (intent.data != null && intent.data.toString() != "") {
                        JsonUtils.fromJson(intent.data.toString(), MessageModel::class.java)
                    } else {
                        JsonUtils.fromJson(
                            extras.getString(JPushInterface.EXTRA_EXTRA),
                            MessageModel::class.java
                        )
                    }
                } else {
                    JsonUtils.fromJson(
                        extras.getString(JPushInterface.EXTRA_EXTRA),
                        MessageModel::class.java
                    )
                }
            // Only a filterPop of exactly "1" makes a popup; any other value, including null,
            // falls through to badge counting.
            if (messageExtras.filterPop != null && messageExtras.filterPop == "1") {
                // A popup is dropped unless it targets ALLORG or the org saved under orgIdViewKey;
                // a missing saved org compares as empty, so orgId "A12" with nothing saved is
                // dropped.
                if (messageExtras.orgId != "ALLORG" && messageExtras.orgId != (SpHelper.getString(
                        AppKeys.orgIdViewKey
                    ) ?: "")
                ) {
                    return
                }
                // Null title, content and click URL become empty strings; pushType, picurl and
                // popId are copied as they are.
                val pendingMessage = MessagePopModel()
                pendingMessage.title = messageExtras.title ?: ""
                pendingMessage.msgText = messageExtras.content ?: ""
                pendingMessage.msgType = messageExtras.pushType
                pendingMessage.picUrl = messageExtras.picurl
                pendingMessage.id = messageExtras.popId
                pendingMessage.clickUrl = messageExtras.click2url ?: ""
                val messages = java.util.ArrayList<MessagePopModel>()
                messages.add(pendingMessage)
                val messagePopHelper = MessagePopHelper()
                // The popup is shown on the current activity, and the return keeps popup messages
                // out of the unread count.
                messagePopHelper.showMessages(MyApplication.getCurrentActivity(), messages)
                return
            }
            //常用的参数 EXTRA_MESSAGE、EXTRA_CONTENT_TYPE、JPushInterface.EXTRA_EXTRA
            //自定义参数 EXTRA_EXTRA  发送的参数都在这里面
            // 通知到达会走这条广播  消息是离线通知的数量，点报通知会减少一条
            handleNotification(context, extras)
            // Each non-popup custom message raises the badge by one, for example from 2 to 3.
            unreadCount++
            BadgeUtils.setBadgeCount(unreadCount, context)
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == intent.action) {  //SDK 收到推送通知。
            Logger.d(tag, "接受到推送下来的通知")
            handleNotification(context, extras)
            // Arriving notifications bump the same counter, so the badge counts both kinds.
            unreadCount++
            BadgeUtils.setBadgeCount(unreadCount, context)
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent.action) { //用户点击打开了通知
            // The badge is lowered before the tap is routed, so it drops even when routing returns
            // early.
            unreadCount = maxOf(unreadCount - 1, 0) // a tap after the count was cleared must not go below 0
            BadgeUtils.setBadgeCount(unreadCount, context)
            Logger.d(tag, "用户点击打开了通知")
            //1. 解析通知添加的参数
            var openedMessage = MessageModel()
            // Parsed with the same brand rule as the custom-message branch.
            openedMessage =
                if (Build.BRAND.lowercase() == "huawei" || Build.BRAND.lowercase() == "honor") {
                    if (intent.data != null && intent.data.toString() != "") {
                        JsonUtils.fromJson(intent.data.toString(), MessageModel::class.java)
                    } else {
                        JsonUtils.fromJson(
                            extras.getString(JPushInterface.EXTRA_EXTRA),
                            MessageModel::class.java
                        )
                    }
                } else {
                    JsonUtils.fromJson(
                        extras.getString(JPushInterface.EXTRA_EXTRA),
                        MessageModel::class.java
                    )
                }
            // An empty link, or one not starting with http, only brings the app forward with no
            // web page.
            if (TextUtils.isEmpty(openedMessage.click2url) || !openedMessage.click2url.startsWith("http")) {
                if (isAppRunning(context)) {
                    // 应用正处于后台
                    val launchIntent = Intent(context, NoLayoutActivity::class.java)
                    // NEW_TASK is required because the start comes from a receiver context, not an
                    // activity.
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(launchIntent)
                } else {
                    // 应用没有在后台运行
                    val homeIntent = Intent(context, HomeActivity::class.java)
                    homeIntent.flags =
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivities(arrayOf(homeIntent))
                }
                return
            }
            // This local intent shadows the broadcast intent for the rest of the branch.
            val intent = Intent(context, WebViewActivity::class.java)
            // The isEmpty check above has already ruled out a null link, so this !! holds.
            val webUrl = StringBuilder(openedMessage.click2url!!)
            // Any language containing zh maps to zh_CN and all others to en_US; zh_TW gives zh_CN,
            // fr gives en_US.
            val lang = if (LanguageUtils.getLanguage(context).contains("zh")) "zh_CN" else "en_US"
            if (StringUtil.isAppHostUrl(openedMessage.click2url)) webUrl.append("&access_token=")
                .append(SpHelper.getString(AppKeys.accessTokenKey))
                .append("&user_id=")
                .append(SpHelper.getString(AppKeys.userIdKey))
                .append("&memberId=")
                .append(SpHelper.getString(AppKeys.memberIdKey))
            // Every web link gets these three, e.g. ...&lang=en_US&closeWb=1&hideHeader=1.
            webUrl.append("&lang=").append(lang)
                .append("&closeWb=1").append("&hideHeader=1")
            intent.putExtra("webUrl", webUrl.toString())
            // Running here means some task holds this package, whether in front or behind.
            if (isAppRunning(context)) {
                // 应用正处于后台
                if (openedMessage.filterPop != null) {
                    if (openedMessage.filterPop == "1") {
                        //点击通知打开主页面
                        val mainIntent = Intent(context, HomeActivity::class.java)
                        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(mainIntent)
                    }
                    return
                }
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } else {
                // 应用没有在后台运行，跳转到相应的页面
                val mainIntent = Intent(context, HomeActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Starting both together puts HomeActivity beneath the web page, so backing out of
                // the page lands on the home screen.
                context.startActivities(arrayOf(mainIntent, intent))
            }
        } else {
            Logger.d(tag, "Unhandled intent - " + intent.action)
        }
    }

    // 通知处理预留，目前不做任何操作
    fun handleNotification(context: Context, extras: Bundle?) {
    }

    /**
     * Looks at up to 50 running tasks and returns true as soon as one has this package as its base
     * or top activity; an empty list gives false.
     */
    fun isAppRunning(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTask = am.getRunningTasks(50)
        for (t in appTask) {
            // The !! throws if a task reports no base or top activity.
            if (t.baseActivity!!.packageName == context.packageName || t.topActivity!!.packageName == context.packageName) {
                return true
            }
        }
        return false
    }

    /**
     * Kept in the companion so all receiver instances share one count; it is held in memory only
     * and starts again at 0 with the process.
     */
    companion object {
        //定义静态变量保存未读消息数量
        private var unreadCount = 0
        /**
         * Overwrites the count without updating the badge; a later tap still floors the result at
         * 0.
         */
        fun setCount(count: Int) {
            unreadCount = count
        }
    }

}
