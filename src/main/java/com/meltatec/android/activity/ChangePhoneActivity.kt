/*
 * Lets a signed-in user change their phone number, then logs them out so they sign in again. When
 * the screen starts, it loads the country-code list into three matching lists, and the area-code
 * picker gets those lists. Tapping send goes through a slider captcha dialog first. Passing the
 * captcha sends the SMS request and starts a countdown on the send button. Submitting posts the
 * new number and code. On success it writes login hints to SpHelper, finishes every activity and
 * opens LoginActivity.
 */
package com.meltatec.android.activity

import io.reactivex.Observable
import io.reactivex.Observer
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.meltatec.android.MyApplication
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.CountryCodeModel
import com.meltatec.android.networks.HashMapNull
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.InputTextWatcher
import com.meltatec.android.utlis.LanguageUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.StringCheckUtils
import com.meltatec.android.utlis.StringUtil
import com.meltatec.android.utlis.ToastUtils
import com.luozm.captcha.Captcha
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_change_phone.*
import network.ApiConfig
import network.RxSchedulers
import okhttp3.RequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.json.JSONException
import java.util.concurrent.TimeUnit

/**
 * 换手机号码页
 */
class ChangePhoneActivity : BaseActivity(), View.OnClickListener {
    /**
     * 下拉数据
     */
    val countryCodes = ArrayList<String?>()
    /**
     * Filled in the same loop as countryCodes, so the same index gives one country's code, name
     * and phone length.
     */
    val countryNames = ArrayList<String?>()
    val phoneLengths = ArrayList<Int?>()

    override fun setLayoutId(): Int = R.layout.activity_change_phone

    override fun initData() {

    }

    override fun initView() {

        /**
         * 设置状态栏黑色字体
         */
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        // Dark status-bar text is set after the status-bar colour so the text stays readable
        // against it.
        StatusBarUtil.setStatusBarDarkMode(this, true, false)

        iv_back.setOnClickListener(this)
        select_phone_number.setOnClickListener(this)
        rp_select_pic.setOnClickListener(this)

        // Each field's watcher checks both fields, so editing either one re-evaluates whether the
        // submit button is enabled.
        et_phone.addTextChangedListener(PhoneNumberWatcher(et_phone))
        et_sms_code.addTextChangedListener(SmsCodeWatcher(et_sms_code))

        iv_remove_phone.setOnClickListener(this)
        stb_send_sms.setOnClickListener(this)
        stb_login.setOnClickListener(this)

        // 获取国家码等
        getCountryCodeList()
    }

