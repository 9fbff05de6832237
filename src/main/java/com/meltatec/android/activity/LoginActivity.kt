/*
 * Runs the log-in screen. initData fills the form from the last stored credentials, and initView
 * wires the clicks, shows the right form and loads the country codes for the picker. login checks
 * the input, stores it and sends the request. The enterprise flag decides both which inputs
 * showForm reveals and how login builds the account. The dialling code moves through SpHelper
 * between this screen and the picker and is shown again on every resume.
 */
package com.meltatec.android.activity

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.google.gson.JsonParser
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.CountryCodeModel
import com.meltatec.android.model.LoginModel
import com.meltatec.android.networks.HashMapNull
import com.meltatec.android.utlis.AliasPushHelper
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_login.*
import loading.LoadingManager
import network.ApiConfig
import network.RxSchedulers

/**
 * Log-in with a phone number, its dialling code and a password, or with an enterprise code, a user
 * and a password: the token endpoint's password grant with the user name "local:<phone>:<areaCode>"
 * or "enterprise:<code>:<user>". It links to registering and to resetting the password. On success
 * the session is stored and AliasPushHelper.onLoginSuccess opens the home page.
 */
class LoginActivity : BaseActivity(), View.OnClickListener {

    /** true while the enterprise form shows. */
    var enterprise = false
    /**
     * Parallel lists filled by the country request in initView, where entry i of each belongs to
     * the same country. Both go to the picker as extras, and they are empty until the request
     * answers.
     */
    val countryCodes = ArrayList<String>()
    val countryNames = ArrayList<String>()

    override fun setLayoutId(): Int = R.layout.activity_login

