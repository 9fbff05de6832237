/*
 * Counts down 60 seconds in 1-second ticks, writing the remaining seconds on the send button. When
 * the count ends it restores the resend label and re-enables the button.
 */
package com.meltatec.android.activity

import android.os.CountDownTimer
import com.meltatec.android.R
import com.meltatec.android.view.StateButton

class SmsCountDownTimer(val activity: VerificationCodeAndPasswordActivity):CountDownTimer(60000, 1000) {
    override fun onFinish() {
        activity.findViewById<StateButton>(R.id.stb_send_sms)
            .text = activity.resources.getString(R.string.login_resend_sms_code)
        activity.findViewById<StateButton>(R.id.stb_send_sms)
            .isEnabled = true
        this.cancel()
    }

    /**
     * Integer division drops the fraction, so 59,500 ms left shows as 59s.
     */
    override fun onTick(millisUntilFinished: Long) {
        activity.findViewById<StateButton>(R.id.stb_send_sms)
            .text = "${millisUntilFinished / 1000 }s"
    }
}
