/*
 * Watches an edit field and reacts after each change. An optional clear icon is shown only while
 * the field holds text. Types 1 and 2 swap the field's start icon between a default and a selected
 * drawable, and type 5 reduces the input to phone digits. Any other type value gets no icon
 * change.
 */
package com.meltatec.android.utlis

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.meltatec.android.R
import java.util.regex.Pattern

open class InputTextWatcher(var editText: AppCompatEditText, var type: Int) :
    TextWatcher {
    var removeIcon: ImageView? = null

    constructor(editText: AppCompatEditText, type: Int, ivRemove: ImageView) : this(editText, type) {
        removeIcon = ivRemove
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * Empty text shows the default icon and hides the clear icon, while any text shows the
     * selected icon and the clear icon. For type 5, text that StringCheckUtils.isValidUsername
     * rejects is cut down to digits.
     */
    override fun afterTextChanged(s: Editable) {
        var text = s.toString()
        if (text.length == 0) {
            applyUnfocusedIcon()
            removeIcon?.visibility = View.GONE
        } else {
            removeIcon?.visibility = View.VISIBLE
            applyFocusedIcon()
            if (type == 5 && !StringCheckUtils.isValidUsername(text)) {
                limitPhoneDigits(editText, text)
            }
        }
    }


    /**
     * Returns early on null or empty input. Spaces are skipped and digits collected, so "138 0013
     * 8000 9" collects "13800138000", which then replaces the field's text.
     */
    fun limitPhoneDigits(et: EditText?, str: String?) {
        if (et == null || str == null) {
            return
        }
        if (str.isEmpty()) {
            return
        }
        var builder = StringBuilder()
        for (i in str.indices) {
            val matcher = Pattern.compile("^[0-9]*$").matcher(
                str[i].toString()
            )
            // The length check comes before appending, so at most 11 digits are kept and any later
            // characters are dropped.
            if (builder.length >= 11) {
                break
            }
            // keep digits only, skipping spaces
            if (str[i] == ' ') {
                continue
            } else if (matcher.matches()) {
                builder.append(str[i])
            }
        }
        // Writing only when the result differs matters because setText reruns any attached
        // watcher, including this one when it watches et. On that pass the text is already digits
        // only and equals its own result, so nothing is rewritten. setSelection then puts the
        // cursor at the end.
        if (builder.toString() != str) {
            et.setText(builder)
            et.setSelection(builder.length)
        }
    }

    fun applyUnfocusedIcon() {
        when (type) {
            1 -> editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_logn_password_default,
                0,
                0,
                0
            )
            2 -> editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_logn_enterprise_default,
                0,
                0,
                0
            )
        }
    }

    fun applyFocusedIcon() {
        when (type) {
            1 -> editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_logn_password_selected,
                0,
                0,
                0
            )
            2 -> editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_logn_enterprise_selected,
                0,
                0,
                0
            )
        }
    }
}
