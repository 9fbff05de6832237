/*
 * Keeps the TagModel and the callback string until login succeeds, then passes them to
 * addBookmark; the LoginModel itself is unused.
 */
package com.meltatec.android.activity

import com.meltatec.android.model.LoginModel
import com.meltatec.android.utlis.RequestWorksUtils
import com.meltatec.android.utlis.float_window_utils.TagModel

// Runs addBookmark once the login request succeeds
class TagLoginCallback(
    private val activity: WebViewActivity,
    private val model: TagModel,
    private val callback: String
) : RequestWorksUtils.Callback<LoginModel> {
    override fun onSuccess(data: LoginModel) {
        activity.addBookmark(model, callback)
    }

    /**
     * A failed login is ignored, so no bookmark is added.
     */
    override fun onError(errorMessage: String?) {}
}
