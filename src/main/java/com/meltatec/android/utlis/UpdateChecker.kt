/*
 * Asks the server, at most once every five minutes, for the latest and minimum app versions and
 * offers an upgrade that opens the app store. checkUpdate throttles by a timestamp kept in
 * SpHelper and by a flag that blocks overlapping requests, then compares the installed version
 * with both server versions through compareVersions. Below the minimum, buildUpgradeDialog shows a
 * forced dialog that offers no way out; below the latest, it shows an optional dialog at most once
 * a day after the user chose later. The context kept by checkUpdate is used by openMarket, and one
 * shared dialog field keeps a second dialog from opening over a showing one.
 */
package com.meltatec.android.utlis

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.internal.LinkedTreeMap
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import network.ApiConfig
import network.RxSchedulers
import java.util.Date

object UpdateChecker {
    /**
     * 86,400,000 ms: the least time after a tap on later before the optional dialog shows again.
     */
    private const val ONE_DAY_MS = 24 * 60 * 60 * 1000 // one day in milliseconds
    /**
     * 300,000 ms between server checks.
     */
    private const val CHECK_INTERVAL_MS = 5 * 60 * 1000
    private var context: Context? = null
    private var dialog: Dialog? = null
    /**
     * Set before a request and cleared by each of the four observer outcomes, so only one request
     * is pending at a time.
     */
    private var requestInFlight = false

    fun checkUpdate(c: Context) {
        // The default "0" means the first check always passes; for example, a last check at
        // 1,000,000 and now 1,200,000 gives 200,000 ms, which is not above 300,000, so nothing is
        // sent.
        val lastCheck = SpHelper.getString(AppKeys.upgradeCheckKey, "0")
        val now = Date().time
        if (now - lastCheck.toLong() > CHECK_INTERVAL_MS) {
            if (requestInFlight) return
            requestInFlight = true
            context = c
            val url = ApiConfig.AUTH_SUPPORT_URL + "/open/platform/version?releasePlatformType=1&organizationTypeValue=group_1"
            ApiConfig.getInstance().apiService.checkVersion(
                url, SpHelper.getString(AppKeys.accessTokenKey)
            ).compose(RxSchedulers.schedulerTransformer(c))
                .subscribe(object :
                        BaseObserver<BaseModels<Any>>((c as BaseActivity).compositeDisposable) {
                        override fun onBaseError(msg: String?) {
                            requestInFlight = false
                        }

                        override fun onBaseNext(info: BaseModels<Any>) {
                            requestInFlight = false
                            // The timestamp is saved on any server answer, whatever its code, so
                            // the five-minute window starts again.
                            SpHelper.putString(AppKeys.upgradeCheckKey, Date().time.toString())
                            // Only code 200 with a JSON object payload, which Gson gives as a
                            // LinkedTreeMap, is looked at.
                            if (200 == info.code && info.datas is LinkedTreeMap<*, *>) {
                                val infoMap =
                                    info.datas as LinkedTreeMap<*, *>
                                // A missing version becomes "0", and no installed version compares
                                // as older than "0".
                                var latestVersion: String? = infoMap["versionNumber"] as String?
                                latestVersion = latestVersion ?: "0"
                                var minVersion: String? = infoMap["minVersionNumber"] as String?
                                minVersion = minVersion ?: "0"
                                if (minVersion.length < 1) minVersion = "0"
                                if (compareVersions(getVersionName(), latestVersion) < 0) {
                                    // Forced case: the timestamp is reset to "0" so the next
                                    // checkUpdate asks the server again without waiting five
                                    // minutes.
                                    if (compareVersions(getVersionName(), minVersion) < 0) {
                                        buildUpgradeDialog(c, true)
                                        SpHelper.putString(
                                            AppKeys.upgradeCheckKey,
                                            "0"
                                        )
                                    } else {
                                        // upgradeLaterKey is written by dismissDialog when the
                                        // user taps later.
                                        val laterTime = SpHelper.getString(
                                            AppKeys.upgradeLaterKey,
                                            "0"
                                        )
                                        val currentTime = Date().time
                                        if (currentTime - laterTime.toLong() > ONE_DAY_MS) {
                                            buildUpgradeDialog(c, false)
                                        }
                                    }
                                }
                            }
                        }

                        override fun onException(reason: ExceptionReason?) {
                            requestInFlight = false
                        }

                        override fun onError(e: Throwable) {
                            requestInFlight = false
                        }

                    })
        }
    }

