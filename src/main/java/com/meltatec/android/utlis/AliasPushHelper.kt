/*
 * Keeps the two push services in step with the stored session. initSdks starts JPush and Getui and
 * then binds the user id read from SpHelper, so it must run after that id is stored.
 * onLoginSuccess writes the tokens, user data and page URLs before calling it, then chooses the
 * first screen. logout unbinds first, then clears the login flag and tokens and restarts at
 * log-in.
 */
package com.meltatec.android.utlis

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.igexin.sdk.PushManager
import com.meltatec.android.MainActivity
import com.meltatec.android.activity.HomeActivity
import com.meltatec.android.activity.LoginActivity
import com.meltatec.android.activity.SelectOrganizationActivity
import com.meltatec.android.service.MyGTIntentService
import network.ApiConfig
import java.util.Random

/**
 * Push set-up (JPush and Getui) and the session's push alias: the user id is bound as the alias on
 * log-in and unbound on log-out. onLoginSuccess stores the session and opens home the way
 * StartActivity routes a logged-in user.
 */
class AliasPushHelper {

    /**
     * Instance form of initSdks for callers holding an object.
     */
    fun initPush(context: Context) = initSdks(context)

    companion object {
        // Turns JPush debug mode off; it starts nothing.
        @JvmStatic
        fun initConfig(context: Context) = JPushInterface.setDebugMode(false)

        @JvmStatic
        fun initJPush(context: Context) = JPushInterface.init(context.applicationContext)

        @JvmStatic
        fun initPushSdk(context: Context) {
            // The service is registered before initialize. Both calls get the application context
            // rather than whatever context was passed in.
            PushManager.getInstance().registerPushIntentService(context.applicationContext, MyGTIntentService::class.java)
            PushManager.getInstance().initialize(context.applicationContext)
        }

        /** Starts both push SDKs and binds the logged-in user's id as the alias. */
        @JvmStatic
        fun initSdks(context: Context) {
            initJPush(context)
            initPushSdk(context)
            // The id is read at call time; when it is null or empty, bindAlias does nothing.
            bindAlias(context, SpHelper.getString(AppKeys.userIdKey))
        }

        @JvmStatic
        fun bindAlias(context: Context, userId: String?) {
            // A null or empty id binds nothing on either service.
            if (TextUtils.isEmpty(userId)) return
            // The int argument is a random request number for JPush; the same userId goes to both
            // services.
            JPushInterface.setAlias(context.applicationContext, Random().nextInt(), userId)
            PushManager.getInstance().bindAlias(context.applicationContext, userId)
        }

        @JvmStatic
        fun unbindAlias(context: Context) {
            JPushInterface.deleteAlias(context.applicationContext, Random().nextInt())
            // Getui is given the id still stored; logout never clears the user id, and calls this
            // before changing anything.
            PushManager.getInstance().unBindAlias(context.applicationContext, SpHelper.getString(AppKeys.userIdKey), true)
        }

        /** Stores the session of a successful log-in, binds the alias and opens home. */
        @JvmStatic
        fun onLoginSuccess(context: Context, accessToken: String?, refreshToken: String?, userId: String?,
                           loginName: String?, loginType: String?, name: String?, lang: String?, companyCode: String? = null) {
            // The user id must be written before initSdks below, which reads it back to bind the
            // alias.
            SpHelper.putBoolean(AppKeys.isLoginKey, true)
            SpHelper.putString(AppKeys.accessTokenKey, accessToken)
            SpHelper.putString(AppKeys.refreshTokenKey, refreshToken)
            SpHelper.putString(AppKeys.userIdKey, userId)
            SpHelper.putString(AppKeys.userNameKey, loginName)
            SpHelper.putString(AppKeys.loginTypeKey, loginType)
            SpHelper.putString(AppKeys.loginNameKey, name)
            // the tab pages and the page this session opens (the fragments put fresh tokens in)
            val tokens = "?access_token=$accessToken&refresh_token=$refreshToken"
            // Example: accessToken "a" and refreshToken "r" give tokens
            // "?access_token=a&refresh_token=r", appended to each page URL.
            SpHelper.putString(AppKeys.wapMessageKey, ApiConfig.mpmBaseUrl + "/#/message" + tokens)
            SpHelper.putString(AppKeys.wapHomeKey, ApiConfig.defaultMpmUrl + tokens)
            SpHelper.putString(AppKeys.wapMyKey, ApiConfig.mpmBaseUrl + "/#/my" + tokens)
            // A local log-in opens the organization page with userId and lang appended, for
            // example "...&userId=7&lang=en". Any other type opens the default page with
            // company_code.
            val webUrl = if (loginType == "local") ApiConfig.mpmBaseUrl + "/#/selectOrganization" + tokens + "&userId=" + userId + "&lang=" + lang
            else ApiConfig.defaultMpmUrl + tokens + "&company_code=" + companyCode
            SpHelper.putString(AppKeys.webUrlKey, webUrl)
            initSdks(context)
            // Branches are tried in order. Any non-local type goes to MainActivity whatever is
            // cached. A local log-in goes home only when a cached value exists, which is first
            // parsed into UserInfoCache; otherwise it goes to organization selection.
            val target = when {
                loginType != "local" -> MainActivity::class.java
                !TextUtils.isEmpty(SpHelper.getString(AppKeys.saveUrlCacheValueKey)) -> {
                    UserInfoCache.parseUserInfo(SpHelper.getString(AppKeys.saveUrlCacheValueKey))
                    HomeActivity::class.java
                }
                else -> SelectOrganizationActivity::class.java
            }
            val extras = Bundle()
            // Only the organization screen receives webUrl; the other targets get an empty Bundle,
            // which ActivityJumper still attaches.
            if (target == SelectOrganizationActivity::class.java) extras.putString("webUrl", webUrl)
            ActivityJumper.jumpWithBundle(context, target, extras)
        }

        /** Ends the session: unbinds the alias, clears it and goes back to log-in. */
        @JvmStatic
        fun logout(context: Context) {
            // Unbinding runs first, while the stored session is still unchanged.
            unbindAlias(context)
            SpHelper.putBoolean(AppKeys.isLoginKey, false)
            SpHelper.putString(AppKeys.accessTokenKey, "")
            SpHelper.putString(AppKeys.refreshTokenKey, "")
            // Finishes every tracked activity when an ActivityStack exists. NEW_TASK with
            // CLEAR_TASK then makes LoginActivity the only activity of a fresh task, so back
            // cannot return to a logged-in screen.
            ActivityStack.peekInstance()?.finishAll()
            context.startActivity(Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
