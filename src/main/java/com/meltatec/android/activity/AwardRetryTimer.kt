/*
 * Waits two seconds once, then sets ApiConfig.loginState to 1 and posts the award request;
 * AwardObserver handles the reply and resets loginState to 0.
 */
package com.meltatec.android.activity

import android.os.CountDownTimer
import com.meltatec.android.model.WebModel
import network.ApiConfig
import network.RxSchedulers
import okhttp3.RequestBody
class AwardRetryTimer(
    private val code: String,
    private val body: RequestBody,
    private val activity: WebViewActivity,
    private val model: WebModel
) : CountDownTimer(2000, 2000) {
    
    /**
     * The interval equals the total, so ticks carry no work and only onFinish matters.
     */
    override fun onTick(millisUntilFinished: Long) {}
    
    override fun onFinish() {
        cancel()
        ApiConfig.loginState = 1
        val apiService = ApiConfig.getInstance().apiService
        
        apiService.postAward(ApiConfig.lang, code, body)
            .compose(RxSchedulers.schedulerTransformer(activity))
            .subscribe(AwardObserver(activity, model, activity.compositeDisposable))
    }
}
