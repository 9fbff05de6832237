/*
 * Runs as a short-lived activity. onCreate hands the incoming intent to the WeChat API, which
 * calls back onReq or onResp, and every path ends in finish. A log-in answer goes through two
 * chained network calls whose subscriptions share compositeDisposable, which is cleared in
 * onDestroy so results arriving after the activity closes are dropped. Session values go into
 * SpHelper before control passes to AliasPushHelper or VerifyPhoneActivity. Any failure shows a
 * toast and reopens LoginActivity.
 */
package com.meltatec.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.gson.internal.LinkedTreeMap
import com.meltatec.android.activity.LoginActivity
import com.meltatec.android.activity.VerifyPhoneActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.WeiXinTokenModel
import com.meltatec.android.networks.HashMapNull
import com.meltatec.android.utlis.AliasPushHelper
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.ToastUtils
import bridge.JsBridge
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.disposables.CompositeDisposable
import network.ApiConfig
import network.RxSchedulers

/**
 * Where the WeChat SDK delivers WeChat's answers. The answer to LoginActivity's log-in request
 * (SendAuth.Resp) carries a code: it is exchanged at WeChat's OAuth server for the user's tokens and
 * openid, then at the backend's autoLogin for the app's session. A bound WeChat user goes home
 * (AliasPushHelper.onLoginSuccess); one not bound yet (2004) binds a phone in VerifyPhoneActivity.
 * A refused or cancelled authorization goes back to log-in.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent reads WeChat's answer out of the intent and dispatches it to onReq or
        // onResp on this activity.
        WXAPIFactory.createWXAPI(this, APP_ID).handleIntent(intent, this)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Requests coming from WeChat are not handled; the activity just closes.
     */
    override fun onReq(req: BaseReq?) = finish()

    override fun onResp(resp: BaseResp?) {
        // Only authorization answers are handled; any other response type closes the activity
        // silently.
        if (resp !is SendAuth.Resp) return finish()
        // A denied, cancelled or failed authorization shows WeChat's error text, or a fixed
        // fallback when there is none, and returns to log-in.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) return backToLogIn(resp.errStr ?: "微信授权失败")
        // The one-time code from the answer is exchanged for WeChat's access token, refresh token
        // and openid.
        val url = ApiConfig.wxApiUrl + "/sns/oauth2/access_token?appid=$APP_ID&secret=YOUR_WX_APP_SECRET&code=${resp.code}&grant_type=authorization_code"
        ApiConfig.getInstance().apiService.getWeiXinToken(url, HashMapNull())
            .compose(RxSchedulers.schedulerTransformer(this))
            .subscribe(object : BaseObserver<WeiXinTokenModel>(compositeDisposable) {
                override fun onBaseNext(t: WeiXinTokenModel) {
                    // The openid is saved here because the unbound-account branch below reads it
                    // back from SpHelper.
                    SpHelper.putString(AppKeys.wxOpenIdKey, t.openid)
                    SpHelper.putString(AppKeys.wxRefreshTokenKey, t.refresh_token)
                    // Only WeChat's access token goes on to the backend.
                    autoLogin(t.access_token)
                }

                override fun onBaseError(message: String?) = backToLogIn(message)
            })
    }

    private fun autoLogin(wxToken: String?) {
        // A null token is sent as an empty string, and the backend's answer code then picks the
        // branch below.
        JsBridge.weixinAutoLogin(wxToken ?: "")
            .compose(RxSchedulers.schedulerTransformer(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(t: BaseModels<Any>) {
                    when (t.code) {
                        200 -> {
                            // Gson maps untyped JSON objects to LinkedTreeMap, so datas and its
                            // token object are read as maps by key.
                            val token = (t.datas as LinkedTreeMap<*, *>)["token"] as LinkedTreeMap<*, *>
                            val expiresIn = token["expires_in"].toString()
                            // Marks the session as a WeChat log-in.
                            SpHelper.putString(AppKeys.otherLoginTypeKey, "wx")
                            SpHelper.putString(AppKeys.expiresInKey, expiresIn)
                            // Absolute expiry in epoch milliseconds, read by TimeUtils.isExpired.
                            // For example, expires_in 7200 at time T gives T + 7,200,000.
                            SpHelper.putLong(AppKeys.expireTimeKey, System.currentTimeMillis() + expiresIn.toLong() * 1000)
                            AliasPushHelper.onLoginSuccess(this@WXEntryActivity, token["access_token"] as String?,
                                token["refresh_token"] as String?, token["user_id"] as String?, token["login_name"] as String?,
                                token["login_type"] as String?, token["name"] as String?,
                                LocaleUtils.resolveLocaleTag(this@WXEntryActivity, SpHelper.getString("morelang")))
                            finish()
                        }
                        // VerifyPhoneActivity receives the openid saved after the token exchange,
                        // the WeChat access token and APP_ID.
                        2004 -> {
                            startActivity(Intent(this@WXEntryActivity, VerifyPhoneActivity::class.java)
                                .putExtra("openId", SpHelper.getString(AppKeys.wxOpenIdKey)).putExtra("token", wxToken)
                                .putExtra("appId", APP_ID))
                            finish()
                        }
                        else -> backToLogIn(t.message)
                    }
                }

                override fun onBaseError(message: String?) = backToLogIn(message)
            })
    }

    /**
     * Shared by every failure path. It also finishes, so this activity never stays in the back
     * stack.
     */
    private fun backToLogIn(message: String?) {
        ToastUtils.showShortText(message)
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    companion object {
        /** The app's id at WeChat's open platform. */
        const val APP_ID = "YOUR_WX_APP_ID"
    }
}
