/*
 * Turns named requests from the web page into native album, file, camera, audio-recorder and
 * preview screens, and sends picked files back through JsCallbackProcess. handleMessage looks the
 * request's func up in a name-to-handler map and posts the work to the main thread. There,
 * checkPermission shows a tips dialog and requests the permissions that name needs, and runs the
 * handler only if they are granted. Album picks compress images and keep videos as they are, then
 * reassemble everything in selection order before one list upload; single picks upload one file.
 * The class observes the activity lifecycle so RxPermissions subscriptions are disposed on
 * destroy.
 */
package com.meltatec.android.jswebview.processpick

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meltatec.android.PreviewFileActivity
import com.meltatec.android.R
import com.meltatec.android.activity.PreviewTxtActivity
import com.meltatec.android.model.GlideEngineModel
import com.meltatec.android.model.WebModel
import com.meltatec.android.utlis.FilePickerWithCallBack
import com.meltatec.android.view.X5WebView
import droidninja.filepicker.PreviewVideoActivity
import java.io.File
import java.util.Locale
import kotlin.math.min
import top.zibin.luban.Luban
import com.huantansheng.easyphotos.callback.SelectCallback
import droidninja.filepicker.audio.AudioPreviewDialogFragment
import top.zibin.luban.OnCompressListener
import io.reactivex.disposables.CompositeDisposable
import loading.LoadingManager
import bridge.JsProcess
import com.meltatec.android.utlis.PermissionBuilderFactory
import com.meltatec.android.utlis.PermissionRequests
import com.meltatec.android.utlis.dialog.PermissionTipsDialogFragment
import com.meltatec.android.utlis.PermissionUtils
import com.meltatec.android.utlis.ToastUtils
import com.huantansheng.easyphotos.EasyPhotos
import com.tbruyelle.rxpermissions2.RxPermissions
class JsPickFileProcess @JvmOverloads constructor(
    private val activity: FragmentActivity,
    private val webView: X5WebView = X5WebView(activity)
) : JsProcess {

    /**
     * Passed to the album builder so camera captures taken inside the album can be shared as
     * content URIs; it has to match a FileProvider authority the app declares.
     */
    private val fileProviderAuthority = "com.meltatec.android.file.provider"
    /**
     * Every handler is posted here, so pickers and dialogs start on the UI thread whichever thread
     * calls handleMessage.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Tokens looked for in pickTypes by takeCamera to enable photo and/or video capture.
     */
    private val picType = "pic"
    private val videoType = "video"
    /**
     * Holds only the RxPermissions subscriptions made by requestPermission; onDestroy disposes
     * them.
     */
    private val disposables  = CompositeDisposable()
    /**
     * Keys are the func names the page sends; the same strings drive checkPermission, where the
     * three preview names fall to its else branch and need no permission.
     */
    private val functionHandlers = mapOf(
        "getPhotoVideo" to ::pickAlbum,
        "pickFile" to ::pickFile,
        "takePhotoVideo" to ::takeCamera,
        "recordAudio" to ::openAudioRecord,
        "previewAudio" to ::previewAudio,
        "previewVideo" to ::previewVideo,
        "previewFile" to ::previewFile)
    /**
     * Shares the activity and web view, and delivers single files or ordered lists back to the
     * page.
     */
    private val callbackProcess = JsCallbackProcess(activity, webView)

    init {
        // Registration is what makes onDestroy run on ON_DESTROY.
        activity.lifecycle.addObserver(this)
    }

    private fun pickAlbum(webModel: WebModel) {
        // -1 means the page gave no limit, which fails the > 0 checks below.
        val maxImageCount = webModel.params?.maxCountOfImage ?: -1
        val maxVideoCount = webModel.params?.maxCountOfVideo ?: -1
        val maxCountTotal = webModel.params?.maxCountTotal
        // Example: 3 images and 2 videos give 5; with maxCountTotal 4 the mixed branch calls
        // setCount(min(5, 4)) = 4.
        val totalCount = maxImageCount + maxVideoCount
        val builder =
            EasyPhotos.createAlbum(activity, false, false, GlideEngineModel.getInstance())
                .setVideo(true).setPuzzleMenu(false).setGif(false).setVideoMaxSecond(300).setFileProviderAuthority(fileProviderAuthority)
        if (maxVideoCount > 0 && maxImageCount > 0) {
            builder.complexSelector(false, maxVideoCount, maxImageCount)
            maxCountTotal?.let {
                //同时选取图片和视频，根据传入的数量限制的计算
                builder.setCount(min(totalCount, it))
            }
        } else if (maxVideoCount > 0) {//只能选视频
            builder.onlyVideo()
            builder.setCount(maxVideoCount)
        } else if (maxImageCount > 0) {//只能选图片
            builder.setVideo(false)
            builder.setCount(maxImageCount)
        } else {//没有设置选取内容
            // Neither limit is positive, so the album allows both kinds up to maxCountTotal, or 9
            // when that is also absent.
            builder.setCount(maxCountTotal ?: 9)
        }
        builder.start(object : SelectCallback() {
            override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                // Stays visible until checkDone sees every selected file accounted for.
                LoadingManager.getInstance().show(activity)
                val allFiles = photos.map { File(it.path) }
                val imgList = ArrayList<File>()
                val videoList = ArrayList<File>()
                photos.forEach {
                    // A photo whose type is null or lacks "image" goes to videoList and is
                    // uploaded uncompressed.
                    if (it.type?.contains("image") == true) {
                        imgList.add(File(it.path))
                    } else {
                        videoList.add(File(it.path))
                    }
                }
                // Keyed by position in allFiles, so asynchronous compression results still come
                // out in the user's selection order.
                val resultArrayMap = HashMap<Int, File>()
                // Counts failures as well as successes, so one failed compression cannot stall the
                // upload.
                var compressCount = 0
                fun checkDone() {
                    if (compressCount == allFiles.size) {
                        // Failed positions have no entry and are dropped, so the uploaded list can
                        // be shorter than the selection.
                        val resultList = allFiles.indices.map { resultArrayMap[it] }.filterNotNull()
                        LoadingManager.getInstance().hide()
                        callbackProcess.uploadFileList(resultList, webModel)
                    }
                }

                fun saveAndCheck(file: File?, index: Int) {
                    ++compressCount
                    file?.let {
                        resultArrayMap[index] = it
                    }
                    checkDone()
                }
                if (imgList.isNotEmpty()) {
                    // original positions of the images, consumed in the order the results arrive
                    val fileIndexList = imgList.mapTo(ArrayList()) { i -> allFiles.indexOf(i) }
                    // Files below the 300 threshold are left uncompressed, and the filter keeps
                    // blank and .gif paths out of compression.
                    Luban.with(activity).load(imgList).ignoreBy(300)
                        .filter { path ->
                            !TextUtils.isEmpty(path) && !path.lowercase(Locale.getDefault())
                                .endsWith(".gif")
                        }.setCompressListener(object : OnCompressListener {
                            override fun onStart() {}
                            override fun onSuccess(file: File) {
                                // Relies on results arriving in the order the images were loaded;
                                // the head of fileIndexList is the slot for this result.
                                saveAndCheck(file, fileIndexList[0])
                                fileIndexList.removeAt(0)
                            }

                            override fun onError(throwable: Throwable) {
                                // Counted but not stored, so that image is missing from the final
                                // list.
                                saveAndCheck(null, fileIndexList[0])
                                fileIndexList.removeAt(0)
                            }
                        }).launch()
                }
                // Videos are counted at once; with no images, the last video triggers checkDone
                // inside this loop.
                videoList.forEach {
                    saveAndCheck(it, allFiles.indexOf(it))
                }
            }

            // Cancelling sends nothing back to the page.
            override fun onCancel() {

            }
        })
    }

    private fun pickFile(webModel: WebModel) {
        val pickTypes: List<String>? = webModel.params?.pickTypes
        // A null pickTypes is passed straight to the chooser.
        FilePickerWithCallBack.showFileChooser(activity, pickTypes) { filePath ->
            val file = File(filePath)
            deliverFile(file, webModel)
        }
    }

    private fun previewAudio(webModel: WebModel) {
        // Without a url nothing is shown; a missing size becomes an empty string.
        val url = webModel.params?.url ?: return
        val fileSize = webModel.params?.fileSize ?: ""
        val previewDialog: AudioPreviewDialogFragment = AudioPreviewDialogFragment.newInstance(url, fileSize)
        previewDialog.show(activity.supportFragmentManager, "")
    }

    private fun previewFile(webModel: WebModel) {
        val params = webModel.params
        val url = params?.url ?: return
        // url, fileName and fileSize are all required; if any is absent the call returns silently.
        val fileName = params.fileName ?: return
        val fileSize = params.fileSize ?: return
        // Takes the text after the last dot, or "" when there is none: "notes.TXT" opens the text
        // viewer, while "readme" and "a.pdf" go to PreviewFileActivity.
        if ("txt".equals(fileName.substringAfterLast(".", ""), ignoreCase = true)) {
            val intent = Intent(activity, PreviewTxtActivity::class.java)
            intent.putExtra("fileUrl", url)
            intent.putExtra("fileName", fileName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } else {
            PreviewFileActivity.start(activity, url, fileName, fileSize)
        }
    }

    private fun previewVideo(webModel: WebModel) {
        val url = webModel.params?.url ?: return
        val intent = Intent(activity, PreviewVideoActivity::class.java)
        intent.putExtra("videoUrl", url)
        activity.startActivity(intent)
        // Zero animations make the video screen appear without a transition.
        activity.overridePendingTransition(0, 0)
    }

    private fun takeCamera(webModel: WebModel) {
        // Without pickTypes the camera is not opened. Example: ["pic"] enables photo only, while
        // ["pic","video"] enables both.
        val pickTypes: List<String> = webModel.params?.pickTypes ?: return
        FilePickerWithCallBack.openCamera(
            activity,
            pickTypes.contains(picType),
            pickTypes.contains(videoType)
        ) { filePath ->
            val file = File(filePath)
            deliverFile(file, webModel)
        }
    }

    /**
     * Returns true as soon as func is known, before permissions are asked; the real work happens
     * later on the main thread.
     */
    override fun handleMessage(webModel: WebModel): Boolean {
        val functionHandler = functionHandlers[webModel.func]
        if (functionHandler != null) {
            mainHandler.post { dispatchMessage(webModel, functionHandler) }
            return true
        }
        return false
    }

    private fun dispatchMessage(webModel: WebModel, functionHandler: (WebModel) -> Unit) {
        // On denial the handler is skipped and the page gets no reply.
        checkPermission(webModel.func) { isGranted ->
            if (isGranted) {
                functionHandler(webModel)
            }
        }
    }

    /**
     * Takes numeric codes instead of func names and is not on the handleMessage path; 0 and 1
     * share storage permissions, 5 asks for location, 6 asks for camera only.
     */
    fun requestPermission(func: Int, context: FragmentActivity, listener: (Boolean) -> Unit) {
        var tip = ""
        var tipDetail = ""
        var permissions: List<String> = ArrayList()
        when (func) {
            0, 1 -> {
                tip = context.getString(R.string.permission_storage_title)
                tipDetail = context.getString(R.string.permission_storage_msg)
                permissions = PermissionUtils.getStorageAllPermissions().toList()
            }
            2 -> {
                tip = context.getString(R.string.permission_camera_title)
                tipDetail = context.getString(R.string.permission_camera_msg)
                permissions = listOf(
                    Manifest.permission.CAMERA,
                    *PermissionUtils.getStorageAllPermissions()
                )
            }
            3 -> {
                tip = context.getString(R.string.permission_mic_title)
                tipDetail = context.getString(R.string.permission_mic_msg)
                permissions = listOf(
                    Manifest.permission.RECORD_AUDIO,
                    *PermissionUtils.getStorageAllPermissions()
                )
            }
            4 -> {
                tip = context.getString(R.string.customer_permission_title)
                tipDetail = context.getString(R.string.customer_permission_msg)
                permissions = listOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    *PermissionUtils.getStorageAllPermissions()
                )
            }
            5 -> {
                tip = context.getString(R.string.description_title_location)
                tipDetail = context.getString(R.string.description_detail_location)
                permissions =
                    listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            6 -> {
                tip = context.getString(R.string.permission_camera_title)
                tipDetail = context.getString(R.string.permission_camera_msg)
                permissions = listOf(Manifest.permission.CAMERA)
            }
            else -> {
                // Unknown codes show a short toast and report success without asking for anything.
                ToastUtils.showShortText("未定义")
                listener.invoke(true)
                return
            }
        }
        val tipsDialog = PermissionTipsDialogFragment.newInstance(tip, tipDetail)
        tipsDialog.show(context.supportFragmentManager, null)
        // requestEach emits once per permission, so the listener and dismiss can run several times
        // for one request.
        disposables.add(RxPermissions(context).requestEach(*permissions.toTypedArray())
            .subscribe { permission ->
                if (permission.granted) {
                    tipsDialog.dismiss()
                    listener.invoke(true)
                } else {
                    // The rationale flag is false after a permanent denial, so that case sends the
                    // user to the app settings instead of just showing a toast.
                    if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.showShortText(context.getString(R.string.text_rejectApply))
                        tipsDialog.dismiss()
                        listener.invoke(false)
                    } else {
                        PermissionUtils.openSettings(context)
                        tipsDialog.dismiss()
                        listener.invoke(false)
                    }
                }
            })
    }

    /**
     * Chooses the permissions and dialog text from the page's func name.
     */
    private fun checkPermission(func: String, listener: (isGranted: Boolean) -> Unit) {
        var tip = ""
        var tipDetail = ""
        var permissions: List<String> = ArrayList()
        when (func) {
            "pickFile", "getPhotoVideo" -> {
                tip = activity.getString(R.string.permission_storage_title)
                tipDetail = activity.getString(R.string.permission_storage_msg)
                permissions = PermissionUtils.getStorageAllPermissions().toList()
            }
            "takePhotoVideo" -> {
                tip = activity.getString(R.string.permission_camera_title)
                tipDetail = activity.getString(R.string.permission_camera_msg)
                // Audio is requested with the camera because takePhotoVideo may record video.
                permissions = listOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    *PermissionUtils.getStorageAllPermissions()
                )
            }
            "recordAudio" -> {
                tip = activity.getString(R.string.permission_mic_title)
                tipDetail = activity.getString(R.string.permission_mic_msg)
                permissions = listOf(
                    Manifest.permission.RECORD_AUDIO,
                    *PermissionUtils.getStorageAllPermissions()
                )
            }
            else -> {
                // Functions outside the listed names, such as the previews, are granted at once
                // and no dialog is shown.
                listener.invoke(true)
                return
            }
        }
        val tipsDialog = PermissionTipsDialogFragment.newInstance(tip, tipDetail)
        tipsDialog.show(activity.supportFragmentManager, null)
        // One combined callback reports the overall result; the granted and denied lists are not
        // used here.
        PermissionRequests.request(
            PermissionBuilderFactory.with(activity)
                .permission(permissions)
        ){ isGranted, grantedList, deniedList ->
            listener.invoke(isGranted)
            tipsDialog.dismiss()
        }
    }

    private fun openAudioRecord(webModel: WebModel) {
        FilePickerWithCallBack.openAudioRecorder(activity) { filePath ->
            val file = File(filePath)
            deliverFile(file, webModel)
        }
    }

    private fun deliverFile(file: File, webModel: WebModel) {
         // Single-file results from the file chooser, camera and recorder all go through this
         // upload path.
         callbackProcess.uploadFile(file, webModel)
    }

    /**
     * Left empty: requests arrive through handleMessage, not through this JavaScript entry point.
     */
    @JavascriptInterface
    override fun postMessage(msg: String) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Only requestPermission subscriptions are tracked; pending album compression and
        // checkPermission requests are not cancelled here.
        disposables.dispose()
    }
}
