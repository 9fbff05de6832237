/*
 * Decides where the app goes at launch and keeps the stored login tokens valid along the way.
 * initView picks guide, login or token check. verifyToken asks the server whether the stored
 * access token is still good. refreshToken then renews it through a refresh-token grant, a
 * password grant or the wx path. navigateHomeOrLogin picks the landing screen from cached
 * preferences. Tokens, user data and flags move between these steps only through SpHelper
 * preferences and the loginFailed/wxLoginFailed fields, so the order in which those are written
 * decides which branch the next call takes.
 */
package com.meltatec.android.activity

import com.meltatec.android.utlis.StringUtil

import io.reactivex.Observable
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.gson.internal.LinkedTreeMap
import com.meltatec.android.MainActivity
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.ChackTokenModel
import com.meltatec.android.model.LoginModel
import com.meltatec.android.model.WeiXinTokenModel
import com.meltatec.android.networks.HashMapNull
import com.meltatec.android.utlis.ActivityJumper
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.AliasPushHelper
import com.meltatec.android.utlis.CacheCleaner
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.WapUrlMigration
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.RequestWorksUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.TimeUtils
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.utlis.UserInfoCache
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import loading.LoadingManager
import network.ApiConfig
import network.RxSchedulers
import okhttp3.RequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.apache.commons.lang3.StringUtils
import push.PushResultHandler
import java.util.Random
import java.util.Timer
import java.util.TimerTask

/**
 * Launch screen that routes the user and renews tokens; most steps finish this activity after
 * jumping, so its callbacks must not rely on it staying alive.
 */
class StartActivity : BaseActivity() {
    /**
     * Set after the first invalid_grant, or when the saved expiry has passed; the next
     * refreshToken(true) then builds a password grant instead of a refresh_token grant.
     */
    var loginFailed = false
    /**
     * Set whenever a password grant is built, so a later non-invalid_grant failure of that attempt
     * sends the user to LoginActivity instead of retrying again.
     */
    var wxLoginFailed = false
    /**
     * Single periodic checker created by startTokenRefreshTimer and cancelled in onDestroy.
     */
    private var timer: Timer? = null
    /**
     * Counts requestRefreshToken attempts in the current cycle; it is reset to 0 on success or
     * once it passes 2.
     */
    var retryCount = 0
    private lateinit var loginModel: LoginModel
    /**
     * Read from startIsFirstKey in initData; when true, initView sends the user to GuideActivity.
     */
    private var showGuide = true
    /**
     * Locale tag resolved in onResume; both it and lang stay empty strings until onResume has run.
     */
    var returnLang = ""
    var lang = ""
    /**
     * Shared with the maintenance check and passed on to DownTimeActvity, so whatever the checker
     * puts in it reaches that screen.
     */
    private val extras = Bundle()

    override fun setLayoutId(): Int = R.layout.activity_start

    init {
        loginModel = LoginModel()
    }

