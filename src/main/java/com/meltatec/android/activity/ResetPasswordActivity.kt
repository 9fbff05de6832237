/*
 * Drives a reset-password screen where the user enters a phone number, an SMS code and a new
 * password, and the server is asked to replace the password. Sending a code goes through three
 * steps: the phone number is checked, then a slider captcha dialog must be passed, then
 * sendSmsCode posts the request and starts a 60-second timer on the send button. The country-code
 * list is fetched once when the view is set up and handed to a picker screen. The chosen code is
 * read back from SpHelper in onCreate and onResume and sent, without its "+", with both requests.
 * Three text watchers call updateLoginButton on every edit, so the submit button is enabled only
 * while all three fields look complete.
 */
package com.meltatec.android.activity

import io.reactivex.Observable
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.CountryCodeModel
import com.meltatec.android.networks.HashMapNull
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.InputTextWatcher
import com.meltatec.android.utlis.KeyboardUtils
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.StringUtil
import com.meltatec.android.utlis.StringCheckUtils
import com.meltatec.android.utlis.ToastUtils
import com.luozm.captcha.Captcha
import kotlinx.android.synthetic.main.activity_reset_or_change_password.*
import network.ApiConfig
import network.RxSchedulers
import org.json.JSONException
import androidx.core.content.ContextCompat

/**
 * Is the click listener for every tappable view it wires up, and shares the phone field, the
 * country lists and the timer across the request methods below.
 */
class ResetPasswordActivity : BaseActivity(), View.OnClickListener {
    /*** 新的密码显示隐藏 */
    private var password_visible = false
    /**
     * Set after the password-format error has been drawn, so repeated taps don't redraw it; it is
     * cleared only when a password passes the format check.
     */
    private var shown = false
    /**
     * Holds one timer for the whole screen: it is created on the first successful send, restarted
     * on later sends, and cancelled and cleared in onDestroy.
     */
    var countDownTimer: CountDownTimer? = null

