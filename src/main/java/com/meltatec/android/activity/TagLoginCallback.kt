package com.meltatec.android.activity

import com.meltatec.android.model.LoginModel
import com.meltatec.android.utlis.RequestWorksUtils
import com.meltatec.android.utlis.float_window_utils.TagModel

// Runs addBookmark once the login request succeeds
class TagLoginCallback(
    private val activity: WebViewActivity,
    private val model: TagModel,
    private val tagName: String
) : RequestWorksUtils.Callback<LoginModel> {
    override fun onSuccess(data: LoginModel) {
        activity.addBookmark(model, tagName)
    }

    override fun onError(errorMessage: String?) {}
}
