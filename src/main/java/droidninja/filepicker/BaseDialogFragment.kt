package droidninja.filepicker

import android.app.Dialog
import androidx.fragment.app.DialogFragment

/** DialogFragment base of the picker's dialogs. */
open class BaseDialogFragment : DialogFragment() {
    fun setDialogStyle(style: Int, theme: Int) = setStyle(style, theme)

    fun currentDialog(): Dialog? = dialog

    fun dismissDialog() = dismissAllowingStateLoss()
}
