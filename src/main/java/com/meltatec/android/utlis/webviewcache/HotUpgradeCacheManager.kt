/*
 * Applies a hot upgrade to a local web cache in a chained, asynchronous sequence. removeCache
 * downloads a deletion list named from both versions; only if that succeeds does addCache download
 * the matching zip. On success a worker thread removes the listed files, unzips the archive into
 * the cache folder and records the server version. If either download fails, the empty failure
 * callback means nothing on disk or in preferences changes. Both downloads share one
 * CompositeDisposable.
 */
package com.meltatec.android.utlis.webviewcache

import com.meltatec.android.MyApplication
import unnamed.AppLog
import io.reactivex.disposables.CompositeDisposable
import unnamed.FileReader
import unnamed.HotUpgradeCacheConfig
import unnamed.PreferenceStore
import java.io.File

class HotUpgradeCacheManager {

    val cacheName: String = "HotUpgradeCache"
    private val downloader = CompositeDisposable()

    /**
     * 加载增量缓存
     * @param serverCacheVersion 远端最新的利黑版本号
     * @param myVersion 当前自己程序的版本号
     * @param deleteFile 需要删除的缓存记录文件
     */
    private fun addCache(serverCacheVersion: String, myVersion: String, deleteFile: File) {
        val mContext = MyApplication.getAppContext()
        // For myVersion "3" and serverCacheVersion "7" this names "3-7-add.zip", the partner of
        // "3-7-del.log".
        val zipLogFile = "$myVersion-$serverCacheVersion-add.zip"
        val logFileUrl = "https://soft.app.example/SoftUpdate/$zipLogFile"
        // 不确定 logFileUrl 是否存在，需要请求下看看，如果存在，再操作
        FileReader.downloadFile(logFileUrl, zipLogFile, downSucc = { filePath ->
            filePath?.let {
                // Deleting before unzipping stops a listed path from removing a file the new zip
                // just wrote. Writing the version last means it is stored only after unzipFile
                // returns.
                Thread {
                    //删除旧文件
                    deleteCacheDoc(deleteFile)

                    // 解压新缓存
                    FileReader.unzipFile(filePath, HotUpgradeCacheConfig.hotUpgradePatch())
                    // 记录缓存版本
                    PreferenceStore.getInstance().put(HotUpgradeCacheConfig.hotUpgrade(), serverCacheVersion)
                }.start()
            }
        }, downFail = {}, mContext, downloader)
    }

    /**
     * 删除缓存
     * @param serverCacheVersion：远端最新的利黑版本号
     * @param myVersion：当前版本号
     */
    private fun deleteCache(serverCacheVersion: String, myVersion: String) {
        val mContext = MyApplication.getAppContext()
        val zipLogFile = "$myVersion-$serverCacheVersion-del.log"
        val logFileUrl = "https://soft.app.example/SoftUpdate/$zipLogFile"
        // 不确定 logFileUrl 是否存在，需要请求下看看，如果存在，再操作
        FileReader.downloadFile(logFileUrl, zipLogFile, downSucc = { filePath ->
            filePath?.let {
                // 加载删除记录
                addCache(serverCacheVersion, myVersion, File(filePath))
            }
        }, downFail = {}, mContext, downloader)
    }

    /**
     * Each line is appended straight to the cache path with no separator added; directories,
     * missing files and paths outside the cache are skipped and logged with a null status.
     */
    private fun deleteCacheDoc(file: File) {
        // 逐行读取文件内容
        file.bufferedReader().useLines { lines ->
            lines.forEach { filePath ->
                // 构建文件路径
                val file = File("${HotUpgradeCacheConfig.hotUpgradePatch()}$filePath")
                // 判断文件位于缓存目录内、是否存在，并且是一个文件（非目录）
                val deleteStatus: Boolean? = if (isInsideCacheDir(file) && file.exists() && file.isFile) {
                    // 删除文件
                    file.delete()
                } else null
                AppLog.d(cacheName, "filePath = $filePath , deleteStatus = $deleteStatus")
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks, so a line like "../x" fails the check. Adding the
     * separator stops a base of "/c/cache" from matching "/c/cacheOld/f".
     */
    private fun isInsideCacheDir(file: File): Boolean {
        val basePath = File("${HotUpgradeCacheConfig.hotUpgradePatch()}").canonicalFile.path
        val targetPath = file.canonicalFile.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath.startsWith(prefix)
    }

    /**
     * Returns at once; all work happens in download callbacks and the worker thread.
     */
    fun removeCache(serverCacheVersion: String, myVersion: String) {
        deleteCache(serverCacheVersion, myVersion)
    }
}
