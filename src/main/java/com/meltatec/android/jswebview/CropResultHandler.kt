/*
 * Takes the photos returned by the EasyPhotos picker and opens the crop screen on the last one. It
 * stores the web model's callback in the shared ApiConfig.photoUploadCallback and points the crop
 * output at a fixed cache file. It then styles the UCrop toolbar and starts MyUCropActivity for a
 * result, so the outcome arrives in the hosting WebViewActivity rather than here.
 */
package com.meltatec.android.jswebview

import android.graphics.Color
import bridge.JsBridge
import android.net.Uri
import android.os.Bundle
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meltatec.android.R
import com.meltatec.android.activity.MyUCropActivity
import com.meltatec.android.activity.WebViewActivity
import com.meltatec.android.model.WebModel
import com.yalantis.ucrop.UCrop
import network.ApiConfig
import androidx.core.app.ActivityCompat
import com.huantansheng.easyphotos.callback.SelectCallback
import java.io.File

/**
 * 选择照片处理
 */
class CropResultHandler(
    private val model: WebModel,
    private val apis: JsBridge
) : SelectCallback() {
    /**
     * This handler always crops, whatever ApiConfig.cropPickedPhoto holds. Only the last photo is used.
     */
    override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
        // Each loop pass overwrites path, so it ends as the last photo's URI; with no photos it
        // stays empty.
        var path: String = ""
        for (photo in photos) {
            path = photo.uri.toString()
        }
        val sourceUri: Uri = Uri.parse(path)
        // Stored globally before launching, since this handler does no further work once the crop
        // screen starts.
        ApiConfig.photoUploadCallback = model.callback
        // Fixed file name in the activity's cache dir, so each crop overwrites the previous
        // output.
        val destinationUri: Uri = Uri.fromFile(
            File(
                (apis.getContext() as WebViewActivity).cacheDir, "uCrop.jpg"
            )
        )

//          2.配置UCrop
        val options: UCrop.Options = UCrop.Options()
        val uCrop: UCrop = UCrop.of(sourceUri, destinationUri)
        //2.1 标题
        options.setToolbarTitle((apis.getContext() as WebViewActivity).resources.getString(R.string.app_name))
        //2.2 隐藏底部容器，默认显示
        options.setHideBottomControls(true)
        //2.3 toolbar文字/按钮颜色
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
        //2.4 toolbar颜色
        options.setToolbarColor(Color.parseColor("#ff282828"))
        //2.5 状态栏颜色
        options.setStatusBarColor(Color.parseColor("#ff282828"))
        //2.8 设置UCrop配置
        uCrop.withOptions(options)

        val opt = Bundle()
        val intent = uCrop.getIntent((apis.getContext() as WebViewActivity))
        // Keeps the extras UCrop put in the intent (source, destination, options) but swaps the
        // target class to MyUCropActivity.
        intent.setClass((apis.getContext() as WebViewActivity), MyUCropActivity::class.java)

        // The bridge's context must be a WebViewActivity, or each cast here throws;
        // UCrop.REQUEST_CROP is the request code the activity receives with the result.
        ActivityCompat.startActivityForResult(
            (apis.getContext() as WebViewActivity),
            intent,
            UCrop.REQUEST_CROP,
            opt
        )

    }

    override fun onCancel() {
        // 取消选择方法
    }
}
