/*
 * Counts down 60 seconds on the send-SMS button, showing whole seconds left at each one-second
 * tick, then restores the resend label and enables the button again.
 */
package com.meltatec.android.activity

import android.os.CountDownTimer

import com.meltatec.android.R
import com.meltatec.android.view.StateButton

class SendCodeTimer(private val activity: VerifyPhoneActivity?) : CountDownTimer(60000L, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        activity!!.findViewById<StateButton>(R.id.vp_stb_send_sms)
            .text = String.format("%ss", millisUntilFinished / 1000)
    }

    override fun onFinish() {
        activity!!.findViewById<StateButton>(R.id.vp_stb_send_sms)
            .text = activity.resources.getString(R.string.login_resend_sms_code)
        activity.findViewById<StateButton>(R.id.vp_stb_send_sms).isEnabled = true
        cancel()
    }

}
