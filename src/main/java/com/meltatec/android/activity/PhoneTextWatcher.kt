/*
 * Keeps the phone-entry screen in step with its field: while R.id.vp_iv_user holds any text, the
 * next button is enabled with the dark primary color and the leading icon shows its active
 * drawable. Once the field is empty, the button is disabled with the light color and the icon
 * switches to its inactive drawable.
 */
package com.meltatec.android.activity

import android.text.Editable
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText

import com.meltatec.android.R
import com.meltatec.android.view.StateButton

import com.meltatec.android.utlis.InputTextWatcher

class PhoneTextWatcher(
    private val activity: VerifyPhoneActivity,
    editText: AppCompatEditText,
    clearIcon: ImageView
) : InputTextWatcher(editText, 3, clearIcon) {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Reads the field from the activity by id rather than through the editText passed in, so
        // both checks follow whatever vp_iv_user currently holds.
        if ("" != activity.findViewById<AppCompatEditText>(R.id.vp_iv_user).text.toString()) {
            activity.findViewById<StateButton>(R.id.vp_stb_next).setNormalBackgroundColor(activity.resources.getColor(R.color.colorPrimaryDark))
            activity.findViewById<StateButton>(R.id.vp_stb_next).setPressedBackgroundColor(activity.resources.getColor(R.color.colorPrimaryDark))
            activity.findViewById<StateButton>(R.id.vp_stb_next).isEnabled = true
        }else{
            activity.findViewById<StateButton>(R.id.vp_stb_next).setNormalBackgroundColor(activity.resources.getColor(R.color.b5ddff))
            activity.findViewById<StateButton>(R.id.vp_stb_next).setPressedBackgroundColor(activity.resources.getColor(R.color.b5ddff))
            activity.findViewById<StateButton>(R.id.vp_stb_next).isEnabled = false

        }

    }

    override fun afterTextChanged(s: Editable) {
        // Runs the base class's handling first, then picks the icon.
        super.afterTextChanged(s)
        if ("" != activity.findViewById<AppCompatEditText>(R.id.vp_iv_user).text.toString() && activity.findViewById<AppCompatEditText>(R.id.vp_iv_user).text != null) {
            val drawable = activity.resources.getDrawable(R.drawable.ic_phonenumber_ac)
            // Bounds are set to the drawable's minimum size before it is shown.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            activity.findViewById<ImageView>(R.id.vp_et_start_pic).setImageDrawable(drawable)
        } else {
            val drawable = activity.resources.getDrawable(R.drawable.ic_phonenumber_de)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            activity.findViewById<ImageView>(R.id.vp_et_start_pic).setImageDrawable(drawable)
        }

    }
}
