package droidninja.filepicker

import android.graphics.Bitmap
import com.cjt2325.cameralibrary.listener.JCameraListener

/** The camera view's listener under the names TakeCameraActivity uses. */
interface CameraResultListener : JCameraListener {
    fun onPictureTaken(bitmap: Bitmap?)
    fun onVideoRecorded(url: String?, firstFrame: Bitmap?)

    override fun captureSuccess(bitmap: Bitmap?) = onPictureTaken(bitmap)
    override fun recordSuccess(url: String?, firstFrame: Bitmap?) = onVideoRecorded(url, firstFrame)
}
