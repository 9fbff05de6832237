/*
 * Opens a full-screen camera that returns one photo or video to the caller. The keyIsCanPicture
 * and keyIsCanVideo extras choose the capture modes. The listener saves a photo through
 * BitmapFileUtil or takes the recorded video path, puts it in the result Intent as keyPicData or
 * keyVideoData, and finishes. jCameraView is assigned in onCreate and then follows the activity's
 * onPause and onResume.
 */
package droidninja.filepicker

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.cjt2325.cameralibrary.JCameraView

import droidninja.filepicker.utils.BitmapFileUtil

class TakeCameraActivity : AppCompatActivity() {

    companion object

    private lateinit var jCameraView: JCameraView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_camera)
        hideSystemUi()
        initCamera()
    }

    private fun hideSystemUi() {
        val decorView = window.decorView
        // Hides the status and navigation bars; the sticky immersive flag lets a swipe show them
        // briefly before they hide again.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    private fun initCamera() {

        val isCanPicture = intent?.getBooleanExtra("keyIsCanPicture", true) ?: true
        // Missing extras mean picture only. Both flags false also ends in capture only, because
        // that is the final else.
        val isCanVideo = intent?.getBooleanExtra("keyIsCanVideo", false) ?: false

        // 259: picture and video, 258: video only, 257: picture only
        val features =
            if (isCanPicture && isCanVideo) JCameraView.BUTTON_STATE_BOTH else if (isCanVideo) JCameraView.BUTTON_STATE_ONLY_RECORDER else JCameraView.BUTTON_STATE_ONLY_CAPTURE

        jCameraView = findViewById(R.id.jcameraview)
        //设置视频保存路径
        jCameraView.setSaveVideoPath(
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath
        )
        //设置只能录像或只能拍照或两种都可以
        BitmapFileUtil.saveDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath
        // saveDir is shared state set before any picture is taken, so saveBitmap in the listener
        // writes into the app's external Pictures directory. Both paths are null when external
        // storage is unavailable.
        jCameraView.setFeatures(features)

        //设置视频质量
        jCameraView.setMediaQuality(1600000)

        //JCameraView监听
        jCameraView.setJCameraLisenter(object : CameraResultListener {
            override fun onPictureTaken(bitmap: Bitmap?) {
                val picData = BitmapFileUtil.saveBitmap("Camera", bitmap)
                val intent = Intent()
                // The extra carries saveBitmap's return value, not the bitmap itself.
                intent.putExtra("keyPicData", picData)
                setResult(RESULT_OK, intent)
                finish()
            }

            override fun onVideoRecorded(url: String?, firstFrame: Bitmap?) {
                val intent = Intent()
                intent.putExtra(
                    "keyVideoData",
                    url
                )
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        // Both side buttons close without setResult, so the caller receives RESULT_CANCELED and no
        // data.
        jCameraView.setLeftClickListener {finish()}
        jCameraView.setRightClickListener {finish()}
    }

    override fun onPause() {
        super.onPause()
        // Safe to use because onCreate always assigns jCameraView before the first onResume.
        jCameraView.onPause()
    }

    override fun onResume() {
        super.onResume()
        jCameraView.onResume()
    }
}
