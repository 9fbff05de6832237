package com.meltatec.android.activity

import unnamed.TipDialog

/**
 * Cancel does nothing. Confirm retries the login as a phone binding.
 */
class NotRegisteredDialogListener(private val activity: VerifyPhoneActivity) : TipDialog.OnButtonClickListener {

    override fun onCancel() {
    }

    override fun onConfirm() {
        activity.loginWithPhone(true)
    }

}