    /**
     * Validates the stored access token with the server and branches to push registration and
     * navigation, or to one of the refreshToken paths.
     */
    fun verifyToken() {
        LoadingManager.getInstance().show(this)
        HomeActivity.MaintenanceChecker.checkMaintenance(extras)
        // The maintenance check runs first and may set this flag; it is reset to 0 before jumping
        // so a later launch does not land on the downtime screen again. Every activity is
        // finished, and the token check is skipped.
        if (ApiConfig.maintenanceFlag == 1) {
            ApiConfig.maintenanceFlag = 0
            ActivityJumper.jumpWithBundle(this, DownTimeActvity::class.java, extras)
            ActivityStack.requireInstance().finishAll()
            return
        }

        // The token is read when the chain is built and passed to checkToken along with the
        // current lang.
        Observable.just(SpHelper.getString(AppKeys.accessTokenKey))
            .concatMap { apiToken ->
                ApiConfig.getInstance().apiService.checkToken(lang, apiToken)
            }
            .compose(RxSchedulers.schedulerTransformer(this))
            .subscribe(object : BaseObserver<ChackTokenModel>(compositeDisposable) {
                override fun onSubscribe(d: Disposable) {}

                override fun onBaseNext(model: ChackTokenModel) {
                    LoadingManager.getInstance().dismiss()
                    // The server answered, but exp has run out; go straight to the full renewal
                    // path (isLogin = true).
                    if (TimeUtils.isExpired(model.exp, true)) {
                        refreshToken(true)
                    } else {
                        //启动推送
                        val pushHandler = PushResultHandler.getInstance()
                        // Token is valid: register the stored user id with the push handler
                        // (ACTION_SET, enabled) under a random request id, then leave for the
                        // landing screen.
                        val requestId: Int = Random().nextInt()
                        val params = PushResultHandler.PushParams()
                        params.type = PushResultHandler.ACTION_SET
                        params.value = SpHelper.getString(AppKeys.userIdKey)
                        params.enabled = true
                        pushHandler.handle(applicationContext, requestId, params)
                        navigateHomeOrLogin()
                        finish()
                    }

                }

                // A failure while online means the token could not be confirmed; a failure while
                // offline falls back to the cached session.
                override fun onBaseError(e: String?) {
                    if (NetworkUtils.isConnected()) {
                        // invalid_token forces renewal, while any other server error goes through
                        // refreshToken(false), which checks the locally stored expiry before
                        // deciding.
                        if (e!!.contains("invalid_token")) {
                            refreshToken(true)
                        } else {
                            refreshToken(isLogin = false)
                        }
                    } else {
                        // Offline: push registration and navigation run on cached preferences
                        // alone, the same as the valid-token branch, so the user can enter without
                        // the network.
                        val pushHandler = PushResultHandler.getInstance()
                        val requestId: Int = Random().nextInt()
                        val params = PushResultHandler.PushParams()
                        params.type = PushResultHandler.ACTION_SET
                        params.value = SpHelper.getString(AppKeys.userIdKey)
                        params.enabled = true
                        pushHandler.handle(applicationContext, requestId, params)
                        navigateHomeOrLogin()
                        LoadingManager.getInstance().dismiss()
                        finish()
                    }
                }
            })
    }

    /**
     * 在 loadUrl 后拼接登录信息参数
     */
    fun buildHomeUrl(loadUrl: String): String {
        // Appends login and organization parameters to loadUrl with '&', so loadUrl must already
        // contain a query or fragment marker. Every value comes straight from preferences.
        val urlBuilder = SpannableStringBuilder()
        urlBuilder.append(loadUrl)
        val access_token: String = SpHelper.getString(AppKeys.accessTokenKey)
        val refresh_token: String = SpHelper.getString(AppKeys.refreshTokenKey)
        urlBuilder.append("&access_token=" + access_token)
        urlBuilder.append("&token=" + access_token)
        urlBuilder.append("&refresh_token=" + refresh_token)
        urlBuilder.append("&appOrgType=group_1")
        urlBuilder.append("&apptype=mpm")
        // Only a stored appTypeCode of "2" is passed through; anything else, including an empty
        // value, becomes appTypeCode=1.
        if (SpHelper.getString(AppKeys.appTypeCodeKey).equals("2")) {
            urlBuilder.append("&appTypeCode=2")
        } else {
            urlBuilder.append("&appTypeCode=1")
        }
        urlBuilder.append("&memberId=" + SpHelper.getString(AppKeys.memberIdKey))
        val memberName = SpHelper.getString(AppKeys.memberNameKey)
        urlBuilder.append("&memberName=" + memberName)
        urlBuilder.append("&name=" + memberName)
        urlBuilder.append("&memberNo=" + SpHelper.getString(AppKeys.memberNoKey))
        urlBuilder.append("&orgId=" + SpHelper.getString(AppKeys.orgIdViewKey))
        urlBuilder.append("&userId=" + SpHelper.getString(AppKeys.userIdKey))
        urlBuilder.append("&login_name=" + SpHelper.getString(AppKeys.userNameKey))
        val organizationName = SpHelper.getString(AppKeys.organizationNameKey)
        val unitIds = SpHelper.getString(AppKeys.unitIdsKey)
        val unitNames = SpHelper.getString(AppKeys.unitNamesKey)
        urlBuilder.append("&orgName=$organizationName")
        urlBuilder.append("&unitIds=$unitIds")
        urlBuilder.append("&unitNames=$unitNames")
        return urlBuilder.toString()
    }
    /**
     * 登录成功后统一去向。
     */
    fun navigateHomeOrLogin() {
        // Picks the landing screen but does not finish this activity; every caller calls finish()
        // itself.
        AliasPushHelper.initSdks(this)
        val loginType = SpHelper.getString(AppKeys.loginTypeKey)
        // Any login type other than "local", including an empty one, goes to MainActivity.
        if (loginType != "local") {
            ActivityJumper.jump(this, MainActivity::class.java)
        } else {
            val saveUrlCache = SpHelper.getString(AppKeys.saveUrlCacheValueKey)
            // For local logins, cached user info restores the session and goes to HomeActivity;
            // without it the user must pick an organization, and the stored webUrl is passed
            // along.
            if (!TextUtils.isEmpty(saveUrlCache)) {
                UserInfoCache.parseUserInfo(SpHelper.getString(AppKeys.saveUrlCacheValueKey))
                ActivityJumper.jump(this, HomeActivity::class.java)
            } else {
                val information = Bundle()
                information.putString(
                    "webUrl",
                    SpHelper.getString(AppKeys.webUrlKey)
                )
                ActivityJumper.jumpWithBundle(this, SelectOrganizationActivity::class.java, information)
            }
        }
    }