    /** Prefills the form from the "name"/"passw" pair the account screens store before they come here. */
    override fun initData() {
        // Splits the stored user name written by login. "local:123:60" gives phone 123 and code
        // 60, and "enterprise:E01:user1" gives code E01 and user user1; any other shape, such as a
        // name with an extra colon, leaves these fields blank.
        val parts = SpHelper.getString("name").split(":")
        if (parts.size == 3 && parts[0] == "local") {
            iv_user.setText(parts[1])
            // The code is stored with a leading "+" because onResume shows it as it is and login
            // strips the "+" again.
            SpHelper.putString(AppKeys.mobileNumberSelectionKey, "+" + parts[2])
        } else if (parts.size == 3 && parts[0] == "enterprise") {
            enterprise = true
            et_login_enterprise_code.setText(parts[1])
            et_username.setText(parts[2])
        }
        // The password is restored whichever form matched, even when the name did not parse.
        et_password.setText(SpHelper.getString("passw"))
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)
        for (v in listOf(stb_login, tv_account_switch, tv_forget_password, tv_register, select_pic,
            select_phone_number, iv_remove_phone, iv_password_yes, wx_login)) {
            v.setOnClickListener(this)
        }
        // showForm runs before any click, so the form matches the enterprise flag that initData
        // may have set.
        showForm()
        RegisterActivity.requestCountryCodes(HashMapNull())
            .let { Observable.wrap(it) }
            .compose(RxSchedulers.schedulerTransformer(this))
            .subscribe(object : BaseObserver<String>(compositeDisposable) {
                override fun onBaseNext(data: String) {
                    // The answer nests JSON inside strings: resultData is JSON text whose list
                    // field is itself the JSON text of the country array.
                    val list = JsonUtils.parseJsonObject(JsonUtils.parseJsonObject(data).optString("resultData")).optString("list")
                    for (item in JsonParser.parseString(list).asJsonArray) {
                        val model = JsonUtils.gson.fromJson(item, CountryCodeModel::class.java)
                        countryCodes.add(model.countryCode)
                        countryNames.add(model.countryName)
                    }
                }

                override fun onBaseError(message: String?) {
                }
            })
    }

    /** The dialling code picked in MobileNumberSelectionActivity shows on return. */
    override fun onResume() {
        super.onResume()
        // Runs on every return, so a code chosen in the picker replaces the one initData restored;
        // with nothing stored, "+86" shows.
        select_phone_number.text = SpHelper.getString(AppKeys.mobileNumberSelectionKey, "+86")
    }

    /**
     * Hides the error line on every switch, so a failure message from the other form does not stay
     * on screen.
     */
    fun showForm() {
        ll_phone.visibility = if (enterprise) View.GONE else View.VISIBLE
        ll_enterprise.visibility = if (enterprise) View.VISIBLE else View.GONE
        tv_account_switch.setText(if (enterprise) R.string.login_with_phone else R.string.login_with_enterprise)
        tv_error.visibility = View.INVISIBLE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.stb_login -> login()
            R.id.tv_account_switch -> {
                enterprise = !enterprise
                showForm()
            }
            R.id.tv_forget_password -> startActivity(Intent(this, ResetPasswordActivity::class.java))
            R.id.tv_register -> startActivity(Intent(this, RegisterActivity::class.java)
                .putExtra("phone", iv_user.text.toString().trim()))
            // The flag image and the code text both open the same picker.
            R.id.select_pic, R.id.select_phone_number -> startActivity(
                Intent(this, MobileNumberSelectionActivity::class.java)
                    .putStringArrayListExtra("countryCodeSum", countryCodes)
                    .putStringArrayListExtra("countryNameSum", countryNames))
            R.id.iv_remove_phone -> iv_user.setText("")
            R.id.wx_login -> wxLogin()
            R.id.iv_password_yes -> {
                // Toggles by checking the current transformation: masked text becomes plain, and
                // anything else becomes masked.
                val hidden = et_password.transformationMethod is PasswordTransformationMethod
                et_password.transformationMethod =
                    if (hidden) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            }
        }
    }

    /** WeChat log-in: WeChat asks the user to agree, then hands its answer (a code) to WXEntryActivity. */
    fun wxLogin() {
        // The request is sent only when the WeChat app is installed; otherwise a toast shows and
        // nothing is registered.
        val api = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID)
        if (!api.isWXAppInstalled) {
            ToastUtils.showShortText("您还没有安装微信")
            return
        }
        api.registerApp(WXEntryActivity.APP_ID)
        // The scope asks for access to user info, and state comes back unchanged with the answer.
        api.sendReq(SendAuth.Req().apply { scope = "snsapi_userinfo"; state = "login" })
    }

    fun login() {
        val password = et_password.text.toString().trim()
        // The picker text holds codes like "+60", and dropping the "+" gives "60", the last part
        // of the phone account.
        val areaCode = select_phone_number.text.toString().replace("+", "")
        // For phone 123 and "+60" the account is "123:60", and below the user name becomes
        // "local:123:60".
        val account = if (enterprise) et_login_enterprise_code.text.toString().trim() + ":" + et_username.text.toString().trim()
        else iv_user.text.toString().trim() + ":" + areaCode
        val userName = (if (enterprise) "enterprise:" else "local:") + account
        // A colon at either end means one side was blank after trimming. An empty phone gives
        // ":60", and phone 123 with no code gives "123:".
        if (account.startsWith(":") || account.endsWith(":") || password.isEmpty()) {
            ToastUtils.showShortResource(R.string.login_user_password_error)
            return
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortResource(R.string.please_open_the_network)
            return
        }
        // Name and password are stored before the request, so initData prefills them next time
        // even if this log-in fails.
        SpHelper.putString("name", userName)
        SpHelper.putString("passw", password)
        // The same resolved tag goes with the request and later to onLoginSuccess.
        val lang = LocaleUtils.resolveLocaleTag(this, SpHelper.getString("morelang"))
        val params = HashMapNull()
        params.put("grant_type", "password")
        params.put("password", password)
        params.put("username", userName)
        // The account without its prefix is sent as admin, next to the full user name.
        params.put("admin", account)
        // Both the success and the error branch below dismiss this dialog.
        LoadingManager.getInstance().show(this)
        ApiConfig.getInstance().apiService.login(lang, params)
            .compose(RxSchedulers.schedulerTransformer(this))
            .subscribe(object : BaseObserver<LoginModel>(compositeDisposable) {
                override fun onBaseNext(data: LoginModel) {
                    LoadingManager.getInstance().dismiss()
                    // onLoginSuccess stores the tokens, user id, type and names; the passwords and expiry are this screen's
                    if (enterprise) {
                        SpHelper.putString(AppKeys.firmUserNameKey, et_username.text.toString().trim())
                        SpHelper.putString(AppKeys.firmUserCodeKey, et_login_enterprise_code.text.toString().trim())
                        SpHelper.putString(AppKeys.firmUserPasswordKey, password)
                        SpHelper.putBoolean(AppKeys.isFirmUserPasswordCheckKey, true)
                    } else {
                        SpHelper.putString(AppKeys.userPasswordKey, password)
                        SpHelper.putBoolean(AppKeys.isUserPasswordCheckKey, true)
                    }
                    SpHelper.putInt(AppKeys.expiresInKey, data.expires_in)
                    // expires_in is in seconds, so 7200 gives now plus 7,200,000 ms; multiplying
                    // by a Long keeps large values from overflowing Int.
                    SpHelper.putLong(AppKeys.expireTimeKey, System.currentTimeMillis() + data.expires_in * 1000L)
                    AliasPushHelper.onLoginSuccess(this@LoginActivity, data.access_token, data.refresh_token,
                        data.user_id, data.login_name, data.login_type, data.name, lang, data.company_code)
                    // Finishing removes the log-in screen, so going back from the next screen does
                    // not return here.
                    finish()
                }

                override fun onBaseError(message: String?) {
                    LoadingManager.getInstance().dismiss()
                    // A failed attempt clears both remembered-password flags, whichever form was
                    // used.
                    SpHelper.putBoolean(AppKeys.isUserPasswordCheckKey, false)
                    SpHelper.putBoolean(AppKeys.isFirmUserPasswordCheckKey, false)
                    // The error code in the message picks the toast. Any other code, including an
                    // empty one, counts as wrong credentials and also shows the inline error line.
                    when (JsonUtils.parseJsonObject(message).optString("error")) {
                        "company_not_found" -> ToastUtils.showShortResource(R.string.enterprise_code_error)
                        "company_expired" -> ToastUtils.showShortResource(R.string.software_has_expired)
                        "company_unavailable" -> ToastUtils.showShortResource(R.string.software_is_disabled)
                        else -> {
                            ToastUtils.showShortResource(R.string.login_user_password_error)
                            tv_error.visibility = View.VISIBLE
                        }
                    }
                }
            })
    }
}
