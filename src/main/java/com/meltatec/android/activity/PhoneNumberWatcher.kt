/*
 * Reacts to edits of the phone field on the verification screen by swapping that field's leading
 * icon and switching the next button on or off. The constructor hands the field and the clear icon
 * to InputTextWatcher, so they must be an AppCompatEditText and an ImageView, or the casts throw.
 */
package com.meltatec.android.activity

import android.text.Editable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.meltatec.android.R
import com.meltatec.android.utlis.InputTextWatcher
import kotlinx.android.synthetic.main.activity_verify_phone.*

class PhoneNumberWatcher(
        private val activity: VerifyPhoneActivity,
        et: View, clearIv: View) : InputTextWatcher(et as AppCompatEditText, 3, clearIv as ImageView) {

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)
        // Runs the base handling first, then shows the active icon while the phone field holds any
        // text and the inactive one once it is emptied.
        if (activity.vp_iv_user.text.toString() != "" && activity.vp_iv_user.text != null) {
            val drawable = activity.resources.getDrawable(R.drawable.ic_phonenumber_ac)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            activity.vp_et_start_pic.setImageDrawable(drawable)
        } else {
            val drawable = activity.resources.getDrawable(R.drawable.ic_phonenumber_de)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            activity.vp_et_start_pic.setImageDrawable(drawable)
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Only the phone field is checked here, so typing a number enables the next button even
        // while the code field is empty. VerifyCodeWatcher checks both fields when the code
        // changes.
        if (activity.vp_iv_user.text.toString() != "") {
            activity.vp_stb_next.normalBackgroundColor = activity.resources.getColor(R.color.colorPrimaryDark)
            activity.vp_stb_next.pressedBackgroundColor = activity.resources.getColor(R.color.colorPrimaryDark)
            activity.vp_stb_next.isEnabled = true
        } else {
            activity.vp_stb_next.normalBackgroundColor = activity.resources.getColor(R.color.b5ddff)
            activity.vp_stb_next.pressedBackgroundColor = activity.resources.getColor(R.color.b5ddff)
            activity.vp_stb_next.isEnabled = false
        }
    }

}
