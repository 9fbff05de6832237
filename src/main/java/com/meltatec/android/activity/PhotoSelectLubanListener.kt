/*
 * Handles Luban's result for one picture of a batch started by
 * PhotoSelectActivity.photoselect.compressAndUpload and uploads the compressed file as multipart
 * form data through ApiConfig's service. Each instance knows its own source path and the whole
 * batch list, while the shared photoselect maps and list collect the results across instances.
 * When the number of successful replies reaches the batch size, the collected picture JSON is
 * passed to the page's JavaScript callback in the X5WebView, and the stored request values are
 * cleared. The context must be a WebViewActivity, since every branch casts it to find the progress
 * bar.
 */
package com.meltatec.android.activity

import android.content.Context
import android.util.Log
import android.view.View
import com.meltatec.android.R
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.PictureModel
import com.meltatec.android.model.WebModel
import com.meltatec.android.networks.HashMapNull
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.view.X5WebView
import top.zibin.luban.OnCompressListener
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import network.ApiConfig
import network.RxSchedulers
import io.reactivex.Observable
import app.resource.ResourceIds
import java.io.File

class PhotoSelectLubanListener(
  private val context: Context?,
  private val path: String,
  private val listpath: ArrayList<String>,
  private val webModel: WebModel,
  private val view: X5WebView?
) : OnCompressListener {
  /**
   * Shows the upload progress bar as compression starts; the bar is hidden again on every failure
   * and after each server reply.
   */
  override fun onStart() {
    (context as WebViewActivity).findViewById<View>(ResourceIds.uploadProgressBar).visibility =
      View.VISIBLE
  }

  override fun onSuccess(file: File) {

    // Language tag for the upload request, resolved from the stored "morelang" value.
    val lang = LocaleUtils.resolveLocaleTag(
      context,
      SpHelper.getString("morelang")
    )
    // When offline, nothing is uploaded: the bar is hidden and a toast is shown.
    if (NetworkUtils.isConnected()) {
      PhotoSelectActivity.photoselect.fileMap[path] = file
      // totalcount is the size of the whole batch, so the check further down fires only once every
      // picture has a successful reply.
      val totalcount = listpath.size
      val fileCount = PhotoSelectActivity.photoselect.fileMap.size

      Log.i("file的顺序值", PhotoSelectActivity.photoselect.fileMap.values.toString())
      // The part is sent under the field name "multipartFile" with type image/png, whatever the
      // file's own format.
      val requestFile = RequestBody.create("image/png".toMediaTypeOrNull(), file)
      val part = MultipartBody.Part.createFormData("multipartFile", file.name, requestFile)
      // loginState is 1 while the upload runs and is set back to 0 in onBaseError and onComplete.
      ApiConfig.loginState = 1
      val disposables = CompositeDisposable()
      // The parameter map is filled inside concatMap with values stored in SpHelper. The upload
      // URL comes from the page's params when it is non-empty, and otherwise from
      // ApiConfig.uploadImageUrl.
      Observable.just(object : HashMapNull() {})
        .concatMap { it ->
          it["orgId"] = SpHelper.getString("orgIdImg")
          it["appCode"] = SpHelper.getString("appCodeImg")
          it["memberId"] = SpHelper.getString("memberIdImg")
          ApiConfig.getInstance().apiService.uploadImage(lang,
            webModel.params.uploadImgUrl.takeUnless { u -> u.isNullOrEmpty() } ?: ApiConfig.uploadImageUrl, part, it
          )
        }
        .compose(RxSchedulers.schedulerTransformer(context))
        .subscribe(
          object : BaseObserver<BaseModels<PictureModel>>(disposables) {
            override fun onBaseNext(data: BaseModels<PictureModel>) {
              if (data.code == 200) {
                PhotoSelectActivity.photoselect.partUrls[part] = data.datas.toString()
                // Count of successful replies so far. Replies arrive in network order, so the JSON
                // of the nth reply goes to index n-1 of pathList.
                val nowPosition = PhotoSelectActivity.photoselect.partUrls.size
                // Built by string concatenation, so a null field becomes the text null inside the
                // quotes.
                val pictureJson =
                  "{\"ossKey\":\"" + data.datas?.ossKey + "\",\"ossUrl\":\"" + data.datas?.ossUrl + "\",\"id\":\"" + data.datas?.id + "\"}"
                PhotoSelectActivity.photoselect.pathList
                  .add(nowPosition - 1, pictureJson)
                Log.i(
                  "list的顺序值",
                  PhotoSelectActivity.photoselect.pathList[nowPosition - 1]
                )
                var imgpath = ""
                // Reset on every success, so status holds the success marker only after the reply
                // that completes the batch.
                PhotoSelectActivity.photoselect.status = ""
                // every picture is uploaded: hand the collected results to the page callback
                if (totalcount == nowPosition) {
                  PhotoSelectActivity.photoselect.status = "成功"
                  if (PhotoSelectActivity.photoselect.pathList.size > 0) {
                    for (pictururl in PhotoSelectActivity.photoselect.pathList) {
                      imgpath += "$pictururl,"
                    }
                    // Drops the trailing comma; with two pictures the script reads
                    // callback([{...},{...}]).
                    imgpath = imgpath.substring(0, imgpath.length - 1)
                  }
                  val script = webModel.callback + "([" + imgpath + "])"
                  // Calls the page function named by webModel.callback with the JSON array and
                  // ignores the JavaScript result; view must be non-null at this point.
                  view!!.evaluateJavascript(script) { s -> }
                  Log.i("返回前端", imgpath)
                  // Clearing the list and the map leaves the shared state empty for the next
                  // batch.
                  PhotoSelectActivity.photoselect.pathList.clear()
                  PhotoSelectActivity.photoselect.partUrls.remove(part)
                  PhotoSelectActivity.photoselect.partUrls.clear()
                }
              } else {
                // A non-200 code shows the code and message, and this picture adds nothing to
                // partUrls, so the count compared with totalcount stays short for this batch.
                ToastUtils.showLongFormatted("错误码：" + data.code + data.message)
              }
              (context as WebViewActivity).findViewById<View>(
                ResourceIds.uploadProgressBar
              )
                .visibility = View.GONE
            }

            override fun onBaseError(s: String?) {
              // The toast depends on connectivity: offline gives the network message, otherwise an
              // empty message gives a generic upload failure and a non-empty one a server-response
              // error.
              if (s == "" || s == null) {
                if (!NetworkUtils.isConnected()) {
                  ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")
                } else {
                  ToastUtils.showLongFormatted("图片上传失败")
                }
              } else {
                if (!NetworkUtils.isConnected()) {
                  ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")
                } else {
                  ToastUtils.showLongFormatted("请求失败，服务器响应异常")
                }
              }
              (context as WebViewActivity).findViewById<View>(
                ResourceIds.uploadProgressBar
              )
                .visibility = View.GONE
              ApiConfig.loginState = 0
            }

            override fun onComplete() {
              // Only the reply that completed the batch cleans up: it hides the bar, shows the
              // success string, blanks the three stored values used as request parameters and
              // disposes this upload's subscriptions.
              if (PhotoSelectActivity.photoselect.status == "成功") {
                (context as WebViewActivity).findViewById<View>(
                  ResourceIds.uploadProgressBar
                )
                  .visibility = View.GONE
                ToastUtils.showLongResource(R.string.add_update_success)
                SpHelper.putString("orgIdImg", "")
                SpHelper.putString("appCodeImg", "")
                SpHelper.putString("memberIdImg", "")
                disposables.dispose()
              }
              ApiConfig.loginState = 0
            }
          }
        )
      PhotoSelectActivity.photoselect.fileMap.remove(path)
      PhotoSelectActivity.photoselect.fileMap.clear()
    } else {
      (context as WebViewActivity).findViewById<View>(ResourceIds.uploadProgressBar).visibility = View.GONE
      ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")
    }
  }

  /**
   * Called when Luban fails to compress this picture; the bar is hidden and no upload starts for
   * it.
   */
  override fun onError(e: Throwable) {
    (context as WebViewActivity).findViewById<View>(ResourceIds.uploadProgressBar).visibility = View.GONE
    ToastUtils.showLongFormatted("图片上传失败")
  }
}
