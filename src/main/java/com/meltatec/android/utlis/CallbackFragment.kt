package com.meltatec.android.utlis

import android.content.Intent
import androidx.fragment.app.Fragment

/** A headless fragment that starts an activity for a result and hands the result to its callback. */
class CallbackFragment : Fragment() {
    interface Callback {
        fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callback?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val TAG = "CallbackFragment"

        fun create() = CallbackFragment()
    }
}
