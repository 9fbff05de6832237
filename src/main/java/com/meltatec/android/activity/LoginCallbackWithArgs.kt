/*
 * Holds listId and callback until login succeeds, then hands both to deleteBookmark.
 */
package com.meltatec.android.activity

import com.meltatec.android.model.LoginModel
import com.meltatec.android.utlis.RequestWorksUtils

// Runs deleteBookmark once the login request succeeds
class LoginCallbackWithArgs(
    private val activity: WebViewActivity,
    private val listId: String,
    private val callback: String
) : RequestWorksUtils.Callback<LoginModel> {
    override fun onSuccess(data: LoginModel) {
        activity.deleteBookmark(listId, callback)
    }

    /**
     * A failed login is dropped, so deleteBookmark never runs and nothing is reported.
     */
    override fun onError(errorMessage: String?) {}
}
