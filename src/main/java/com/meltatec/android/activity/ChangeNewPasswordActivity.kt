/*
 * Lets the user enter and confirm a new password and submits it to the server. initView wires the
 * back, clear and done controls and attaches one watcher to each field; the watchers toggle the
 * clear icons and enable the done button only when both trimmed fields reach six characters.
 * Tapping done checks that the two entries match, then modifyPassword posts a JSON body and hands
 * the reply to PasswordChangeObserver, which stores the password and closes the screen on success.
 */
package com.meltatec.android.activity

import android.util.Base64
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.meltatec.android.MyApplication
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.KeyboardUtils
import com.meltatec.android.utlis.LanguageUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.view.StateButton
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import network.ApiConfig
import network.RxSchedulers

class ChangeNewPasswordActivity : BaseActivity(), View.OnClickListener {
    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)
        findViewById<ImageView>(R.id.iv_back2).setOnClickListener(this)
        findViewById<StateButton>(R.id.stb_done).setOnClickListener(this)
        findViewById<ImageView>(R.id.new_pass_remove).setOnClickListener(this)
        findViewById<ImageView>(R.id.new_pass_remove_con).setOnClickListener(this)
        // Each watcher reads both fields, so the done button's state is recomputed whichever field
        // changes.
        findViewById<AppCompatEditText>(R.id.new_pass_et).addTextChangedListener(
            NewPasswordWatcher(
                this,
                findViewById(R.id.new_pass_et)
            )
        )
        findViewById<AppCompatEditText>(R.id.new_pass_et_con).addTextChangedListener(
            ConfirmPasswordWatcher(
                this,
                findViewById(R.id.new_pass_et_con)
            )
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back2 -> finish()
            R.id.new_pass_remove -> {
                // Setting empty text fires the field's watcher, which also disables the done
                // button because a length of 0 is below six.
                findViewById<AppCompatEditText>(R.id.new_pass_et).setText("")
                findViewById<ImageView>(R.id.new_pass_remove).visibility = View.INVISIBLE
            }
            R.id.new_pass_remove_con -> {
                findViewById<AppCompatEditText>(R.id.new_pass_et_con).setText("")
                findViewById<ImageView>(R.id.new_pass_remove_con).visibility = View.INVISIBLE
            }
            R.id.stb_done -> {
                KeyboardUtils.hideActivityKeyboard(this)
                // Both values are trimmed before comparing, so "secret1 " and "secret1" count as
                // equal.
                val password: String =
                    findViewById<AppCompatEditText>(R.id.new_pass_et).text.toString().trim()
                val confirmPassword: String =
                    findViewById<AppCompatEditText>(R.id.new_pass_et_con).text.toString().trim()
                // The comparison is case-sensitive: "Abc123" against "abc123" shows the mismatch
                // toast and no request is sent.
                if (!password.equals(confirmPassword, false)) {
                    ToastUtils.showShortResource(R.string.login_password_not_equal)
                    return
                }
                modifyPassword(password)

            }
        }
    }

    override fun initData() {}

    override fun setLayoutId(): Int {
        return R.layout.activity_change_new_password
    }


    /**
     * 修改密码
     */
    fun modifyPassword(password: String) {
        // The value sent is re-read from the first field and trimmed the same way, so it equals
        // the value that was just compared.
        val newPwd = findViewById<AppCompatEditText>(R.id.new_pass_et).text.toString().trim()
        val pathUrl = ApiConfig.apiBaseUrl + "/usercenter/api/authenticate/modifypwdNew"
        val language: String =
            LanguageUtils.getLanguage(MyApplication.getContext())
        val userId = SpHelper.getString(AppKeys.userIdKey)
        val client_id = "YOUR_CLIENT_ID"
        val client_secret = "YOUR_CLIENT_SECRET"
        // Builds an HTTP Basic credential: the id and secret are joined by a colon, Base64 encoded
        // with NO_WRAP so no line break enters the value, and prefixed with "Basic ". It travels
        // as the "authorization" field of the JSON body rather than as a request header.
        val key = "$client_id:$client_secret".toByteArray(Charsets.UTF_8)
        val base64 = Base64.encode(key, Base64.NO_WRAP)
        val encoded = "Basic " + String(base64, Charsets.UTF_8)
        val params = hashMapOf(
            "userId" to userId,//参数
            "newPwd" to newPwd,//参数
            "authorization" to encoded//参数
        )
        val jsonRequest = JsonUtils.toJson(params)
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val body: RequestBody = RequestBody.create(mediaType, jsonRequest)
        ApiConfig.loginState = 1
        // The language and full URL are passed along with the body, and the observer receives the
        // same trimmed newPwd so that only the value actually sent is saved on success.
        ApiConfig.getInstance().apiService.modifyPwdNew(language, pathUrl, body)
            .compose(RxSchedulers.schedulerTransformer(MyApplication.getContext()))
            .subscribe(
                PasswordChangeObserver(
                    newPwd,
                    this@ChangeNewPasswordActivity,
                    compositeDisposable
                )
            )
    }

}
