/*
 * Starts audio recording, camera capture or a file chooser from a FragmentActivity, and hands the
 * chosen local file path to a String callback. Each entry point first checks permissions through
 * PermissionUtils and returns without calling back if any are missing. Camera and chooser results
 * come back through a single CallbackFragment, which is looked up or added by tag, and each
 * handler checks its own request code (520 or 521) before acting. Pictures that need it are
 * compressed with Luban while a loading dialog is shown. The chooser falls back to the original
 * path when compression fails, but the camera path gives no result in that case.
 */
package com.meltatec.android.utlis

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.meltatec.android.MyApplication
import com.meltatec.android.R
import droidninja.filepicker.TakeCameraActivity
import droidninja.filepicker.audio.RecordAudioDialogFragment
import java.io.File
import top.zibin.luban.Luban
import com.meltatec.android.utlis.CallbackFragment
import com.meltatec.android.utlis.CompressChecker
import top.zibin.luban.OnCompressListener
import loading.LoadingManager
import com.meltatec.android.utlis.MimeTypes
import com.meltatec.android.utlis.PermissionUtils

object FilePickerWithCallBack {

    /**
     * 判断是文件是否过大。
     * 具体上限 200M，如果文件大于 200M，
     * 1. Toast 失败提示；
     * 2. 返回true。
     */
    private fun isFileTooLarge(path: String): Boolean {
        val file = File(path)
        // The limit is 200 * 1024 * 1024 = 209,715,200 bytes, so a 210,000,000-byte file is
        // rejected. A missing path or a directory fails isFile and counts as not too large.
        if (file.isFile && file.length() > 200 * 1024 * 1024) {
            // The toast is shown only when a current context exists, but true is returned either
            // way.
            MyApplication.getCurrentContext()?.let {
                ToastUtils.showShortResource(R.string.text_file_is_too_large)
            }
            return true
        } else {
            return false
        }
    }

    /**
     * This runs when the object is first used, so appContext must already be set by then or the !!
     * throws.
     */
    private val mimeTypes = MimeTypes.create(MyApplication.appContext!!)

    fun openAudioRecorder(activity: FragmentActivity, callback: (String) -> Unit) {
        if (!PermissionUtils.hasPermissions(
                activity,
                *PermissionUtils.getStorageAllPermissions(),
                Manifest.permission.RECORD_AUDIO
            )
        ) {
            return
        }
        RecordAudioDialogFragment().also {
            // Converts the recorded File into its absolute path for the String callback.
            it.saveCallback = { file ->
                callback.invoke(file.absolutePath)
            }
            it.show(activity.supportFragmentManager, "")
        }
    }

    private fun attachCallbackFragment(
        activity: FragmentActivity,
        callback: CallbackFragment.Callback
    ): CallbackFragment {
        // Reuses an already attached fragment so repeated calls do not stack fragments. Because
        // setCallback replaces the previous callback, only the latest request's handler receives
        // results.
        var callbackFragment =
            activity.supportFragmentManager.findFragmentByTag(CallbackFragment.TAG) as? CallbackFragment
        callbackFragment = callbackFragment ?: CallbackFragment.create().also {
            val tag = CallbackFragment.TAG
            // commitNow attaches the fragment synchronously, so it can start an activity for a
            // result right after this returns.
            activity.supportFragmentManager.beginTransaction().add(it, tag).commitNow()
        }
        callbackFragment.setCallback(callback)
        return callbackFragment
    }

    fun openCamera(
        activity: FragmentActivity,
        canPicture: Boolean,
        canVideo: Boolean,
        callback: (String) -> Unit
    ) {
        mutableListOf(
            Manifest.permission.CAMERA,
            *PermissionUtils.getStorageAllPermissions()
        ).let {
            // RECORD_AUDIO is required only when video capture is allowed.
            if (canVideo) {
                it.add(Manifest.permission.RECORD_AUDIO)
            }
            it
        }.also {
            if (!PermissionUtils.hasPermissions(activity, *it.toTypedArray())) {
                // This returns from openCamera itself, because also is inlined.
                return
            }
        }

        val requestCode = 520
        CameraResultHandler(requestCode, activity, callback).let {
            attachCallbackFragment(activity, it)
        }.startActivityForResult(
            Intent(activity, TakeCameraActivity::class.java)
                .apply {
                    // TakeCameraActivity reads these keys to decide which capture modes to offer.
                    putExtra("keyIsCanPicture", canPicture)
                    putExtra("keyIsCanVideo", canVideo)
                },
            requestCode
        )
    }

