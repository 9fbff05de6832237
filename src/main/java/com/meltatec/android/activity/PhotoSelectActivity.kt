/*
 * Opens the system image picker, turns the chosen content or file URI into a filesystem path,
 * compresses that picture with Luban into a Luban folder on external storage, and stores the
 * compressed file as Base64 in SpHelper under "base64" before the activity closes. initView starts
 * the flow with openGallery. The picker result comes back through onActivityResult to
 * resolveImagePath and then compressImage, whose CompressCallback finishes the activity on success
 * or on failure. The nested photoselect companion holds a process-wide map, file map and list
 * shared with PhotoSelectLubanListener, which uploads each compressed picture of a multi-picture
 * batch.
 */
package com.meltatec.android.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.model.WebModel
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.view.X5WebView
import top.zibin.luban.OnCompressListener
import okhttp3.MultipartBody
import top.zibin.luban.Luban
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigDecimal
import java.util.Locale

class PhotoSelectActivity : BaseActivity() {
  /**
   * Request code passed to startActivityForResult in openGallery; onActivityResult ignores results
   * that carry any other code.
   */
  private val pickRequestCode = 2

  class photoselect {
    companion object {
      /**
       * Maps each uploaded multipart part to the server's reply text; its size is the count of
       * uploads that have succeeded so far in the batch, and the listener compares that count with
       * the batch size.
       */
      val partUrls = HashMap<MultipartBody.Part, String>()

      /**
       * Compressed files keyed by their source path, filled in by the listener each time a
       * compression succeeds.
       */
      val fileMap: HashMap<String, File> = HashMap()

      /**
       * JSON strings of uploaded pictures, one per successful reply, joined and handed to the page
       * once the batch is complete.
       */
      val pathList = ArrayList<String>()
      /**
       * The listener sets this to its success marker only when the last picture of a batch is
       * uploaded, and its onComplete reads it to decide whether to clean up.
       */
      var status = ""

      // Compresses every picture; each compressed file is then uploaded by the listener
      fun compressAndUpload(
        context: Context?,
        listpath: ArrayList<String>,
        view: X5WebView?,
        webModel: WebModel
      ) {
        Log.i("压缩前的顺序列表", listpath.toString())
        // Each path gets its own Luban job and its own listener holding the full list, so any
        // listener can tell when the last upload has come back.
        for (path in listpath) {
          Log.i("开始压缩的顺序", path)
          Luban.with(context)
            .load(path)
            .ignoreBy(100)
            .setCompressListener(
              PhotoSelectLubanListener(
                context,
                path,
                listpath,
                webModel,
                view
              )
            )
            .launch()
        }
        fileMap.clear()
        partUrls.clear()
        pathList.clear() // results of an earlier batch that did not finish
      }
    }
  }

  override fun setLayoutId(): Int {
    return R.layout.activity_photo_select
  }

  override fun initData() {}
  override fun initView() {
    openGallery()
  }


