/*
 * Handles the login response. On code 200 it reads the token fields from the parsed response and
 * saves the access token, refresh token and expiry in SpHelper. It then passes the access token to
 * a named JavaScript callback in the bridge's WebView. A non-200 or null response only shows its
 * message as a toast, and a request error clears stored preferences and unbinds the push alias.
 */
package com.meltatec.android.jswebview

import bridge.JsBridge
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.utlis.AliasPushHelper
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.ToastUtils

/**
 * 登录
 */
class LoginObserver(private val callbackName: String, private val apis: JsBridge) :
    BaseObserver<BaseModels<Any?>?>() {
    override fun onBaseNext(response: BaseModels<Any?>?) {
        if (response != null && response.code == 200) {
            SpHelper.putString(AppKeys.otherLoginTypeKey, "wx");
            // Gson parses nested JSON objects into LinkedTreeMap; datas.token must be an object
            // and each field read below a non-null string, or the casts throw.
            val tokenMap = response.datas as LinkedTreeMap<*, *>
            val login_info_map = tokenMap["token"] as LinkedTreeMap<String, String>
            var user_id = login_info_map["user_id"] as String
            var access_token = login_info_map["access_token"] as String
            var refresh_token = login_info_map["refresh_token"] as String
            var login_name = login_info_map["login_name"] as String
            var login_type = login_info_map["login_type"] as String
            var name = login_info_map["name"] as String
            var expires_in = login_info_map["expires_in"] as String
            SpHelper.putString(AppKeys.accessTokenKey, access_token);
            SpHelper.putString(AppKeys.refreshTokenKey, refresh_token);
            SpHelper.putString(AppKeys.expiresInKey, expires_in);

            // expires_in is in seconds; for example "7200" gives now plus 7,200,000 ms, stored as
            // the absolute expiry time.
            var expired_time = System.currentTimeMillis() + expires_in.toInt() * 1000
            SpHelper.putLong(AppKeys.expireTimeKey, expired_time);
            // toJson quotes and escapes the token into a JavaScript string literal, so the token
            // abc becomes callbackName("abc").
            val script =
                "$callbackName(${Gson().toJson(access_token)})"
            // The bridge must hold a WebView here, or the non-null assertion throws.
            apis.getWebView()!!.evaluateJavascript(
                script
            ) { s ->
                // s 为样式 JS 方法的返回值，如果有
                // 如果 js 方法有回调值，会回调到这里，否则不会回调
                // 如果没有回调方法，填写 null
            }
        } else {
            ToastUtils.showShortFormatted(response?.message)
        }
    }

    /**
     * Treated as a logout: default preferences are wiped, the first-start flag is written back as
     * false, and the push alias is unbound.
     */
    override fun onBaseError(message: String) {
        SpHelper.clearDefault()
        SpHelper.putBoolean(AppKeys.startIsFirstKey, false)
        // 解绑推送别名
        AliasPushHelper.logout(apis.getContext())
    }
}
