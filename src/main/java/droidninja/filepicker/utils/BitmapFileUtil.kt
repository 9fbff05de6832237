package droidninja.filepicker.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/** Saves camera pictures as JPEG files in saveDir. */
object BitmapFileUtil {
    var saveDir: String? = null

    /** The saved file's path, or "" when there is no bitmap, no folder or the write fails. */
    fun saveBitmap(prefix: String, bitmap: Bitmap?): String {
        val dir = saveDir?.let { File(it) } ?: return ""
        if (bitmap == null || (!dir.isDirectory && !dir.mkdirs())) return ""
        val file = File(dir, "${prefix}_${System.currentTimeMillis()}.jpg")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
