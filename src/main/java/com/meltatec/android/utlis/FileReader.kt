package com.meltatec.android.utlis

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Remote files kept on the device: download(url, name) saves a file under the app's "download"
 * folder (reporting progress 0..100 on the main thread), getLocalPath finds an earlier download,
 * readFile gives a local path for a text file (downloading it when needed).
 */
object FileReader {
    private val client by lazy {
        OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build()
    }

    private fun localFile(context: Context, url: String, fileName: String): File {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "download")
        val safeName = fileName.ifEmpty { url.substringAfterLast('/') }.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        return File(dir, Integer.toHexString(url.hashCode()) + "_" + safeName)
    }

    /** The path of an earlier complete download of url, or null. */
    fun getLocalPath(context: Context, url: String, fileName: String): String? =
        localFile(context, url, fileName).takeIf { it.isFile }?.absolutePath

    /** Downloads url; onSuccess gets the local path, or null when the download failed. */
    fun download(
        url: String,
        fileName: String,
        onSuccess: (String?) -> Unit,
        onProgress: (Int) -> Unit,
        context: Context,
        disposables: CompositeDisposable? = null
    ) {
        val target = localFile(context.applicationContext ?: context, url, fileName)
        val download = Observable.create<Int> { emitter ->
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) throw IOException("HTTP " + response.code + " " + url)
                target.parentFile?.mkdirs()
                val part = File(target.path + ".part")
                val total = body.contentLength()
                var done = 0L
                var last = -1
                part.outputStream().use { out ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            done += n
                            val percent = if (total > 0) (done * 100 / total).toInt() else 0
                            if (percent != last) {
                                last = percent
                                emitter.onNext(percent)
                            }
                        }
                    }
                }
                if (!part.renameTo(target)) throw IOException("cannot write $target")
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onProgress(it) }, { onSuccess(null) }, { onSuccess(target.absolutePath) })
        disposables?.add(download)
    }

    /** A local path for the text file at url: a local file as is, else an earlier or a new download. */
    fun readFile(
        url: String,
        fileName: String,
        onSuccess: (String?) -> Unit,
        onProgress: (Int) -> Unit,
        context: Context,
        disposables: CompositeDisposable? = null
    ) {
        val local = if (url.startsWith("file://")) url.removePrefix("file://") else url
        if (File(local).isFile) {
            onSuccess(local)
            return
        }
        val earlier = getLocalPath(context, url, fileName)
        if (earlier != null) {
            onSuccess(earlier)
            return
        }
        download(url, fileName, onSuccess, onProgress, context, disposables)
    }
}