    public override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)
        // The hint is built from two string resources, and only the first part is recolored, so
        // the span ends at that part's length.
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append(StringUtil.getStringRes(R.string.login_account_login))
            .append(StringUtil.getStringRes(R.string.login_go_login))
        stringBuilder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.zcccccc)),
            0, StringUtil.getStringRes(R.string.login_account_login).length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tv_return_login.text = stringBuilder
        tv_return_login.setOnClickListener(this)
        stb_send_sms.setOnClickListener(this)
        stb_login.setOnClickListener(this)
        iv_password_yes.setOnClickListener(this)
        iv_remove_phone.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        select_phone_number.setOnClickListener(this)
        rp_select_pic.setOnClickListener(this)
        // Each watcher calls back into updateLoginButton, so any edit to any of the three fields
        // updates the submit button's state.
        et_phone.addTextChangedListener(PhoneTextWatcher(this, et_phone, iv_remove_phone))
        et_sms_code.addTextChangedListener(SmsCodeTextWatcher(this, et_sms_code))
        et_set_new_password.addTextChangedListener(NewPasswordTextWatcher(this, et_set_new_password))
        // Fills countryCodes, countryNames and phoneLengths asynchronously; the picker receives
        // whatever has arrived by the time it is opened.
        getCountryCode()
    }

    override fun initData() {}

    override fun setLayoutId(): Int {
        return R.layout.activity_reset_or_change_password
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both the flag image and the code text open the picker, passing the code and name
            // lists as two ArrayLists that line up by index; phoneLengths is not passed.
            R.id.rp_select_pic, R.id.select_phone_number -> {
                val bundle: Bundle = Bundle()
                val intent: Intent = Intent(this, MobileNumberSelectionActivity::class.java)
                bundle.putStringArrayList("countryCodeSum", countryCodes)
                bundle.putStringArrayList("countryNameSum", countryNames)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            // Empties the phone field and hides the clear icon straight away, rather than waiting
            // for the watcher to do it.
            R.id.iv_remove_phone -> {
                et_phone.setText("")
                iv_remove_phone.setVisibility(View.GONE)
            }
            R.id.tv_return_login, R.id.iv_back -> this.finish()
            // Switches the new-password field between masked and plain text, with the icon's
            // selected state showing which mode is active.
            R.id.iv_password_yes -> {
                if (!password_visible) {
                    password_visible = true
                    iv_password_yes.setSelected(true)
                    et_set_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                } else {
                    password_visible = false
                    iv_password_yes.setSelected(false)
                    et_set_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance())
                }
                // Moves the cursor back to the end of the text after the transformation method has
                // been replaced.
                val length = et_set_new_password.getText().toString().length
                et_set_new_password.setSelection(length)
            }
            // Only a valid phone opens the captcha; the SMS request itself is sent from the
            // captcha's success callback, never straight from this click.
            R.id.stb_send_sms -> {
                // Spaces are removed after trimming, so a number typed as "138 0000 0000" is
                // checked and sent as "13800000000".
                phone = et_phone.getText().toString().trim()
                phone = StringCheckUtils.removeSpaces(phone)
                if (StringUtil.isEmpty(phone) || !StringCheckUtils.isAlwaysValid(phone)) {
                    tv_norm_content.setTextColor(ContextCompat.getColor(this, R.color.zfc3d3d))
                    tv_norm_content.setText("请输入正确手机号")
                    return
                }
                showCaptCha()
            }
            // Checks run in a fixed order (phone, then SMS code present, then password present,
            // then password format), and the first failure returns early, so only one message
            // shows at a time.
            R.id.stb_login -> {
                phone = et_phone.getText().toString().trim()
                phone = StringCheckUtils.removeSpaces(phone)
                if (StringUtil.isEmpty(phone) || !StringCheckUtils.isAlwaysValid(phone)) {
                    ToastUtils.showShortFormatted("请输入正确手机号")
                    return
                }
                val passwordNew = et_set_new_password.getText().toString()
                if (et_sms_code.getText().toString().length == 0) {
                    ToastUtils.showShortResource(R.string.login_please_sms_code)
                    return
                }
                if (StringUtil.isEmpty(passwordNew)) {
                    tv_norm_content.setTextColor(ContextCompat.getColor(this, R.color.zfc3d3d))
                    tv_norm_content.setText(R.string.login_please_new_password)
                    return
                }
                if (!StringCheckUtils.isValidPassword(passwordNew)) {
                    if (!shown) {
                        showPasswordError()
                        shown = true
                    }
                    return
                }
                // Puts the hint back to its neutral color and text before submitting, clearing any
                // earlier error.
                tv_norm_content.setTextColor(ContextCompat.getColor(this, R.color.zcccccc))
                tv_norm_content.setText(StringUtil.getStringRes(R.string.login_password_norm_content))
                shown = false
                modifyPassword()
            }
        }
    }

    /**
     * Views are read only after super.onCreate has run.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to "+86" when no country code has been saved under the selection key.
        select_phone_number.setText(
            SpHelper.getString(
                AppKeys.mobileNumberSelectionKey,
                "+86"
            )
        )
        // A phone number passed in the intent fills the field only if the field is still empty.
        val phone = intent.getStringExtra("phone")
        val account = et_phone.getText().toString().trim()
        if (account.length == 0) {
            et_phone.setText(phone)
        }
    }

    /**
     * Re-reads the stored code, so a value saved under the key while the picker was open shows up
     * when the user returns.
     */
    public override fun onResume() {
        super.onResume()
        select_phone_number.setText(SpHelper.getString(AppKeys.mobileNumberSelectionKey, "+86"))
    }

    /*** 重置密码 */
    fun modifyPassword() {
        KeyboardUtils.hideActivityKeyboard(this)
        // The locale tag is sent with the request alongside the form map.
        val type = LocaleUtils.resolveLocaleTag(this, SpHelper.getString("morelang"))
        var selectAreaCode = select_phone_number.getText().toString()
        // The server receives the area code without its plus sign: "+86" becomes "86".
        selectAreaCode = selectAreaCode.replace("+", "")
        val url = ApiConfig.BASE_URL + "/usercenter/authenticate/forgotPasswordNew"
        // The map is filled inside concatMap, so the field values are read when the stream runs,
        // then passed to the API call whose observable replaces the map in the stream.
        Observable.just(object : HashMapNull() {

        })
            .concatMap {
                it.put("phone", phone)
                it.put("areaCode", selectAreaCode)
                it.put("phoneCode", et_sms_code.getText().toString().trim())
                // The password is trimmed here, while the format check in onClick ran on the
                // untrimmed text.
                it.put("newPwd", et_set_new_password.getText().toString().trim())
                ApiConfig.getInstance().apiService.forgotPassword(url, type, it)
            }
            .compose(RxSchedulers.schedulerTransformer(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(data: BaseModels<Any>) {
                    // Only code 200 counts as success and closes the screen; any other code shows
                    // the server's message in the hint line, using the same color as the other
                    // errors.
                    if (data.code == 200) {
                        ToastUtils.showShortText(
                            this@ResetPasswordActivity.getResources().getText(
                                R.string.login_reset_password_success
                            )
                        )
                        this@ResetPasswordActivity.finish()
                    } else {
                        this@ResetPasswordActivity.tv_norm_content.setText(data.message)
                        this@ResetPasswordActivity.tv_norm_content.setTextColor(
                            ContextCompat.getColor(
                                this@ResetPasswordActivity,
                                R.color.zfc3d3d
                            )
                        )
                    }
                }

                override fun onBaseError(message: String?) {
                }
            })
    }

    /*** 显示密码格式错误 */
    fun showPasswordError() {
        // A trailing space is appended so the icon span has a character to replace.
        val builder = SpannableString(StringUtil.getStringRes(R.string.login_password_norm_content) + " ") // Note the space
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_error)
        // The drawable's bounds are set to its intrinsic size because ImageSpan draws using the
        // drawable's bounds.
        icon!!.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        val imageSpan = ImageSpan(icon)
        builder.setSpan(
            imageSpan,
            tv_norm_content.getText().length,
            tv_norm_content.getText().length + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Colors the hint the same way the other validation errors do.
        tv_norm_content.setTextColor(ContextCompat.getColor(this, R.color.zfc3d3d))
        tv_norm_content.setText(builder)
    }

    /*** 发送验证码 */
    fun sendSmsCode() {
        val type = LocaleUtils.resolveLocaleTag(this, SpHelper.getString("morelang"))
        // Reads the area code the same way modifyPassword does: the picker's text with "+"
        // removed.
        var selectAreaCode = select_phone_number.getText().toString()
        selectAreaCode = selectAreaCode.replace("+", "")
        // Captures the phone value at call time for use inside the lambda.
        val finalPhone = phone
        val url = ApiConfig.BASE_URL + "/usercenter/authenticate/phonecodeNew"
        Observable.just(object : HashMapNull() {

        })
            .concatMap {
                it.put("areaCode", selectAreaCode)
                it.put("phone", finalPhone)
                it.put("type", "0")
                ApiConfig.getInstance().apiService.sendPhoneCode(url, type, it)
            }
            .compose(RxSchedulers.schedulerTransformer(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(data: BaseModels<Any>) {
                    // On success the send button is disabled until SmsCountDownTimer.onFinish
                    // turns it back on.
                    if (200 == data.code) {
                        ToastUtils.showShortResource(R.string.errcode_success)
                        stb_send_sms.setEnabled(false)
                        //启动定时器
                        if (countDownTimer == null) {
                            countDownTimer = SmsCountDownTimer(this@ResetPasswordActivity).start()
                        } else {
                            countDownTimer?.start()
                        }
                    } else {
                        // Any non-200 response is shown as a toast with the server's message, and
                        // the button stays enabled.
                        ToastUtils.showShortFormatted(data.message)
                    }
                }

                override fun onBaseError(message: String?) {}
            })
    }

    /**
     * Builds a fresh dialog on every call, holding a Captcha view that allows three failures.
     */
    fun showCaptCha() {
        val inflate: View = LayoutInflater.from(this).inflate(R.layout.include_captcha_view, null)
        val dialog: Dialog = Dialog(this, R.style.DialogTheme)
        dialog.setContentView(inflate)
        val captcha: Captcha = inflate.findViewById(R.id.captCha)
        val ic_close: ImageView = inflate.findViewById(R.id.ic_close)
        ic_close.setOnClickListener { dialog.dismiss() }
        captcha.maxFailedCount = 3
        captcha.setCaptchaListener(object : Captcha.CaptchaListener {
            override fun onFailed(failCount: Int): String {
                // Picks a random image out of twelve for the next attempt; the else branch cannot
                // be reached for values from 1 to 12, but when needs it to be exhaustive.
                val resID = when ((1..12).random()) {
                    1 -> R.mipmap.captcha_1
                    2 -> R.mipmap.captcha_2
                    3 -> R.mipmap.captcha_3
                    4 -> R.mipmap.captcha_4
                    5 -> R.mipmap.captcha_5
                    6 -> R.mipmap.captcha_6
                    7 -> R.mipmap.captcha_7
                    8 -> R.mipmap.captcha_8
                    9 -> R.mipmap.captcha_9
                    10 -> R.mipmap.captcha_10
                    11 -> R.mipmap.captcha_11
                    12 -> R.mipmap.captcha_12
                    else -> R.mipmap.captcha_1
                }
                captcha.setBitmap(resID)
                // The chances left are maxFailedCount minus failCount: after the first failure the
                // toast reads 3 − 1 = 2.
                Toast.makeText(
                    this@ResetPasswordActivity,
                    "验证失败，您还有" + (captcha.maxFailedCount - failCount) + "次机会",
                    Toast.LENGTH_SHORT
                ).show()
                // reset(false) clears the slider for another attempt after a failure.
                captcha.reset(false)
                return "验证失败"
            }

            override fun onMaxFailed(): String {
                Toast.makeText(
                    this@ResetPasswordActivity,
                    "验证超过次数，你的帐号被封锁",
                    Toast.LENGTH_SHORT
                ).show()
                dialog.dismiss()
                return "可以走了"
            }

            // Success closes the dialog, then fires the SMS request, then resets the captcha.
            override fun onAccess(time: Long): String {
                dialog.dismiss()
                sendSmsCode()
                captcha.reset(true)
                return "验证通过"
            }
        })
        // The dialog is shown only if it has a window; the layout is full width and centered, with
        // the decor padding removed.
        val window: Window? = dialog.getWindow()
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams: WindowManager.LayoutParams = window.attributes
            layoutParams.width =
                WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.CENTER
            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = layoutParams
            dialog.show()
        }
    }

    /*** 根据输入框状态 更改登录按钮颜色 */
    private fun updateLoginButton() {
        // Every edit resets the hint to its neutral text and color, so an error message disappears
        // as soon as the user types.
        tv_norm_content.setTextColor(ContextCompat.getColor(this, R.color.zcccccc))
        tv_norm_content.setText(StringUtil.getStringRes(R.string.login_password_norm_content))

        //手机号 && 验证码 && 密码
        if (et_phone.getText().toString().trim().length > 0 && et_sms_code.getText()
                .toString().length >= 4 &&
            et_set_new_password.getText().toString().trim().length >= 6
        ) {
            stb_login.setNormalBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
            stb_login.setPressedBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
            stb_login.setEnabled(true)
        } else {
            stb_login.setNormalBackgroundColor(getResources().getColor(R.color.b5ddff))
            stb_login.setPressedBackgroundColor(getResources().getColor(R.color.b5ddff))
            stb_login.setEnabled(false)
        }
    }

    /**
     * Written by the send and submit clicks after trimming and space removal, then read by
     * sendSmsCode and modifyPassword.
     */
    private var phone: String = ""

    /**
     * countryCodes, countryNames and phoneLengths are filled in step, so the same index refers to
     * the same country in all three lists.
     */
    val countryCodes = ArrayList<String>()
    val countryNames = ArrayList<String>()
    val phoneLengths = ArrayList<Int>()

    fun getCountryCode() {
        if (NetworkUtils.isConnected()) {
            // loginState is set to 2 before the request and back to 0 in both the success and the
            // error callbacks.
            ApiConfig.loginState = 2
            Observable.just(HashMapNull())
                .concatMap {
                    val url = ApiConfig.COUNTRY_CODE
                    ApiConfig.getInstance().apiService.getCountryCode(url)
                }
                .compose(RxSchedulers.schedulerTransformer(this))
                .subscribe(object :
                    BaseObserver<String?>(compositeDisposable) {
                    @SuppressLint("SetTextI18n")
                    override fun onBaseNext(data: String?) {
                        ApiConfig.loginState = 0
                        try {
                            // The body is parsed step by step: the outer object's code must be the
                            // string "200", then resultData is parsed as JSON, then its list is
                            // parsed as a JSON array.
                            if (JsonUtils.parseJsonObject(data).getString("code") == "200") {
                                val gson = Gson()
                                val resultData: String? =
                                    JsonUtils.parseJsonObject(data).getString("resultData")
                                val list: String? =
                                    JsonUtils.parseJsonObject(resultData).getString("list")
                                val array: JsonArray =
                                    JsonParser().parse(list).getAsJsonArray()
                                // Each element becomes a CountryCodeModel, and its three values
                                // are appended to the parallel lists; nothing is cleared first, so
                                // a second fetch would append again.
                                for (element in array) {
                                    //使用GSON，直接转成Bean对象
                                    val countryCodeModel: CountryCodeModel = gson.fromJson(
                                        element,
                                        CountryCodeModel::class.java
                                    )
                                    countryCodes.add(countryCodeModel.countryCode)
                                    countryNames.add(countryCodeModel.countryName)
                                    phoneLengths.add(
                                        countryCodeModel.phoneLength
                                    )
                                }
                            } else {
                                // On a non-200 response the code itself is shown as the toast
                                // text.
                                ToastUtils.showShortFormatted(
                                    JsonUtils.parseJsonObject(data)
                                        .getString("code")
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onBaseError(message: String?) {
                        ApiConfig.loginState = 0
                    }
                })
        } else {
            // With no connection, nothing is fetched and the lists stay empty.
            ToastUtils.showShortFormatted(
                getResources().getString(
                    R.string.string_country_code
                )
            )
        }
    }

    /**
     * Cancelling the timer and clearing the reference here stops later ticks from writing to this
     * activity's views after it is destroyed.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    /**
     * 手机号输入框监听
     *
     */
    class PhoneTextWatcher : InputTextWatcher {
        /**
         * Holds the screen to notify after each edit; the constructor stores a non-null value.
         */
        private val activity: ResetPasswordActivity?

        constructor(activity: ResetPasswordActivity, editText: View?, clearIcon: View?) : super(
            editText as AppCompatEditText,
            5,
            clearIcon as ImageView
        ) {
            this.activity = activity
        }

        /**
         * The parent class handles the text first, then the submit button state is updated.
         */
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            activity?.updateLoginButton()
        }
    }

    /**
     * 验证码输入框监听
     *
     */
    class SmsCodeTextWatcher(activity: ResetPasswordActivity, view: View?) :
        InputTextWatcher(view as AppCompatEditText, 3) {
        /**
         * Kept so that each edit to the code field updates the submit button.
         */
        private val activity: ResetPasswordActivity?

        init {
            this.activity = activity
        }

        /**
         * Runs the parent class's handling of the edit, then updates the submit button state.
         */
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            activity?.updateLoginButton()
        }
    }

    /**
     * 新密码输入框监听
     *
     */
    class NewPasswordTextWatcher(activity: ResetPasswordActivity, view: View?) :
        InputTextWatcher(view as AppCompatEditText, 3) {
        /**
         * Kept so that each edit to the new-password field updates the submit button.
         */
        private val activity: ResetPasswordActivity?

        init {
            this.activity = activity
        }

        /**
         * Runs the parent class's handling of the edit, then re-evaluates whether all three fields
         * are complete.
         */
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            activity?.updateLoginButton()
        }
    }

    /**
     * 验证码倒计时
     *
     */
    class SmsCountDownTimer(activity: ResetPasswordActivity) : CountDownTimer(
        (1000 * 60 * 1).toLong(),
        1000
    ) {
        /**
         * Holds the activity to update the send button directly.
         */
        private val activity: ResetPasswordActivity

        init {
            this.activity = activity
        }

        /**
         * Puts back the resend label and re-enables the button that sendSmsCode disabled.
         */
        override fun onFinish() {
            activity.stb_send_sms.setText(activity.getResources().getString(R.string.login_resend_sms_code))
            activity.stb_send_sms.setEnabled(true)
            cancel()
        }

        /**
         * Shows the whole seconds left using integer division: 42500 ms shows "42s".
         */
        override fun onTick(millisUntilFinished: Long) {
            activity.stb_send_sms.setText((millisUntilFinished / 1000).toString() + "s")
        }
    }
}
