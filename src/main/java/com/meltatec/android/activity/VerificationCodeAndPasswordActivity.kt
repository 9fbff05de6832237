/*
 * Lets a user set a new password with an SMS code, then logs them straight in. Sending a code
 * first requires passing a captcha dialog. CaptchaCallback then calls sendSmsCode, which starts
 * SmsCountDownTimer to block resends for 60 seconds. The two text watchers enable the login button
 * once both fields are long enough. Pressing it calls resetPassword. On a 200 reply it calls login
 * with a "local:" user name built from the phone and area code. On success the tokens and account
 * data are stored through SpHelper and the screen finishes.
 */
package com.meltatec.android.activity

import io.reactivex.Observable
import android.app.Dialog
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.meltatec.android.MyApplication
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.LoginModel
import com.meltatec.android.networks.HashMapNull
import com.meltatec.android.utlis.AliasPushHelper
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.LanguageUtils
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.ToastUtils
import com.luozm.captcha.Captcha
import kotlinx.android.synthetic.main.activity_verification_code_password.*
import loading.LoadingManager
import network.ApiConfig
import network.RxSchedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
class VerificationCodeAndPasswordActivity : BaseActivity(),
    View.OnClickListener {

    private var smsSending = false
    /**
     * Created on the first successful send and restarted on later ones. onDestroy cancels and
     * clears it so no tick updates the views after the screen is gone.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * areaCode and phone come from the launching intent's extras and stay empty when those extras
     * are absent. They feed the SMS, reset and login requests.
     */
    var areaCode = ""
    var phone = ""
    override fun setLayoutId(): Int {
        return R.layout.activity_verification_code_password
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(
            this@VerificationCodeAndPasswordActivity,
            R.color.status_text
        )
        StatusBarUtil.setStatusBarDarkMode(
            this@VerificationCodeAndPasswordActivity,
            true,
            false
        )

        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            // The !! throws if a matching key holds a null or non-String value, because getString
            // returns null in that case.
            for (key in extras!!.keySet()) {
                if (key == "areaCode") {
                    areaCode = extras.getString("areaCode")!!
                } else if (key == "phoneNo") {
                    phone = extras.getString("phoneNo")!!
                }
            }
        }
        vp_iv_back.setOnClickListener(this)
        iv_remove_phone.setOnClickListener(this)
        stb_send_sms.setOnClickListener(this)
        iv_password_yes.setOnClickListener(this)
        stb_login.setOnClickListener(this)

        //密码框和验证码框逻辑判断
        et_code.addTextChangedListener(
            CodeTextWatcher(
                this,
                et_code,
                iv_remove_phone
            )
        )
        // Each field has its own watcher, so editing either one re-runs the six-character check
        // that gates stb_login.
        et_password.addTextChangedListener(PasswordTextWatcher(this,
            et_password))
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.vp_iv_back -> {
                closeActivity()
            }
            R.id.iv_remove_phone -> {
                // Emptying the code field also makes CodeTextWatcher disable the login button and
                // switch to the inactive icon.
                et_code.setText("")
                iv_remove_phone.visibility = View.GONE
            }
            // Every send goes through the captcha. Only CaptchaCallback.onAccess goes on to call
            // sendSmsCode.
            R.id.stb_send_sms -> {
                //发送验证码
                if (smsSending) {
                    return
                }
                //弹出验证码验证
                showCaptchaDialog()
            }
            R.id.iv_password_yes -> {
                iv_password_yes.isSelected = !iv_password_yes.isSelected
                // Selected means the password is shown as plain text, and unselected masks it
                // again.
                if (iv_password_yes.isSelected) {
                    //显示
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    et_password.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                // Keeps the cursor at the end of the password after the display mode changes.
                et_password.setSelection(et_password.text.toString().length)

            }
            R.id.stb_login -> {
                //登录
                resetPassword()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun closeActivity() {
        finish()
    }

    /**
     * 重设密码
     */
    fun resetPassword() {
        // Both values are trimmed, so surrounding spaces are never sent, even though the watchers
        // counted them toward the six-character rule.
        val code = et_code.text.toString().trim()
        val password = et_password.text.toString().trim()
        val url = ApiConfig.apiBaseUrl + "/odms/common/member/activate/saveNew"
        val lang = LanguageUtils.getLanguage(MyApplication.getContext())
        val content = JsonUtils.toJson(mapOf(
            "areaCode" to areaCode,
            "code" to code,
            "phone" to phone,
            "pwd" to password
        ))
        // The four fields are serialised to JSON and posted with the current app language.
        val body = RequestBody.create("application/json; charset=utf-8".toMediaType(), content)
        ApiConfig.getInstance().apiService
            .postRequest(lang, url, body)
            .compose(RxSchedulers.schedulerTransformer(MyApplication.getContext()))
            .subscribe( object :BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(data: BaseModels<Any>) {
                    if (data.code==200){
                        val datas = data.datas as Map<String, Any>
                        //跳进app
                        login("local" + ":" + phone + ":" + areaCode, password)

                    } else {
                        ToastUtils.showShortFormatted(data.message)
                    }
                }

                override fun onBaseError(message: String?) {

                }
            }
            )
    }

    /**
     * 获取短信验证码
     */
    fun sendSmsCode() {
        // Phone and area code are appended to the query string of a GET request.
        val url = ApiConfig.apiBaseUrl + "/odms/common/member/phonecodeNew?areaCode=" + areaCode + "&mobile=" + phone

        ApiConfig.getInstance().apiService.getRequest(url)
            .compose(RxSchedulers.schedulerTransformer(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onError(e: Throwable) {
                    ToastUtils.showDebugFormatted(e.localizedMessage)
                }

                override fun onException(reason: BaseObserver.ExceptionReason?) {
                    ToastUtils.showDebugFormatted(reason.toString())
                }

                override fun onBaseNext(data: BaseModels<Any>) {

                    if (200 == data.code) {
                        ToastUtils.showShortResource(R.string.errcode_success)
                        // The send button stays disabled until SmsCountDownTimer.onFinish
                        // re-enables it 60 seconds later.
                        stb_send_sms.isEnabled = false
                        if (countDownTimer == null) {
                            // A single timer is reused, so a restart begins again from 60 seconds.
                            countDownTimer = SmsCountDownTimer(this@VerificationCodeAndPasswordActivity).start()
                        } else {
                            countDownTimer!!.start()
                        }
                    } else {
                        ToastUtils.showShortFormatted(data.message)
                    }
                }

                override fun onBaseError(message: String?) {

                }
            })
    }

    /**
     * 显示验证码dialog
     */
    fun showCaptchaDialog() {
        //获得dialog的view:
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.include_captcha_view, null)
        //创建dialog，并设置布局content，这里需要注意setContentView前需要设置style，否则一些样式不会生效
        val dialog = Dialog(this, R.style.DialogTheme)
        // A fresh dialog, captcha and CaptchaCallback are built on every tap, with the failure
        // limit set to 3 per dialog.
        dialog.setContentView(contentView)
        val captcha = contentView.findViewById<Captcha>(R.id.captCha)
        val icClose = contentView.findViewById<ImageView>(R.id.ic_close)

        // Closing by the icon dismisses without calling any CaptchaCallback method, so no SMS is
        // sent.
        icClose.setOnClickListener { dialog.dismiss() }
        //设置验证失败最大次数
        captcha.setMaxFailedCount(3)
        //设置验证成功or失败监听器
        captcha.setCaptchaListener(CaptchaCallback(dialog, this, captcha))

        //调整dialog背景大小
        val dialogWindow = dialog.window
        // The dialog is shown only when it has a window. Its decor padding is removed so the
        // full-width layout reaches the screen edges.
        if (dialogWindow != null) {
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            val lp = dialogWindow.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.CENTER
            dialogWindow.setWindowAnimations(R.style.main_menu_animStyle)
            dialogWindow.attributes = lp
            dialog.show()
        }
    }


    /**
     * 登录
     *
     * @param userName
     * @param userPassword
     */
    fun login(userName: String?, userPassword: String) {

        // Name and password are saved before the request is made, so they remain stored even if
        // login fails.
        SpHelper.putString("name", userName)
        SpHelper.putString("passw", userPassword)
        //登录语言
        val lang =
            LocaleUtils.resolveLocaleTag(
                this,
                SpHelper.getString("morelang")
            )

        //用户名包含local:时，取其后的部分作为admin参数
        var account = ""
        // substring(6) drops the six characters of "local:". For "local:5551234:44" the account is
        // "5551234:44". Names without "local:" keep an empty account.
        if (userName?.contains("local:") == true) {
            account = userName.substring(6)
        }

        ApiConfig.loginState = 0
        // The loading view stays up until onBaseError or onComplete dismisses it.
        LoadingManager.getInstance().show(this)

        // Observable.just with an empty HashMapNull gives concatMap a fresh map, which
        // loginRequest fills to build the request.
        val observable: Observable<LoginModel> =
            Observable.just(object : HashMapNull() {})
                .concatMap { hashMap ->
                    loginRequest(
                        userPassword,
                        userName,
                        account,
                        lang,
                        hashMap
                    )
                }
                .compose(RxSchedulers.schedulerTransformer(this))

        observable.subscribe(object :
            BaseObserver<LoginModel>(compositeDisposable) {
            override fun onBaseNext(data: LoginModel) {
                //获取信息成功
                //保存其他信息
                AliasPushHelper.initSdks(this@VerificationCodeAndPasswordActivity)
                SpHelper.putBoolean(AppKeys.isLoginKey, true)
                //密码是否正确
                SpHelper.putBoolean(AppKeys.isUserPasswordCheckKey, true)
                // Credentials are stored under separate keys for local and enterprise logins. The
                // enterprise branch also stores the text of et_login_enterprise_code.
                if (data.login_type == "local") {
                    SpHelper.putString(AppKeys.userNameKey, data.login_name)
                    SpHelper.putString(
                        AppKeys.userPasswordKey,
                        userPassword
                    )
                } else if (data.login_type == "enterprise") {
                    SpHelper.putString(
                        AppKeys.firmUserNameKey,
                        data.login_name
                    )
                    SpHelper.putString(
                        AppKeys.firmUserCodeKey, findViewById<AppCompatEditText>(R.id.et_login_enterprise_code)
                        .text.toString()
                    )
                    SpHelper.putString(
                        AppKeys.firmUserPasswordKey,
                        userPassword
                    )
                }
                SpHelper.putString(AppKeys.userIdKey, data.user_id)
                SpHelper.putString(AppKeys.loginTypeKey, data.login_type)
                SpHelper.putString(AppKeys.accessTokenKey, data.access_token)
                SpHelper.putString(AppKeys.refreshTokenKey, data.refresh_token)
                SpHelper.putInt(AppKeys.expiresInKey, data.expires_in)
                SpHelper.putString(AppKeys.loginNameKey, data.name)
                // expires_in is in seconds. For example, 7200 gives an expiry 7,200,000 ms after
                // now.
                val expireTime = System.currentTimeMillis() + data.expires_in * 1000
                SpHelper.putLong(AppKeys.expireTimeKey, expireTime)
                AliasPushHelper.onLoginSuccess(
                    this@VerificationCodeAndPasswordActivity,
                    data.access_token, data.refresh_token,
                    data.user_id, data.login_name,
                    data.login_type, data.name, lang, data.company_code
                )
                this@VerificationCodeAndPasswordActivity.finish()

            }

            // A failure without network only shows the network toast. Otherwise the password-check
            // flags are cleared and the error field of the JSON message picks the toast. Error
            // codes not listed show nothing.
            override fun onBaseError(message: String?) {
                LoadingManager.getInstance().dismiss()
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShortResource(R.string.please_open_the_network)
                } else {
                    //密码校验状态改为false
                    SpHelper.putBoolean(AppKeys.isUserPasswordCheckKey, false)
                    SpHelper.putBoolean(AppKeys.isFirmUserPasswordCheckKey, false)

                    val jsonObject = JsonUtils.parseJsonObject(message)
                    val errorCode = jsonObject.getString("error")
                    if (errorCode != null) {

                        when (errorCode) {
                            "company_not_found" -> ToastUtils.showShortResource(R.string.enterprise_code_error)
                            "company_expired" -> ToastUtils.showShortResource(R.string.software_has_expired)
                            "company_unavailable" -> ToastUtils.showShortResource(R.string.software_is_disabled)
                            "user_not_found", "invalid_grant" -> if (!findViewById<TextView>(R.id.tv_error).isShown()) {
                                ToastUtils.showShortResource(R.string.login_user_password_error)
                                findViewById<TextView>(R.id.tv_error).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                }
            }

            // The success path finishes the screen and relies on onComplete, not onBaseNext, to
            // dismiss the loading view.
            override fun onComplete() {
                LoadingManager.getInstance().dismiss()
            }
        })
    }


    /**
     * Fills the given map with password-grant form fields and returns the login call, sent with
     * the resolved language. The admin field carries the account that login derived from the user
     * name.
     */
    fun loginRequest(
        userPassword: String,
        userName: String?,
        account: String,
        lang: String,
        hashMap: HashMapNull
    ): Observable<LoginModel> {
        hashMap.put("grant_type", "password")
        hashMap.put("password", userPassword)
        hashMap.put("username", userName)
        hashMap.put("admin", account)
        return ApiConfig.getInstance().apiService.login(lang,hashMap)
    }
}
