package com.meltatec.android.activity

import com.meltatec.android.model.LoginModel
import com.meltatec.android.utlis.RequestWorksUtils

// Runs deleteBookmark once the login request succeeds
class LoginCallbackWithArgs(
    private val activity: WebViewActivity,
    private val key: String,
    private val value: String
) : RequestWorksUtils.Callback<LoginModel> {
    override fun onSuccess(data: LoginModel) {
        activity.deleteBookmark(key, value)
    }

    override fun onError(errorMessage: String?) {}
}
