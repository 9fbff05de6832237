/*
 * Shows one remote file's icon, name and size, downloads it on request, and hands the local copy
 * to other apps for viewing. start packs the URL, name and size into the launching intent, and
 * initView reads them back, looks up an existing local copy and calls updateViews. localPath is
 * the shared state: null or empty means no local copy yet, and the download's success callback
 * fills it in and refreshes the buttons. Opening builds a content URI on Android N and later, or a
 * file URI before that, then either targets one fixed external activity or offers a system
 * chooser.
 */
package com.meltatec.android

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import com.meltatec.android.base.BaseActivity
import droidninja.filepicker.FilePickerConst.FILE_TYPE
import kotlinx.android.synthetic.main.activity_preview_file.*
import java.io.File
import com.meltatec.android.utlis.FileReader
import com.meltatec.android.utlis.FileUtils
import com.meltatec.android.utlis.MimeTypes
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.ToastUtils
class PreviewFileActivity : BaseActivity() {

    companion object {
        /**
         * The size travels as a string and is parsed back to a Long in initView.
         */
        fun start(context: Context, fileUrl: String, fileName: String, fileSize: String) {
            Intent(context, PreviewFileActivity::class.java).let {
                it.putExtra("fileUrlKey", fileUrl)
                it.putExtra("fileNameKey", fileName)
                it.putExtra("fileSizeKey", fileSize)
                context.startActivity(it)
            }
        }
    }

    private lateinit var fileUrl: String
    private lateinit var fileName: String
    /**
     * Shown under the name; stays 0 when the size extra is missing or not numeric.
     */
    private var fileSize: Long = 0
    private var localPath: String? = null
    private var fileType: FILE_TYPE = FILE_TYPE.UNKNOWN

    override fun setLayoutId() = R.layout.activity_preview_file

    override fun initData() {
        iv_back.setOnClickListener { onBackClick(it) }
        tv_download.setOnClickListener { startDownload(it) }
        tv_open_with_wps.setOnClickListener { openWithWps(it) }
        tv_open_with_other.setOnClickListener { openWithOther(it) }
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)

        // If the URL or name extra is missing, initView returns here, before the icon, labels and
        // button states are set.
        fileUrl = intent.getStringExtra("fileUrlKey") ?: return
        fileName = intent.getStringExtra("fileNameKey") ?: return
        // For example "2048" gives 2048, while "12 KB" fails toLongOrNull and falls back to 0.
        fileSize = intent.getStringExtra("fileSizeKey")?.toLongOrNull() ?: 0
        // A non-null result means a copy already exists, so updateViews shows the open buttons
        // instead of the download button.
        localPath = FileReader.getLocalPath(this, fileUrl, fileName)
        fileType = FileUtils.getFileType(fileName)

        iv_file_type.setImageResource(fileType.fileIconId)
        tv_file_name.text = fileName
        tv_file_size.text = getString(R.string.text_file_size).format(FileUtils.formatFileSize(fileSize))

        updateViews()

    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun startDownload(view: View) {
        // updateViews hides the bar again when the success callback runs.
        progress_bar.isVisible = true
        FileReader.download(fileUrl, fileName,
            {
                localPath = it
                updateViews()
            }, {
                // Progress values from the download go straight into the bar.
                progress_bar.progress = it
            }, this, compositeDisposable)
    }

    private fun openWithWps(view: View) {
        // The non-null assertion relies on updateViews showing this button only when localPath is
        // non-empty.
        val f = File(localPath!!)
        // From Android N, handing a raw file URI to another app throws FileUriExposedException, so
        // a FileProvider content URI with authority "<package>.file.provider" is used; that
        // authority must match the provider declared in the manifest.
        val contentUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "$packageName.file.provider", f)
        } else {
            Uri.fromFile(f)
        }

        openFile(contentUri)
    }

    private fun openWithOther(view: View) {
        val f = File(localPath!!)
        val contentUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "$packageName.file.provider", f)
        } else {
            Uri.fromFile(f)
        }

        openWithChooser(contentUri)
    }

    private fun createWpsIntent(contentUri: Uri): Intent? {
        Intent().let {
            it.action = Intent.ACTION_VIEW
            it.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2")
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            it.data = contentUri

            // With MATCH_DEFAULT_ONLY, an empty result means the explicit target cannot be
            // resolved, and null is returned so callers move on.
            val infos = packageManager.queryIntentActivities(
                it,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            if (infos.size > 0) {
                it.setPackage(this.packageName)
                return it
            }
            return null
        }
    }

    private fun createFallbackIntent(uri: Uri): Intent? {
        return null
    }

    private fun openFile(uri: Uri) {
        var success = false
        // The explicit intent is tried first; any exception from startActivity is swallowed so the
        // fallback still gets a chance.
        createWpsIntent(uri)?.let { intent ->
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                startActivity(intent)
                success = true
            } catch (e: Exception) {
            }
        }
        if (success) {
            return
        }
        createFallbackIntent(uri)?.let { intent ->
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                startActivity(intent)
                success = true
            } catch (e: Exception) {
            }
        }

        // The toast appears only when no intent was both built and started.
        if (!success) {
            ToastUtils.showShortText("open fail")
        }
    }

    /**
     * 打开
     */
    fun openWithChooser(uri: Uri) {
        // The MIME type comes from the file name so receiving apps can match by type.
        val type = MimeTypes.getMimeType(this,fileName)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, type)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val resInfoList = packageManager.queryIntentActivities(
            intent,
            0
        )
        // When no app handles this type, nothing starts and no message is shown.
        if (resInfoList.isNotEmpty()) {
            val chooser = Intent.createChooser(intent, "选择应用程序")
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant is also set on the chooser so the chosen app can read the content
            // URI.
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(chooser)
        }
    }

    private fun updateViews() {
        progress_bar.isVisible = false

        if (localPath.isNullOrEmpty()) {
            tv_download.isVisible = true
            tv_open_with_other.isVisible = false
            tv_open_with_wps.isVisible = false
        } else {
            tv_download.isVisible = false
            tv_open_with_other.isVisible = true
            tv_open_with_wps.isVisible = true
        }

        // Builds the same URI as the open actions and enables the button only when an open intent
        // can be built, so each refresh reflects what is currently installed.
        if (localPath == null) {
            tv_open_with_wps.isEnabled = false
        } else {
            val f = File(localPath!!)
            val contentUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, "$packageName.file.provider", f)
            } else {
                Uri.fromFile(f)
            }

            val openIntent = createWpsIntent(contentUri)
                ?: createFallbackIntent(contentUri)
            tv_open_with_wps.isEnabled = openIntent != null
        }


    }
}
