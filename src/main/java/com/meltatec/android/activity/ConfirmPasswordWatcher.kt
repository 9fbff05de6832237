/*
 * Keeps the confirm field's clear icon and the done button in step with both password fields on
 * every change to the confirm field. The icon shows only when the trimmed confirm text is
 * non-empty. The button is enabled and given the primary dark colour only when both trimmed fields
 * hold at least six characters; otherwise it is coloured b5ddff and disabled.
 */
package com.meltatec.android.activity

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.meltatec.android.R
import com.meltatec.android.utlis.InputTextWatcher
import com.meltatec.android.view.StateButton

// TextWatcher（只要输入框内容变化就调用判断函数）会监听EditText的状态
class ConfirmPasswordWatcher(private val activity: ChangeNewPasswordActivity, editText: View) : InputTextWatcher(editText as AppCompatEditText, 3) {
    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        // The base class handling runs first, before the icon and button are updated.
        super.onTextChanged(s, start, before, count)
        // 密码不为空，显示密码清空按钮
        if (activity.findViewById<AppCompatEditText>(R.id.new_pass_et_con)
                .text.toString().trim().isNotEmpty()
        ) {
            activity.findViewById<ImageView>(R.id.new_pass_remove_con).visibility =
                View.VISIBLE
        } else {
            activity.findViewById<ImageView>(R.id.new_pass_remove_con).visibility =
                View.INVISIBLE
        }
        // Example: a first field of "abcdef" with a confirm field of "abcde" (5 characters) keeps
        // the button disabled, and one more character enables it. Whether the two match is checked
        // later, on tap.
        if (activity.findViewById<AppCompatEditText>(R.id.new_pass_et)
                .text.toString().trim().length >= 6
            && activity.findViewById<AppCompatEditText>(R.id.new_pass_et_con)
                .text.toString().trim().length >= 6
        ) {
            activity.findViewById<StateButton>(R.id.stb_done).setNormalBackgroundColor(
                activity.resources.getColor(R.color.colorPrimaryDark)
            )
            activity.findViewById<StateButton>(R.id.stb_done).setPressedBackgroundColor(
                activity.resources.getColor(R.color.colorPrimaryDark)
            )
            activity.findViewById<StateButton>(R.id.stb_done).isEnabled = true
        } else {
            activity.findViewById<StateButton>(R.id.stb_done)
                .setNormalBackgroundColor(activity.resources.getColor(R.color.b5ddff))
            activity.findViewById<StateButton>(R.id.stb_done)
                .setPressedBackgroundColor(activity.resources.getColor(R.color.b5ddff))
            activity.findViewById<StateButton>(R.id.stb_done).isEnabled = false
        }
    }
}
