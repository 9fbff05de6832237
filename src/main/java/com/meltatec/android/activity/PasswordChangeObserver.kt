/*
 * Handles the server's reply to the password change request for ChangeNewPasswordActivity.
 */
package com.meltatec.android.activity

import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.ToastUtils
import io.reactivex.disposables.CompositeDisposable
class PasswordChangeObserver(private val password: String, private val activity: ChangeNewPasswordActivity, compositeDisposable: CompositeDisposable):BaseObserver<BaseModels<Any>>(compositeDisposable) {
    override fun onBaseNext(baseModels: BaseModels<Any>) {
        // A code of 200 means success: the submitted password is saved under userPasswordKey, a
        // success toast shows and the screen closes. Any other code shows the server's message and
        // leaves the screen open.
        if (baseModels.code == 200) {
            SpHelper.putString(AppKeys.userPasswordKey, password)
            ToastUtils.showShortFormatted("修改密码成功")
            activity.finish()
        } else {
            ToastUtils.showShortFormatted(baseModels.message)
        }
    }

    override fun onBaseError(errorMes: String) {
    }
}
