package com.meltatec.android.activity

import a6.k_2
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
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
import com.meltatec.android.utlis.CommonVar
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.LocaleKeyMigration
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.RequestWorksUtils
import com.meltatec.android.utlis.SpUtils
import com.meltatec.android.utlis.TimeUtils
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.utlis.UserInfoCache
import d6.a_2
import d6.b_2
import loading.LoadingManager
import network.ApiConfig
import network.RxSchedulers
import o7.b0_2
import o7.x_2
import org.apache.commons.lang3.StringUtils
import push.PushResultHandler
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class StartActivity : BaseActivity() {
    var loginFailed = false
    var wxLoginFailed = false
    private var timer: Timer? = null
    var retryCount = 0
    private lateinit var loginModel: LoginModel
    private var showGuide = true
    var returnLang = ""
    var lang = ""
    private val extras = Bundle()

    override fun setLayoutId(): Int = R.layout.activity_start

    init {
        loginModel = LoginModel()
    }

    fun verifyToken() {
        LoadingManager.getInstance().show(this)
        HomeActivity.MaintenanceHolder.instance.fillExtras(extras)
        if (ApiConfig.pageSize == 1) {
            ApiConfig.pageSize = 0
            ActivityJumper.jumpWithBundle(this, DownTimeActvity::class.java, extras)
            ActivityStack.getInstance().finishAll()
            return
        }

        k_2.just(SpUtils.getString(CommonVar.accessTokenKey))
            .concatMap { apiToken ->
                ApiConfig.getInstance().apiService.checkToken(lang, apiToken)
            }
            .compose(RxSchedulers.schedulerTransformer(this))
            .subscribe(object : BaseObserver<ChackTokenModel>(compositeDisposable) {
                override fun onSubscribe(d: b_2) {}

                override fun onBaseNext(model: ChackTokenModel) {
                    LoadingManager.getInstance().dismiss()
                    if (TimeUtils.isExpired(model.exp, true)) {
                        refreshToken(true)
                    } else {
                        //启动推送
                        val s = PushResultHandler.getInstance()
                        val requestId: Int = Random().nextInt()
                        val params = PushResultHandler.PushParams()
                        params.type = 2
                        params.value = SpUtils.getString(CommonVar.userIdKey)
                        params.enabled = true
                        s.handle(applicationContext, requestId, params)
                        navigateHomeOrLogin()
                        finish()
                    }

                }

                override fun onBaseError(e: String?) {
                    if (NetworkUtils.isConnected()) {
                        if (e!!.contains("invalid_token")) {
                            refreshToken(true)
                        } else {
                            refreshToken(isLogin = false)
                        }
                    } else {
                        val s = PushResultHandler.getInstance()
                        val requestId: Int = Random().nextInt()
                        val params = PushResultHandler.PushParams()
                        params.type = 2
                        params.value = SpUtils.getString(CommonVar.userIdKey)
                        params.enabled = true
                        s.handle(applicationContext, requestId, params)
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
        val urlBuilder = SpannableStringBuilder()
        urlBuilder.append(loadUrl)
        val access_token: String = SpUtils.getString(CommonVar.accessTokenKey)
        val refresh_token: String = SpUtils.getString(CommonVar.refreshTokenKey)
        urlBuilder.append("&access_token=" + access_token)
        urlBuilder.append("&token=" + access_token)
        urlBuilder.append("&refresh_token=" + refresh_token)
        urlBuilder.append("&appOrgType=group_1")
        urlBuilder.append("&apptype=mpm")
        if (SpUtils.getString(CommonVar.appTypeCodeKey).equals("2")) {
            urlBuilder.append("&appTypeCode=2")
        } else {
            urlBuilder.append("&appTypeCode=1")
        }
        urlBuilder.append("&memberId=" + SpUtils.getString(CommonVar.memberIdKey))
        val memberName = SpUtils.getString(CommonVar.memberNameKey)
        urlBuilder.append("&memberName=" + memberName)
        urlBuilder.append("&name=" + memberName)
        urlBuilder.append("&memberNo=" + SpUtils.getString(CommonVar.memberNoKey))
        urlBuilder.append("&orgId=" + SpUtils.getString(CommonVar.orgIdViewKey))
        urlBuilder.append("&userId=" + SpUtils.getString(CommonVar.userIdKey))
        urlBuilder.append("&login_name=" + SpUtils.getString(CommonVar.userNameKey))
        val organizationName = SpUtils.getString(CommonVar.organizationNameKey)
        val unitIds = SpUtils.getString(CommonVar.unitIdsKey)
        val unitNames = SpUtils.getString(CommonVar.unitNamesKey)
        urlBuilder.append("&orgName=$organizationName")
        urlBuilder.append("&unitIds=$unitIds")
        urlBuilder.append("&unitNames=$unitNames")
        return urlBuilder.toString()
    }
    /**
     * 登录成功后统一去向。
     */
    fun navigateHomeOrLogin() {
        AliasPushHelper.initSdks(this)
        val loginType = SpUtils.getString(CommonVar.loginTypeKey)
        if (loginType != "local") {
            ActivityJumper.jump(this, MainActivity::class.java)
        } else {
            val saveUrlCache = SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE)
            if (!TextUtils.isEmpty(saveUrlCache)) {
                UserInfoCache.parseUserInfo(SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE))
                ActivityJumper.jump(this, HomeActivity::class.java)
            } else {
                val information = Bundle()
                information.putString(
                    "webUrl",
                    SpUtils.getString(CommonVar.webUrlKey)
                )
                ActivityJumper.jumpWithBundle(this, SelectOrganizationActivity::class.java, information)
            }
        }
    }

    fun resolveOpenUrl(dataString: String?, noticeUrl: String?) {
        var dataString = dataString
        if (!dataString.isNullOrEmpty() && dataString.startsWith("mpmjfz")) {
            dataString = dataString.replace("mpmjfz://？", "", true)
            if (dataString.startsWith("mpmjfz://app/openApp?")) {
                dataString = dataString.replace("mpmjfz://app/openApp?", "", true)
            }
            ApiConfig.lastNoticeTitle = buildHomeUrl(
                ApiConfig.mpmBaseUrl + "/#?" + dataString
            )
            return
        }

        if (!noticeUrl.isNullOrEmpty() && noticeUrl.startsWith("http")) {
            val moreLanguage = LocaleUtils.resolveLocaleTag(
                this, SpUtils.getString("morelang")
            )
            val mobileLanguage = if (moreLanguage.contains("zh")) "zh_CN" else "en_US"
            val sb = StringBuilder(noticeUrl)
            if (isAppHost(noticeUrl)) {
                sb.append("&access_token=").append(SpUtils.getString(CommonVar.accessTokenKey))
                sb.append("&user_id=").append(SpUtils.getString(CommonVar.userIdKey))
                sb.append("&memberId=").append(SpUtils.getString(CommonVar.memberIdKey))
            }
            sb.append("&lang=").append(mobileLanguage)
            sb.append("&closeWb=1")
            sb.append("&hideHeader=1")
            ApiConfig.lastNoticeTitle = sb.toString()
        }
    }

    private fun isAppHost(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return listOf("" + ApiConfig.BASE_URL, "" + ApiConfig.apiBaseUrl, "" + ApiConfig.mpmBaseUrl)
            .any { host.equals(Uri.parse(it).host, ignoreCase = true) }
    }

    fun startTokenRefreshTimer() {
        if (timer == null) {
            timer = Timer().apply {
                scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        if (SpUtils.getString(CommonVar.accessTokenKey) != null) {
                            k_2.just(SpUtils.getString(CommonVar.accessTokenKey))
                                .concatMap { token ->
                                    ApiConfig.getInstance().apiService.checkToken(lang, token)
                                }.compose(RxSchedulers.schedulerTransformer(this@StartActivity))
                                .subscribe(object :
                                    BaseObserver<ChackTokenModel>(compositeDisposable) {
                                    override fun onSubscribe(d: b_2) {}

                                    override fun onBaseNext(model: ChackTokenModel) {
                                        if (TimeUtils.isExpired(model.exp, true)) {
                                            requestRefreshToken()
                                        }
                                    }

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

    fun refreshToken(isLogin: Boolean) {
        var isLogin = isLogin
        if (!isLogin) {
            if (TimeUtils.isExpired(0, false)) {
                isLogin = true
            } else {
                navigateHomeOrLogin()
                finish()
            }
        }
        if (isLogin) {
            val otherLoginType = SpUtils.getString(CommonVar.otherLoginTypeKey)
            val weixinRefreshToken = SpUtils.getString(CommonVar.wxRefreshTokenKey)
            if (otherLoginType.isNotEmpty() && otherLoginType == "wx" && weixinRefreshToken.isNotEmpty()) {
                val url =
                    "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&refresh_token=$weixinRefreshToken"
                k_2.just(HashMapNull()).concatMap { ob_params ->
                        ApiConfig.getInstance().apiService.getWeiXinToken(url, ob_params)
                    }.compose(RxSchedulers.schedulerTransformer(this))
                    .subscribe(object : BaseObserver<WeiXinTokenModel>() {
                        override fun onBaseNext(t: WeiXinTokenModel?) {
                            val wx_access_token = t!!.getAccess_token()
                            val wx_refresh_token = t.getRefresh_token()
                            SpUtils.putString(CommonVar.wxRefreshTokenKey, wx_refresh_token)
                            loginWithWeixinToken(wx_access_token)
                        }

                        override fun onBaseError(error: String?) {
                            SpUtils.clearDefault()
                            SpUtils.putBoolean(CommonVar.startIsFirstKey, false)
                            AliasPushHelper.logout(this@StartActivity)
                        }
                    })
            } else {
                k_2.just(RefreshTokenParams()).concatMap<LoginModel> { s ->
                        s.apply {
                            if (loginFailed) {
                                wxLoginFailed = true
                                put("grant_type", "password")
                                if (SpUtils.getString(CommonVar.loginTypeKey) == "local") {
                                    put(
                                        "password",
                                        SpUtils.getString(CommonVar.userPasswordKey)
                                    )
                                    put(
                                        "username", "local:" + SpUtils.getString(CommonVar.userNameKey)
                                    )
                                } else {
                                    put(
                                        "password",
                                        SpUtils.getString(CommonVar.firmUserPasswordKey)
                                    )
                                    put(
                                        "username",
                                        "enterprise:" + SpUtils.getString(CommonVar.firmUserCodeKey) + ":" + SpUtils.getString(
                                            CommonVar.firmUserNameKey
                                        )
                                    )
                                }
                            } else {
                                put("grant_type", "refresh_token")
                                put("refresh_token", SpUtils.getString(CommonVar.refreshTokenKey))
                            }
                        }
                        ApiConfig.getInstance().apiService.oauthToken(
                            lang,
                            s
                        )
                    }.compose(
                        RxSchedulers.schedulerTransformer(
                            this
                        )
                    )
                    .subscribe(object :
                        BaseObserver<LoginModel>(compositeDisposable) {
                        override fun onBaseNext(model: LoginModel) {
                            if (!TextUtils.isEmpty(SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE))) {
                                //启动推送
                                val s = PushResultHandler.getInstance()
                                val requestId: Int = Random().nextInt()
                                val params = PushResultHandler.PushParams()
                                params.type = 2
                                params.value = model.user_id
                                params.enabled = true
                                s.handle(applicationContext, requestId, params)
                                UserInfoCache.parseUserInfo(SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE))

                                SpUtils.putString(CommonVar.accessTokenKey, model.access_token)
                                SpUtils.putString(CommonVar.refreshTokenKey, model.refresh_token)
                                SpUtils.putInt(CommonVar.expiresInKey, model.expires_in)
                                SpUtils.putString(CommonVar.loginNameKey, model.name)
                                val newExpireTime =
                                    System.currentTimeMillis() + (model.expires_in * 1000)
                                SpUtils.putLong(CommonVar.expireTimeKey, newExpireTime)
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
                                    returnLang
                                )
                            }
                            finish()
                        }

                        override fun onBaseError(e: String?) {
                            if (NetworkUtils.isConnected()) {
                                if (StringUtils.isNotEmpty(e)) {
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
                                            SpUtils.clearDefault()
                                            SpUtils.putBoolean(CommonVar.startIsFirstKey, false)
                                            ActivityJumper.jump(
                                                this@StartActivity,
                                                LoginActivity::class.java
                                            )
                                        }
                                        return
                                    }
                                }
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
                                    if (TimeUtils.isExpired(0, false)) {
                                        loginFailed = true
                                        refreshToken(true)
                                    } else {
                                        navigateHomeOrLogin()
                                        finish()
                                    }
                                }
                            } else {
                                findViewById<View>(R.id.ll_not_network).visibility = View.VISIBLE
                            }
                        }
                    })
            }
        }
    }

    fun requestRefreshToken() {
        retryCount++
        if (retryCount > 1) {
            RequestWorksUtils.instance.refreshToken(
                this@StartActivity,
                a_2(),
                true,
                object : RequestWorksUtils.Callback<LoginModel>() {
                    override fun onError(errorMsg: String?) {
                        if (retryCount > 2) {
                            retryCount = 0
                        } else {
                            requestRefreshToken()
                        }
                    }

                    override fun onSuccess(data: LoginModel) {
                        retryCount = 0
                        SpUtils.putString(CommonVar.accessTokenKey, data.access_token)
                        SpUtils.putString(CommonVar.refreshTokenKey, data.refresh_token)
                        SpUtils.putInt(CommonVar.expiresInKey, data.expires_in)
                        val newExpireTime =
                            System.currentTimeMillis() + (data.expires_in * 1000)
                        SpUtils.putLong(CommonVar.expireTimeKey, newExpireTime)
                    }
                })
        }
    }

    fun loginWithWeixinToken(access_token: String) {
        k_2.just(HashMapNull()).concatMap { hashMap ->
                // 构造自动登录的接口
                val loginQueryUrl = ApiConfig.apiBaseUrl + "/mpm-open-sub/oauth/autoLogin"
                val authorization = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET"
                val base64: ByteArray = Base64.encode(
                    authorization.toByteArray(),
                    Base64.DEFAULT
                )
                val base64authorization = "Basic " + String(base64)
                val bodyJson = JsonUtils.toJson3(
                    mapOf(
                        "appId" to "YOUR_WX_APP_ID",
                        "openId" to SpUtils.getString(CommonVar.wxOpenIdKey),
                        "token" to access_token,
                        "authorization" to base64authorization,
                        "clientId" to "YOUR_CLIENT_ID"
                    )
                )
                val requestBody =
                    b0_2.Companion.d(x_2.g.b("application/json; charset=utf-8"), bodyJson)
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
                    if (t != null && t.getCode() == 200) {
                        SpUtils.putString(CommonVar.otherLoginTypeKey, "wx")
                        val data = t.getDatas()
                        val linkedTreeMap = (data as LinkedTreeMap<*, *>)
                        val tokenMap = linkedTreeMap["token"] as LinkedTreeMap<*, *>
                        val user_id = tokenMap["user_id"] as String
                        val access_token = tokenMap["access_token"] as String
                        val refresh_token = tokenMap["refresh_token"] as String
                        val login_name = tokenMap["login_name"] as String
                        val login_type = tokenMap["login_type"] as String
                        val name = tokenMap["name"] as String
                        val expires_in = tokenMap["expires_in"] as String
                        SpUtils.putString(CommonVar.accessTokenKey, access_token)
                        SpUtils.putString(CommonVar.refreshTokenKey, refresh_token)
                        SpUtils.putString(CommonVar.expiresInKey, expires_in)
                        val newExpireTime =
                            System.currentTimeMillis() + (expires_in.toInt() * 1000)
                        SpUtils.putLong(CommonVar.expireTimeKey, newExpireTime)
                        ActivityJumper.jump(
                            this@StartActivity,
                            HomeActivity::class.java
                        )
                    } else {
                        ToastUtils.showShortFormatted(t?.message)
                    }
                }

                override fun onBaseError(b: String?) {
                    SpUtils.clearDefault()
                    SpUtils.putBoolean(CommonVar.startIsFirstKey, false)
                    AliasPushHelper.logout(this@StartActivity)
                }
            })
    }

    override fun initData() {
        AliasPushHelper.initConfig(this)
        AliasPushHelper.initJPush(this)
        AliasPushHelper.initPushSdk(this)

        showGuide = SpUtils.getBoolean(CommonVar.startIsFirstKey, true)
        val information = intent
        resolveOpenUrl(information.dataString, information.getStringExtra("click2url"))
        startTokenRefreshTimer()
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        val env = when {
            ApiConfig.BASE_URL.contains("dev") -> "dev"
            ApiConfig.BASE_URL.contains("test") -> "test"
            else -> "prod"
        }
        ApiConfig.deviceToken = env
        SpUtils.putString(CommonVar.downTimeEnvKey, ApiConfig.deviceToken)
        val information = getIntent()
        information.data
        val wkString = SpUtils.getString(CommonVar.nowVersionNameKey)
        if (StringUtils.isEmpty(wkString) || "4.8.3" != wkString) {
            CacheCleaner.clear(this)
        }
        LocaleKeyMigration.migrateStoredLocales()
        SpUtils.putString(CommonVar.nowVersionNameKey, "4.8.3")
        when {
            Build.VERSION.SDK_INT >= 23 -> {
                if (showGuide) {
                    startActivity(Intent(this, GuideActivity::class.java))
                    finish()
                } else {
                    if (!SpUtils.getBoolean(CommonVar.isLoginKey, false)) {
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
            else -> {
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setMessage(resources.getString(R.string.string_Low_version))
                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.setPositiveButton(resources.getString(R.string.string_I_know)) { _, _ ->
                    if (showGuide) {
                        startActivity(Intent(this, GuideActivity::class.java))
                        finish()
                    } else {
                        if (!SpUtils.getBoolean(CommonVar.isLoginKey, false)) {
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

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.e()
        LoadingManager.getInstance().dismiss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 按返回键强制退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        returnLang = LocaleUtils.resolveLocaleTag(
            this, SpUtils.getString("morelang")
        )
        lang = returnLang
    }

    private class RefreshTokenParams : HashMapNull()

}
