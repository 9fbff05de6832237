/*
 * Lets the user confirm or cancel a login tied to a scanned QR code. initView wires the confirm
 * button to submitQrLogin and both the cancel and exit buttons to closeActivity. submitQrLogin
 * reads the scanned value, sends it through the API service and reports the outcome with a toast.
 * ApiConfig.loginState is set to 1 before the request and put back to 0 in every callback.
 */
package com.meltatec.android.activity

import io.reactivex.Observable
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.ToastUtils
import kotlinx.android.synthetic.main.activity_qr_login.*
import network.ApiConfig
import network.RxSchedulers

/**
 * Confirms a scanned QR login. The scanned value arrives in the intent extras under
 * AppKeys.qrCodeResultKey.
 */
class QRLoginActivity : BaseActivity() {


    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)
        qr_login_confirm.setOnClickListener {
            submitQrLogin()
        }
        qr_login_cancel.setOnClickListener { closeActivity() }
        qr_login_exit.setOnClickListener { closeActivity() }
    }

    override fun initData() {
    }

    fun submitQrLogin() {
        val bundle = intent.extras
        val qrCodeResult = bundle?.getString(AppKeys.qrCodeResultKey)
        // With no extras or no value under the key, nothing is sent and the screen stays open.
        qrCodeResult?.let {
            ApiConfig.loginState = 1
            val observable: Observable<BaseModels<Any>> =
                ApiConfig.getInstance().apiService.confirmQrLogin(it)
            observable.compose(RxSchedulers.schedulerTransformer(this)).subscribe(object :
                BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(data: BaseModels<Any>) {
                    ApiConfig.loginState = 0
                    // Only a code of 200 counts as success; any other code shows the failure toast
                    // and still closes the screen.
                    if(data.code == 200)
                        ToastUtils.showShortFormatted(resources.getString(R.string.login_success))
                    else
                        ToastUtils.showShortFormatted(resources.getString(R.string.login_failure))
                    closeActivity()
                }

                // The three error callbacks show the failure toast but leave the activity open;
                // only onBaseNext closes it.
                override fun onBaseError(s: String?) {
                    ApiConfig.loginState = 0
                    ToastUtils.showShortFormatted(resources.getString(R.string.login_failure))
                }

                override fun onError(e: Throwable) {
                    ApiConfig.loginState = 0
                    ToastUtils.showShortFormatted(resources.getString(R.string.login_failure))
                }

                override fun onException(reason: ExceptionReason?) {
                    ApiConfig.loginState = 0
                    ToastUtils.showShortFormatted(resources.getString(R.string.login_failure))
                }
            })
        }
    }

    fun closeActivity() {
        finish()
    }

    override fun setLayoutId(): Int = R.layout.activity_qr_login

}
