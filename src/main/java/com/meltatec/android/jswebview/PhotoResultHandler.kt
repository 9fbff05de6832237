/*
 * Receives the photos chosen in the EasyPhotos picker for a web page request and routes them by
 * the shared ApiConfig.cropPickedPhoto flag. When the flag is the string "1", the last photo goes
 * to MyUCropActivity for cropping, with the web model's callback saved in
 * ApiConfig.photoUploadCallback. Otherwise the file paths of every selected photo are handed to
 * PhotoSelectActivity.photoselect for compression and upload, together with the bridge's WebView.
 */
package com.meltatec.android.jswebview

import android.graphics.Color
import bridge.JsBridge
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meltatec.android.R
import com.meltatec.android.activity.MyUCropActivity
import com.meltatec.android.activity.PhotoSelectActivity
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
class PhotoResultHandler(
    private val model: WebModel,
    private val apis: JsBridge
) :
    SelectCallback() {
    override fun onResult(photos: java.util.ArrayList<Photo>, isOriginal: Boolean) {
        // Collects the file paths (not URIs) of every photo; only the non-crop branch uses them.
        val result: ArrayList<String> = ArrayList<String>()
        for (photo in photos) {
            result.add(photo.path)
        }
        Log.i("file开始传的值", result.toString())

        // Any value other than exactly "1", including null, skips cropping.
        if (ApiConfig.cropPickedPhoto == "1") {
            ApiConfig.photoUploadCallback = model.callback
            // Only the last photo's URI survives the loop, so cropping handles a single image even
            // when several were picked.
            var path: String? = ""
            for (photo in photos) {
                path = photo.uri.toString()
            }
            val sourceUri: Uri = Uri.parse(path)
            // Same fixed cache file as in CropResultHandler, so each crop replaces the last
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
            intent.setClass((apis.getContext() as WebViewActivity), MyUCropActivity::class.java)

            // Started on the WebViewActivity with UCrop.REQUEST_CROP, so the result is delivered
            // to that activity's onActivityResult, not to this handler.
            ActivityCompat.startActivityForResult(
                (apis.getContext() as WebViewActivity),
                intent,
                UCrop.REQUEST_CROP,
                opt
            )
        } else {
            // Passes every collected path along with the WebView and model; this branch sets no
            // shared callback field.
            PhotoSelectActivity.photoselect.compressAndUpload(
                (apis.getContext() as WebViewActivity),
                result,
                apis.getWebView(),
                model
            )
        }
    }

    override fun onCancel() {
        // 取消选择方法
    }
}
