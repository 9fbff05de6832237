/*
 * Handles the reply to the award request that AwardRetryTimer sends. Both success and error hide
 * the upload progress bar and reset ApiConfig.loginState to 0. On code 200 it runs a script in the
 * web page of the activity just below the top of ActivityStack, then shows the points view. Any
 * other code only shows a toast.
 */
package com.meltatec.android.activity

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.resource.ResourceIds
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.WebModel
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.view.X5WebView
import io.reactivex.disposables.CompositeDisposable
import network.ApiConfig

class AwardObserver(
    private val activity: WebViewActivity,
    private val model: WebModel,
    disposables: CompositeDisposable?
) : BaseObserver<BaseModels<Any>>(disposables) {
    
    override fun onBaseNext(awardData: BaseModels<Any>) {
        activity.findViewById<ProgressBar>(ResourceIds.uploadProgressBar).visibility = View.GONE
        ApiConfig.loginState = 0
        if (200 == awardData.code) {
            val stack = ActivityStack.requireInstance()!!.getActivityStack()!!
            if (stack.size > 1) {
                // stack[size - 2] is the entry just below the last one, so a stack of three gives
                // index 1; a single-entry stack skips the script.
                val anActivity: AppCompatActivity = stack[stack.size - 2]
                // With callback done and businessId 42, the script is done('42').
                val script = model.callback + "('" + model.params.businessId + "')"
                if (anActivity is WebViewActivity) {
                    anActivity.findViewById<X5WebView>(ResourceIds.webView).evaluateJavascript(script) { }
                } else if (anActivity is HomeActivity) {
                    anActivity.findViewById<X5WebView>(ResourceIds.webView).evaluateJavascript(script) { }
                }
            }
            activity.showPointView(model.params.completeValue)
        } else {
            ToastUtils.showShortFormatted("请前往系统任务领取任务奖励")
        }
    }

    override fun onBaseError(msg: String?) {
        activity.findViewById<ProgressBar>(ResourceIds.uploadProgressBar).visibility = View.GONE
        ApiConfig.loginState = 0
    }
}
