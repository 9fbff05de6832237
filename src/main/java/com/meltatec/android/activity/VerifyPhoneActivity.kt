/*
 * Handles phone binding and login on the verification screen. initView reads the openId, token and
 * appId extras, wires the click handlers and both text watchers, and starts loadCountryCodes,
 * which fills parallel lists of dialling codes, country names and phone lengths. Sending an SMS
 * code first shows a captcha dialog, and only a passed captcha calls sendSmsCode, which starts a
 * 60-second resend countdown. The next button checks the number length for the selected country
 * and calls login. On code 200 login stores the returned tokens; on code 2004 it offers
 * registration through login(true).
 */
package com.meltatec.android.activity

import io.reactivex.Observable
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.internal.LinkedTreeMap
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.CountryCodeModel
import com.meltatec.android.networks.HashMapNull
import com.meltatec.android.utlis.AliasPushHelper
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.LanguageUtils
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.StringCheckUtils
import com.meltatec.android.utlis.StringUtil
import com.meltatec.android.utlis.ToastUtils
import com.luozm.captcha.Captcha
import dialog.CommonDialog
import kotlinx.android.synthetic.main.activity_verify_phone.*
import network.ApiConfig
import network.RxSchedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONException

class VerifyPhoneActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created on the first successful SMS send and reused afterwards. Calling start again restarts
     * the 60-second countdown from the beginning.
     */
    var countDownTimer: CountDownTimer? = null

    /** 区号列表 */
    val countryCodes = ArrayList<String>()

    /** 区号的国家名称 */
    val countryNames = ArrayList<String>()

    /** 国家区号对应的手机号码长度 */
    val phoneLengths = ArrayList<Int>()

    /**
     * openId, token and appId are filled from the launching intent's extras and sent unchanged in
     * the login body. Each one stays empty if its extra is absent.
     */
    var openId = ""

    var token = ""

    var appId = ""

    override fun initView() {
        // Only the three known keys are read. A key that is present but holds a null string throws
        // at the not-null assertion.
        if (intent != null && intent.extras != null) {
            val mBundle = intent.extras
            val keySet = mBundle!!.keySet()
            for (key in keySet) {
                when (key) {
                    "openId" -> {
                        openId = mBundle.getString("openId")!!
                    }
                    "token" -> {
                        token = mBundle.getString("token")!!
                    }
                    "appId" -> {
                        appId = mBundle.getString("appId")!!
                    }
                }
            }
        }
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)
        vp_stb_next.setOnClickListener(this)
        vp_iv_remove_phone.setOnClickListener(this)
        vp_iv_back.setOnClickListener(this)
        vp_stb_send_sms.setOnClickListener(this)
        // Each field gets its own watcher bound to this activity. Both watchers are given
        // vp_iv_remove_phone as the clear icon for InputTextWatcher.
        vp_iv_user.addTextChangedListener(vp_iv_user.let { PhoneNumberWatcher(this, it, vp_iv_remove_phone) })
        vp_et_code.addTextChangedListener(vp_et_code.let { VerifyCodeWatcher(this, it, vp_iv_remove_phone) })
        vp_select_pic.setOnClickListener(this)
        vp_select_phone_number.setOnClickListener(this)
        // A "system" or empty language setting falls back to the device language and picks the
        // Chinese logo when that language contains zh. Any other stored value leaves the logo from
        // the layout unchanged.
        when (SpHelper.getString("morelang")) {
            "system", "" -> {
                val language = LanguageUtils.getLanguage(this)
                if (language.contains("zh")) {
                    vp_iv_logo.setImageResource(R.drawable.logo_slogan)
                } else {
                    vp_iv_logo.setImageResource(R.drawable.im_logoslogan)
                }
            }
            "chinese" -> {
                vp_iv_logo.setImageResource(R.drawable.logo_slogan)
            }
            "english" -> {
                vp_iv_logo.setImageResource(R.drawable.im_logoslogan)
            }
        }
        // loadCountryCodes appends to the three lists without clearing them.
        loadCountryCodes()

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_verify_phone
    }

    /** Shows the dialling code chosen in MobileNumberSelectionActivity. */
    override fun onResume() {
        super.onResume()
        // Falls back to +86 when no code is stored. login and sendSmsCode strip the plus sign from
        // this text to get the area code.
        vp_select_phone_number.text = SpHelper.getString(AppKeys.mobileNumberSelectionKey, "+86")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.vp_iv_back -> finish()
            R.id.vp_iv_remove_phone -> {
                // Only the phone field is cleared. Setting empty text fires PhoneNumberWatcher,
                // which switches the icon to inactive and disables the next button.
                vp_iv_user.setText("")
                vp_iv_remove_phone.visibility = View.GONE
            }
            R.id.vp_select_pic, R.id.vp_select_phone_number -> {
                // The code and name lists are passed as extras so the selection screen can show
                // them. The choice comes back through SpHelper and is read again in onResume.
                val bundle = Bundle()
                val intent = Intent(this, MobileNumberSelectionActivity::class.java)
                bundle.putStringArrayList("countryCodeSum", countryCodes)
                bundle.putStringArrayList("countryNameSum", countryNames)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.vp_stb_next -> {
                val telNum = vp_iv_user.text.toString().trim()
                // The length check runs only for a non-empty numeric number after the country list
                // has loaded; otherwise login is called without it. The stored country index
                // selects the maximum length. For example, index 0 with length 11 rejects a
                // 12-digit number with a toast and sends no request. The index must lie within
                // phoneLengths.
                if (!StringUtil.isEmpty(telNum) && StringCheckUtils.isNumeric(telNum) && phoneLengths.size > 0) {
                    val inputLength = telNum.length
                    val maxLength = phoneLengths[SpHelper.getInt(AppKeys.countryCodeKey, 0)]
                    if (inputLength > maxLength) {
                        ToastUtils.showShortFormatted(resources.getString(R.string.string_photo_number_login))
                        return
                    }
                }
                // Passes false, so the request is for an existing account. The registration path
                // is reached only through the 2004 dialog.
                login(false)
            }
            // 获取验证码
            R.id.vp_stb_send_sms -> {
                val phone = vp_iv_user.text.toString().trim()
                // The captcha dialog appears only for a non-empty number that passes
                // StringCheckUtils.isAlwaysValid. The SMS request waits until the captcha is
                // passed.
                if (!StringUtil.isEmpty(phone) && StringCheckUtils.isAlwaysValid(phone)) {
                    showCaptchaDialog()
                } else {
                    ToastUtils.showShortFormatted("请输入正确手机号")
                }
            }
        }
    }

    /***
     * 登录接口
     */
    fun login(isRegister: Boolean) {
        // Emits one empty map only to start the chain. concatMap then builds the request from the
        // current field values when the chain is subscribed.
        Observable.just(HashMapNull())
                .concatMap {
                    val url = ApiConfig.apiBaseUrl + "/mpm-open-sub/oauth/oauthLoginBindPhone"
                    val originalString = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET"
                    // NO_WRAP keeps the Base64 text on one line for the Basic credential string.
                    // The result goes into the JSON body as the authorization field.
                    val encoded = Base64.encode(originalString.toByteArray(), Base64.NO_WRAP)
                    val authorization = "Basic " + String(encoded)
                    val areaCode = vp_select_phone_number.text.toString().replace("+", "")
                    val smsCode = vp_et_code.text.toString().trim()

                    // Every value is a string, including isRegister as the text true or false.
                    // JsonUtils serialises them into one JSON object.
                    val paramMap = mapOf(
                            "appId" to appId,
                            "openId" to openId, "token" to token,
                            "authorization" to authorization,
                            "clientId" to "YOUR_CLIENT_ID",
                            "phone" to vp_iv_user.text.toString().trim(),
                            "areaCode" to areaCode,
                            "code" to smsCode,
                            "isRegister" to if (isRegister) "true" else "false")
                    val paramJson = JsonUtils.toJson(paramMap)
                    val body = RequestBody.create("application/json; charset=utf-8".toMediaType(), paramJson
                    )
                    ApiConfig.getInstance().apiService.post(url, body)
                }.compose(RxSchedulers.schedulerTransformer(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                    override fun onBaseNext(baseModels: BaseModels<Any>?) {
                        // On code 200, datas must be a map whose token entry is another map. A
                        // missing or non-string entry makes its cast below throw.
                        if (baseModels != null && 200 == baseModels.code) {
                            val tokenLinkedTreeMap = (baseModels.datas as LinkedTreeMap<*, *>)["token"] as LinkedTreeMap<*, *>
                            val userId = tokenLinkedTreeMap["user_id"] as String
                            val accessToken = tokenLinkedTreeMap["access_token"] as String
                            val refreshToken = tokenLinkedTreeMap["refresh_token"] as String
                            val loginName = tokenLinkedTreeMap["login_name"] as String
                            val loginType = tokenLinkedTreeMap["login_type"] as String
                            val name = tokenLinkedTreeMap["name"] as String
                            val expire = tokenLinkedTreeMap["expires_in"] as String
                            SpHelper.putBoolean(AppKeys.isLoginKey, true)
                            SpHelper.putString(AppKeys.userNameKey, loginName)
                            SpHelper.putString(AppKeys.userIdKey, userId)
                            SpHelper.putString(AppKeys.loginTypeKey, loginType)
                            SpHelper.putString(AppKeys.accessTokenKey, accessToken)
                            SpHelper.putString(AppKeys.refreshTokenKey, refreshToken)
                            SpHelper.putString(AppKeys.expiresInKey, expire)
                            // expires_in is in seconds and becomes an absolute deadline in epoch
                            // milliseconds; for example, 7200 becomes now plus 7,200,000 ms. The
                            // multiplication is done in Int, so values above 2,147,483 seconds
                            // overflow before the Long addition.
                            val expireTime = System.currentTimeMillis() + expire.toInt() * 1000
                            SpHelper.putLong(AppKeys.expireTimeKey, expireTime)

                            // AliasPushHelper is initialised only after the tokens are stored. It
                            // then receives the new tokens and user details with the fixed locale
                            // tag zh_CN.
                            AliasPushHelper.initSdks(this@VerifyPhoneActivity)
                            AliasPushHelper.onLoginSuccess(this@VerifyPhoneActivity, accessToken, refreshToken, userId, loginName, loginType, name, "zh_CN")

                        } else if (baseModels != null && 2004 == baseModels.code) {
                            // Code 2004 asks whether to register. Confirming repeats the same
                            // request with isRegister set to true; cancelling does nothing.
                            CommonDialog().showDialog(this@VerifyPhoneActivity, resources.getString(R.string.text_tip),
                                    resources.getString(R.string.login_phone_not_register),
                                    resources.getString(R.string.button_ok), resources.getString(R.string.button_cancel),
                                    object : CommonDialog.ButtonCallback {
                                        override fun onNegativeClick() {

                                        }

                                        override fun onPositiveClick() {
                                            login(true)
                                        }
                                    })
                        } else {
                            // For any other code, the server message is shown. When there is no
                            // response, null is passed instead.
                            ToastUtils.showShortFormatted(if (baseModels != null) baseModels.message else null)
                        }
                    }

                    override fun onBaseError(message: String?) {

                    }

                })


    }

    override fun initData() {

    }

    /***
     * 获取验证码
     */
    fun sendSmsCode() {

        val lang = LocaleUtils.resolveLocaleTag(this, SpHelper.getString("morelang"))
        val areaCode = vp_select_phone_number.text.toString().replace("+", "")
        val phone = vp_iv_user.text.toString().trim()
        val url = ApiConfig.apiBaseUrl + "/usercenter/authenticate/phonecodeNew"
        // An anonymous HashMapNull subclass carries the query parameters. lang, areaCode and phone
        // are read before the chain starts, at the moment sendSmsCode is called.
        Observable.just(object : HashMapNull() {

        })
                .concatMap {
                    it.put("areaCode", areaCode)
                    it.put("phone", phone)
                    it.put("type", "0")
                    ApiConfig.getInstance().apiService.getPhoneCode(url, lang, it)
                }
                .compose(RxSchedulers.schedulerTransformer(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                    override fun onBaseNext(data: BaseModels<Any>) {
                        if (200 == data.code) {
                            ToastUtils.showShortResource(R.string.errcode_success)
                            // The send button stays disabled until the countdown finishes, which
                            // blocks repeat requests within 60 seconds.
                            vp_stb_send_sms.isEnabled = false
                            if (countDownTimer == null) {
                                // Counts down 60 s in 1 s ticks. The label shows whole seconds
                                // left; for example, 45300 ms remaining displays 45s.
                                countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
                                    override fun onTick(millisUntilFinished: Long) {
                                        vp_stb_send_sms.text = (millisUntilFinished / 1000).toString() + "s"
                                    }

                                    // Restores the resend label and re-enables the button. The
                                    // timer object is kept for the next send.
                                    override fun onFinish() {
                                        vp_stb_send_sms.text = resources.getString(R.string.login_resend_sms_code)
                                        vp_stb_send_sms.isEnabled = true
                                        this.cancel()
                                    }
                                }.start()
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


    /****
     * 弹出页面
     */
    fun showCaptchaDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.include_captcha_view, null)
        val mCaptchaDialog = Dialog(this, R.style.DialogTheme)
        mCaptchaDialog.setContentView(view)
        val captchaView = view.findViewById<Captcha>(R.id.captCha)
        view.findViewById<ImageView>(R.id.ic_close).setOnClickListener {
            mCaptchaDialog.dismiss()
        }

        // Three failures are allowed. onFailed reports the remaining attempts as the maximum minus
        // the failures so far; for example, 3 - 1 leaves 2.
        captchaView.setMaxFailedCount(3)
        captchaView.setCaptchaListener(object : Captcha.CaptchaListener {

            override fun onFailed(times: Int): String {
                // Each failure shows one of twelve images picked at random from 1 to 12 inclusive,
                // so the same image can come up again.
                when ((1..12).random()) {
                    1 -> {
                        captchaView.setBitmap(R.mipmap.captcha_1)
                    }
                    2 -> {
                        captchaView.setBitmap(R.mipmap.captcha_2)
                    }
                    3 -> {
                        captchaView.setBitmap(R.mipmap.captcha_3)
                    }
                    4 -> {
                        captchaView.setBitmap(R.mipmap.captcha_4)
                    }
                    5 -> {
                        captchaView.setBitmap(R.mipmap.captcha_5)
                    }
                    6 -> {
                        captchaView.setBitmap(R.mipmap.captcha_6)
                    }
                    7 -> {
                        captchaView.setBitmap(R.mipmap.captcha_7)
                    }
                    8 -> {
                        captchaView.setBitmap(R.mipmap.captcha_8)
                    }
                    9 -> {
                        captchaView.setBitmap(R.mipmap.captcha_9)
                    }
                    10 -> {
                        captchaView.setBitmap(R.mipmap.captcha_10)
                    }
                    11 -> {
                        captchaView.setBitmap(R.mipmap.captcha_11)
                    }
                    12 -> {
                        captchaView.setBitmap(R.mipmap.captcha_12)
                    }
                }
                Toast.makeText(this@VerifyPhoneActivity, "验证失败，您还有" + (captchaView.getMaxFailedCount() - times) + "次机会", Toast.LENGTH_SHORT).show()
                captchaView.reset(false)
                return "验证失败"
            }

            // After the last allowed failure, the dialog closes with a toast and no SMS is
            // requested.
            override fun onMaxFailed(): String {
                Toast.makeText(this@VerifyPhoneActivity, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT).show()
                mCaptchaDialog.dismiss()
                return "可以走了"
            }

            // Only a passed captcha reaches sendSmsCode. The dialog is dismissed first, and the
            // captcha is reset afterwards.
            override fun onAccess(spendTime: Long): String {
                mCaptchaDialog.dismiss()
                sendSmsCode()
                captchaView.reset(true)
                return "验证通过"
            }

        })

        val window = mCaptchaDialog.window
        if (window != null) {
            // Zero decor padding and MATCH_PARENT width make the dialog span the screen width,
            // centred. The dialog is shown only when it has a window.
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.CENTER// 设置重力

            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = lp
            mCaptchaDialog.show()// 显示对话框
        }
    }


    /**
     * 加载手机号码区号
     */
    fun loadCountryCodes() {
        // Without a network only a toast is shown and the country lists stay empty, so the length
        // check in onClick is skipped.
        if (NetworkUtils.isNetworkAvailable()) {
            // loginState is 2 while the request runs and is set back to 0 on success or error.
            ApiConfig.loginState = 2
            Observable.just(HashMapNull())
                    .concatMap {
                        ApiConfig.getInstance().apiService.getCountryCodeList(ApiConfig.COUNTRY_CODE)
                    }.compose(RxSchedulers.schedulerTransformer(this))
                    .subscribe(object : BaseObserver<String>(compositeDisposable) {
                        @SuppressLint("SetTextI18n")
                        override fun onBaseNext(data: String?) {
                            ApiConfig.loginState = 0
                            try {
                                // The body arrives as raw text and is parsed step by step: code
                                // must be the string 200, then resultData is read, then its list
                                // array.
                                if (JsonUtils.parseJsonObject(data).getString("code") == "200") {
                                    val gson = Gson()
                                    val resultData = JsonUtils.parseJsonObject(data).getString("resultData")
                                    val list = JsonUtils.parseJsonObject(resultData).getString("list")
                                    val jsonArray = JsonParser().parse(list).asJsonArray
                                    // Each element appends to all three lists at once, so an index
                                    // points to the same country in each. phoneLengths is later
                                    // indexed by the country index stored in SpHelper.
                                    for (jsonElement in jsonArray) {
                                        val model = gson.fromJson(jsonElement, CountryCodeModel::class.java)
                                        countryCodes.add(model.countryCode)
                                        countryNames.add(model.countryName)
                                        phoneLengths.add(model.phoneLength)
                                    }
                                } else {
                                    // A non-200 code is only shown through a debug toast.
                                    ToastUtils.showDebugFormatted(JsonUtils.parseJsonObject(data).getString("code"))
                                }
                            } catch (e: JSONException) {
                                // A JSONException from reading code, resultData or list happens
                                // before any entry is added, so the lists stay as they were.
                                e.printStackTrace()

                            }
                        }

                        override fun onBaseError(message: String?) {
                            ApiConfig.loginState = 0
                        }
                    })
        } else {
            ToastUtils.showShortFormatted(resources.getString(R.string.string_country_code))
        }
    }

}
