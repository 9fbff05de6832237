package com.meltatec.android.utlis

import android.content.Context
import android.webkit.MimeTypeMap
import java.util.Locale

/** MIME types by file extension (a table of the usual ones, then the system's map). */
class MimeTypes private constructor() {
    /** The MIME type of an extension such as ".pdf" or "pdf"; "application/octet-stream" if unknown. */
    fun getMimeType(extension: String): String {
        val ext = extension.removePrefix(".").lowercase(Locale.ROOT)
        return TABLE[ext] ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
    }

    companion object {
        private val TABLE = mapOf(
            "txt" to "text/plain", "pdf" to "application/pdf", "doc" to "application/msword",
            "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xls" to "application/vnd.ms-excel",
            "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "ppt" to "application/vnd.ms-powerpoint",
            "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "zip" to "application/zip", "rar" to "application/x-rar-compressed", "jpg" to "image/jpeg",
            "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif", "webp" to "image/webp",
            "bmp" to "image/bmp", "mp3" to "audio/mpeg", "wav" to "audio/x-wav", "aac" to "audio/aac",
            "amr" to "audio/amr", "m4a" to "audio/mp4", "mp4" to "video/mp4", "3gp" to "video/3gpp",
            "mov" to "video/quicktime", "csv" to "text/csv"
        )
        private val instance = MimeTypes()

        fun create(context: Context): MimeTypes = instance

        /** The MIME type of a file name by its extension. */
        fun getMimeType(context: Context, fileName: String?): String =
            instance.getMimeType(fileName?.substringAfterLast('.', "") ?: "")
    }
}
