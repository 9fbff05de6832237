/*
 * Updates the code field's icon and the login button on every edit of the code field. After each
 * change it shows the active or inactive drawable at et_start_pic, depending on whether the code
 * field is empty. It then enables stb_login with the colorPrimaryDark colour only when both the
 * code and password fields hold at least six characters. Otherwise the button is disabled and uses
 * the b5ddff colour. All views are looked up by id through the activity on each call, so the
 * activity's layout must already be set. The base InputTextWatcher receives the field, the value 3
 * and the clear icon.
 */
package com.meltatec.android.activity

import android.text.Editable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.meltatec.android.R
import com.meltatec.android.utlis.InputTextWatcher
import com.meltatec.android.view.StateButton

class CodeTextWatcher(private val activity:VerificationCodeAndPasswordActivity,editText: View,imageView: View)
    :InputTextWatcher(editText as AppCompatEditText, 3, imageView as ImageView){
    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        super.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)
        // Empty text selects the inactive icon, and any character selects the active one.
        if (activity.findViewById<AppCompatEditText>(R.id.et_code).text.toString() != ""
            && activity.findViewById<AppCompatEditText>(R.id.et_code).text != null)
        {
            val icPhonenumberAc =
                activity.resources.getDrawable(R.drawable.ic_phonenumber_ac)
            // Bounds are set to the drawable's own minimum size before it is placed in the image
            // view.
            icPhonenumberAc.setBounds(
                0,
                0,
                icPhonenumberAc.minimumWidth,
                icPhonenumberAc.minimumHeight
            )
            activity.findViewById<ImageView>(R.id.et_start_pic)
                .setImageDrawable(
                    icPhonenumberAc
                )
        }
        else {
            val icPhonenumberDe =
                activity.resources.getDrawable(R.drawable.ic_phonenumber_de)
            icPhonenumberDe.setBounds(
                0,
                0,
                icPhonenumberDe.minimumWidth,
                icPhonenumberDe.minimumHeight
            )
            activity.findViewById<ImageView>(R.id.et_start_pic)
                .setImageDrawable(
                    icPhonenumberDe
                )
        }

        // Both fields are read as they are now, so the sixth character in either field can unlock
        // the button. For example, code 123456 with password abc12 keeps it disabled, and adding
        // one more password character enables it.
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
