/*
 * Handles the reply to a picture upload started from WebViewActivity. On code 200 it hands the
 * returned ossKey, ossUrl and id to the page's JavaScript function named in
 * ApiConfig.photoUploadCallback. On any other reply it shows the code and message instead. Every
 * path hides the upload progress bar. The superclass gets the composite that the Ref held at
 * construction, while onComplete disposes whatever composite the Ref holds by then.
 */
package com.meltatec.android.activity

import android.view.View
import android.widget.ProgressBar
import app.resource.ResourceIds
import com.meltatec.android.R
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.PictureModel
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.view.X5WebView
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.internal.Ref
import network.ApiConfig

class LubanUploadObserver(
    private val disposables: Ref.ObjectRef<CompositeDisposable>,
    private val activity: WebViewActivity
) : BaseObserver<BaseModels<PictureModel>>(disposables.element) {
    
    override fun onBaseNext(data: BaseModels<PictureModel>) {
        if (data.code == 200) {
            val datas = data.datas
            // Example: ossKey "k", ossUrl "u" and id 5 give {"ossKey":"k","ossUrl":"u","id":"5"}.
            val webData = "{\"ossKey\":\"" + datas?.ossKey + "\",\"ossUrl\":\"" + datas?.ossUrl + "\",\"id\":\"" + datas?.id + "\"}"
            // With a callback named cb this becomes cb([{...}]), a call with a one-element array.
            val js = ApiConfig.photoUploadCallback + "([" + webData + "])"
            val js1 = js.trimIndent()
            activity.findViewById<X5WebView>(ResourceIds.webView)!!.evaluateJavascript(js1) { }
            // Both values are cleared only after a code-200 reply; after a failure they stay set.
            ApiConfig.cropPickedPhoto = ""
            ApiConfig.photoUploadCallback = ""
        } else {
            ToastUtils.showLongFormatted("错误码：" + data.code + data.message)
        }
        activity.findViewById<ProgressBar>(ResourceIds.uploadProgressBar).visibility = View.GONE
    }

    override fun onBaseError(msg: String?) {
        // Connectivity is checked first in both branches. The message only chooses the fallback
        // toast for a connected device, and its text is never shown.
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
        activity.findViewById<ProgressBar>(ResourceIds.uploadProgressBar).visibility = View.GONE
        ApiConfig.loginState = 0
    }

    override fun onComplete() {
        // Runs only when the photo selection status equals the success literal. It then clears the
        // three stored image values and disposes the whole composite, which also cancels every
        // other subscription in it.
        if (PhotoSelectActivity.photoselect.status == "成功") {
            activity.findViewById<ProgressBar>(ResourceIds.uploadProgressBar).visibility = View.GONE
            ToastUtils.showLongResource(R.string.add_update_success)
            SpHelper.putString("orgIdImg", "")
            SpHelper.putString("appCodeImg", "")
            SpHelper.putString("memberIdImg", "")
            disposables.element.dispose()
        }
        ApiConfig.loginState = 0
    }
}
