/*
 * Re-checks the login button on every password edit, using the same rule that CodeTextWatcher
 * applies. The button is enabled with the colorPrimaryDark colour only when the code and password
 * fields each hold at least six characters, and is disabled otherwise. This lets either field lock
 * or unlock the button. The field and the value 1 are handed to InputTextWatcher.
 */
package com.meltatec.android.activity

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.meltatec.android.R
import com.meltatec.android.utlis.InputTextWatcher
import com.meltatec.android.view.StateButton

class PasswordTextWatcher(private val activity:VerificationCodeAndPasswordActivity,editText: View):
    InputTextWatcher(editText as AppCompatEditText,1) {
    /**
     * The field's text already contains the change when onTextChanged runs, so the length check
     * sees the new password.
     */
    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {

        if (activity.findViewById<AppCompatEditText>(R.id.et_code).text.toString().length>=6&&
            activity.findViewById<AppCompatEditText>(R.id.et_password).text.toString().length>=6)
        {
            activity.findViewById<StateButton>(R.id.stb_login).setNormalBackgroundColor(activity.resources.getColor(R.color.colorPrimaryDark))
            activity.findViewById<StateButton>(R.id.stb_login).setPressedBackgroundColor(activity.resources.getColor(R.color.colorPrimaryDark))
            activity.findViewById<StateButton>(R.id.stb_login).isEnabled = true
        }
        else {
            activity.findViewById<StateButton>(R.id.stb_login).setNormalBackgroundColor(activity.resources.getColor(R.color.b5ddff))
            activity.findViewById<StateButton>(R.id.stb_login).setPressedBackgroundColor(activity.resources.getColor(R.color.b5ddff))
            activity.findViewById<StateButton>(R.id.stb_login).isEnabled = false
        }
    }
}
