/*
 * Collects a phone number for registration and asks the server to send an activation code for it.
 * On start it fetches the country list into three parallel lists of codes, names and maximum
 * lengths. It hands codes and names to the selection screen and rereads the chosen dial code from
 * SpHelper on each resume. Pressing next checks the number's length against the saved country
 * index. requestActivationCode then builds the verify URL, and VerifyCodeObserver either opens the
 * code-and-password screen or shows an error.
 */
package com.meltatec.android.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.CountryCodeModel
import com.meltatec.android.networks.HashMapNull
import com.meltatec.android.utlis.ActivityJumper
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.InputTextWatcher
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.LanguageUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.StringUtil
import com.meltatec.android.utlis.StringCheckUtils
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.view.StateButton
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_register.*
import network.ApiConfig
import network.RxSchedulers
import org.json.JSONException

class RegisterActivity : BaseActivity(), View.OnClickListener {

    /**
     * Server response code meaning the number is already registered; VerifyCodeObserver compares
     * data.code with it to show the inline error instead of a toast.
     */
    val phoneExistCode = 6007
    /**
     * The three lists are appended together for each country in loadCountryCodes, so one index
     * refers to the same country in each; nothing here clears them.
     */
    val countryCodes = ArrayList<String>()
    val countryNames = ArrayList<String>()
    val phoneLengths = ArrayList<Int>()
    /**
     * Text watcher for the phone field that swaps the leading icon and enables or greys out the
     * next button as the field fills or empties.
     */
    class PhoneInputWatcher(
        private val activity: RegisterActivity,
        editText: View,
        removeIcon: View
    ) : InputTextWatcher(editText as AppCompatEditText, 3, removeIcon as ImageView) {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            // The field is read through the activity rather than from s, so the icon follows the
            // field's current text.
            if (activity.rs_iv_user.text.toString() != "" && activity.rs_iv_user.text != null) {
                val drawable = activity.resources.getDrawable(R.drawable.ic_phonenumber_ac)
                drawable.setBounds(
                    0,
                    0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                )
                activity.rs_et_start_pic.setImageDrawable(drawable)

            } else {
                val drawable = activity.resources.getDrawable(R.drawable.ic_phonenumber_de)
                drawable.setBounds(
                    0,
                    0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                )
                activity.rs_et_start_pic.setImageDrawable(drawable)
            }
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Any edit hides an earlier error message, such as the length or already-registered
            // error.
            activity.rs_tv_error.visibility = View.INVISIBLE
            // A non-empty field enables next in the dark colour; an empty one greys it out and
            // disables it.
            if (activity.rs_iv_user.text.toString() != "") {
                activity.rs_stb_next.apply {
                    setNormalBackgroundColor(activity.resources.getColor(R.color.colorPrimaryDark))
                    setPressedBackgroundColor(activity.resources.getColor(R.color.colorPrimaryDark))
                    isEnabled = true
                }

            } else {
                activity.rs_stb_next.apply {
                    setNormalBackgroundColor(activity.resources.getColor(R.color.b5ddff))
                    setPressedBackgroundColor(activity.resources.getColor(R.color.b5ddff))
                    isEnabled = false
                }
            }
        }

    }

    override fun initData() {
        // Shows the saved dial code, or +86 if none has been saved.
        rs_select_phone_number.text = SpHelper.getString(AppKeys.mobileNumberSelectionKey, "+86")
        val phoneNumber = intent.getStringExtra("phone")
        // A phone number passed in the intent puts the button and icon straight into the active
        // state, matching what the watcher does for typed text.
        if (phoneNumber != null && phoneNumber.isNotEmpty() && phoneNumber.length > 0) {
            rs_stb_next.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            rs_stb_next.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            rs_stb_next.isEnabled = true
            val drawable = resources.getDrawable(R.drawable.ic_phonenumber_ac)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )
            rs_et_start_pic.setImageDrawable(drawable)
        }
        // Also runs when the extra is null, which leaves the field empty.
        rs_iv_user.setText(phoneNumber)
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)
        rs_stb_next.setOnClickListener(this)
        rs_iv_remove_phone.setOnClickListener(this)
        rs_iv_back.setOnClickListener(this)
        rs_iv_user.addTextChangedListener(PhoneInputWatcher(this, rs_iv_user, rs_iv_remove_phone))
        rs_select_pic.setOnClickListener(this)
        rs_select_phone_number.setOnClickListener(this)

        // Picks the logo by the saved language setting; any value not listed leaves the layout's
        // own logo.
        when (SpHelper.getString("morelang")) {
            // An empty setting follows the system language
            "", "system" -> {
                val language = LanguageUtils.getLanguage(this)
                // Any system language string containing zh gets logo_slogan, every other gets
                // im_logoslogan.
                if (language.contains("zh")) {
                    rs_iv_logo.setImageResource(R.drawable.logo_slogan)
                } else {
                    rs_iv_logo.setImageResource(R.drawable.im_logoslogan)

                }
            }
            "english" -> {
                rs_iv_logo.setImageResource(R.drawable.im_logoslogan)
            }
            "chinese" -> {
                rs_iv_logo.setImageResource(R.drawable.logo_slogan)
            }

        }
        loadCountryCodes()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rs_stb_next -> {
                val phoneNumber = rs_iv_user.text.toString().trim()
                // The length check runs only for non-empty numeric input once the country list has
                // loaded; otherwise the request goes out unchecked.
                if (!StringUtil.isEmpty(phoneNumber) && StringCheckUtils.isNumeric(phoneNumber) && phoneLengths.size > 0) {
                    val inputLength = phoneNumber.length
                    // The saved country index picks the maximum length; for example if that entry
                    // is 11, a 12-digit input shows the error and stops here.
                    val phoneLength = phoneLengths[SpHelper.getInt(AppKeys.countryCodeKey, 0)]
                    if (inputLength > phoneLength) {
                        rs_tv_error.setText(R.string.string_photo_number_login)
                        rs_tv_error.visibility = View.VISIBLE
                        return
                    }
                }
                // The dial code is sent without its plus sign, so +86 becomes 86.
                requestActivationCode(phoneNumber, rs_select_phone_number.text.toString().replace("+", ""))
            }
            R.id.rs_iv_remove_phone -> {
                rs_iv_user.setText("")
                rs_iv_remove_phone.visibility = View.GONE
            }
            R.id.rs_iv_back -> {
                finish()
            }
            R.id.rs_select_pic, R.id.rs_select_phone_number -> {
                val intentMobile = Bundle()
                val intent = Intent(this, MobileNumberSelectionActivity::class.java)
                // Only codes and names are handed over; onResume later rereads the saved dial code
                // so the label updates when this screen returns.
                intentMobile.putStringArrayList("countryCodeSum", countryCodes)
                intentMobile.putStringArrayList("countryNameSum", countryNames)
                intent.putExtras(intentMobile)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        rs_select_phone_number.text = SpHelper.getString(AppKeys.mobileNumberSelectionKey, "+86")
    }

    /**
     * Without a network only a toast is shown and the lists stay empty, which turns off the length
     * check in onClick.
     */
    fun loadCountryCodes() {
        if (NetworkUtils.isNetworkAvailable()) {
            // loginState is set to 2 while the request runs and put back to 0 in both callbacks.
            ApiConfig.loginState = 2
            // Starts the chain from an empty HashMapNull and maps it to the country-code request
            // at ApiConfig.countryCodeUrl.
            val call = Observable.just(HashMapNull())
                .concatMap { requestCountryCodes(it) }
                .compose(RxSchedulers.schedulerTransformer(this))
            call.subscribe(object : BaseObserver<String>(compositeDisposable) {
                @SuppressLint("SetTextI18n")
                override fun onBaseNext(data: String) {
                    ApiConfig.loginState = 0
                    try {
                        // The response is a JSON string whose code must equal the string 200. The
                        // country array sits in resultData.list, and Gson maps each element to a
                        // CountryCodeModel. Any other code is shown in a debug toast.
                        if (JsonUtils.parseJsonObject(data).getString("code") == "200") {
                            val gson = Gson()
                            val resultData = JsonUtils.parseJsonObject(data).getString("resultData")
                            val objects =
                                JsonParser().parse(
                                    JsonUtils.parseJsonObject(resultData).getString(
                                        "list"
                                    )
                                ).asJsonArray
                            for (obj in objects) {
                                val model =
                                    gson.fromJson(obj, CountryCodeModel::class.java)
                                countryCodes.add(model.countryCode)
                                countryNames.add(model.countryName)
                                phoneLengths.add(model.phoneLength)
                            }
                        } else ToastUtils.showDebugFormatted(
                            JsonUtils.parseJsonObject(data).getString("code")
                        )
                    } catch (e: JSONException) {
                        // A malformed response is only logged, keeping whatever entries were added
                        // before the failure.
                        e.printStackTrace()
                    }

                }

                override fun onBaseError(s: String?) {
                    ApiConfig.loginState = 0
                }
            })
        } else ToastUtils.showShortFormatted(
            resources.getString(R.string.string_country_code)
        )
    }

    companion object {
        @JvmStatic
        fun requestCountryCodes(params: HashMapNull): ObservableSource<String> {
            return ApiConfig.getInstance().apiService.fetchCountryCodes(ApiConfig.countryCodeUrl)
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_register

    /**
     * Handles the activation response: on 200 it opens VerificationCodeAndPasswordActivity with
     * areaCode and phoneNo in the bundle. On phoneExistCode it shows the inline error, and any
     * other code is toasted with the server message.
     */
    class VerifyCodeObserver(
        private val areaCode: String,
        private val phoneNo: String,
        private val activity: RegisterActivity,
        compositeDisposable: CompositeDisposable?
    ) : BaseObserver<BaseModels<Any>>(compositeDisposable) {
        override fun onBaseNext(data: BaseModels<Any>) {
            if (200 == data.code) {
                val param: Bundle = Bundle()
                param.putString("areaCode", areaCode)
                param.putString("phoneNo", phoneNo)
                ActivityJumper.jumpTo(
                    activity,
                    VerificationCodeAndPasswordActivity::class.java,
                    param
                )
            } else {
                if (activity.phoneExistCode == data.code) {
                    activity.rs_tv_error.setText(R.string.login_phone_exist)
                    activity.rs_tv_error.visibility = View.VISIBLE
                }
                else
                    ToastUtils.showShortFormatted(data.message)
            }
        }

        /**
         * The error callbacks show at most a debug toast, and onBaseError shows nothing.
         */
        override fun onBaseError(s: String?) {
        }

        override fun onError(e: Throwable) {
            ToastUtils.showDebugFormatted(e.localizedMessage)
        }

        override fun onException(reason: ExceptionReason?) {
            ToastUtils.showDebugFormatted(reason.toString())
        }

    }

    fun requestActivationCode(phoneNumber: String, areaCode: String) {
        // Both values are URI-encoded into the query; for example area code 86 and mobile 12345
        // give …/activate/verify?areaCode=86&mobile=12345.
        val url =  ApiConfig.apiBaseUrl + "/odms/common/member/activate/verify?areaCode=" + Uri.encode(areaCode) + "&mobile=" + Uri.encode(phoneNumber)
        val call = ApiConfig.getInstance().apiService.requestActivation(url).compose(
            RxSchedulers.schedulerTransformer(this)
        )
        // The observer registers with compositeDisposable and takes this activity to reach its
        // views and open the next screen.
        call.subscribe(VerifyCodeObserver(areaCode, phoneNumber, this, compositeDisposable))
    }
}
