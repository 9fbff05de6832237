/*
 * Ignores the returned LoginModel, since only the fact that login succeeded matters.
 */
package com.meltatec.android.activity

import com.meltatec.android.model.LoginModel
import com.meltatec.android.utlis.RequestWorksUtils

// Runs loadBookmarks once the login request succeeds
class LoginRefreshCallback(private val activity: WebViewActivity) : RequestWorksUtils.Callback<LoginModel> {
    override fun onSuccess(data: LoginModel) {
        activity.loadBookmarks()
    }

    /**
     * A failed login is ignored, so the bookmarks are not reloaded.
     */
    override fun onError(errorMessage: String?) {}
}
