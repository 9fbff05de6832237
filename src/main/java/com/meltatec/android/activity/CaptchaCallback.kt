/*
 * Reacts to the outcome of the slider captcha opened by
 * VerificationCodeAndPasswordActivity.showCaptchaDialog. A failed attempt swaps in a random puzzle
 * image, reports how many tries are left and resets the captcha. Too many failures closes the
 * dialog. A pass closes the dialog and asks the activity to send the SMS code. The dialog,
 * activity and captcha passed in are the same instances for the callback's whole life.
 */
package com.meltatec.android.activity

import android.app.Dialog
import android.widget.Toast
import com.meltatec.android.R
import com.luozm.captcha.Captcha

class CaptchaCallback(private val dialog: Dialog, private val activity:VerificationCodeAndPasswordActivity, private val captcha: Captcha):Captcha.CaptchaListener {
    override fun onFailed(failCount: Int): String {

        //随机换一张验证图片
        when ((1..12).random()) {
            // (1..12).random() picks uniformly from 1 to 12 inclusive, so one of the twelve images
            // is always set.
            1 -> captcha.setBitmap(R.mipmap.captcha_1)
            2 -> captcha.setBitmap(R.mipmap.captcha_2)
            3 -> captcha.setBitmap(R.mipmap.captcha_3)
            4 -> captcha.setBitmap(R.mipmap.captcha_4)
            5 -> captcha.setBitmap(R.mipmap.captcha_5)
            6 -> captcha.setBitmap(R.mipmap.captcha_6)
            7 -> captcha.setBitmap(R.mipmap.captcha_7)
            8 -> captcha.setBitmap(R.mipmap.captcha_8)
            9 -> captcha.setBitmap(R.mipmap.captcha_9)
            10 -> captcha.setBitmap(R.mipmap.captcha_10)
            11 -> captcha.setBitmap(R.mipmap.captcha_11)
            12 -> captcha.setBitmap(R.mipmap.captcha_12)
        }
        // The tries left are maxFailedCount minus failCount. With the limit of 3 set by the
        // activity, a first failure shows 2.
        Toast.makeText(
            activity,
            "验证失败，您还有" + (captcha.maxFailedCount - failCount) + "次机会",
            Toast.LENGTH_SHORT
        ).show()

        //重置验证码，继续使用
        captcha.reset(false)
        return "验证失败"
    }

    override fun onMaxFailed(): String {
        //已达到最大验证次数
        Toast.makeText(activity, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT).show()
        dialog.dismiss()
        return "可以走了"
    }

    /**
     * The send button reaches sendSmsCode only through this pass.
     */
    override fun onAccess(time: Long): String {
        //前端验证通过
        dialog.dismiss()
        //发送验证码
        activity.sendSmsCode()
        captcha.reset(true)
        return "验证通过"
    }
}
