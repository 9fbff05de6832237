/*
 * Lets a user change their password with an SMS code. The phone number arrives in the intent's
 * "phone" extra and is shown formatted in a locked field. The send button requests a code and, on
 * success, starts a 59-tick countdown. Two text watchers enable the confirm button once the code
 * and new password are long enough; confirm then validates the password and submits phone, code
 * and password through the API service. Both requests resolve a locale tag from the stored
 * "morelang" preference and register with compositeDisposable, and on error they show a no-network
 * panel only when offline; the retry button hides that panel again.
 */
package com.meltatec.android.activity

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.networks.HashMapNull
import com.meltatec.android.utlis.InputTextWatcher
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StringCheckUtils
import com.meltatec.android.utlis.StringUtil
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.view.StateButton
import io.reactivex.disposables.Disposable
import event.ResultEvent
import network.ApiConfig
import network.RxSchedulers
import java.util.concurrent.TimeUnit

class ChangePasswordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Whether the new password is shown as plain text; flipped by the eye icon in onClick.
     */
    private var passwordVisible = false
    /**
     * Set once the red password rule tip has been shown, so a repeated invalid submit neither
     * redraws the tip nor toasts again; cleared when a valid password is submitted.
     */
    private var passwordErrorShown = false
    /**
     * Holds the raw number from the intent at first, then the trimmed field text once a code is
     * requested; spaces are stripped before each request uses it.
     */
    var phone: String? = ""

    override fun setLayoutId(): Int {
        return R.layout.activity_reset_or_change_password
    }

    override fun initData() {}

    override fun initView() {
        // A missing extra leaves phone null here; the formatted value is then written to et_phone
        // below.
        phone = this.intent.extras?.getString("phone")
        findViewById<View>(R.id.view1).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_return_login).setOnClickListener(this)
        findViewById<StateButton>(R.id.stb_send_sms).setOnClickListener(this)
        findViewById<StateButton>(R.id.stb_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_password_yes).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_remove_phone).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_phone).setText(StringCheckUtils.formatPhoneNumber(phone))
        // The watcher is added after setText, so the initial formatted number does not pass
        // through it.
        findViewById<TextView>(R.id.et_phone).addTextChangedListener(
            PhoneInputWatcher(findViewById(R.id.et_phone))
        )
        // The phone field cannot take focus, so it cannot be typed into; only the clear icon
        // changes its text.
        findViewById<AppCompatEditText>(R.id.et_phone).setFocusable(false)
        findViewById<AppCompatEditText>(R.id.et_phone).setFocusableInTouchMode(false)
        findViewById<StateButton>(R.id.stb_retry).setOnClickListener{ onRetryNetworkClick(it) }
        // Both fields re-check the confirm button after every edit, so its state follows the
        // current code and password.
        for (id in intArrayOf(R.id.et_sms_code, R.id.et_set_new_password)) {
            findViewById<AppCompatEditText>(id).doAfterTextChanged { updateConfirmButton() }
        }
    }

    /** Confirm is enabled once the code and the new password are long enough, as on ResetPasswordActivity. */
    private fun updateConfirmButton() {
        // For example, code "123" disables confirm whatever the password is, while code "1234"
        // with password " abc123 " (6 characters after trim) enables it.
        val ready = findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().length >= 4 &&
                findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().trim().length >= 6
        // The same colour is used for normal and pressed states, so a disabled button looks
        // uniformly light rather than only dimming on press.
        val color = ContextCompat.getColor(this, if (ready) R.color.colorPrimaryDark else R.color.b5ddff)
        val confirm = findViewById<StateButton>(R.id.stb_login)
        confirm.setNormalBackgroundColor(color)
        confirm.setPressedBackgroundColor(color)
        confirm.isEnabled = ready
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_return_login -> { finish() }
            R.id.stb_send_sms -> {
                // The number is read again from the field, so after the clear icon empties it,
                // isEmpty is true and no request is sent.
                phone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString().trim()
                if (!StringUtil.isEmpty(phone))
                    sendSmsCode()
                else
                    ToastUtils.showShortFormatted("请输入正确手机号")
            }
            R.id.stb_login -> {
                val newPassword = findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString()
                // The code is checked before the password, so an empty code is reported first even
                // when the password is empty too.
                if (findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().isEmpty()) {
                    ToastUtils.showShortResource(R.string.login_please_sms_code)
                    return
                }
                if (!StringUtil.isEmpty(newPassword)) {
                    val valid = StringCheckUtils.isValidPassword(newPassword)
                    // While the flag is set, a further tap with an invalid password changes
                    // nothing; only a valid password clears it.
                    if (!valid && !passwordErrorShown) {
                        showPasswordErrorTip()
                        ToastUtils.showShortResource(R.string.login_toast_new_password)
                        passwordErrorShown = true
                    } else if (valid) {
                        // A valid password restores the grey plain rule text before the request is
                        // sent.
                        findViewById<TextView>(R.id.tv_norm_content).setTextColor(ContextCompat.getColor(this, R.color.zcccccc))
                        findViewById<TextView>(R.id.tv_norm_content).text = StringUtil.getStringRes(R.string.login_password_norm_content)
                        passwordErrorShown = false
                        submitNewPassword()
                    }
                } else
                    ToastUtils.showShortResource(R.string.login_please_new_password)
            }
            R.id.iv_password_yes -> {
                if (!passwordVisible) {
                    passwordVisible = true
                    findViewById<ImageView>(R.id.iv_password_yes).setSelected(true)
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                } else {
                    passwordVisible = false
                    findViewById<ImageView>(R.id.iv_password_yes).setSelected(false)
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).setTransformationMethod(PasswordTransformationMethod.getInstance())
                }
                // After swapping the transformation method, the cursor is put back at the end of
                // the password text.
                findViewById<AppCompatEditText>(R.id.et_set_new_password).setSelection(findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().length)
            }
            R.id.iv_remove_phone -> {
                findViewById<AppCompatEditText>(R.id.et_phone).setText("")
                // The clear icon hides itself after emptying the field.
                findViewById<ImageView>(R.id.iv_remove_phone).visibility = View.GONE
            }
            R.id.iv_back -> finish()
            else -> {}
        }
    }

    private fun showPasswordErrorTip() {
        val span = ImageSpan(ContextCompat.getDrawable(this, R.drawable.ic_error)!!.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight) // 确保 Drawable 有正确的大小
        })
        // The rule text gets a trailing space to carry the icon; the span covers one character
        // starting at the view's current text length, which is that space when the view still
        // shows the plain rule text.
        val stringBuilder = SpannableString(StringUtil.getStringRes(R.string.login_password_norm_content) + " ")
        stringBuilder.setSpan(
            span, findViewById<TextView>(R.id.tv_norm_content).text.length,
            findViewById<TextView>(R.id.tv_norm_content).text.length + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_norm_content).setTextColor(ContextCompat.getColor(this, R.color.zfc3d3d))
        findViewById<TextView>(R.id.tv_norm_content).text = stringBuilder
    }

    /**
     * Fills the map at subscription time, reading the code and password fields then, and returns
     * the update request; phone has its spaces removed first.
     */
    private fun requestModifyPassword(lang: String, params: ModifyPasswordParams): ObservableSource<BaseModels<Any>> {
        params.put("phone", StringCheckUtils.removeSpaces(phone))
        params.put("phoneCode", findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().trim())
        params.put("newPwd", findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().trim())
        return ApiConfig.getInstance().apiService.updatePassword(lang, params)
    }

    /**
     * Parameter map for updatePassword, created empty in submitNewPassword and filled by
     * requestModifyPassword.
     */
    private class ModifyPasswordParams : HashMapNull()

    @SuppressLint("CheckResult")
    private fun sendSmsCode() {
        val lang = LocaleUtils.resolveLocaleTag(this, SpHelper.getString("morelang"))
        ApiConfig.getInstance().apiService.sendVerifyCode(lang, StringCheckUtils.removeSpaces(phone))
            .compose(RxSchedulers.schedulerTransformer<BaseModels<Any>>(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(data: BaseModels<Any>) {
                    // Only code 200 starts the countdown, but the server message is toasted in
                    // every case.
                    if (data.code == 200) {
                        startCountdown()
                    }
                    ToastUtils.showShortFormatted(data.message)
                }
                override fun onBaseError(error: String?) {
                    // Errors while online show nothing here; the panel appears only when no
                    // network is available.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                    }
                }})
    }

    @SuppressLint("CheckResult")
    fun startCountdown() {
        // interval emits 0 at once and then every second; take(59) keeps 0 to 58, which map turns
        // into 60 down to 2, so the button counts 60 to 2 and onComplete restores its label about
        // 58 seconds after the start.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(59)
            .map { 60 - it }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe { disableSendButton(it) }
            .subscribe(object : Observer<Any> {
                override fun onNext(t: Any) {
                    // map yields 60 minus a Long, so each value arrives here as a Long typed as
                    // Any.
                    updateCountdown((t as Number).toLong())
                }
                override fun onComplete() {
                    findViewById<StateButton>(R.id.stb_send_sms).isEnabled = true
                    findViewById<StateButton>(R.id.stb_send_sms).text = StringUtil.getStringRes(R.string.login_send_sms_code)
                }
                override fun onError(e: Throwable) {}
                override fun onSubscribe(disposable: Disposable) {
                    // The countdown subscription joins compositeDisposable, like the two network
                    // requests.
                    compositeDisposable.add(disposable)
                }
            })
    }

    private fun disableSendButton(disposable: Disposable) {
        findViewById<StateButton>(R.id.stb_send_sms).isEnabled = false
    }

    @SuppressLint("SetTextI18n")
    private fun updateCountdown(remainingTime: Long) {
        findViewById<StateButton>(R.id.stb_send_sms).text = remainingTime.toString()
    }

    /**
     * 提交新密码
     */
    @SuppressLint("CheckResult")
    fun submitNewPassword() {
        val lang = LocaleUtils.resolveLocaleTag(this, SpHelper.getString("morelang"))
        // just plus concatMap delays building the request until subscription, so the fields are
        // read when the request actually starts.
        Observable.just(ModifyPasswordParams())
            .concatMap { params -> requestModifyPassword(lang, params) }
            .compose(RxSchedulers.schedulerTransformer<BaseModels<Any>>(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(data: BaseModels<Any>) {
                    if (data.code == 200) {
                        ToastUtils.showShortFormatted("修改成功，请重新登录")
                        // A ResultEvent carrying 200 is posted before the screen closes; the home
                        // screen that opened it logs out, so the user logs in again.
                        org.greenrobot.eventbus.EventBus.getDefault().post(ResultEvent(200))
                        finish()
                    } else {
                        // A non-200 response keeps the screen open and shows the server message.
                        ToastUtils.showShortFormatted(data.message)
                    }
                }
                override fun onBaseError(error: String?) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                    }
                }})
    }

    /**
     * Passes the phone field and the value 5 to InputTextWatcher and adds no behaviour of its own.
     */
    class PhoneInputWatcher(editText: View) : InputTextWatcher(editText as AppCompatEditText, 5) {

    }

    private fun onRetryNetworkClick(view: View) {
        // Retry only hides the panel once the network is back; it does not resend the failed
        // request.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showShortResource(R.string.please_open_the_network)
            return
        }
        findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.GONE
    }
}
