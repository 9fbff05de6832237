/*
 * Shows a text file given by URL. onCreate reads the URL and title from the intent and sets up the
 * web view. initData then downloads the file through FileReader while a loading indicator shows,
 * and loads the local copy into the web view. The local path is kept in localPath so the
 * right-corner button can pass the same file to another app; until the download finishes, that
 * button does nothing. Download subscriptions are held in disposables and cleared once the screen
 * is finishing.
 */
package com.meltatec.android.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.meltatec.android.R
import com.meltatec.android.view.CrowView
import com.meltatec.android.view.RightCornerView
import com.meltatec.android.view.X5WebView
import java.io.File
import com.meltatec.android.utlis.ActivityStack
import io.reactivex.disposables.CompositeDisposable
import loading.LoadingManager
import com.meltatec.android.utlis.FileReader
import com.meltatec.android.utlis.MimeTypes
import com.meltatec.android.utlis.StatusBarUtil

// 预览txt文件
class PreviewTxtActivity : AppCompatActivity() {
    private var fileUrl: String? = null
    private var fileName: String? = null
    private var localPath: String? = null

    private val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.requireInstance().pushActivity(this)

        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)

        setContentView(R.layout.activity_preview_txt)

        fileUrl = intent.getStringExtra("fileUrl")
        fileName = intent.getStringExtra("fileName")

        // Without a URL there is nothing to load, so the screen closes before any view setup; the
        // early return also keeps the fileUrl!! in initData from running on null.
        if(fileUrl.isNullOrEmpty()) {
            finish()
            return
        }

        findViewById<TextView>(R.id.tv_title).text = fileName

        findViewById<X5WebView>(R.id.webView).apply {
            webViewClient = PreviewWebViewClient()
            webChromeClient = PreviewWebChromeClient()
            settings.allowFileAccess = true
        }

        initData()
        initListeners()
    }

    private fun initData() {
        LoadingManager.getInstance().show(this)
        FileReader.readFile(
            fileUrl!!, fileName ?: "", { localFilePath ->
                LoadingManager.getInstance().hide()
                // Kept for openFile, which does nothing while this is still null or empty.
                localPath = localFilePath
                // Load the downloaded local file into the web view
                if(!localFilePath.isNullOrEmpty()) {
                    findViewById<X5WebView>(R.id.webView).loadUrl("file://${localFilePath}")
                }
            }, {

            }, this, disposables
        )
    }

    override fun onPause() {
        super.onPause()
        // Disposing only when finishing lets the download keep running while the screen is merely
        // paused.
        if (isFinishing) {
            disposables.dispose()
        }
    }

    private fun initListeners() {
        findViewById<CrowView>(R.id.iv_back).setOnItemSelectListener { closeScreen() }
        findViewById<RightCornerView>(R.id.iv_right).setOnItemSelectListener {
            openFile()
        }
    }

    private fun startChooser(uri: Uri) {
        val mimeType = MimeTypes.getMimeType(this, fileName)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, mimeType)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The chooser opens only if at least one installed app handles this type; otherwise the
        // tap has no effect.
        val activities = packageManager.queryIntentActivities(intent, 0)
        if (activities.isNotEmpty()) {
            val chooserIntent = Intent.createChooser(intent, "选择应用程序")
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant is set on the chooser as well, so the app picked from it can open the
            // URI.
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(chooserIntent)
        }
    }

    private fun openFile() {
        if (!localPath.isNullOrEmpty()) {
            val file = File(localPath!!)
            // On Android N and later the file goes out as a FileProvider content URI with
            // authority packageName + ".file.provider"; older versions get a plain file URI.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                { FileProvider.getUriForFile(this, this.packageName + ".file.provider", file) }()
            } else {
                { Uri.fromFile(file) }()
            }
            startChooser(uri)
        }
    }

    private fun closeScreen() {
        finish()
    }
}