    /**
     * 打开文件选择器，只是支持显示指定后缀的文件。
     */
    fun showFileChooser(
        activity: FragmentActivity,
        supportedExtension: List<String>?,
        callback: (String) -> Unit
    ) {
        PermissionUtils.hasPermissions(activity, *PermissionUtils.getStorageAllPermissions())
            .also {
                if (!it) return
            }
        Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            // 对文件类型进行过滤
            supportedExtension?.map { mimeTypes.getMimeType(".$it") }?.toTypedArray()?.let {
                putExtra(Intent.EXTRA_MIME_TYPES, it)
            }
            //是否允许多选
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        }.let {
            val fileRequestCode = 521
            attachCallbackFragment(activity, object : CallbackFragment.Callback {
                override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
                    if (requestCode == fileRequestCode && resultCode == Activity.RESULT_OK) {

                        // Only files that CompressChecker marks for compression go through Luban.
                        // Every other file, whether a supported image or not, is passed on
                        // unchanged.
                        val forRealFile: (String) -> Unit = { path ->
                            if (CompressChecker.needCompress(activity, path)) {
                                Luban.with(activity)
                                    .load(path)
                                    .ignoreBy(300)
                                    .filter {
                                        /**
                                         * gif不压缩，节省时间
                                         */
                                        !TextUtils.isEmpty(it) && !it.toLowerCase().endsWith(".gif")
                                    }

                                    .setCompressListener(FallbackCompressCallback(activity, callback, path))
                                    .launch()
                            } else if (CompressChecker.isSupportedImage(activity, path)) {
                                callback.invoke(path)
                            } else {

                                callback.invoke(path)
                            }
                        }

                        // With no data Uri in the result, nothing happens and the callback is
                        // never invoked.
                        resultIntent?.data?.let { uri ->
                            var realFile: String?
                            try {
                                // 根据文件URI获取本地文件地址
                                realFile = UriPathUtils.getFilePath(activity, uri)
                            } catch (e: Exception) {
                                realFile = null
                            }
                            // When the Uri cannot be resolved to a readable path, the content is
                            // copied to a temp file. If that copy returns null, a long toast is
                            // shown and realFile stays null, which ends the flow.
                            if (realFile.isNullOrEmpty() || !File(realFile).canRead()) {
                                CompressChecker.copyUriToTempFile(activity, uri).let {
                                    if (it == null) {
                                        val text = "无权限读取该文件，请打开文件目录选择它"
                                        realFile = null
                                        Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
                                    } else {
                                        realFile = it.absolutePath
                                    }
                                }
                            }
                            with(this@FilePickerWithCallBack) {
                                realFile?.apply {
                                    // Oversized files are dropped here after the toast in
                                    // isFileTooLarge, so the callback is never invoked for them.
                                    if (!isFileTooLarge(
                                            realFile!!
                                        )
                                    ) {
                                        forRealFile(realFile!!)
                                    }
                                }
                            }

                        }
                    }
                }
            }).startActivityForResult(
                it,
                fileRequestCode
            )
        }
    }

    private class CameraResultHandler(
        val expectedRequestCode: Int,
        private val activity: FragmentActivity,
        private val callback: (String) -> Unit
    ) :
        CallbackFragment.Callback {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == expectedRequestCode && resultCode == Activity.RESULT_OK) {
                // These keys are expected from TakeCameraActivity. Either one, or both, may be
                // present.
                val picData = data?.getStringExtra("keyPicData")
                val videoData = data?.getStringExtra("keyVideoData")
                // A picture is compressed before it is delivered, while a video path is passed
                // straight to the callback. If both are present, the callback may run twice.
                if (!picData.isNullOrEmpty()) {
                    CompressCallback(activity, callback).let {
                        Luban.with(activity)
                            .load(picData)
                            .ignoreBy(300)
                            .filter {
                                /**
                                 * gif不压缩，节省时间
                                 */
                                !TextUtils.isEmpty(it) && !it.toLowerCase().endsWith(".gif")
                            }

                            .setCompressListener(it)
                            .launch()
                    }
                }
                if (!videoData.isNullOrEmpty()) {
                    callback.invoke(videoData)
                }
            }
        }

        /**
         * Shows the loading dialog for a camera picture's compression and delivers the compressed
         * path. onError only dismisses the dialog, so a failed compression gives the caller no
         * path at all.
         */
        private class CompressCallback(
            private val activity: FragmentActivity,

            private val callback: (String) -> Unit
        ) : OnCompressListener {
            override fun onStart() {
                LoadingManager.getInstance().show(activity)
            }

            override fun onSuccess(file: File) {
                callback.invoke(file.absolutePath)
                LoadingManager.getInstance().dismiss()
            }

            override fun onError(e: Throwable?) {
                LoadingManager.getInstance().dismiss()
            }

        }

    }

    /**
     * Compression listener for chooser files. It remembers the original path so that on error the
     * uncompressed file is still delivered, and the loading dialog is dismissed in every outcome.
     */
    private class FallbackCompressCallback(
        val activity: FragmentActivity,

        val callback: (String) -> Unit,
        val path: String
    ) :
        OnCompressListener {
        override fun onError(e: Throwable?) {
            callback.invoke(path)
            LoadingManager.getInstance().dismiss()
        }

        override fun onSuccess(file: File) {
            // The callback runs before the dialog is dismissed, so any work it does synchronously
            // happens while loading is still shown.
            callback.invoke(file.absolutePath)
            LoadingManager.getInstance().dismiss()
        }

        override fun onStart() {
            LoadingManager.getInstance().show(activity)
        }

    }
}
