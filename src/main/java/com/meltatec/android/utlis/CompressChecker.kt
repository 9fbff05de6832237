package com.meltatec.android.utlis

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.util.Locale

/** Which picked files get compressed, and copying a content Uri the app can't read as a path. */
object CompressChecker {
    /** Files up to this size are not compressed (the compressor's ignoreBy, 300 KB). */
    const val MIN_COMPRESS_SIZE = 300L * 1024

    /** A still image (not a gif) the compressor can read. */
    fun isSupportedImage(context: Context, path: String): Boolean {
        val ext = path.substringAfterLast('.', "").lowercase(Locale.ROOT)
        return ext in setOf("jpg", "jpeg", "png", "webp", "bmp", "heic")
    }

    /** True for a supported image larger than MIN_COMPRESS_SIZE; gifs and small files are passed as they are. */
    fun needCompress(context: Context, path: String): Boolean =
        isSupportedImage(context, path) && File(path).length() > MIN_COMPRESS_SIZE

    /** Copies uri into the cache folder under its display name; null when it can't be read. */
    fun copyUriToTempFile(context: Context, uri: Uri): File? = try {
        var name: String? = null
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) name = it.getString(0)
        }
        val fileName = (name ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file").replace('|', '_')
        val dir = File(context.cacheDir, "picked").apply { mkdirs() }
        val out = File(dir, System.currentTimeMillis().toString() + "|" + fileName)
        context.contentResolver.openInputStream(uri)?.use { input ->
            out.outputStream().use { input.copyTo(it) }
        } ?: throw java.io.IOException("no stream for $uri")
        out
    } catch (e: Exception) {
        null
    }
}
