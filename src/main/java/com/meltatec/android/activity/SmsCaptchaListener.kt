/*
 * Handles the slider captcha shown before an SMS code is sent. A failure swaps in a random picture
 * and resets the slider, too many failures close the dialog, and a pass closes it and calls
 * sendSmsCode.
 */
package com.meltatec.android.activity

import android.app.Dialog
import android.widget.Toast

import com.meltatec.android.R
import com.luozm.captcha.Captcha

class SmsCaptchaListener(
    private val dialog: Dialog,
    private val activity: VerifyPhoneActivity,
    private val captcha: Captcha
) : Captcha.CaptchaListener {

    override fun onFailed(times: Int): String {
        var imageId = R.mipmap.captcha_1
        // Picks 1 to 12 uniformly; a roll of 1 keeps captcha_1 because the when has no branch for
        // it.
        when ((1..12).random()) {
            2 -> imageId = R.mipmap.captcha_2
            3 -> imageId = R.mipmap.captcha_3
            4 -> imageId = R.mipmap.captcha_4
            5 -> imageId = R.mipmap.captcha_5
            6 -> imageId = R.mipmap.captcha_6
            7 -> imageId = R.mipmap.captcha_7
            8 -> imageId = R.mipmap.captcha_8
            9 -> imageId = R.mipmap.captcha_9
            10 -> imageId = R.mipmap.captcha_10
            11 -> imageId = R.mipmap.captcha_11
            12 -> imageId = R.mipmap.captcha_12
        }
        captcha.setBitmap(imageId)
        Toast.makeText(
            activity,
            "验证失败，您还有" + (captcha.maxFailedCount - times) + "次机会",
            Toast.LENGTH_SHORT
        ).show()
        captcha.reset(false)
        return "验证失败"
    }

    override fun onMaxFailed(): String {
        Toast.makeText(activity, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT).show()
        dialog.dismiss()
        return "可以走了"
    }

    override fun onAccess(time: Long): String {
        dialog.dismiss()
        // The code is requested only after the captcha passes, once the dialog is dismissed.
        activity.sendSmsCode()
        captcha.reset(true)
        return "验证通过"
    }

}
