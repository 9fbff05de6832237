package com.meltatec.android.utlis

import android.content.Context
import droidninja.filepicker.FilePickerConst.FILE_TYPE
import java.io.File
import java.util.Locale

object FileUtils {
    /** Largest file the app uploads: 200 MB. */
    const val MAX_UPLOAD_SIZE = 200L * 1024 * 1024

    /** True when file may be uploaded: at most MAX_UPLOAD_SIZE bytes. */
    fun checkFileSize(context: Context, file: File): Boolean = file.length() <= MAX_UPLOAD_SIZE

    /** The kind of file by its name's extension. */
    fun getFileType(fileName: String): FILE_TYPE =
        when (fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "pdf" -> FILE_TYPE.PDF
            "doc", "docx", "wps" -> FILE_TYPE.WORD
            "xls", "xlsx", "csv" -> FILE_TYPE.EXCEL
            "ppt", "pptx" -> FILE_TYPE.PPT
            "txt", "log" -> FILE_TYPE.TXT
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic" -> FILE_TYPE.IMAGE
            "mp3", "wav", "aac", "amr", "m4a", "ogg" -> FILE_TYPE.AUDIO
            "mp4", "3gp", "mov", "avi", "mkv", "webm" -> FILE_TYPE.VIDEO
            "zip", "rar", "7z", "tar", "gz" -> FILE_TYPE.ZIP
            else -> FILE_TYPE.UNKNOWN
        }

    /** A byte count for people: "512 B", "1.5 KB", "2.0 MB", "1.2 GB". */
    fun formatFileSize(size: Long): String = when {
        size < 1024 -> "$size B"
        size < 1024L * 1024 -> String.format(Locale.ROOT, "%.1f KB", size / 1024.0)
        size < 1024L * 1024 * 1024 -> String.format(Locale.ROOT, "%.1f MB", size / 1024.0 / 1024)
        else -> String.format(Locale.ROOT, "%.1f GB", size / 1024.0 / 1024 / 1024)
    }
}
