/*
 * Handles a tap on a push notification. It reads the message JSON from the intent data or the
 * JMessageExtra extra, shows its fields, reports the open to JPush, and then routes. An extras
 * value starting with http opens WebViewActivity with language and, for app hosts, session
 * parameters. Anything else opens NoLayoutActivity or HomeActivity, depending on whether the app
 * already has screens open.
 */
package com.meltatec.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.jpush.android.api.JPushInterface

import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.LanguageUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StringUtil

import org.json.JSONException
import org.json.JSONObject

class OpenClickActivity : AppCompatActivity() {
    private val TAG = "OpenClickActivity"

    /**
     * JSON keys read from the notification message.
     */
    private val msgIdKey = "msg_id"
    private val romTypeKey = "rom_type"
    private val titleKey = "n_title"
    private val contentKey = "n_content"
    private val extrasKey = "n_extras"

    private var messageText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messageText = TextView(this)
        setContentView(messageText)
        handleNotificationOpen()
    }

    // The app runs when one of its screens is open; this screen's own task does not count.
    private fun isAppOnTop(context: Context): Boolean {
        return ActivityStack.peekInstance()?.getActivityStack()?.isNotEmpty() == true
    }

    private fun handleNotificationOpen() {
        Log.d(TAG, "用户点击打开了通知")
        var msgContent: String? = null
        if (intent.data != null) {
            msgContent = intent.data.toString()
        }
        // The intent data URI takes priority; the extra is read only when the data is missing or
        // empty.
        if (TextUtils.isEmpty(msgContent)) {
            if (intent.extras != null) {
                msgContent = intent.extras!!.getString("JMessageExtra")
            }
        }
        Log.w(TAG, "msg content is $msgContent")
        if (TextUtils.isEmpty(msgContent)) {
            return
        }
        try {
            val msg = JSONObject(msgContent!!)
            val msgId = msg.optString(msgIdKey)
            // The JSON integer is narrowed to a byte because reportNotificationOpened and
            // getPlatformName both take it in that form.
            val romType = msg.optInt(romTypeKey).toByte()

            val title = msg.optString(titleKey)
            val content = msg.optString(contentKey)
            val extras = msg.optString(extrasKey)
            val platform = getPlatformName(romType)
            //显示msgId, title等字段
            messageText!!.text = "msgId:" + msgId + "\ntitle:" + title + "\ncontent:" + content + "\nextras:" + extras + "\nplatform:" + platform
            //上报点击事件
            JPushInterface.reportNotificationOpened(this, msgId, romType)
            // In this branch the extras field is treated as a web address to open.
            if (extras.startsWith("http")){
                val intent = Intent(this,WebViewActivity::class.java)
                val language = LanguageUtils.getLanguage(this)
                var lang = ""
                // A language containing zh, such as zh-TW, maps to zh_CN, one containing ms maps
                // to ms_MY, and everything else maps to en_US.
                if (language.contains("zh")){
                    lang = "zh_CN"
                }else{
                    lang = if (language.contains("ms")) {
                        "ms_MY"
                    }else {
                        "en_US"
                    }
                }
                // Login tokens are appended only when StringUtil.isAppHostUrl accepts the address;
                // the closeWb and hideHeader templates each insert the literal 1.
                val session = if (StringUtil.isAppHostUrl(extras)) "&access_token="+SpHelper.getString(AppKeys.accessTokenKey)+"&user_id="+SpHelper.getString(AppKeys.userIdKey)+"&memberId="+SpHelper.getString(AppKeys.memberIdKey) else ""
                intent.putExtra("webUrl",extras+session+"&lang=$lang"+"&closeWb=${1}"+"&hideHeader=${1}")
                // With app screens open only the page is started. Otherwise HomeActivity is
                // started beneath it, so going back lands on the home screen.
                if(isAppOnTop(this)){
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }else{
                    val homeIntent = Intent(this,HomeActivity::class.java)
                    homeIntent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivities(arrayOf(homeIntent,intent))
                }

            }else{
                if (isAppOnTop(this)) {
                    val intent = Intent(this, NoLayoutActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } else {
                    val homeIntent = Intent(this, HomeActivity::class.java)
                    homeIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivities(arrayOf(homeIntent))
                }
            }
            finish()
        } catch (e: JSONException) {
            Log.w(TAG, "parse notification error")
        }

    }

    /**
     * Maps the narrowed rom type to a label for display; an unlisted value such as 6 keeps the
     * default jpush.
     */
    private fun getPlatformName(platform: Byte): String {
        var name = "jpush"
        when (platform.toInt()) {
            0 -> name = "jpush"
            1 -> name = "xiaomi"
            2 -> name = "huawei"
            3 -> name = "meizu"
            4 -> name = "oppo"
            5 -> name = "vivo"
            8 -> name = "fcm"
        }
        return name
    }

}
