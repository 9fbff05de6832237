/*
 * Verifies scanned vouchers on top of the CaptureActivity scanner. handleVoucherCode takes the
 * voucher number and passes it to VoucherVerificationViewModel, and verifyResult, observed in
 * onCreate, drives showResult. Each result plays a sound and shows a dialog that closes itself
 * after one second. Any dismissal schedules restartScan one second later, so scanning resumes
 * about two seconds after a result. Verification reads voucherParams, which onCreate fills from
 * the params extra.
 */
package com.meltatec.android.zxing

import android.content.DialogInterface
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.meltatec.android.MyApplication
import com.meltatec.android.R
import com.meltatec.android.model.VoucherVerificationBean

class VoucherVerificationActivity:CaptureActivity() {
    /**
     * Created on first use, which happens in onCreate or later. ViewModelProvider scoped to the
     * activity returns the same instance across configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(VoucherVerificationViewModel::class.java) }

    override fun handleVoucherCode(code: String?) {
        try {
            // The voucher number is the last path segment of the scanned text
            val voucher = code?.split("/")?.lastOrNull()
            if (voucher.isNullOrEmpty()){
                viewModel.verifyResult.setValue(VoucherVerificationViewModel.VerifyResult(VoucherVerificationViewModel.statusInvalid,null))
                return
            }
            // voucherParams is still null when the params extra was missing or could not be parsed, so
            // orderType is then passed as null.
            viewModel.verifyVoucher(voucher, voucherParams?.orderType)
        }catch (e:Exception){
            e.printStackTrace()
            // Without this the scanner stays stopped after an exception; one second later
            // restartScanIfRunning resumes it unless the activity is going away.
            scheduleRestartScan()
        }
    }

    var voucherParams: VoucherVerificationBean? = null

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Up to three result sounds can play at the same time.
     */
    private val soundPool = SoundPool.Builder()
            .setMaxStreams(3)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
            .build()
    /**
     * Loaded through the application context because field initializers run before onCreate. The
     * id is kept apart so showResult can fall back to it.
     */
    private val failSoundId = soundPool.load(MyApplication.getContext(),R.raw.voucher_pay_fail, 1)
    /**
     * Maps each status to a loaded sound id; a status missing here plays the fail sound.
     */
    private val soundIds = mapOf(
            VoucherVerificationViewModel.statusSuccess to soundPool.load(MyApplication.getContext(),R.raw.voucher_pay_success, 1),
            VoucherVerificationViewModel.statusFail to failSoundId,
            VoucherVerificationViewModel.statusInvalid to soundPool.load(MyApplication.getContext(),R.raw.voucher_pay_invalidate, 1),
            VoucherVerificationViewModel.statusRepeat to soundPool.load(MyApplication.getContext(),R.raw.voucher_pay_repeat, 1),
    )
    /**
     * Default message per status, used only when the result carries no message of its own.
     */
    private val tipIds = mapOf(
            VoucherVerificationViewModel.statusSuccess to R.string.payment_successful,
            VoucherVerificationViewModel.statusFail to R.string.payment_fail,
            VoucherVerificationViewModel.statusInvalid to R.string.payment_invalid,
            VoucherVerificationViewModel.statusRepeat to R.string.payment_repeat,
    )

    private fun showResult(result: VoucherVerificationViewModel.VerifyResult) {
        // Example: a result with its own message shows that text; statusRepeat without a message
        // shows payment_repeat; an unknown code plays the fail sound and shows payment_fail.
        val soundId = soundIds.get(result.code) ?: failSoundId
        val tip = result.message ?: getString(tipIds.get(result.code) ?: R.string.payment_fail)
        soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
        showTipDialog(tip)
    }

    private fun showTipDialog(tip: String) {
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.text_tip)
                .setMessage(tip)
                .setPositiveButton(R.string.button_ok, this::onTipOk)
                .create()

        // Fires on OK, on auto-dismiss and on back or outside taps alike, so the scan restart is
        // scheduled from this one place.
        dialog.setOnDismissListener {
            onTipDismissed()
        }
        dialog.show()
        // The isShowing check skips a second dismiss when OK was pressed before the second
        // elapsed.
        handler.postDelayed({
            dismissIfShowing(dialog)
        }, 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display on while the scanner waits for vouchers.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val params = intent.getStringExtra("params")
        try {
            voucherParams = Gson().fromJson(params, VoucherVerificationBean::class.java)
            viewModel.setParams(voucherParams)
        } catch (e: Exception) {
            e.printStackTrace()
            // Malformed JSON makes Gson throw and the activity finishes; the observer below is
            // still registered for this instance.
            finish()
        }
        // Bound to the activity's lifecycle, so results arrive only while it is started and the
        // observer is removed on destroy.
        viewModel.verifyResult.observe(this) {
            showResult(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending auto-dismiss and restart callback so none runs after
        // destroy; only then is the pool released.
        handler.removeCallbacksAndMessages(null)
        soundPool.release()
    }

    private fun onTipOk(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    private fun onTipDismissed() {
        scheduleRestartScan()
    }

    private fun dismissIfShowing(dialog: AlertDialog) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun restartScanIfRunning() {
        // A restart may be posted just before the user leaves; this check drops it once the
        // activity is finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            restartScan()
        }
    }

    private fun scheduleRestartScan() {
        handler.postDelayed(this::restartScanIfRunning, 1000)
    }
}
