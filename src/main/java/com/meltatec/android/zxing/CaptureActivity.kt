/*
 * The whole screen is one DecoratedBarcodeView, and onCreate arms a single decode. The camera runs
 * from onResume, once the camera permission is held, until onPause. Each decoded code goes to
 * handleVoucherCode, which subclasses override to keep scanning through restartScan instead of
 * finishing.
 */
package com.meltatec.android.zxing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * The scanner (zxing-android-embedded's decorated barcode view). Started for result (request code
 * 1) by the JS bridge; one decoded text goes back as the extra "result", with the "callBack" extra
 * it was started with. Subclasses (VoucherVerificationActivity) take each code in
 * [handleVoucherCode] instead and call [restartScan] for the next one.
 */
open class CaptureActivity : AppCompatActivity() {
    lateinit var barcodeView: DecoratedBarcodeView

    /**
     * decodeSingle stops after one result, so every further scan must arm it again, as restartScan
     * does.
     */
    private val callback = BarcodeCallback { result -> handleVoucherCode(result.text) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        barcodeView = DecoratedBarcodeView(this)
        setContentView(barcodeView)
        // Decoding is armed here, but the camera starts only in onResume.
        barcodeView.decodeSingle(callback)
    }

    /** A decoded code: sent back to the starter as "result". */
    open fun handleVoucherCode(code: String?) {
        val data = Intent().putExtra("result", code ?: "")
        // callBack is echoed back only when the starter supplied one.
        intent.getStringExtra("callBack")?.let { data.putExtra("callBack", it) }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /** Scans for the next code. */
    fun restartScan() {
        barcodeView.decodeSingle(callback)
        // resume is called as well, so the preview runs for the newly armed decode.
        barcodeView.resume()
    }

    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume()
        } else {
            // Without the permission the camera stays off, and the user's answer comes to
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != CAMERA_REQUEST) return
        // An empty result array or a refusal closes the scanner without setting a result, so the
        // starter gets RESULT_CANCELED.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) barcodeView.resume() else finish()
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera whenever the screen leaves the foreground.
        barcodeView.pause()
    }

    /**
     * Keys the barcode view consumes never reach the activity's default key handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)

    companion object {
        private const val CAMERA_REQUEST = 2
    }
}
