/*
 * Reacts to edits of the SMS code field: after each change it swaps the code field's leading icon
 * and decides again whether the next button is enabled. Like PhoneNumberWatcher, it reads the
 * views directly from the given activity and passes the field and clear icon to InputTextWatcher,
 * so they must be an AppCompatEditText and an ImageView.
 */
package com.meltatec.android.activity

import android.text.Editable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.meltatec.android.R
import com.meltatec.android.utlis.InputTextWatcher
import kotlinx.android.synthetic.main.activity_verify_phone.*

class VerifyCodeWatcher(
        private val activity: VerifyPhoneActivity,
        et: View, clearIv: View) : InputTextWatcher(et as AppCompatEditText, 3, clearIv as ImageView) {

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)
        // Shows the active icon while the code field has text and the inactive icon once it is
        // empty.
        if (activity.vp_et_code.text.toString() != "" && activity.vp_et_code.text != null) {
            val drawable = activity.resources.getDrawable(R.drawable.ic_phonenumber_ac)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            activity.vp_start_pic.setImageDrawable(drawable)
        } else {
            val drawable = activity.resources.getDrawable(R.drawable.ic_phonenumber_de)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            activity.vp_start_pic.setImageDrawable(drawable)
        }
        // The next button needs both the code and the phone number. If either is empty, the button
        // gets the b5ddff colour for both states and is disabled.
        if (activity.vp_et_code.text.toString() != "" && activity.vp_iv_user.text.toString() != "") {
            activity.vp_stb_next.normalBackgroundColor = activity.resources.getColor(R.color.colorPrimaryDark)
            activity.vp_stb_next.pressedBackgroundColor = activity.resources.getColor(R.color.colorPrimaryDark)
            activity.vp_stb_next.isEnabled = true
        } else {
            activity.vp_stb_next.normalBackgroundColor = activity.resources.getColor(R.color.b5ddff)
            activity.vp_stb_next.pressedBackgroundColor = activity.resources.getColor(R.color.b5ddff)
            activity.vp_stb_next.isEnabled = false
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Only calls the base class. Icon and button updates happen in afterTextChanged.
        super.onTextChanged(s, start, before, count)
    }

}
