/*
 * Dialog callback where the positive button calls activity.login(true) and the negative one does
 * nothing.
 */
package com.meltatec.android.activity

import dialog.CommonDialog

class NotRegisteredDialogListener(private val activity: VerifyPhoneActivity) : CommonDialog.ButtonCallback {

    override fun onNegativeClick() {
    }

    override fun onPositiveClick() {
        activity.login(true)
    }

}
