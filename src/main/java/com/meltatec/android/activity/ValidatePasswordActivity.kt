/*
 * Asks the signed-in user to re-enter their password before opening ChangePhoneActivity. initView
 * wires the buttons and a text watcher that enables Next only once the trimmed input has at least
 * six characters. The Next click passes that same trimmed text to checkPassword. checkPassword
 * sends it to the server with the stored user id, and on code 200 saves the password and opens the
 * next screen.
 */
package com.meltatec.android.activity

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.meltatec.android.MyApplication
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.utlis.ActivityJumper
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.InputTextWatcher
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.ToastUtils
import kotlinx.android.synthetic.main.activity_validate_password.*
import network.ApiConfig
import network.RxSchedulers
import java.net.URLEncoder

class ValidatePasswordActivity : BaseActivity(), View.OnClickListener {
    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)
        vp_iv_back.setOnClickListener(this)
        vp_next.setOnClickListener(this)
        vp_remove_phone.setOnClickListener(this)
        vp_password_yes.setOnClickListener(this)
        // A selected toggle means the password is shown as plain text, so the field starts visible
        // to match the transformation set on the next line.
        vp_password_yes.isSelected = true
        vp_et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
        vp_et_password.addTextChangedListener(object : InputTextWatcher(vp_et_password, 3) {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Length is measured after trimming, so "12345 " counts as 5 and keeps Next
                // disabled, while "123456" enables it.
                if (vp_et_password.text.toString().trim().length >= 6) {
                    vp_next.setNormalBackgroundColor(
                        resources.getColor(R.color.colorPrimaryDark))
                    vp_next.setPressedBackgroundColor(
                        resources.getColor(R.color.colorPrimaryDark))
                    vp_next.isEnabled = true
                } else {
                    vp_next.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    vp_next.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    vp_next.isEnabled = false
                }
                // The clear button shows only for non-blank text, so input made only of spaces
                // hides it.
                vp_remove_phone.visibility =
                    if (0 < vp_et_password.text.toString().trim().length) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.vp_iv_back -> goBack()
            // Sends the trimmed value, the same one whose length the watcher checked.
            R.id.vp_next -> checkPassword(vp_et_password.text.toString().trim())
            R.id.vp_remove_phone -> {
                vp_et_password.setText("")
                vp_remove_phone.visibility = View.INVISIBLE
            }
            R.id.vp_password_yes -> {
                // Flips the toggle, then picks plain or masked display from the new state:
                // selected shows the text, unselected masks it.
                vp_password_yes.isSelected = !vp_password_yes.isSelected
                if (vp_password_yes.isSelected) vp_et_password.transformationMethod =
                    HideReturnsTransformationMethod.getInstance() else vp_et_password.transformationMethod =
                    PasswordTransformationMethod.getInstance()
                // Puts the caret back at the end of the text after the display mode is swapped.
                vp_et_password.setSelection(vp_et_password.text.toString().length)
            }
        }
    }

    fun goBack() {
        finish()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_validate_password
    }

    override fun initData() {
    }

    /**
     * 检查密码
     */
    fun checkPassword(password: String) {
        val userId = SpHelper.getString(AppKeys.userIdKey)
        // The password is URL-encoded so characters such as & or + stay inside its parameter, for
        // example "a&b" is sent as "a%26b"; the user id is appended as stored.
        val url =
            ApiConfig.OCDMS_BaseUrl + "/odms/api/account/checkpassword?password=" + URLEncoder.encode(password, "UTF-8") + "&userId=" + userId

        ApiConfig.loginState = 1
        ApiConfig.getInstance().apiService.get(url)
            .compose<BaseModels<Any>>(
                RxSchedulers.schedulerTransformer<BaseModels<Any>>(
                    MyApplication.getContext()
                )
            )
            .subscribe(
            object :
                BaseObserver<BaseModels<Any>>(this.compositeDisposable) {
                override fun onBaseNext(data: BaseModels<Any>) {
                    if (data.code == 200) {
                        // The password is saved only after the server answers 200, and before the
                        // jump, so the next screen can read it.
                        SpHelper.putString(AppKeys.userPasswordKey, password)
                        ActivityJumper.jump(this@ValidatePasswordActivity, ChangePhoneActivity::class.java)

                    } else {
                        // Any other code keeps the user on this screen and shows the server's
                        // message.
                        ToastUtils.showShortFormatted(data.message)
                    }
                }

                override fun onBaseError(message: String?) {

                }

            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
