/*
 * Watches activity lifecycle events to record whether an activity is resumed and to count started
 * activities, so that the app moving to the background can be detected. When the count falls to
 * zero, loadBanner runs. It reads the selected org id and that org's cached banner JSON from
 * SpHelper, and skips the request if the cache is less than an hour old. Otherwise it fetches the
 * banner config and downloads the resource through FileReader only when the server's refreshTime
 * differs from the cached one. Request failures call loadBanner again, counted in the shared
 * retryCount.
 */
package com.meltatec.android.utlis.WindowUtils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.webkit.MimeTypeMap
import com.meltatec.android.MyApplication
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.Banner
import com.meltatec.android.model.BannerModel
import network.ApiConfig
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.CrashHandler
import com.meltatec.android.utlis.FileReader
import com.meltatec.android.utlis.JsonUtils
import network.RxSchedulers
import com.meltatec.android.utlis.SpHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class ApplicationLifecycle : Application.ActivityLifecycleCallbacks {
    /**
     * Counts activities between onActivityStarted and onActivityStopped. With two started
     * activities it is 2, and stopping the last one brings it back to 0.
     */
    private var startedActivityCount = 0
    /**
     * Holds the number of retries of the banner request so far. onBaseError increments it, and it
     * returns to 0 only after a failure is finally reported.
     */
    var retryCount = 0

    override fun onActivityPaused(activity: Activity) {
        Log.e(
            "MyApplication",
            "${activity}MyApplication的onActivityPaused暂停！！！"
        )
        // Sets the flag false between a pause and the next resume, as the counterpart of
        // onActivityResumed.
        MyApplication.setActivityIsCreate(false)
    }

    override fun onActivityResumed(activity: Activity) {
        Log.e(
            "MyApplication",
            "${activity}MyApplication的onActivityResumed可见！！！"
        )
        MyApplication.setActivityIsCreate(true)
    }

    override fun onActivityStarted(activity: Activity) {
        this.startedActivityCount++
        Log.e(
            "MyApplication",
            "${activity}MyApplication的onActivityStarted应用在前台了！！！看看start的值：${this.startedActivityCount}"
        )
    }

    override fun onActivityStopped(activity: Activity) {
        this.startedActivityCount--
        //如果startedActivityCount==0说明是从前台到后台
        if (this.startedActivityCount == 0) loadBanner(activity)
        Log.e(
            "MyApplication",
            "${activity}MyApplication的onActivityStopped应用在后台了！！！看看start的值：${this.startedActivityCount}"
        )
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.e(
            "MyApplication",
            "${activity}MyApplication的onActivityCreated应用开始创建了！！！"
        )
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.e(
            "MyApplication",
            "${activity}MyApplication的onActivityDestroyed结束！！！"
        )
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.e(
            "MyApplication",
            "${activity}MyApplication的onActivitySaveInstanceState保存实例状态！！！"
        )
    }

    @SuppressLint("CheckResult")
    fun loadBanner(context: Context) {
        //局部变量
        var fileName = ""
        var fileUrl = ""
        var downloadSavePath = ""
        //1.获取当前选中的组织id
        val netOrgId = SpHelper.getString(AppKeys.orgIdViewKey)
        // Without a selected org there is no cache key and no request parameter, so nothing is
        // loaded.
        if (netOrgId == null || netOrgId.isEmpty()) {
            return
        }
        //2.获取缓存的banner配置信息
        var bannerJson = SpHelper.getString(netOrgId)
        Log.e("bannerJson", bannerJson.toString())
        //3.获取banner配置信息的lastUpdateTime
        var lastUpdateTime: Long = 0
        // The cache is used only when it is non-empty and is not the literal text "null".
        if (bannerJson.isNullOrEmpty().not() && bannerJson.toString() != "null") {
            //3.1有缓存信息的情况
            val banner = JsonUtils.fromJson(bannerJson, Banner::class.java)
            lastUpdateTime = banner.lastUpdateTime
            val localFile = File(banner.downloadSavePath)
            // If the downloaded file is gone, the entry is cleared and lastUpdateTime is reset to
            // 0. The hour check below then passes, and a fresh request follows.
            if (!localFile.exists()) {
                //移除该组织的bannerJson
                SpHelper.putString(netOrgId, "")
                bannerJson = ""
                lastUpdateTime = 0L
            }
            //判断是否要更新（间隔1小时就得更新）
            if (Date().time - lastUpdateTime < 1 * 1 * 60 * 60 * 1000) {
                //上次更新在1小时内，暂不更新
                Log.e("compare", "上次更新在1小时之内，暂不更新")
                // This is reached when less than 3,600,000 ms (one hour) has passed. For example,
                // a cache updated 30 minutes ago gives 1,800,000, so the method returns without a
                // request.
                return
            }
        }
        //4.如果上次更新时间为0或者间隔时间超过1小时，则进行网络请求
        val bannerUrl = StringBuilder()
        bannerUrl.append(ApiConfig.baseUrl)
        bannerUrl.append("/odms/api/bannerConfig/mobile/resource?code=MOBILE_INDEX_RESOURCE&orgId=$netOrgId")
        Log.e("aaa", """url:$bannerUrl""")
        // Stays 1 while the request is in flight and is set back to 0 as soon as onBaseNext runs.
        ApiConfig.bannerLoadingState = 1//正在获取banner配置
        ApiConfig.getInstance().apiService.getBannerConfig(bannerUrl.toString())
            .compose(RxSchedulers.schedulerTransformer(context))
            .subscribe(object : BaseObserver<BannerModel>() {
                override fun onBaseNext(t: BannerModel?) {
                    Log.e("data", t.toString())
                    ApiConfig.bannerLoadingState = 0
                    // A non-200 code leaves the cache untouched. A 200 with a null object clears
                    // the org's entry below.
                    if (t!!.code == 200) {
                        if (t.`object` != null) {
                            fileUrl = t.`object`?.resourceUrl ?: ""
                            //获取后缀名
                            fileName = MimeTypeMap.getFileExtensionFromUrl(fileUrl).let { if (it.isEmpty()) "" else ".$it" }
                            Log.e("fileName", fileName)
                            Log.e("fileUrl", fileUrl)
                            //如果之前有缓存，拿出来看看refreshTime
                            if (bannerJson!!.isNullOrEmpty().not()) {
                                val oldBanner = JsonUtils.fromJson(bannerJson, Banner::class.java)
                                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                val oldRefreshTime = dateFormat.parse(oldBanner.refreshTime)
                                val newRefreshTime = dateFormat.parse(t.`object`?.refreshTime)
                                // Equal refresh times mean the resource is unchanged, so
                                // onBaseNext returns without downloading and without touching
                                // lastUpdateTime. Otherwise the file is downloaded, and onSuccess
                                // stores the model with its save path and the current time under
                                // the org id, which the next call reads back as a Banner.
                                if (oldRefreshTime.time == newRefreshTime.time) {
                                    return
                                }
                            }
                            //下载文件
                            FileReader.download(
                                fileUrl,
                                fileName,
                                onSuccess = {
                                    downloadSavePath = it ?: ""
                                    t.`object`?.downloadSavePath = downloadSavePath
                                    t.`object`?.lastUpdateTime = Date().time
                                    SpHelper.putString(
                                        netOrgId,
                                        JsonUtils.toJson(t?.`object`)
                                    )
                                    Log.e("downloadSavePath:", downloadSavePath)
                                },
                                onProgress = {
                                    Log.e("progress:", it.toInt().toString())
                                },
                                context
                            )
                        } else {
                            // Clearing the entry makes the next call skip the hour check and
                            // request again.
                            SpHelper.putString(netOrgId, "")
                        }
                    }
                }

                override fun onBaseError(t: String?) {
                    // Each failure reissues the whole load with the same context, so up to four
                    // requests are made before CrashHandler receives the failure and the counter
                    // resets.
                    if (retryCount < 3) {
                        retryCount += 1
                        loadBanner(context)
                    } else {
                        //上报错误日志
                        CrashHandler.getInstance().uploadCrashLog("组织$netOrgId:广告加载失败--info:$t", "banner")
                        Log.e("上传日志", "广告加载失败，上传日志")
                        Log.e("checkBannerTime", retryCount.toString())
                        retryCount = 0
                    }
                }
            })
    }
}
