/*
 * Carries the title and detail in its arguments and builds a PermissionDialog view from them. It
 * pins its window to the top at full width and guards show and dismiss against a saved fragment
 * state.
 */
package com.meltatec.android.utlis.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Shows why a permission is asked (PermissionDialog's title and detail) at the top while the system asks. */
class PermissionTipsDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        PermissionDialog(requireContext()).apply {
            // Read from arguments rather than fields because, after a configuration change, the
            // system re-creates the fragment with only its arguments.
            titleText.text = arguments?.getString("title")
            detailText.text = arguments?.getString("detail")
        }

    override fun onStart() {
        super.onStart()
        // Gravity and size are set in onStart because the dialog's window exists only once the
        // dialog has been created.
        dialog?.window?.apply {
            setGravity(Gravity.TOP)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing after the state is saved would throw, so in that state the call is silently
        // dropped.
        if (!manager.isStateSaved) super.show(manager, tag)
    }

    override fun dismiss() {
        try {
            // Dismissing with state loss allowed avoids the exception a plain dismiss throws after
            // the state is saved.
            dismissAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // never shown (the state was saved): nothing to dismiss
        }
    }

    companion object {
        fun newInstance(title: String, detail: String) = PermissionTipsDialogFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("detail", detail)
            }
        }
    }
}