    /**
     * Drops "-debug" and everything after it, splits at dots, pads the shorter list with "0" parts
     * and compares part by part as unsigned integers, returning the first nonzero result; "1.2"
     * against "1.10.0" becomes 1.2.0 against 1.10.0, and 2 < 10 gives a negative result. A part
     * that is not an unsigned number, such as "3a", makes toUInt throw.
     */
    fun compareVersions(v1: String, v2: String): Int {
        var version1 = v1
        var version2 = v2
        version1 = version1.substringBefore("-debug")
        version2 = version2.substringBefore("-debug")
        val list1 = ArrayList(version1.split("."))
        if (list1.size == 0) {
            return -1
        }
        val list2 = ArrayList(version2.split("."))
        if (list2.size == 0) {
            return 1
        }
        if (list1.size > list2.size) {
            val n = list1.size - list2.size
            if (n >= 0) {
                for (i in 0 until n) {
                    list2.add("0")
                }
            }
        } else if (list1.size < list2.size) {
            val n = list2.size - list1.size
            if (n >= 0) {
                for (i in 0 until n) {
                    list1.add("0")
                }
            }
        }
        var len = list1.size
        for (i in 0 until len) {
            if (list1[i].toUInt()
                    .compareTo(
                        list2[i].toUInt()
                    ) != 0
            ) {
                return list1[i].toUInt().compareTo(
                    list2[i].toUInt()
                )
            }
        }
        return 0
    }

    fun getVersionName(): String {
        return AppUtils.getAppVersionName()
    }

    /**
     * Returns early while the shared dialog is showing; back key presses and outside touches are
     * ignored, so only the buttons act.
     */
    private fun buildUpgradeDialog(c: Context, force: Boolean) {
        val currentDialog = dialog
        if (currentDialog != null && currentDialog.isShowing) return
        val view = LayoutInflater.from(c).inflate(R.layout.upgrade_view, null)
        val upgradeDialog: Dialog = Dialog(c, R.style.DialogTheme)
        dialog = upgradeDialog
        upgradeDialog.setCanceledOnTouchOutside(false)
        upgradeDialog.setContentView(view)
        upgradeDialog.setOnKeyListener { dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            false
        }

        val upgradeNow = view.findViewById<View>(R.id.upgrade_now)
        val upgradeLater = view.findViewById<View>(R.id.upgrade_later)
        val bg: ImageView? = view.findViewById(R.id.upgrade_img)
        val containerBg = view.findViewById<View>(R.id.upgrade_bg)

        // The image is center-cropped first and then given corners of radius 8 px.
        val options =
            RequestOptions().transform(MultiTransformation(CenterCrop(),
                RoundedCorners(8)))

        Glide.with(c).load(R.drawable.update_bg).apply(options).into(bg!!)

        // In the forced case this button does not dismiss the dialog, so the dialog stays after
        // the store opens.
        upgradeNow.setOnClickListener { v: View? ->
            openMarket(force)
        }
        upgradeLater.setOnClickListener { v: View? ->
            dismissDialog()
        }
        // Forced dialogs hide the later button and set the container to 308 dp high.
        if (force) {
            upgradeLater.setVisibility(View.GONE)
            val param = containerBg.layoutParams
            param.height = DensityUtil.dp2px(308f)
            containerBg.layoutParams = param
        }
        val window = upgradeDialog.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        upgradeDialog.show()
    }

    /**
     * The time saved here starts the one-day wait before the optional dialog shows again.
     */
    private fun dismissDialog() {
        SpHelper.putString(AppKeys.upgradeLaterKey, Date().time.toString())
        dialog!!.dismiss()
    }

    /**
     * Opens the store page for this package through a market: URI; if no app can handle it, the
     * exception is caught and a toast is shown.
     */
    fun openMarket(force: Boolean) {
        // Only the optional dialog is closed, and its later time recorded, before the store opens.
        if (!force) dismissDialog()
        try {
            val mContext = context!!
            val uri = Uri.parse("market://details?id=" + mContext.packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            ToastUtils.showShortFormatted("您尚未安装任何市场，请手动到应用市场下载最新版本", 0)
        }
    }
}
