package com.meltatec.android.zxing

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltatec.android.model.VoucherVerificationBean
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.SpHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import network.ApiConfig

/**
 * Verifies scanned vouchers at the IoT platform (`/ticket/verify`) for the organization of the
 * screen's params, and posts each outcome to [verifyResult] as one of the four statuses.
 */
class VoucherVerificationViewModel : ViewModel() {
    /** [code] is one of the status constants; [message] overrides the status text when set. */
    class VerifyResult(val code: String, val message: String?)

    val verifyResult = MutableLiveData<VerifyResult>()
    private var params: VoucherVerificationBean? = null
    private val disposables = CompositeDisposable()

    fun setParams(params: VoucherVerificationBean?) {
        this.params = params
    }

    fun verifyVoucher(voucher: String, orderType: String?) {
        val orgId = params?.orgId?.takeIf { it.isNotEmpty() } ?: SpHelper.getString(AppKeys.orgIdViewKey)
        var url = ApiConfig.iotPlatformUrl + "/ticket/verify?code=" + Uri.encode(voucher)
        if (!orderType.isNullOrEmpty()) url += "&orderType=" + Uri.encode(orderType)
        disposables.add(ApiConfig.getInstance().apiService.scanQrCode(orgId, url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ verifyResult.value = parse(it) }, { verifyResult.value = VerifyResult(statusFail, null) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }

    companion object {
        const val statusSuccess = "success"
        const val statusFail = "fail"
        const val statusInvalid = "invalid"
        const val statusRepeat = "repeat"

        /** "mpmsell#code#text..." -> 200 success, 404 invalid, 409 used already; other codes fail with their text. */
        fun parse(reply: String?): VerifyResult {
            val fields = reply?.split("#") ?: emptyList()
            if (fields.size < 3 || fields[0] != "mpmsell") return VerifyResult(statusFail, null)
            return when (fields[1]) {
                "200" -> VerifyResult(statusSuccess, null)
                "404" -> VerifyResult(statusInvalid, null)
                "409" -> VerifyResult(statusRepeat, null)
                else -> VerifyResult(statusFail, fields[2])
            }
        }
    }
}
