/*
 * Handles the reply to a picture upload. On code 200 it stores the returned keys as JSON text in
 * ApiConfig.uploadResult, shows a toast and finishes the activity. Other codes and errors only
 * show a toast. Every path hides the progress bar, and errors and completion reset
 * ApiConfig.loginState to 0.
 */
package com.meltatec.android.activity

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import com.meltatec.android.R
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.PictureModel
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.ToastUtils
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.internal.Ref
import network.ApiConfig

/**
 * The Ref is read again in onComplete, so the composite it holds at that moment is the one
 * disposed.
 */
class PictureUploadObserver(
    private val disposables: Ref.ObjectRef<CompositeDisposable>,
    private val activity: Activity,
    private val progressBar: ProgressBar
) : BaseObserver<BaseModels<PictureModel>>(disposables.element) {
    override fun onBaseNext(data: BaseModels<PictureModel>) {
        if (data.code == 200) {
            val datas = data.datas
            // The JSON is built by concatenation, so a null field becomes the text null; for
            // example, a null ossUrl gives "ossUrl":"null".
            ApiConfig.uploadResult =
                "{\"ossKey\":\"" + datas?.ossKey + "\",\"ossUrl\":\"" + datas?.ossUrl + "\",\"id\":\"" + datas?.id + "\"}"
            ToastUtils.showLongResource(R.string.saveSuccess)
            activity.finish()

        } else {
            ToastUtils.showLongFormatted("返回码非200" + data.message)
        }
        progressBar.visibility = View.GONE
    }

    override fun onBaseError(msg: String?) {
        // Both branches show the same offline message; only the message shown while online depends
        // on whether an error text arrived.
        if (msg != "" && msg != null) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")
            } else {
                ToastUtils.showLongFormatted("请求失败，服务器响应异常")
            }
        } else {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")
            } else {
                ToastUtils.showLongFormatted("图片上传失败")
            }
        }
        progressBar.visibility = View.GONE
        ApiConfig.loginState = 0
    }

    override fun onComplete() {
        // The stored image ids are cleared and the disposables disposed only when
        // PhotoSelectActivity reports this exact status.
        if (PhotoSelectActivity.photoselect.status == "成功") {
            progressBar.visibility = View.GONE
            ToastUtils.showLongResource(R.string.add_update_success)
            SpHelper.putString("orgIdImg", "")
            SpHelper.putString("appCodeImg", "")
            SpHelper.putString("memberIdImg", "")
            disposables.element.dispose()
        }
        ApiConfig.loginState = 0
    }
}