  /**
   * The size comes from FileInputStream.available(); a missing or unreadable file leaves it at 0,
   * which formats as "0.0KB".
   */
  fun getFileSizeText(filePath: String): String {
    val file = File(filePath)
    var fis: FileInputStream
    var size = 0
    try {
      fis = FileInputStream(file)
      size = fis.available()
      fis.close()
    } catch (e: FileNotFoundException) {
      e.printStackTrace()
    } catch (e: IOException) {
      e.printStackTrace()
    }
    return formatSize(size.toLong())
  }
  @SuppressLint("ObsoleteSdkInt")
  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)
    // Only a successful pick that carries data goes on; a cancelled picker leaves the activity
    // open with nothing further to do.
    if (requestCode == pickRequestCode && resultCode == RESULT_OK && intent != null) {
      resolveImagePath(intent)
    }
  }

  // 格式化文件大小
  fun formatSize(size: Long): String {
    val formatFileSize: String
    // Both divisions round up to two decimals. For example, 2,621,440 bytes gives 2.5 and prints
    // "2.5MB", while exactly 1,048,576 bytes gives 1.0, which is not above 1, so it falls to the
    // KB branch and prints "1024.0KB".
    val mb = BigDecimal(size)
      .divide(BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_UP)
      .toFloat()
    formatFileSize = if (mb > 1) {
      "${mb}MB"
    } else {
      "${BigDecimal(size)
        .divide(BigDecimal(1024), 2, BigDecimal.ROUND_UP)
        .toFloat()}" + "KB"
    }
    return formatFileSize
  }

  /**
   * Returns the DATA column (a file path) of the first row the query matches, or null when the
   * query yields no cursor or no rows.
   */
  fun getDataColumn(uri: Uri, selection: String?): String? {
    var path: String? = null
    val cursor = contentResolver.query(uri, null, selection, null, null)
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
      }
      cursor.close()
    }
    return path
  }

  /**
   * Each read builds the path from the external storage root and calls mkdirs, so Luban is given a
   * folder to write into.
   */
  val saveDir: String
    get() {
      val dir = Environment.getExternalStorageDirectory().toString() + "/Luban/"
      File(dir).mkdirs()
      return dir
    }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  fun resolveImagePath(intent: Intent) {
    var path: String? = null
    val uri = intent.data!!
    if (DocumentsContract.isDocumentUri(this, uri)) {
      val docId = DocumentsContract.getDocumentId(uri)
      if ("com.android.providers.media.documents" == uri.authority) {
        // A media document id has the form type:number, e.g. "image:42", so index 1 is "42" and
        // the selection becomes "_id=42" against the external images table.
        val id = docId.split(":").toTypedArray()[1]
        val selection = MediaStore.Images.Media._ID + "=" + id
        path = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
      } else if ("com.android.providers.downloads.documents" == uri.authority) {
        // Recent Android prefixes the id: "raw:" comes before the file's path; another prefix
        // ("msf:12") names no row of this table, so it gives no path
        if (docId.startsWith("raw:")) path = docId.substring(4)
        else if (docId.toLongOrNull() != null) {
          val contentUri = ContentUris.withAppendedId(
            Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId)
          )
          path = getDataColumn(contentUri, null)
        }
      }
    } else if ("content".equals(uri.scheme, ignoreCase = true)) {
      path = getDataColumn(uri, null)
    } else if ("file".equals(uri.scheme, ignoreCase = true)) {
      path = uri.path
    }
    compressImage(path)
  }

  /**
   * Reads the whole file into a buffer sized by available() in one read call and returns its
   * Base64 text; an empty path returns null, and any exception leaves the result null.
   */
  fun encodeFileBase64(filePath: String?): String? {
    if (TextUtils.isEmpty(filePath)) {
      return null
    }
    var headImgData: String? = null
    var inputStream: FileInputStream? = null
    try {
      inputStream = FileInputStream(filePath)
      val buff = ByteArray(inputStream.available())
      inputStream.read(buff)

      headImgData = Base64.encodeToString(buff, Base64.NO_CLOSE)
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close()
        } catch (e: IOException) {
          e.printStackTrace()
        }
      }
    }
    return headImgData
  }

  /**
   * sizeText is a one-element array so the callback can write the formatted size into it. Output
   * goes to saveDir, and isNotGif is given to Luban as its path filter.
   */
  fun compressImage(path: String?) {
    val sizeText = arrayOfNulls<String>(1)
    Luban.with(this)
      .load(path)
      .ignoreBy(1)
      .setTargetDir(saveDir)
      .filter { s: String -> isNotGif(s) }
      .setCompressListener(CompressCallback(sizeText, this))
      .launch()
  }

  /**
   * Receives Luban's result for the single picked image; both outcomes end the activity, so one
   * compression result closes the whole flow.
   */
  class CompressCallback(
    private val sizeText: Array<String?>,
    private val activity: PhotoSelectActivity
  ) : OnCompressListener {
    override fun onStart() {}
    override fun onSuccess(file: File) {
      sizeText[0] = activity.getFileSizeText(file.path)
      Log.i("", sizeText[0].toString())
      // The Base64 of the compressed file is stored under the "base64" key in SpHelper, which is
      // how the result leaves this activity.
      SpHelper.putString("base64", activity.encodeFileBase64(file.path))
      ToastUtils.showLongFormatted("压缩成功" + activity.encodeFileBase64(file.path))

      activity.finish()
    }

    override fun onError(e: Throwable) {
      ToastUtils.showLongFormatted("压缩失败")
      activity.finish()
    }
  }

  /**
   * ACTION_GET_CONTENT with an image MIME type lets a picker app return one image URI, which
   * arrives in onActivityResult.
   */
  fun openGallery() {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.type = "image/*"
    startActivityForResult(intent, pickRequestCode)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    // Only request code 1 is handled. On a grant the picker is reopened; otherwise a short toast
    // reports the denial.
    if (requestCode == 1) {
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        openGallery()
      } else {
        Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show()
      }
    }
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // Back finishes the activity, and the key event is still passed on to super.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish()
    }
    return super.onKeyDown(keyCode, event)
  }

  companion object {
    /**
     * True for a non-empty path whose lower-cased form does not end in ".gif", so "A.GIF" and ""
     * both give false.
     */
    fun isNotGif(path: String): Boolean {
      return !TextUtils.isEmpty(path) && !path.lowercase(Locale.getDefault()).endsWith(".gif")
    }
  }
}