    /**
     * Fills ApiConfig.openAppUrl from a deep link (intent data) or a notification URL (the
     * click2url extra). The deep link wins, and if neither matches, openAppUrl is left unchanged.
     */
    fun resolveOpenUrl(dataString: String?, noticeUrl: String?) {
        var dataString = dataString
        if (!dataString.isNullOrEmpty() && dataString.startsWith("mpmjfz")) {
            dataString = dataString.replace("mpmjfz://?", "", true)
            if (dataString.startsWith("mpmjfz://app/openApp?")) {
                dataString = dataString.replace("mpmjfz://app/openApp?", "", true)
            }
            // The remaining query is put under the hash route of mpmBaseUrl and then given the
            // login parameters, e.g. mpmBaseUrl + "/#?a=1&access_token=...".
            ApiConfig.openAppUrl = buildHomeUrl(
                ApiConfig.mpmBaseUrl + "/#?" + dataString
            )
            return
        }

        // Only http(s) notification URLs are used. Parameters are joined with '&', so the URL is
        // expected to carry a query already.
        if (!noticeUrl.isNullOrEmpty() && noticeUrl.startsWith("http")) {
            val moreLanguage = LocaleUtils.resolveLocaleTag(
                this, SpHelper.getString("morelang")
            )
            // Any locale tag that contains "zh" maps to zh_CN; every other tag maps to en_US.
            val mobileLanguage = if (moreLanguage.contains("zh")) "zh_CN" else "en_US"
            val sb = StringBuilder(noticeUrl)
            // Session credentials are added only for URLs that StringUtil.isAppHostUrl accepts;
            // language and display flags are added to every URL.
            if (StringUtil.isAppHostUrl(noticeUrl)) {
                sb.append("&access_token=").append(SpHelper.getString(AppKeys.accessTokenKey))
                sb.append("&user_id=").append(SpHelper.getString(AppKeys.userIdKey))
                sb.append("&memberId=").append(SpHelper.getString(AppKeys.memberIdKey))
            }
            sb.append("&lang=").append(mobileLanguage)
            sb.append("&closeWb=1")
            sb.append("&hideHeader=1")
            ApiConfig.openAppUrl = sb.toString()
        }
    }