    /**
     * Reading the stored area code here, not in initView, refreshes the label each time the screen
     * comes back to the foreground, including after the picker opened below closes; "+86" is used
     * when nothing is stored.
     */
    override fun onResume() {
        super.onResume()
        // 回显选择的国家区号
        select_phone_number.setText(SpHelper.getString(AppKeys.mobileNumberSelectionKey, "+86"))
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.iv_back -> finish()
            R.id.iv_remove_phone -> {
                et_phone.setText("")

                iv_remove_phone.visibility = View.GONE
            }
            // 选择国家区号
            R.id.select_phone_number, R.id.rp_select_pic -> {

                //countryCodes, countryNames 参数数据
                val bundle = Bundle()

                // The picker gets countryCodes and countryNames as they are at tap time, so they
                // are empty if the country-code request has not finished yet.
                val intent = Intent(this, MobileNumberSelectionActivity::class.java)
                bundle.putStringArrayList("countryCodeSum", countryCodes);
                bundle.putStringArrayList("countryNameSum", countryNames);

                intent.putExtras(bundle)
                startActivity(intent)
            }
            // The SMS is never sent directly; showCaptchaDialog calls sendSmsCode only after the
            // captcha is solved.
            R.id.stb_send_sms -> {
                showCaptchaDialog()
            }
            /**
             * 提交修改
             */
            R.id.stb_login -> {

                // The number is trimmed and has its inner spaces removed only for checking; it
                // must be non-empty and pass isAlwaysValid, and the SMS code must be non-empty,
                // before modifyPhone runs.
                val phone = et_phone.text.toString().trim()
                val number = StringCheckUtils.removeSpaces(phone)
                if (!StringUtil.isEmpty(number)) {
                    if (StringCheckUtils.isAlwaysValid(number)) {
                        val smsCode = et_sms_code.text.toString()
                        if (smsCode.isEmpty()) {
                            ToastUtils.showShortResource(R.string.login_please_sms_code)
                        } else {
                            // 修改手机号
                            modifyPhone()
                        }
                    } else ToastUtils.showShortFormatted("请输入正确手机号")
                } else ToastUtils.showShortFormatted("请输入正确手机号")
            }
        }
    }

    private fun modifyPhone() {
        val phone = et_phone.text.toString().trim()
        // The area code is the picker label without its plus sign, so "+86" is sent as "86".
        val countryCode = select_phone_number.text.toString().replace("+", "")
        val smsCode = et_sms_code.text.toString().trim()

        // userId is read from preferences as stored; the request body carries it next to the new
        // phone and code.
        val userId = SpHelper.getString(AppKeys.userIdKey)

        val language = LanguageUtils.getLanguage(MyApplication.getContext())
        val url = ApiConfig.BASE_URL + "/odms/api/account/updatephoneNew"
        val jsonString = JsonUtils.toJson(
            mapOf(
                "areaCode" to countryCode,
                "code" to smsCode,
                "phone" to phone,
                "userId" to userId
            )
        )

        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = RequestBody.create(mediaType, jsonString)
        // ApiConfig.loginState is shared static state; each request in this screen sets it before
        // subscribing (1 here, 2 for the country list).
        ApiConfig.loginState = 1
        ApiConfig.getInstance().apiService.postRequest(language, url, requestBody)
            .compose(RxSchedulers.schedulerTransformer(MyApplication.getContext()))
            .subscribe(object : BaseObserver<BaseModels<Any>>(
                this.compositeDisposable
            ) {
                // A failed update shows nothing from this screen; the user stays on the form.
                override fun onBaseError(s: String) {

                }

                // Only a body code of 200 counts as success; any other code shows the server
                // message and keeps the form.
                override fun onBaseNext(data: BaseModels<Any>) {
                    if (data.code == 200) {
                        // 重新登录
                        forwardToLogin("local:$phone:$countryCode")
                    } else {
                        ToastUtils.showShortFormatted(data.message)
                    }
                }
            })
    }

    /**
     * Preferences are all written before the activity stack is cleared and LoginActivity starts,
     * so the login screen can read them.
     */
    private fun forwardToLogin(tag: String) {
        val userId = SpHelper.getString(AppKeys.userIdKey)
        val userInfo = SpHelper.getString(AppKeys.saveUrlCacheValueKey)
        // The cached value is copied to an entry keyed by the user id itself, only when both
        // strings are non-empty.
        if (userId.isNotEmpty() && userInfo.isNotEmpty()) {
            SpHelper.putString(userId, userInfo)
        }
        val password = SpHelper.getString(AppKeys.userPasswordKey)
        ApiConfig.loginType = "login"
        SpHelper.putString("name", tag)
        SpHelper.putString("passw", password)
        // Finishing every tracked activity means the user cannot navigate back into the logged-in
        // screens.
        ActivityStack.requireInstance().finishAll()
        startActivity(Intent(this@ChangePhoneActivity, LoginActivity::class.java))
    }

    /**********
     * 获取国家码等
     */
    private fun getCountryCodeList() {
        // Without a connection no request is made and the three lists stay empty.
        if (NetworkUtils.isNetworkConnected()) {
            ApiConfig.loginState = 2
            // The HashMapNull value is ignored; concatMap only defers the country-code request
            // until subscription.
            Observable.just(HashMapNull())
                .concatMap { ApiConfig.getInstance().apiService.getCountryCodeList(ApiConfig.COUNTRY_CODE) }
                .compose(RxSchedulers.schedulerTransformer(this))
                .subscribe(object :
                    BaseObserver<String>(this.compositeDisposable) {
                    override fun onBaseError(s: String) {
                        // loginState is reset to 0 on both error and success.
                        ApiConfig.loginState = 0
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onBaseNext(data: String) {
                        ApiConfig.loginState = 0
                        try {
                            // The code is compared as the string "200"; resultData is itself a
                            // JSON string that is parsed again to reach "list".
                            if (JsonUtils.parseJsonObject(data).getString("code") == "200") {
                                val gson = Gson()
                                val resultData = JsonUtils.parseJsonObject(data).getString("resultData")
                                val jsonElements = JsonParser()
                                    .parse(JsonUtils.parseJsonObject(resultData).getString("list"))
                                    .asJsonArray
                                // Items are appended, never cleared, which is fine because this
                                // runs once from initView per activity instance.
                                for (jsonElement in jsonElements) {
                                    val countryCodeModel = gson.fromJson(
                                        jsonElement,
                                        CountryCodeModel::class.java
                                    )
                                    countryCodes.add(countryCodeModel.countryCode)
                                    countryNames.add(countryCodeModel.countryName)
                                    phoneLengths.add(countryCodeModel.phoneLength)
                                }
                            } else {
                                // A non-200 response shows the raw code value as the toast text.
                                ToastUtils.showShortFormatted(JsonUtils.parseJsonObject(data).getString("code"))
                            }
                        } catch (e: JSONException) {
                            // A JSONException part-way through leaves the lists holding only the
                            // items parsed before the failure.
                            e.printStackTrace()
                        }
                    }
                })
        } else ToastUtils.showShortFormatted(resources.getString(R.string.string_country_code))
    }

    /**
     * 短信输入框
     */
    inner class SmsCodeWatcher(editText: View?) :
        InputTextWatcher(editText as AppCompatEditText, 3) {
        /**
         * The button turns active colour and enabled only when both trimmed fields are non-empty;
         * otherwise it shows the pale colour and is disabled.
         */
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            if (et_phone.text.toString().trim().isNotEmpty() &&
                et_sms_code.text.toString().trim().isNotEmpty()
            ) {
                stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                stb_login.isEnabled = true
            } else {
                stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                stb_login.isEnabled = false
            }
        }
    }

    /**
     * 手机号输入框
     */
    inner class PhoneNumberWatcher(editText: View?) :
        InputTextWatcher(editText as AppCompatEditText, 5) {
        /**
         * Same rule as SmsCodeWatcher; it is repeated so a change in the phone field also updates
         * the button.
         */
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)

            if (et_phone.text.toString().trim().isNotEmpty() &&
                et_sms_code.text.toString().trim().isNotEmpty()
            ) {
                stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                stb_login.isEnabled = true
            }
            else {
                stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff));
                stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff));
                stb_login.isEnabled = false
            }
        }
    }

    private fun showCaptchaDialog() {
        // The view is inflated with no parent because the dialog supplies its own container in
        // setContentView.
        val view = LayoutInflater.from(this).inflate(R.layout.include_captcha_view, null)

        val dialog = Dialog(this, R.style.DialogTheme)

        dialog.setContentView(view)
        // 获取控件
        val captcha = view.findViewById<Captcha>(R.id.captCha)
        val ic_close = view.findViewById<ImageView>(R.id.ic_close)
        ic_close.setOnClickListener {
            dialog.dismiss()
        }

        // With a maximum of 3, onFailed reports the remaining attempts and onMaxFailed runs when
        // they are used up.
        captcha.setMaxFailedCount(3)
        // captcha 回调
        captcha.setCaptchaListener(CaptchaCallback(dialog, this, captcha))
        //获得dialog的window窗口
        val window = dialog.window
        // Width, gravity and animation are applied, and the dialog is shown, only when the dialog
        // has a window.
        if (window != null) {
            // Zero decor padding lets the MATCH_PARENT width reach the screen edges.
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            //设置dialog宽度
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            //居中显示
            layoutParams.gravity = Gravity.CENTER
            window.setWindowAnimations(R.style.main_menu_animStyle)
            //将属性设置给窗体
            window.attributes = layoutParams
            dialog.show()
        }
    }

    /**
     * A nested, not inner, class with an explicit activity reference; being inside
     * ChangePhoneActivity lets it call the private sendSmsCode.
     */
    class CaptchaCallback(
        private val dialog: Dialog,
        private val activity : ChangePhoneActivity,
        private val captcha: Captcha
    ) : Captcha.CaptchaListener {
        override fun onFailed(failCount: Int): String {
            // A random image from the twelve captcha pictures replaces the failed one; the else
            // branch cannot be reached because random() stays within 1..12.
            val drawableId = when ((1..12).random()) {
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
            captcha.setBitmap(drawableId)
            // The remaining count is max minus failures, e.g. max 3 after the first failure shows
            // 2.
            Toast.makeText(activity, "验证失败，您还有" + (captcha.getMaxFailedCount() - failCount) + "次机会", Toast.LENGTH_SHORT).show()
            //重置验证码
            captcha.reset(false)
            return "验证失败"
        }

        /**
         * After too many failures the dialog closes without sending an SMS; the user can reopen it
         * with the send button.
         */
        override fun onMaxFailed(): String {
            Toast.makeText(activity, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
            return "可以走了"
        }

        /**
         * The dialog closes before the request so the countdown and result toast appear on the
         * screen itself.
         */
        override fun onAccess(time: Long): String {
            // 网络请求 or 倒计时
            dialog.dismiss()

            // 发送短信验证码
            activity.sendSmsCode()

            //重置验证码
            captcha.reset(true)
            return "验证通过"
        }

    }

    /**
     * 发送短信
     */
    private fun sendSmsCode() {
        val countryCode = select_phone_number.text.toString().replace("+", "")
        val phone = et_phone.text.toString().trim()
        // Area code and phone are joined into the query string exactly as typed, without encoding.
        val url: String = ApiConfig.BASE_URL + "/odms/common/updatephone/phonecodeNew" + "?areaCode=" +
                countryCode + "&mobile=" + phone

        ApiConfig.loginState = 1
        ApiConfig.getInstance().apiService.getRequest(url)
            .compose(RxSchedulers.schedulerTransformer(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(
                this.compositeDisposable
            ) {
                // On error the no-network banner appears only if the connection is actually down;
                // other errors show nothing.
                override fun onBaseError(s: String) {
                    if (!NetworkUtils.isNetworkConnected()) {
                        ll_not_network.visibility = View.VISIBLE
                    }
                }

                // The server message is shown whether or not the code is 200; only 200 starts the
                // countdown.
                override fun onBaseNext(data: BaseModels<Any>) {
                    if (data.code == 200) {
                        // 开始倒计时
                        startCountdown()
                    }
                    ToastUtils.showShortFormatted(data.message)
                }
            })
    }

    /**
     * 开启倒计时
     */
    private fun startCountdown() {
        // Ticks start at once and come every second; take(59) with 60 - second shows 60, 59 … 2,
        // then completes about 58 seconds later.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(59) // Adjust the countdown duration as needed
            .map { second: Long -> 60 - second }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable: Disposable ->
                run {
                    // The button is disabled before the first tick, so repeated taps cannot start
                    // a second countdown or another send.
                    stb_send_sms.isEnabled = false
                }
            }
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // The subscription joins the activity's compositeDisposable, the same
                    // container the network observers use.
                    compositeDisposable.add(d)
                }

                // interval emits on a background scheduler; observeOn above brings each tick to
                // the main thread before the label changes.
                override fun onNext(remaining: Long) {
                    stb_send_sms.setText(remaining.toString())
                }

                override fun onError(e: Throwable) {}
                // On completion the button is enabled again and its label goes back to the
                // send-code string.
                override fun onComplete() {
                    stb_send_sms.isEnabled = true
                    stb_send_sms.setText(StringUtil.getStringRes(R.string.login_send_sms_code))
                }
            })
    }
}
