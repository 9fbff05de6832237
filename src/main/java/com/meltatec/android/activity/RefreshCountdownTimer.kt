/*
 * Counts down a browsing period on WebViewActivity, filling count_progress and showing the seconds
 * left. When it ends it hides count_view and calls chargeIntegral with the activity's webModel.
 */
package com.meltatec.android.activity

import android.os.CountDownTimer
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.resource.ResourceIds
import com.meltatec.android.utlis.LogUtils

class RefreshCountdownTimer(
    private val total: Long,
    interval: Long,
    private val activity: WebViewActivity,
    private val percentage: Int
) : CountDownTimer(total, interval) {
    
    override fun onTick(millisUntilFinished: Long) {
        // With a total of 10000, 7500 left and percentage 10, per is first 75, then 100 - 75 + 10
        // = 35.
        var per = millisUntilFinished * 100 / total
        LogUtils.logDebug(per.toString())
        per = 100 - per + percentage
        activity.findViewById<ProgressBar>(ResourceIds.count_progress).progress = per.toInt()
        val time = (millisUntilFinished / 1000).toInt()
        activity.findViewById<TextView>(ResourceIds.count_title).text = "··再浏览" + time + "秒··"
        // Integer division makes time 0 once less than a second remains.
        if (time <= 0) {
            onFinish()
            cancel()
        }
    }

    override fun onFinish() {
        activity.countRunning = false
        activity.findViewById<ConstraintLayout>(ResourceIds.count_view).visibility = View.GONE
        // webModel must be set before the timer ends, or the !! throws.
        val model = activity.webModel!!
        activity.chargeIntegral(model)
    }
}