    /**
     * Starts one background check that renews the token while the app runs; the null guard stops a
     * second call from stacking timers.
     */
    fun startTokenRefreshTimer() {
        if (timer == null) {
            timer = Timer().apply {
                // The first run comes 30 minutes after scheduling and then every 30 minutes (30 *
                // 60 * 1000 = 1,800,000 ms for both delay and period); run() executes on the
                // Timer's own thread.
                scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        if (SpHelper.getString(AppKeys.accessTokenKey) != null) {
                            Observable.just(SpHelper.getString(AppKeys.accessTokenKey))
                                .concatMap { token ->
                                    ApiConfig.getInstance().apiService.checkToken(lang, token)
                                }.compose(RxSchedulers.schedulerTransformer(this@StartActivity))
                                .subscribe(object :
                                    BaseObserver<ChackTokenModel>(compositeDisposable) {
                                    override fun onSubscribe(d: Disposable) {}

                                    override fun onBaseNext(model: ChackTokenModel) {
                                        // Only an expired token triggers renewal; a valid one
                                        // leaves things as they are.
                                        if (TimeUtils.isExpired(model.exp, true)) {
                                            requestRefreshToken()
                                        }
                                    }

                                    // Both error branches call requestRefreshToken, so any failed
                                    // check, not only invalid_token, starts a renewal.
                                    override fun onBaseError(e: String?) {
                                        if (e!!.contains("invalid_token")) {
                                            requestRefreshToken()
                                        } else {
                                            requestRefreshToken()
                                        }
                                    }
                                })
                        }
                    }
                }, (30 * 60 * 1000).toLong(), (30 * 60 * 1000).toLong())
            }
        }
    }

    /**
     * With isLogin false, it trusts the local expiry and may skip the network. With isLogin true,
     * it always renews, through wx when a wx session is stored and otherwise through the
     * oauthToken endpoint.
     */
    fun refreshToken(isLogin: Boolean) {
        var isLogin = isLogin
        // TimeUtils.isExpired(0, false) is used as the local expiry test. If it reports expired,
        // fall through to renewal; if not, the cached session is used and nothing else happens
        // here, because isLogin stays false.
        if (!isLogin) {
            if (TimeUtils.isExpired(0, false)) {
                isLogin = true
            } else {
                navigateHomeOrLogin()
                finish()
            }
        }
        if (isLogin) {
            val otherLoginType = SpHelper.getString(AppKeys.otherLoginTypeKey)
            val weixinRefreshToken = SpHelper.getString(AppKeys.wxRefreshTokenKey)
            // The wx path needs all three: a stored login type of exactly "wx", as written by
            // loginWithWeixinToken, and a non-empty wx refresh token.
            if (otherLoginType.isNotEmpty() && otherLoginType == "wx" && weixinRefreshToken.isNotEmpty()) {
                val url =
                    ApiConfig.wxApiUrl + "/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&refresh_token=$weixinRefreshToken"
                // The refresh token goes in the query string of the GET URL; the empty HashMapNull
                // only satisfies the request signature.
                Observable.just(HashMapNull()).concatMap { params ->
                        ApiConfig.getInstance().apiService.getWeiXinToken(url, params)
                    }.compose(RxSchedulers.schedulerTransformer(this))
                    .subscribe(object : BaseObserver<WeiXinTokenModel>() {
                        // The new wx refresh token is saved before the platform login, so a later
                        // renewal uses the latest one.
                        override fun onBaseNext(t: WeiXinTokenModel?) {
                            val wx_access_token = t!!.access_token
                            val wx_refresh_token = t.refresh_token
                            SpHelper.putString(AppKeys.wxRefreshTokenKey, wx_refresh_token)
                            loginWithWeixinToken(wx_access_token)
                        }

                        // A failed wx refresh clears all default preferences. startIsFirstKey is
                        // then written false so the guide is not shown again on the next launch.
                        override fun onBaseError(error: String?) {
                            SpHelper.clearDefault()
                            SpHelper.putBoolean(AppKeys.startIsFirstKey, false)
                            AliasPushHelper.logout(this@StartActivity)
                        }
                    })
            } else {
                // The params are filled inside concatMap, so loginFailed is read when the request
                // is made, not when refreshToken is called.
                Observable.just(RefreshTokenParams()).concatMap<LoginModel> { params ->
                        params.apply {
                            // Password grant: this also sets wxLoginFailed, so a failure of this
                            // attempt ends at LoginActivity instead of looping.
                            if (loginFailed) {
                                wxLoginFailed = true
                                put("grant_type", "password")
                                // Local accounts send "local:<userName>". Any other login type
                                // sends "enterprise:<firmUserCode>:<firmUserName>" with the firm
                                // password.
                                if (SpHelper.getString(AppKeys.loginTypeKey) == "local") {
                                    put(
                                        "password",
                                        SpHelper.getString(AppKeys.userPasswordKey)
                                    )
                                    put(
                                        "username", "local:" + SpHelper.getString(AppKeys.userNameKey)
                                    )
                                } else {
                                    put(
                                        "password",
                                        SpHelper.getString(AppKeys.firmUserPasswordKey)
                                    )
                                    put(
                                        "username",
                                        "enterprise:" + SpHelper.getString(AppKeys.firmUserCodeKey) + ":" + SpHelper.getString(
                                            AppKeys.firmUserNameKey
                                        )
                                    )
                                }
                            } else {
                                // Normal path: exchange the stored refresh token for a new access
                                // token.
                                put("grant_type", "refresh_token")
                                put("refresh_token", SpHelper.getString(AppKeys.refreshTokenKey))
                            }
                        }
                        // The grant goes out with the current lang; the result is a LoginModel.
                        ApiConfig.getInstance().apiService.oauthToken(
                            lang,
                            params
                        )
                    }.compose(
                        RxSchedulers.schedulerTransformer(
                            this
                        )
                    )
                    .subscribe(object :
                        BaseObserver<LoginModel>(compositeDisposable) {
                        override fun onBaseNext(model: LoginModel) {
                            // With cached user info, the session is restored here. Push is bound
                            // to the new user_id, the tokens are stored, and HomeActivity opens.
                            // Without it, AliasPushHelper.onLoginSuccess takes over with the raw
                            // token fields.
                            if (!TextUtils.isEmpty(SpHelper.getString(AppKeys.saveUrlCacheValueKey))) {
                                //启动推送
                                val pushHandler = PushResultHandler.getInstance()
                                val requestId: Int = Random().nextInt()
                                val params = PushResultHandler.PushParams()
                                params.type = PushResultHandler.ACTION_SET
                                params.value = model.user_id
                                params.enabled = true
                                pushHandler.handle(applicationContext, requestId, params)
                                UserInfoCache.parseUserInfo(SpHelper.getString(AppKeys.saveUrlCacheValueKey))

                                SpHelper.putString(AppKeys.accessTokenKey, model.access_token)
                                SpHelper.putString(AppKeys.refreshTokenKey, model.refresh_token)
                                SpHelper.putInt(AppKeys.expiresInKey, model.expires_in)
                                SpHelper.putString(AppKeys.loginNameKey, model.name)
                                // expires_in is in seconds and is converted to an absolute time in
                                // milliseconds, e.g. expires_in 7200 gives now + 7,200,000 ms.
                                val newExpireTime =
                                    System.currentTimeMillis() + (model.expires_in * 1000)
                                SpHelper.putLong(AppKeys.expireTimeKey, newExpireTime)
                                ActivityJumper.jump(
                                    this@StartActivity,
                                    HomeActivity::class.java
                                )
                            } else {
                                AliasPushHelper.onLoginSuccess(
                                    this@StartActivity,
                                    model.access_token,
                                    model.refresh_token,
                                    model.user_id,
                                    model.login_name,
                                    model.login_type,
                                    model.name,
                                    returnLang,
                                    model.company_code
                                )
                            }
                            // Reached on both branches, so the activity always closes after a
                            // successful grant.
                            finish()
                        }

                        // Offline failures show the no-network panel, whose retry button calls
                        // verifyToken again. Online failures move step by step from the refresh
                        // grant to the password grant to LoginActivity.
                        override fun onBaseError(e: String?) {
                            if (NetworkUtils.isConnected()) {
                                if (StringUtil.isNotEmpty(e)) {
                                    // The first invalid_grant switches to the password grant. A
                                    // second one means the stored credentials are rejected too:
                                    // preferences are cleared, the guide stays suppressed, and the
                                    // user is sent to log in.
                                    if (e!!.contains("invalid_grant")) {
                                        if (!loginFailed) {
                                            loginFailed = true
                                            refreshToken(true)
                                        } else {
                                            Toast.makeText(
                                                this@StartActivity,
                                                "储存信息错误，需重登录！",
                                                Toast.LENGTH_LONG
                                            ).show()
                                            wxLoginFailed = false
                                            SpHelper.clearDefault()
                                            SpHelper.putBoolean(AppKeys.startIsFirstKey, false)
                                            ActivityJumper.jump(
                                                this@StartActivity,
                                                LoginActivity::class.java
                                            )
                                        }
                                        return
                                    }
                                }
                                // A password grant already failed for another reason, so stop
                                // retrying and send the user to LoginActivity; preferences are
                                // kept here.
                                if (wxLoginFailed) {
                                    Toast.makeText(
                                        this@StartActivity,
                                        "储存信息错误，需重登录！",
                                        Toast.LENGTH_LONG
                                    ).show()
                                    wxLoginFailed = false
                                    ActivityJumper.jump(
                                        this@StartActivity,
                                        LoginActivity::class.java
                                    )
                                } else {
                                    // Still the refresh grant: if the local expiry has passed, try
                                    // the password grant; otherwise enter with the cached session.
                                    if (TimeUtils.isExpired(0, false)) {
                                        loginFailed = true
                                        refreshToken(true)
                                    } else {
                                        navigateHomeOrLogin()
                                        finish()
                                    }
                                }
                            } else {
                                // Neither navigation nor finish happens here, so the activity
                                // stays open showing the offline panel.
                                findViewById<View>(R.id.ll_not_network).visibility = View.VISIBLE
                            }
                        }
                    })
            }
        }
    }

    /**
     * Background renewal used by the timer. With retries it makes at most three attempts in a row:
     * retryCount goes 1, 2, 3, and an error at 3 resets it to 0 and stops.
     */
    fun requestRefreshToken() {
        retryCount++
        if (retryCount >= 1) {
            RequestWorksUtils.refreshToken(
                this@StartActivity,
                CompositeDisposable(),
                true,
                object : RequestWorksUtils.Callback<LoginModel> {
                    override fun onError(errorMsg: String?) {
                        // Each failed attempt calls this method again, which raises retryCount
                        // once more before the next request.
                        if (retryCount > 2) {
                            retryCount = 0
                        } else {
                            requestRefreshToken()
                        }
                    }

                    override fun onSuccess(data: LoginModel) {
                        // On success the counter is cleared and the new tokens and absolute expiry
                        // are stored, the same way as the oauth grant path.
                        retryCount = 0
                        SpHelper.putString(AppKeys.accessTokenKey, data.access_token)
                        SpHelper.putString(AppKeys.refreshTokenKey, data.refresh_token)
                        SpHelper.putInt(AppKeys.expiresInKey, data.expires_in)
                        val newExpireTime =
                            System.currentTimeMillis() + (data.expires_in * 1000)
                        SpHelper.putLong(AppKeys.expireTimeKey, newExpireTime)
                    }
                })
        }
    }

    /**
     * Signs in to the app's backend with a wx access token through the autoLogin endpoint and
     * stores the app tokens it returns.
     */
    fun loginWithWeixinToken(access_token: String) {
        Observable.just(HashMapNull()).concatMap { hashMap ->
                // 构造自动登录的接口
                val loginQueryUrl = ApiConfig.apiBaseUrl + "/mpm-open-sub/oauth/autoLogin"
                val authorization = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET"
                // The client credential pair is encoded with NO_WRAP so the Basic header value has
                // no line breaks.
                val base64: ByteArray = Base64.encode(
                    authorization.toByteArray(),
                    Base64.NO_WRAP
                )
                val base64authorization = "Basic " + String(base64)
                // The body carries the wx open id saved in preferences, the fresh wx token and the
                // Basic credential, sent as a JSON string.
                val bodyJson = JsonUtils.toJson(
                    mapOf(
                        "appId" to "YOUR_WX_APP_ID",
                        "openId" to SpHelper.getString(AppKeys.wxOpenIdKey),
                        "token" to access_token,
                        "authorization" to base64authorization,
                        "clientId" to "YOUR_CLIENT_ID"
                    )
                )
                val requestBody =
                    RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), bodyJson)
                ApiConfig.getInstance().apiService.postJson(
                    loginQueryUrl,
                    requestBody
                )
            }.compose(
                RxSchedulers.schedulerTransformer(
                    this@StartActivity
                )
            )
            .subscribe(object : BaseObserver<BaseModels<Any>>() {
                override fun onBaseNext(t: BaseModels<Any>?) {
                    // Only code 200 counts as success; any other code, or a null model, shows the
                    // server message as a toast.
                    if (t != null && t.code == 200) {
                        SpHelper.putString(AppKeys.otherLoginTypeKey, "wx")
                        val data = t.datas
                        // The untyped datas field arrives from Gson as LinkedTreeMap. The token
                        // object must be a nested map whose fields are all JSON strings; a number
                        // in any of them would fail its cast.
                        val linkedTreeMap = (data as LinkedTreeMap<*, *>)
                        val tokenMap = linkedTreeMap["token"] as LinkedTreeMap<*, *>
                        val user_id = tokenMap["user_id"] as String
                        val access_token = tokenMap["access_token"] as String
                        val refresh_token = tokenMap["refresh_token"] as String
                        val login_name = tokenMap["login_name"] as String
                        val login_type = tokenMap["login_type"] as String
                        val name = tokenMap["name"] as String
                        // expires_in is stored here as a string and parsed with toInt for the
                        // expiry, e.g. "7200" gives now + 7,200,000 ms.
                        val expires_in = tokenMap["expires_in"] as String
                        SpHelper.putString(AppKeys.accessTokenKey, access_token)
                        SpHelper.putString(AppKeys.refreshTokenKey, refresh_token)
                        SpHelper.putString(AppKeys.expiresInKey, expires_in)
                        // otherLoginTypeKey was set to "wx" above, so later refreshToken(true)
                        // calls take the wx refresh path.
                        val newExpireTime =
                            System.currentTimeMillis() + (expires_in.toInt() * 1000)
                        SpHelper.putLong(AppKeys.expireTimeKey, newExpireTime)
                        ActivityJumper.jump(
                            this@StartActivity,
                            HomeActivity::class.java
                        )
                    } else {
                        // On failure the user stays on this screen with only a toast; nothing is
                        // cleared.
                        ToastUtils.showShortFormatted(t?.message)
                    }
                }

                // A transport failure ends the session the same way as a failed wx refresh:
                // preferences are wiped, the guide stays suppressed, and push logout is called.
                override fun onBaseError(error: String?) {
                    SpHelper.clearDefault()
                    SpHelper.putBoolean(AppKeys.startIsFirstKey, false)
                    AliasPushHelper.logout(this@StartActivity)
                }
            })
    }

    /**
     * Sets up the push SDKs, reads the first-launch flag, picks up any deep link or notification
     * URL, and starts the renewal timer.
     */
    override fun initData() {
        AliasPushHelper.initConfig(this)
        AliasPushHelper.initJPush(this)
        AliasPushHelper.initPushSdk(this)

        // Default true means a fresh install, or one whose preferences were cleared without
        // rewriting startIsFirstKey, shows the guide.
        showGuide = SpHelper.getBoolean(AppKeys.startIsFirstKey, true)
        val information = intent
        // Intent data is the deep link; the click2url extra is the notification URL.
        // resolveOpenUrl prefers the deep link.
        resolveOpenUrl(information.dataString, information.getStringExtra("click2url"))
        // The timer outlives routing only while this activity exists, because onDestroy cancels
        // it.
        startTokenRefreshTimer()
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        // The environment is inferred from BASE_URL by substring; "dev" is tested first, so a URL
        // containing both "dev" and "test" counts as dev.
        val env = when {
            ApiConfig.BASE_URL.contains("dev") -> "dev"
            ApiConfig.BASE_URL.contains("test") -> "test"
            else -> "prod"
        }
        // Kept both in memory and in preferences, so code that only reads SpHelper can see it too.
        ApiConfig.downTimeEnv = env
        SpHelper.putString(AppKeys.downTimeEnvKey, ApiConfig.downTimeEnv)
        val information = getIntent()
        information.data
        val savedVersionName = SpHelper.getString(AppKeys.nowVersionNameKey)
        // Cached data is cleared whenever the stored marker is empty or differs from the literal;
        // writing the literal below means this happens once per change.
        if (StringUtil.isEmpty(savedVersionName) || "4.8.3" != savedVersionName) {
            CacheCleaner.clear(this)
        }
        // Stored URLs are migrated on every launch, after any cache clear and before the marker is
        // updated.
        WapUrlMigration.migrateStoredUrls()
        SpHelper.putString(AppKeys.nowVersionNameKey, "4.8.3")
        // API 23 and above route at once. Older devices first see a non-cancelable notice, and the
        // same routing runs only after its button is pressed.
        when {
            Build.VERSION.SDK_INT >= 23 -> {
                if (showGuide) {
                    startActivity(Intent(this, GuideActivity::class.java))
                    finish()
                } else {
                    // Logged out: go to LoginActivity. Logged in: stay on this screen while
                    // verifyToken checks the token.
                    if (!SpHelper.getBoolean(AppKeys.isLoginKey, false)) {
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    } else {
                        verifyToken()
                    }
                }
                // The retry button belongs to the no-network panel; once connected, it hides the
                // panel and runs the token check again.
                findViewById<View>(R.id.stb_retry).setOnClickListener {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showShortResource(R.string.please_open_the_network)
                    } else {
                        if (NetworkUtils.isConnected()) {
                            findViewById<View>(R.id.ll_not_network).visibility = View.GONE
                            verifyToken()
                        }
                    }
                }
            }
            else -> {
                // The dialog cannot be dismissed without its button, so routing on old devices
                // always waits for the user.
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setMessage(resources.getString(R.string.string_Low_version))
                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.setPositiveButton(resources.getString(R.string.string_I_know)) { _, _ ->
                    if (showGuide) {
                        startActivity(Intent(this, GuideActivity::class.java))
                        finish()
                    } else {
                        if (!SpHelper.getBoolean(AppKeys.isLoginKey, false)) {
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                        } else {
                            verifyToken()
                        }
                    }
                    findViewById<View>(R.id.stb_retry).setOnClickListener {
                        if (!NetworkUtils.isConnected()) {
                            ToastUtils.showShortResource(R.string.please_open_the_network)
                        } else {
                            if (NetworkUtils.isConnected()) {
                                findViewById<View>(R.id.ll_not_network).visibility = View.GONE
                                verifyToken()
                            }
                        }
                    }
                }
                val alert = alertDialogBuilder.create()
                alert.show()
            }
        }
    }

    /**
     * Cancels the renewal timer, disposes of the subscriptions registered on compositeDisposable,
     * and hides any loader left by verifyToken, such as on the maintenance path.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        compositeDisposable.dispose()
        LoadingManager.getInstance().dismiss()
    }

    /**
     * Back closes this activity at once instead of deferring to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 按返回键强制退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Refreshes the locale each time the screen returns. lang goes to checkToken and oauthToken,
     * and returnLang goes to onLoginSuccess.
     */
    override fun onResume() {
        super.onResume()
        returnLang = LocaleUtils.resolveLocaleTag(
            this, SpHelper.getString("morelang")
        )
        lang = returnLang
    }

    /**
     * Distinct parameter map for the oauthToken call; its grant fields are put in by the concatMap
     * in refreshToken.
     */
    private class RefreshTokenParams : HashMapNull()

}
