/*
 * Hosts one X5 web page inside a native screen and answers the page's requests through the
 * JsBridge object registered as "app": menus, sharing, bookmarks, photo capture and upload,
 * location, speech and point rewards. Launch extras are read in initView, which loads the page,
 * styles the title bar and installs the WebViewClient and WebChromeClient that track titles,
 * errors, progress and full-screen video. Results of camera, crop, gallery, map, scan and face
 * screens return through onActivityResult and are passed back to the page by evaluating JavaScript
 * callbacks. Timers, the floating bookmark window, EventBus registration and the web view are
 * created in initView and released in onDestroy, so the two must stay paired. Shared global state
 * lives in ApiConfig flags such as fromScan, loginState and pendingJsFlag, which other screens set
 * and this one reads and resets.
 */
package com.meltatec.android.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.meltatec.android.MyApplication
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.GlideEngine
import com.meltatec.android.model.GoogleMapInfoLocationModel
import com.meltatec.android.model.LocationModel
import com.meltatec.android.model.PictureModel
import com.meltatec.android.model.RightItemModel
import com.meltatec.android.model.WebModel
import com.meltatec.android.utlis.Action
import com.meltatec.android.utlis.ActivityJumper
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.AppUtils
import com.meltatec.android.utlis.CrashHandler
import com.meltatec.android.utlis.DateFormatter
import com.meltatec.android.utlis.DensityUtil
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.ImageUtils
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.LocationHelper
import com.meltatec.android.utlis.LogUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.PermissionUtils
import com.meltatec.android.utlis.RequestWorksUtils
import com.meltatec.android.utlis.ShareUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.StringCheckUtils
import com.meltatec.android.utlis.StringUtil
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.utlis.WxShareUtils
import com.meltatec.android.utlis.WebViewStateHelper
import com.meltatec.android.utlis.float_window_utils.FloatWindow
import com.meltatec.android.utlis.float_window_utils.SpeedDialOverlayLayout
import com.meltatec.android.utlis.float_window_utils.TagModel
import com.meltatec.android.utlis.float_window_utils.TagResponseModel
import com.meltatec.android.view.CrowView
import com.meltatec.android.view.ProgressView
import com.meltatec.android.view.RightCornerView
import com.meltatec.android.view.StateButton
import com.meltatec.android.view.X5WebView
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.yalantis.ucrop.UCrop
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst

import ui.GridItemAdapter
import ui.RightItemAdapter
import ui.WebResourceRequestWrapper
import ui.WebResourceResponseWrapper

import network.ApiConfig
import network.RxSchedulers

import loading.LoadingManager

import bridge.JsBridge

import event.PageChangeEvent

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import top.zibin.luban.Luban

/**
 * Activity that also receives title updates from X5WebView through its CallBack and receives
 * TextToSpeech readiness through onInit. Most members are public so that JsBridge and the timer
 * and callback classes can drive the screen.
 */
class WebViewActivity : BaseActivity(), X5WebView.CallBack, TextToSpeech.OnInitListener {

    /**
     * Hides the points banner two seconds after showPointView shows it; it stays non-null while
     * the banner is up, so repeated calls in that window do not restart it.
     */
    private var pointTimer: CountDownTimer? = null
    /**
     * Created only on the second receiveAward attempt and kept, so at most one AwardRetryTimer
     * runs per screen; onDestroy cancels it.
     */
    private var awardTimer: CountDownTimer? = null

    /**
     * Countdown started from onReceivedTitle when the page title matches webModel's countTitle;
     * once set it is never replaced, so the countdown runs at most once per screen.
     */
    var countTimer: CountDownTimer? = null
    /**
     * Set to true as the countdown starts; onReceivedTitle checks it so a repeated matching title
     * does not show the count view again.
     */
    var countRunning = false
    /**
     * Copied from the "tagShow" extra; when true the floating bookmark window is never shown by
     * initView or onResume.
     */
    private var tagVisible = false

    /**
     * Bookmark the current page can be added to or removed from; when non-null the menu dialog
     * gains a first entry and every other menu position moves down by one.
     */
    var bookmarkTag: TagModel? = null
    /**
     * Created in initView, so any call before then that dereferences it with !! throws.
     */
    var floatWindow: FloatWindow? = null
    /**
     * Counts delayed retries of loadBookmarks while org or member ids are still empty; reset to 0
     * in initView and whenever the ids are found.
     */
    private var retryCount = 0
    var locationHelper: LocationHelper? = null
    /**
     * Content Uri from FileProvider that the camera writes into; onActivityResult reads it to
     * start cropping, so takePhoto must run before the camera result arrives.
     */
    private var cameraUri: Uri? = null
    /**
     * Parsed from the "needExitBtn" extra; only the value 1 shows btn_back, and only when the page
     * is not the first entry in the history.
     */
    var exitBtnMode = 0
    var progressView: ProgressView? = null
    /**
     * Page callback stored by onShowFileChooser and answered in onActivityResult for request code
     * 99.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * True when the page was loaded from inline HTML instead of a URL; onReceivedTitle uses it
     * once to accept the first title, then clears it.
     */
    var isHtmlContent = false
    private var dialogAdapter: RightItemAdapter? = null
    private var dialogGrid: GridView? = null
    private var shareGrid: GridView? = null
    private var shareGridAdapter: GridItemAdapter? = null
    private var shareDialog: Dialog? = null
    var webContainer: ConstraintLayout? = null
    var webModel: WebModel? = null
    /**
     * Taken from the "webUrl" extra and used both as the page address and, after a scan, as raw
     * HTML when it is not a URL.
     */
    private var webUrl = ""
    /**
     * Value of CrowView.backTarget taken at start; it is written back only when this screen closes
     * through the back arrow or back key.
     */
    private var backTarget = ""
    /**
     * Expected as three comma-separated integers; titleRgb and bgRgb are applied only when both
     * are non-empty.
     */
    private var titleRgb = ""
    private var bgRgb = ""
    /**
     * Title from the launch extras; onPageStarted shows it unless it starts with "http" or
     * contains "example.".
     */
    var pageTitle = ""
    /**
     * One-shot argument for homePageNeedRefresh, passed on the next onResume and then cleared.
     */
    var homeRefreshParam = ""
    private val menuItems = ArrayList<RightItemModel>()
    /**
     * menuTitles, menuFuncs and menuIcons are parallel lists filled by other callers; index j in
     * each describes the same menu entry, and an empty icon name falls back to "nav_rule".
     */
    val menuTitles: MutableList<String> = ArrayList()
    val menuFuncs: MutableList<String> = ArrayList()
    val menuIcons: MutableList<String> = ArrayList()
    private val shareItems = ArrayList<RightItemModel>()
    /**
     * shareIcons and shareLabels are parallel, filled by index in initData; the share dialogs
     * choose entries by these indexes, so both lists must keep the same order.
     */
    private val shareIcons = ArrayList<String>()
    private val shareLabels = ArrayList<String>()
    /**
     * Name of the page function that receives the location JSON once LocationHelper reports a fix.
     */
    var callbackFunc = ""
    /**
     * Reset to true at every page start and set false by load errors while the device is still
     * connected; onPageFinished hides the offline banner only while it is true.
     */
    var networkAvailable = true
    /**
     * When non-empty, the back arrow and back key call this page function instead of navigating,
     * leaving history handling to the page.
     */
    var backJsFunc = ""
    /**
     * Request code for the camera capture; its result starts the crop step.
     */
    private val cameraRequestCode = 2
    /**
     * Upper bound of one-second retries that loadBookmarks makes while ids are missing, so it
     * gives up after about five seconds.
     */
    private val maxRetryCount = 5

    override fun setLayoutId(): Int = R.layout.activity_webview

    /**
     * Reads the serialized WebModel, starts text-to-speech and fills the share lists; runs before
     * initView, so webModel and tts are ready when the page loads.
     */
    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            webModel = bundle.getSerializable("webModel") as WebModel?
        }
        // The application context is used for the engine, and this activity receives onInit when
        // it is ready; speak relies on tts being non-null.
        tts = TextToSpeech(MyApplication.getContext(), this)
        tts!!.setPitch(1.0f)
        tts!!.setSpeechRate(0.8f)
        shareIcons.add(0, "share_qq")
        shareIcons.add(1, "share_qqz")
        shareIcons.add(2, "share_wx")
        shareIcons.add(3, "share_wxf")
        shareLabels.add(0, "QQ\u597d\u53cb")
        shareLabels.add(1, "QQ\u7a7a\u95f4")
        shareLabels.add(2, "\u5fae\u4fe1\u597d\u53cb")
        shareLabels.add(3, "\u5fae\u4fe1\u670b\u53cb\u5708")
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        retryCount = 0
        // Takes the pending back target and clears the shared value, so a later screen does not
        // inherit it; it is restored only on exit through the back path.
        backTarget = CrowView.backTarget
        CrowView.backTarget = ""
        EventBus.getDefault().register(this)
        // The loading overlay is dismissed in onPageFinished, or right after inline HTML is loaded
        // in the scan branch.
        LoadingManager.getInstance().show(this)
        addProgressBar()
        webContainer = findViewById<ConstraintLayout>(R.id.webview_container)
        if (null != intent && null != intent.extras) {
            val bundle = intent.extras
            // Only keys present in the extras are applied; a missing key leaves the field's
            // default, while a present key with a null string value fails on the !!.
            for (key in bundle!!.keySet()) {
                when (key) {
                    "needExitBtn" -> {
                        val exitMode = bundle.getString("needExitBtn")
                        // Must be an integer string; a non-numeric value throws
                        // NumberFormatException here.
                        exitBtnMode = Integer.parseInt(exitMode!!)
                    }
                    "title" -> {
                        val titleStr = bundle.getString("title")
                        pageTitle = titleStr!!
                    }
                    "titleRGB" -> {
                        val titleColor = bundle.getString("titleRGB")
                        titleRgb = titleColor!!
                    }
                    "bgRGB" -> {
                        val bgColor = bundle.getString("bgRGB")
                        bgRgb = bgColor!!
                    }
                    "webUrl" -> {
                        val url = bundle.getString("webUrl")
                        webUrl = url!!
                    }
                    "tagShow" -> {
                        tagVisible = bundle.getBoolean("tagShow")
                    }
                }
            }
        }
        findViewById<X5WebView>(R.id.webView).setCallBack(this)
        findViewById<X5WebView>(R.id.webView).setTvTitle(findViewById<TextView>(R.id.tv_title))
        //网页加载
        if (ApiConfig.fromScan == 1) {
            ApiConfig.fromScan = 0
            if (StringCheckUtils.isUrl(webUrl)) {
                //url链接
                val headers = HashMap<String, String>()
                // Scanned URLs are loaded with the stored access token as a bearer Authorization
                // header; ordinary launches load without extra headers.
                val authorization = "Bearer " + SpHelper.getString(AppKeys.accessTokenKey)
                headers["Authorization"] = authorization
                if (checkNetwork())
                    findViewById<X5WebView>(R.id.webView).loadUrl(webUrl, headers)
            } else {
                findViewById<X5WebView>(R.id.webView).settings.defaultTextEncodingName = "UTF-8"
                // The scanned text is treated as page content rather than a URL, which makes
                // onReceivedTitle accept the first title it gets.
                isHtmlContent = true
                // Text starting with "http" did not pass isUrl, so it is not loaded as markup;
                // other text is rendered as HTML in UTF-8.
                if (!webUrl.startsWith("http")) {
                    findViewById<X5WebView>(R.id.webView).loadData(webUrl, "text/html; charset=UTF-8", null)
                } else {
                    //错误的url链接
                    findViewById<X5WebView>(R.id.webView).loadData("2131820939", "text/html; charset=UTF-8", null)
                }
                // Inline content needs no network, so the loading overlay is dismissed now instead
                // of waiting for onPageFinished.
                LoadingManager.getInstance().dismiss()
            }
        } else {
            if (checkNetwork())
                // checkNetwork shows the offline banner and skips the load when disconnected; the
                // retry button loads the page later.
                findViewById<X5WebView>(R.id.webView).loadUrl(webUrl)
        }

        // The value 0 is View.VISIBLE, so the title bar is always shown at start.
        setTitleBarVisibility(0)
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)
        // Example: titleRgb " 255, 255, 255" and bgRgb "0,128,255" give white title text on a blue
        // bar and status bar; whitespace is stripped before toInt, and fewer than three parts
        // throws.
        if (titleRgb != "" && bgRgb != "") {
            var rgb = titleRgb.split(",").toTypedArray()
            var r = rgb[0].replace("\\s".toRegex(), "").toInt()
            var g = rgb[1].replace("\\s".toRegex(), "").toInt()
            var b = rgb[2].replace("\\s".toRegex(), "").toInt()
            findViewById<TextView>(R.id.tv_title).setTextColor(Color.rgb(r, g, b))
            rgb = bgRgb.split(",").toTypedArray()
            r = rgb[0].replace("\\s".toRegex(), "").toInt()
            g = rgb[1].replace("\\s".toRegex(), "").toInt()
            b = rgb[2].replace("\\s".toRegex(), "").toInt()
            window.statusBarColor = Color.rgb(r, g, b)
            findViewById<TextView>(R.id.tv_title).setBackgroundColor(Color.rgb(r, g, b))
            findViewById<CrowView>(R.id.iv_back).setBackgroundColor(Color.rgb(r, g, b))
            findViewById<RightCornerView>(R.id.aw_tv_right).setBackgroundColor(Color.rgb(r, g, b))
            findViewById<View>(R.id.view3).setBackgroundColor(Color.rgb(r, g, b))
            // Called after the bar color is set so status bar icons switch away from the dark mode
            // set above.
            StatusBarUtil.setStatusBarDarkMode(this, false, false) //状态栏字体颜色
        }

        // Back arrow order: a page-supplied back function first, then web history, and only then
        // closing the screen with the saved back target restored.
        findViewById<CrowView>(R.id.iv_back).setOnItemSelectListener {
            if (!TextUtils.isEmpty(backJsFunc)) {
                findViewById<X5WebView>(R.id.webView).evaluateJavascript("javascript:$backJsFunc()") {}
            } else if (findViewById<X5WebView>(R.id.webView).canGoBack()) {
                findViewById<X5WebView>(R.id.webView).goBack()
            } else {
                CrowView.backTarget = backTarget
                finish()
            }
        }

        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title_right).setOnClickListener {
            if (checkNetwork()) {
                // Runs a script held in ApiConfig.rightTitleJs in the page, only when connected.
                findViewById<X5WebView>(R.id.webView).loadUrl("javascript:" + ApiConfig.rightTitleJs)
            }
        }
        findViewById<StateButton>(R.id.stb_retry).setOnClickListener {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShortFormattedResource(R.string.please_open_the_network, "～～")
            } else {
                // With no URL in the web view there is nothing to reload, so the home screen is
                // opened instead.
                if (StringUtil.isEmpty(findViewById<X5WebView>(R.id.webView).url)) {
                    //没有链接跳转主页
                    ActivityJumper.start(this@WebViewActivity, HomeActivity::class.java)
                } else {
                    findViewById<X5WebView>(R.id.webView).reload()
                }
            }
        }
        findViewById<X5WebView>(R.id.webView).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // Only image hits (plain images and linked images) open the save prompt; returning
                // false lets other long presses reach the web view.
                val result = findViewById<X5WebView>(R.id.webView).hitTestResult
                // 5: 图片, 8: 带链接的图片
                if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    val builder = AlertDialog.Builder(this@WebViewActivity)
                    val title = resources.getString(R.string.text_tip)
                    val msg = resources.getString(R.string.text_savePicLocal)
                    builder.setTitle(title)
                    builder.setMessage(msg)
                    val ok = resources.getString(R.string.button_ok)
                    builder.setPositiveButton(ok) { _, _ ->
                        RxPermissions(this@WebViewActivity).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission ->
                            if (permission.granted) {
                                val picUrl = result.extra
                                // Saving happens on a new thread so the download and write stay
                                // off the main thread; result.extra holds the image URL for these
                                // hit types.
                                Thread { ImageUtils.saveImage(picUrl) }.start()
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                val pst = resources.getString(R.string.text_rejectApply)
                                ToastUtils.showShortText(pst)
                            } else {
                                PermissionUtils.openSettings(this@WebViewActivity)
                            }
                        }
                    }
                    val cancel = resources.getString(R.string.button_cancel)
                    builder.setNegativeButton(cancel) { _, _ -> }
                    builder.create().show()
                    return true
                }
                return false
            }
        })

        // Pages under this prefix ask for fine and coarse location at start; the results only
        // prompt on denial, and nothing is done on grant.
        if (webUrl.startsWith("https://kq")) {
            //请求考勤定位权限
            RxPermissions(this).requestEach(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION).subscribe { permission ->
                if (!permission.granted) {
                    if (permission.shouldShowRequestPermissionRationale) {
                        val pst = resources.getString(R.string.text_rejectApply)
                        ToastUtils.showShortText(pst)
                    } else {
                        PermissionUtils.openSettings(this)
                    }
                }
            }
        }

        // Exposes JsBridge to page scripts as window.app, which is how the page reaches the public
        // methods of this activity.
        findViewById<X5WebView>(R.id.webView).addJavascriptInterface(JsBridge(this), "app")
        findViewById<X5WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            // Logs every request URL with a "-start" suffix, then lets the cache interceptor
            // answer it; the wrappers convert between X5 and platform request and response types.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
                val url = request.url.toString()
                CrashHandler.getInstance().uploadCrashLog("$url-start", "H5Performance-url")
                return WebResourceResponseWrapper.wrap(WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestWrapper.wrap(request)))
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return WebResourceResponseWrapper.wrap(WebViewCacheInterceptorInst.getInstance().interceptRequest(url))
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request!!.url
                // tel: links open the dialer with the number filled in rather than loading in the
                // page.
                if (url.toString().startsWith("tel:")) {
                    startActivity(Intent(Intent.ACTION_DIAL).setData(url))
                    return true
                }
                // Links for the external app schemes checked here are never loaded in the page;
                // the user confirms first, and the result is always true.
                if (url.toString().toLowerCase().startsWith("alipays:") || url.toString().toLowerCase().startsWith("alipay") ||
                        url.toString().toLowerCase().startsWith("weixin")) {
                    val app = "\"" + AppUtils.getAppName() + "\""
                    var appName: String? = null
                    var goUri: Uri? = null
                    // Any scheme starting "alipay" also covers "alipays:", so the first branch
                    // wins; the second branch needs "weixin:" with a colon, so a "weixin" link
                    // without one leaves appName and goUri null.
                    if (url.toString().toLowerCase().startsWith("alipays:") || url.toString().toLowerCase().startsWith("alipay")) {
                        appName = "\"" + resources.getString(R.string.string_alipay) + "\""
                        goUri = Uri.parse("https://d.alipay.com")
                    } else if (url.toString().toLowerCase().startsWith("weixin:")) {
                        appName = "\"" + resources.getString(R.string.string_wechat) + "\""
                        goUri = Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.tencent.mm&info=E04FD3DEDFCE4F1893377017DF5E0921")
                    }
                    val builder = androidx.appcompat.app.AlertDialog.Builder(this@WebViewActivity)
                    builder.setMessage(app + resources.getString(R.string.string_want_to_open) + appName)
                    builder.setCancelable(false)
                    builder.setPositiveButton(resources.getString(R.string.string_open)) { _, _ ->
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())))
                        } catch (e: Exception) {
                            val installBuilder = androidx.appcompat.app.AlertDialog.Builder(this@WebViewActivity)
                            installBuilder.setMessage(resources.getString(R.string.string_not_detect) + appName +
                                    resources.getString(R.string.string_client_retry))
                            installBuilder.setCancelable(false)
                            installBuilder.setPositiveButton(resources.getString(R.string.string_install)) { _, _ ->
                                startActivity(Intent(Intent.ACTION_VIEW, goUri))
                            }
                            installBuilder.setNegativeButton(R.string.face_cancel, null)
                            val installDialog = installBuilder.create()
                            installDialog.show()
                        }
                    }
                    builder.setNegativeButton(R.string.face_cancel, null)
                    val dialog = builder.create()
                    dialog.show()
                    return true
                }
                // All other links fall through to the default handling so the web view loads them
                // itself.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url!!.startsWith("tel:")) {
                    startActivity(Intent(Intent.ACTION_DIAL).setData(Uri.parse(url)))
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Hides the offline banner only if no error occurred since the page started, runs the
            // performance script, shows the exit button per exitBtnMode and removes the loading
            // overlay.
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                Log.e("webView\u6807\u9898onPageFinished", url!!)
                if (networkAvailable) {
                    //只有网络状态良好的状态下才隐藏
                    findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.GONE
                }
                if (networkAvailable) WebViewStateHelper.onPageFinishedStats(findViewById<X5WebView>(R.id.webView),
                        findViewById<TextView>(R.id.tv_state))
                webView!!.evaluateJavascript(WebViewStateHelper.performanceScript, null)
                // History index 0 means this is the first page, so there is nothing to exit back
                // past and btn_back stays hidden regardless of exitBtnMode.
                if (findViewById<X5WebView>(R.id.webView).copyBackForwardList().currentIndex == 0) {
                    findViewById<TextView>(R.id.btn_back).visibility = View.GONE
                } else {
                    if (exitBtnMode == 1) {
                        findViewById<TextView>(R.id.btn_back).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.btn_back).visibility = View.GONE
                    }

                }
                LoadingManager.getInstance().dismiss()
            }

            override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(view, url, bitmap)
                CrashHandler.getInstance().uploadCrashLog("$url-start", "H5Performance")

                // Each new page start clears the error state left by a previous page; the error
                // callbacks set it false again if this load fails.
                networkAvailable = true
                if (pageTitle != "") {
                    if (!pageTitle.startsWith("http") && !pageTitle.contains("example.")) {
                        findViewById<TextView>(R.id.tv_title).text = pageTitle
                    }
                }
                if (!NetworkUtils.isConnected()) {
                    findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                }
                WebViewStateHelper.onPageFinishedStats(findViewById<X5WebView>(R.id.webView),
                        findViewById<TextView>(R.id.tv_state))

                // A title containing both "." and "/" looks like an address rather than a name, so
                // it is blanked; onReceivedTitle applies the same rule.
                if (findViewById<TextView>(R.id.tv_title).text.contains(".") &&
                        findViewById<TextView>(R.id.tv_title).text.contains("/")) {
                    findViewById<TextView>(R.id.tv_title).text = ""
                }
            }

            // Error callbacks mark the page as failed only when the device is connected; when
            // disconnected, checkNetwork has already shown the offline banner instead.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (checkNetwork()) {
                    networkAvailable = false
                    WebViewStateHelper.onPageStartedStats(findViewById<X5WebView>(R.id.webView),
                            findViewById<TextView>(R.id.tv_state))
                }
            }

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
                CrashReport.setUserSceneTag(this@WebViewActivity, 160484)
                // The SSL error is always cancelled, so pages with certificate errors do not load;
                // the scene tag is recorded in the crash report first.
                sslErrorHandler!!.cancel()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                if (checkNetwork()) {
                    networkAvailable = false
                    WebViewStateHelper.onPageStartedStats(findViewById<X5WebView>(R.id.webView),
                            findViewById<TextView>(R.id.tv_state))
                }
            }
        })
        findViewById<X5WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                // Only ERROR-level console messages are logged and uploaded with line, message and
                // source; other levels just pass to the default handler.
                if (message!!.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    val st = "用户：" + AppKeys.userIdKey + "行数：" + message.lineNumber() +
                            ",错误：" + message.message() +
                            "---源ID：" + message.sourceId()
                    LogUtils.logError(st)
                    CrashHandler.getInstance().uploadCrashLog(st, "onConsoleMessage")
                }
                return super.onConsoleMessage(message)
            }

            // Holds the full-screen video view while it is shown; non-null means a custom view is
            // active.
            internal var customView: View? = null
            private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

            @SuppressLint("SourceLockedOrientationActivity")
            override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                // A second full-screen request while one is active is refused by telling its
                // callback it is hidden at once.
                if (customView != null) {
                    callback!!.onCustomViewHidden()
                    return
                }
                // The video view is added to webContainer and the web view is hidden, the window
                // goes full screen and the orientation is forced to landscape.
                customView = view
                webContainer?.addView(customView)
                customViewCallback = callback
                findViewById<X5WebView>(R.id.webView).visibility = View.GONE
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                //设置横屏
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            }

            @SuppressLint("SourceLockedOrientationActivity")
            override fun onHideCustomView() {
                // The web view is made visible again even when no custom view is recorded.
                findViewById<X5WebView>(R.id.webView).visibility = View.VISIBLE

                if (customView == null)
                    return
                customView!!.visibility = View.GONE
                webContainer?.removeView(customView)
                if (null != customViewCallback)
                    customViewCallback!!.onCustomViewHidden()
                customView = null
                // Orientation is forced back to portrait and the status bar returned to dark mode
                // after the video view is removed and its callback told.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                StatusBarUtil.setStatusBarDarkMode(this@WebViewActivity, true, false) //状态栏字体颜色
                super.onHideCustomView()
            }

            override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                // At 100 the bar is hidden; any lower value shows it again if needed and updates
                // it, so a new load makes it reappear.
                if (newProgress == 100) {
                    progressView!!.visibility = View.GONE
                } else {
                    if (!progressView!!.isShown) {
                        progressView!!.visibility = View.VISIBLE
                    }
                    progressView!!.setProgress(newProgress)
                }
                super.onProgressChanged(webView, newProgress)
            }

            override fun onReceivedTitle(webView: WebView?, title: String?) {
                super.onReceivedTitle(webView, title)
                // Titles that start with "http" or contain "example." are ignored and the current
                // title is kept.
                if (title != null) {
                    if (title.startsWith("http")) {
                        return
                    }
                }
                if (title!!.contains("example.")) {
                    return
                }

                // A title that is part of the page URL is shown; a title that is not part of the
                // URL is shown unless it is the literal text "null", which blanks the title.
                if (webView!!.url != title) {
                    if (webView.url!!.contains(title)) {
                        findViewById<TextView>(R.id.tv_title).text = title
                    }
                }
                if (!TextUtils.isEmpty(title) && !webView.url!!.contains(title)) {
                    if (title == "null") {
                        findViewById<TextView>(R.id.tv_title).text = ""
                    } else {
                        findViewById<TextView>(R.id.tv_title).text = title
                    }
                } else if (isHtmlContent) {
                    isHtmlContent = false
                    findViewById<TextView>(R.id.tv_title).text = title
                }
                Log.e("webView标题Received", findViewById<TextView>(R.id.tv_title).text.toString())

                // Below Android M, a title containing "404" switches the state view to the 404
                // image.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && title.contains("404")) {
                    if (findViewById<TextView>(R.id.tv_state) != null) {
                        findViewById<TextView>(R.id.tv_state)
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
                    }
                }

                // Starts the reward countdown when the title equals params.countTitle, countTime
                // is non-zero, and neither countRunning nor an existing timer blocks it.
                val countTitle = webModel?.params?.countTitle
                if (countTitle != null) {
                    if (title != countTitle || countRunning) {
                        return
                    }
                    if (webModel!!.params!!.countTime == 0 || countTimer != null) {
                        return
                    }
                    findViewById<ConstraintLayout>(R.id.count_view).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.count_point).text = "奖励+" + webModel!!.params!!.completeValue + "分"
                    countRunning = true
                    if (countTimer == null) {
                        // Example: countTime 10 gives 10 * 1000 + 500 = 10500 ms with 1000 ms
                        // ticks; the extra 500 ms lets the last whole second still tick before the
                        // timer finishes.
                        val second = webModel!!.params!!.countTime.toLong() * 1000 + 500
                        countTimer = RefreshCountdownTimer(second, 1000L, this@WebViewActivity, 0).start()
                    }
                }
                if (findViewById<TextView>(R.id.tv_title).text.contains(".") &&
                        findViewById<TextView>(R.id.tv_title).text.contains("/")) {
                    findViewById<TextView>(R.id.tv_title).text = ""
                }
            }

            // Ignores the page's accepted types and always opens the image picker; the callback is
            // stored so onActivityResult can answer it with the chosen Uri.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // Request code 99 is the one onActivityResult checks to answer filePathCallback.
                startActivityForResult(intent, 99)
                this@WebViewActivity.filePathCallback = filePathCallback
                return true
            }

            override fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                super.openFileChooser(valueCallback, acceptType, capture)
            }
        }

        findViewById<RightCornerView>(R.id.aw_tv_right).setOnItemSelectListener {
            showMenuDialog()
        }
        findViewById<Button>(R.id.btn_image_right).setOnClickListener {
            // webString1 holds a JSON object whose "callback" names the page function run when the
            // right image button is tapped; the button does nothing if it is empty.
            val webUrlParam = webModel?.params?.webString1
            if (null != webModel && !StringUtil.isEmpty(webUrlParam)) {
                val callback = JsonUtils.parseJsonObject(webUrlParam).getString("callback")
                val javascript = "javascript:" + callback + "()"
                findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) { }
            }
        }
        //创建FloatWindow
        val homeMask = findViewById<SpeedDialOverlayLayout>(R.id.homeMask)
        // The overlay is raised above the web view so it can catch taps while the floating menu is
        // open; tapping it toggles the menu.
        homeMask.bringToFront()
        homeMask.setOnClickListener { floatWindow!!.openOrCloseMenu() }

        // Position comes from ApiConfig.floatSide and floatY; the listener pairs each menu action
        // with hiding or showing homeMask so overlay and menu stay in step.
        floatWindow = FloatWindow(
            this,
            ApiConfig.floatSide,
            ApiConfig.floatY,
            object : FloatWindow.IOnItemClicked {
                override fun cellClick() {
                    floatWindow!!.openOrCloseMenu()
                    homeMask.hide()
                }

                override fun onCloseItemClick() {
                    Toast.makeText(this@WebViewActivity, "关闭", Toast.LENGTH_SHORT).show()
                    homeMask.hide()
                }

                override fun onBackItemClick() {
                    Toast.makeText(this@WebViewActivity, "最小化", Toast.LENGTH_SHORT).show()
                    floatWindow!!.openOrCloseMenu()
                }

                override fun onimage() {
                    // Opens a new instance of this screen with no extras.
                    val intent = Intent(this@WebViewActivity, WebViewActivity::class.java)
                    startActivity(intent)
                }

                override fun viewHidden() {
                    // viewHidden re-checks the tag list so the window reappears or stays hidden
                    // depending on whether bookmarks exist.
                    updateFloatWindow()
                    homeMask.hide()
                }

                override fun onExpand() {
                    floatWindow!!.dismiss()
                    homeMask.show()
                }

                override fun onClose() {
                    homeMask.hide()
                    floatWindow!!.dismiss()
                }

            })
        // The window is shown at start only when tagShow was false and bookmarks are already
        // loaded; onResume repeats the check.
        if (!tagVisible) {
            val tagModels = MyApplication.getTagList()
            if (tagModels!!.size > 0) {
                floatWindow!!.checkDataSetLogo()
                floatWindow!!.show()
            }
        }
    }

    //添加加载进度条
    private fun addProgressBar() {
        // A 1 dp bar in the primary color is added as a child of the web view so it sits over the
        // top of the page; onProgressChanged drives it.
        progressView = ProgressView(this)
        progressView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(1f))
        progressView!!.setColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary))
        progressView!!.setProgress(0)
        findViewById<X5WebView>(R.id.webView).addView(progressView)
    }

    /** Shows the no-network banner when offline; true when connected. */
    fun checkNetwork(): Boolean {
        val connected = NetworkUtils.isConnected()
        findViewById<LinearLayout>(R.id.ll_not_network).visibility = if (connected) View.GONE else View.VISIBLE
        return connected
    }

    fun setTitleBarVisibility(visibility: Int) {
        // Applies one visibility to the bar background, title and back arrow together.
        findViewById<View>(R.id.view3).visibility = visibility
        findViewById<TextView>(R.id.tv_title).visibility = visibility
        findViewById<CrowView>(R.id.iv_back).visibility = visibility
    }

    /**
     * Builds a bottom-sheet dialog from the bookmark entry, if any, followed by one entry per
     * menuTitles item, then maps taps back to actions by position.
     */
    fun showMenuDialog() {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.dialog, null)
        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.setContentView(view)
        dialogGrid = view.findViewById<GridView>(R.id.gridview)
        val dialogCancel = view.findViewById<TextView>(R.id.cancel)
        // The list is rebuilt on every call, so it reflects the current bookmark flag and menu
        // lists.
        menuItems.clear()
        var funcBean: RightItemModel
        if (bookmarkTag != null) {
            // The bookmark entry's icon and label follow bookMarkFlag: a bookmarked page offers
            // removal, otherwise adding.
            val bookmarkIcon = if (bookmarkTag!!.bookMarkFlag) resources.getDrawable(R.drawable.bookmark_delete) else resources.getDrawable(R.drawable.bookmark_add)
            val drawableTitle = if (bookmarkTag!!.bookMarkFlag) resources.getString(R.string.bookmark_delete) else resources.getString(R.string.bookmark_add)
            bookmarkIcon.setBounds(0, 0, bookmarkIcon.minimumWidth, bookmarkIcon.minimumHeight)
            funcBean = RightItemModel(drawableTitle, bookmarkIcon)
            menuItems.add(funcBean)
        }
        // menuIcons must be at least as long as menuTitles, since both are read at the same index
        // j.
        for (j in menuTitles.indices) {
            val iconId = if (menuIcons[j] == "") resources.getIdentifier("nav_rule", "drawable", packageName) else resources.getIdentifier(menuIcons[j], "drawable", packageName)
            val drawable = resources.getDrawable(iconId)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            funcBean = RightItemModel(menuTitles[j], drawable)
            menuItems.add(funcBean)
        }
        dialogAdapter = RightItemAdapter(this, menuItems)
        dialogGrid!!.adapter = dialogAdapter
        dialogCancel.setOnClickListener { dialog.dismiss() }
        // Without a bookmark, positions 0 and 1 close and reload and position n runs menuFuncs[n -
        // 2]; with one, position 0 toggles the bookmark and everything shifts by one, so position
        // n runs menuFuncs[n - 3].
        dialogGrid!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (bookmarkTag == null) {
                when (position) {
                    0 -> {
                        finish()
                    }
                    1 -> {
                        findViewById<X5WebView>(R.id.webView).reload()
                    }
                    else -> if (menuFuncs[position - 2].contains("func")) {
                        JsBridge(findViewById<X5WebView>(R.id.webView)).postMessage(menuFuncs[position - 2])
                    }
                }
            } else {
                when (position) {
                    0 -> {
                        if (bookmarkTag!!.bookMarkFlag) {
                            // The bookmark's callBackJS is given to the request so the page learns
                            // the outcome.
                            deleteBookmark(bookmarkTag!!.listId, bookmarkTag!!.callBackJS)
                        } else {
                            addBookmark(bookmarkTag!!, bookmarkTag!!.callBackJS)
                        }
                    }
                    1 -> {
                        finish()
                    }
                    2 -> {
                        findViewById<X5WebView>(R.id.webView).reload()
                    }
                    else -> if (menuFuncs[position - 3].contains("func")) {
                        JsBridge(findViewById<X5WebView>(R.id.webView)).postMessage(menuFuncs[position - 3])
                    }
                }
            }
            dialog.dismiss()
        }
        val window = dialog.window
        // Full-width, bottom-aligned, unpadded and animated; the dialog is shown only when it has
        // a window.
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.BOTTOM
            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = layoutParams
            dialog.show()
        }
    }

    /**
     * Starts the camera only if an app can take the intent and a file could be created; either
     * failure does nothing. The camera writes into cameraUri, which the crop step reads later.
     */
    fun takePhoto() {
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        if (intent.resolveActivity(packageManager) != null) {
            var file: File? = null
            try {
                file = createImageFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (file != null) {
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                cameraUri = FileProvider.getUriForFile(this, "com.meltatec.android.file.provider", file)
                intent.putExtra("output", cameraUri)
                startActivityForResult(intent, cameraRequestCode)
            }
        }
    }

    /**
     * Opens an image-only gallery without a camera tile, limited to maxCount items, then passes
     * their real paths to PhotoSelectActivity's compressAndUpload with the web view and model.
     */
    fun openAlbum(maxCount: Int, model: WebModel) {
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setMaxSelectNum(maxCount).setImageEngine(GlideEngine.createGlideEngine()).isDisplayCamera(false).forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(list: ArrayList<LocalMedia>?) {
                if (list != null) {
                    val paths = ArrayList<String>()
                    for (media in list) {
                        val path = media!!.realPath
                        paths.add(path)
                        Log.e("相册", path)
                    }
                    PhotoSelectActivity.photoselect.compressAndUpload(this@WebViewActivity, paths,
                            findViewById<X5WebView>(R.id.webView), model)
                }
            }

            // Cancelling the picker does nothing, so the page gets no reply.
            override fun onCancel() {}
        })
    }

    /**
     * Tells the page that the bookmark with this listId was removed by calling its
     * appDeleteBookMark function.
     */
    fun notifyBookmarkDeleted(listId: String) {
        val javascript = "appDeleteBookMark('$listId')"
        findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) {}
    }

    fun setRightButton(param: WebModel.ParamsBean) {
        // Cleared first so an image button does not keep text from an earlier call.
        findViewById<Button>(R.id.btn_image_right).text = ""
        if (!StringUtil.isEmpty(param.imageBtn)) {
            // The resource name is lowercased before lookup; identifier 0 means no such drawable,
            // and then the background is left unchanged.
            val identifier = resources.getIdentifier(param.imageBtn.toLowerCase(), "drawable", packageName)
            if (identifier != 0) {
                val drawable = resources.getDrawable(identifier, theme)
                findViewById<Button>(R.id.btn_image_right).background = drawable
            }
        } else if (!StringUtil.isEmpty(param.text)) {
            findViewById<Button>(R.id.btn_image_right).text = param.text
        } else {
            findViewById<Button>(R.id.btn_image_right).text = ""
        }
    }

    /**
     * First step of the reward flow: posts a charge log for the task with today's date and a fixed
     * completeValue of "1", and on code 200 continues to receiveAward with attempt 0.
     */
    fun chargeIntegral(model: WebModel) {
        val orgId = SpHelper.getString(AppKeys.orgIdViewKey)
        val memberId = SpHelper.getString(AppKeys.memberIdKey)
        val userId = SpHelper.getString(AppKeys.userIdKey)
        val host = ApiConfig.baseUrl
        // 获取当前时间
        val date = Date(System.currentTimeMillis())
        val url = "$host/taskmanagement/api/systemtasklog/charge"
        // loginState is set to 1 before the call and reset to 0 by every failure handler; on
        // success receiveAward takes it over.
        ApiConfig.loginState = 1
        val map = mapOf(
            "businessId" to model.params.businessId,
            "recordDate" to DateFormatter.format(date),
            "orgId" to orgId,
            "memberId" to memberId,
            "userId" to userId,
            "assessmentIndexCode" to model.params.assessmentIndexCode,
            "completeValue" to "1")
        val strEntity = JsonUtils.toJson(map)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), strEntity)
        // The request carries the language code and the full URL; schedulerTransformer ties it to
        // this activity and compositeDisposable holds the subscription.
        ApiConfig.getInstance().apiService.chargeLog(ApiConfig.lang, url, body)
                .compose(RxSchedulers.schedulerTransformer(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                    override fun onBaseNext(data: BaseModels<Any>) {
                        if (200 == data.code) {
                            receiveAward(model, 0)
                        } else {
                            ApiConfig.loginState = 0
                            ToastUtils.showShortText(data.message)
                        }
                    }

                    override fun onBaseError(why: String?) {
                        ApiConfig.loginState = 0
                    }

                    override fun onError(throwable: Throwable) {
                        ApiConfig.loginState = 0
                        ToastUtils.showShortText(throwable.localizedMessage)
                    }

                    override fun onException(reason: BaseObserver.ExceptionReason?) {
                        ApiConfig.loginState = 0
                        ToastUtils.showShortText(reason.toString())
                    }
                })
    }

    /**
     * Posts the bookmark's fields with the current member, org and bearer token, then always
     * reports the result to the page function named by callback.
     */
    fun addBookmark(bookMarkTag: TagModel, callback: String) {
        val url = ApiConfig.baseUrl + "/tasklist/api/b/bookmarkBusiness/add"
        val authorization = "Bearer " + SpHelper.getString(AppKeys.accessTokenKey)
        val map = mapOf(
            "memberId" to SpHelper.getString(AppKeys.memberIdKey), "orgId" to SpHelper.getString(AppKeys.orgIdViewKey),
            "listTypeBId" to bookMarkTag.listTypeBId, "listId" to bookMarkTag.listId, "iconUrl" to bookMarkTag.iconUrl,
            "name" to bookMarkTag.name, "appCode" to bookMarkTag.appCode, "jumpUrl" to bookMarkTag.jumpUrl,
            "authorization" to authorization)
        val strEntity = JsonUtils.toJson(map)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), strEntity)
        ApiConfig.loginState = 1
        ApiConfig.getInstance().apiService.addBookmark(url, body)
                .compose(RxSchedulers.schedulerTransformer(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                    override fun onBaseNext(data: BaseModels<Any>?) {
                        ApiConfig.loginState = 0
                        // On 200 the shown tag is marked as bookmarked and the bookmark list
                        // reloaded so the floating window updates; on 401 the token is refreshed
                        // and TagLoginCallback gets the same tag and callback.
                        if (data!!.code == 200) {
                            if (bookmarkTag != null) {
                                bookmarkTag!!.bookMarkFlag = true
                            }
                            loadBookmarks()
                        } else if (data.code == 401) {
                            RequestWorksUtils.refreshToken(this@WebViewActivity, compositeDisposable, false, TagLoginCallback(this@WebViewActivity, bookMarkTag, callback))
                        } else {
                            ToastUtils.showShortText(data.message)
                        }
                        // The page receives an object literal with code and message in single
                        // quotes, for example callback({'code':'200','message':'ok'}).
                        val javascript = callback + "({'code':'" + data.code + "','message':'" + data.message + "'})"
                        findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) { }
                    }

                    override fun onBaseError(why: String?) {
                        ApiConfig.loginState = 0
                        ToastUtils.showShortText(why)
                        // Network or parse failures report code '0' and the failure text to the
                        // page.
                        val javascript = callback + "({'code':'0','message':'" + why + "'})"
                        findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) { }
                    }
                })
    }

    /**
     * Mirror of addBookmark for removal: on 200 the flag is cleared and the list reloaded, on 401
     * the token is refreshed and LoginCallbackWithArgs gets the listId and callback.
     */
    fun deleteBookmark(listId: String, callback: String) {
        val url = ApiConfig.baseUrl + "/tasklist/api/b/bookmarkBusiness/delete"
        val authorization = "Bearer " + SpHelper.getString(AppKeys.accessTokenKey)
        val map = mapOf("memberId" to SpHelper.getString(AppKeys.memberIdKey),
            "orgId" to SpHelper.getString(AppKeys.orgIdViewKey),
            "listId" to listId, "authorization" to authorization)
        val strEntity = JsonUtils.toJson(map)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), strEntity)
        ApiConfig.loginState = 1
        ApiConfig.getInstance().apiService.deleteBookmark(url, body)
                .compose(RxSchedulers.schedulerTransformer(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                    override fun onBaseNext(data: BaseModels<Any>?) {
                        if (data!!.code == 200) {
                            if (bookmarkTag != null) {
                                bookmarkTag!!.bookMarkFlag = false
                            }
                            loadBookmarks()
                        } else if (data.code == 401) {
                            RequestWorksUtils.refreshToken(this@WebViewActivity, compositeDisposable, false, LoginCallbackWithArgs(this@WebViewActivity, listId, callback))
                        } else {
                            ToastUtils.showShortText(data.message)
                        }
                        // The page always gets code and message, including after a 401 that
                        // started a token refresh.
                        val javascript = callback + "({'code':'" + data.code + "','message':'" + data.message + "'})"
                        findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) { }
                    }

                    // Unlike addBookmark, loginState is not reset in this error handler.
                    override fun onBaseError(why: String?) {
                        ToastUtils.showShortText(why)
                        val javascript = callback + "({'code':'0','message':'" + why + "'})"
                        findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) { }
                    }
                })
    }

    /**
     * 网页领取奖励
     *
     * @param model WebModel
     * @param attempt  请求次数标志,attempt>1失败
     */
    private fun receiveAward(model: WebModel, attempt: Int) {
        // attempt is 0 for the first request, 1 to start the delayed retry timer, and above 1 to
        // give up; only the progress bar is hidden then.
        if (attempt > 1) {
            findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.GONE
            return
        }
        findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.VISIBLE
        val host = ApiConfig.baseUrl
        val orgId = SpHelper.getString(AppKeys.orgIdViewKey)
        val memberId = SpHelper.getString(AppKeys.memberIdKey)
        val url = "$host/taskmanagement/api/systemtask/receiveAward"
        val map = mapOf(
            "systemTaskId" to model.params.businessId,
            "orgId" to orgId,
            "memberId" to memberId)
        val strEntity = JsonUtils.toJson(map)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), strEntity)

        // Example: a non-200 reply to attempt 0 calls back with 1, which builds the same body and
        // starts AwardRetryTimer once instead of sending now.
        if (1 == attempt) {
            if (awardTimer == null) {
                awardTimer = AwardRetryTimer(model.params.businessId ?: "", body, this, model).start()
            }
            return
        }
        ApiConfig.loginState = 1
        ApiConfig.getInstance().apiService.receiveAward(ApiConfig.lang, url, body)
                .compose(RxSchedulers.schedulerTransformer(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                    override fun onBaseNext(data: BaseModels<Any>) {
                        ApiConfig.loginState = 0
                        if (200 == data.code) {
                            findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.GONE
                            // The activity below this one in the stack is told the task is done
                            // through model.callback with the task id, but only if it is a
                            // WebViewActivity or HomeActivity.
                            val stack = ActivityStack.requireInstance()!!.getActivityStack()!!
                            if (stack.size > 1) {
                                // 通知上一个页面刷新任务状态
                                val activity = stack[stack.size - 2]
                                val javascript = model.callback + "('" + model.params.businessId + "')"
                                if (activity is WebViewActivity) {
                                    activity.findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) { }
                                } else if (activity is HomeActivity) {
                                    activity.findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) {}
                                }
                            }
                            // The points banner shows params.completeValue for two seconds.
                            showPointView(model.params.completeValue)
                        } else {
                            receiveAward(model, 1)
                        }
                    }

                    override fun onBaseError(why: String?) {
                        findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.GONE
                        ApiConfig.loginState = 0
                    }
                })
    }

    /**
     * Routes results by request code: camera to crop, crop to upload, 99 to the file chooser, and
     * map, scan and face results back to the page as JavaScript.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            // The cropped image always goes to the same cache file, overwriting the previous crop.
            val mDestinationUri = Uri.fromFile(File(cacheDir, "uCrop.jpg"))
            val options = UCrop.Options()
            val uCrop = UCrop.of(Uri.parse(cameraUri.toString()), mDestinationUri)
            options.setToolbarTitle(resources.getString(R.string.app_name))
            options.setHideBottomControls(true)
            options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
            options.setToolbarColor(Color.parseColor("#ff282828"))
            options.setStatusBarColor(Color.parseColor("#ff282828"))
            uCrop.withOptions(options)
            val bundle = Bundle()
            val intent = uCrop.getIntent(this)
            // The crop intent is redirected to MyUCropActivity while keeping UCrop's extras, so
            // UCrop.getOutput can still read the result.
            intent.setClass(this, MyUCropActivity::class.java)
            startActivityForResult(intent, UCrop.REQUEST_CROP, bundle)
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = if (null != data) UCrop.getOutput(data) else null
            val filePath = getFilePathFromUri(this, resultUri)
            // The cropped file's path, resolved from its Uri, is compressed and uploaded with the
            // stored language tag.
            compressAndUpload(getMoreLang(), filePath)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtils.showShortText("剪切错误码：" + if (null != data) UCrop.getError(data) else null)
        } else if (requestCode == 99) {
            if (resultCode == RESULT_OK && data != null) {
                val result = data.data
                if (result != null) {
                    filePathCallback!!.onReceiveValue(arrayOf<Uri>(result))
                }
            } else {
                filePathCallback!!.onReceiveValue(arrayOf())
            }
        } else if (JsBridge.MAP_REQUEST_CODE == requestCode) {
            // The map screen returns a ready-made script under "callback", which is evaluated as
            // is.
            val callback = data?.getStringExtra("callback")
            findViewById<X5WebView>(R.id.webView).evaluateJavascript(callback) {}
        } else if (requestCode == JsBridge.SCAN_REQUEST_CODE && data != null) {
            val result = data.getStringExtra("result")
            val bundle = Bundle()
            if (result != null) {
                // Scan text is tried in order: login codes, join-organization codes, known web
                // links, ticket links handled by the server, and finally plain text shown as an
                // error page.
                if (result.contains("loginType=")) {
                    //登录页面加载
                    val qrLoginDemo = Intent(this, QRLoginActivity::class.java)
                    qrLoginDemo.putExtra(AppKeys.qrCodeResultKey, result)
                    startActivity(qrLoginDemo)
                } else if (result.contains("joinOrgInfo") || result.contains("joinOrg")) {
                    //加入组织
                    val javascript = "QRJoinOrg(" + JSONObject.quote(result) + ")"
                    findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) {
                        Log.e("222", "callbackString")
                    }
                } else if (StringUtil.isQrcodeUrl(result) || StringUtil.isLotteryUrl(result)) {
                    //如果是网络地址
                    bundle.putString("webUrl", result + "?" + SpHelper.getString(AppKeys.qrCodePostfixKey))
                    ApiConfig.fromScan = 1
                    ActivityJumper.startWithBundle(this, WebViewActivity::class.java, bundle)
                } else {
                    if (StringUtil.isIotPlatformUrl(result)) {
                        //如果是线上购票
                        ApiConfig.loginState = 8
                        val orgId = SpHelper.getString(AppKeys.orgIdViewKey)
                        ApiConfig.getInstance().apiService.scanTicket(orgId, result).compose(RxSchedulers.schedulerTransformer(this))
                                .subscribe(object : BaseObserver<String>(compositeDisposable) {
                                    override fun onBaseNext(json: String) {
                                        ApiConfig.loginState = 0
                                        if (!StringUtil.isEmpty(json) && json.startsWith("mpmsell")) {
                                            // Reply format read here: a string starting "mpmsell"
                                            // and split on "#"; for example "mpmsell#200#..."
                                            // passes the whole reply to ticketMachineFun, while
                                            // any other second part shows the third part in a
                                            // dialog.
                                            val str = json.split("#")
                                            if (str[1] == "200") {
                                                findViewById<X5WebView>(R.id.webView).evaluateJavascript("ticketMachineFun(" + JSONObject.quote(json) + ")") { }
                                            } else {
                                                AlertDialog.Builder(this@WebViewActivity)
                                                        .setTitle(R.string.warm_prompt).setMessage(str[2])
                                                        .setPositiveButton(R.string.iknow, null).setCancelable(false).create().show()
                                            }
                                        } else {
                                            // A reply not in that format is opened as a URL in a
                                            // new screen, with the same postfix and scan flag.
                                            bundle.putString("webUrl", json + "?" + SpHelper.getString(AppKeys.qrCodePostfixKey))
                                            ApiConfig.fromScan = 1
                                            ActivityJumper.startWithBundle(this@WebViewActivity, WebViewActivity::class.java, bundle)
                                        }
                                    }

                                    override fun onBaseError(why: String?) {
                                        ApiConfig.loginState = 0
                                        why?.let { ToastUtils.showShortResource(R.string.connect_error) }
                                    }

                                    override fun onError(throwable: Throwable) {
                                        ApiConfig.loginState = 0
                                        ToastUtils.showShortResource(R.string.connect_error)
                                    }

                                    override fun onException(reason: BaseObserver.ExceptionReason?) {
                                        ApiConfig.loginState = 0
                                        ToastUtils.showShortResource(R.string.connect_error)
                                    }

                                })
                    } else {  //文本类型
                        //和小程序无关的二维码
                        bundle.putString("webUrl", StringUtil.buildErrorPage(result))
                        ApiConfig.fromScan = 1
                        ActivityJumper.startWithBundle(this, WebViewActivity::class.java, bundle)
                    }
                }
            }

        } else if (JsBridge.FACE_REQUEST_CODE == requestCode && ApiConfig.faceResult != "") {
            val javascript = (ApiConfig.faceCallback + "([" + ApiConfig.faceResult + "])").trimIndent()
            findViewById<X5WebView>(R.id.webView)!!.evaluateJavascript(javascript) {}
        }
    }

    /**
     * 加载书签角标
     */
    fun loadBookmarks() {
        // Bookmarks need both org and member ids; until they are stored, the call reschedules
        // itself every second up to maxRetryCount times, then stops.
        val orgId = SpHelper.getString(AppKeys.orgIdViewKey)
        val memberIdData = SpHelper.getString(AppKeys.memberIdKey)
        if (orgId.isNullOrEmpty() || memberIdData.isNullOrEmpty()) {
            //orgId或者memberId为空再去拿一次
            if (retryCount < maxRetryCount) {
                //延时重试
                val handler = Handler()
                handler.postDelayed({
                    // The counter is increased inside the delayed runnable, so retries already
                    // scheduled still count toward the limit when they run.
                    retryCount++
                    loadBookmarks()
                }, 1000)
            }
            return
        }
        retryCount = 0
        val url = ApiConfig.baseUrl + "/tasklist/api/b/bookmarkBusiness/list"
        val authorization = "Bearer " + SpHelper.getString(AppKeys.accessTokenKey)
        val map = mapOf(
            "memberId" to SpHelper.getString(AppKeys.memberIdKey), "orgId" to SpHelper.getString(AppKeys.orgIdViewKey),
            "authorization" to authorization)
        val strEntity = JsonUtils.toJson(map)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), strEntity)
        ApiConfig.loginState = 1
        ApiConfig.getInstance().apiService.bookmarkList(url, body)
                .compose(RxSchedulers.schedulerTransformer(this))
                .subscribe(object : BaseObserver<TagResponseModel>(compositeDisposable) {
                    override fun onBaseNext(data: TagResponseModel?) {
                        ApiConfig.loginState = 0
                        if (data!!.code == 200) {
                            //        加载成功 存放到全局
                            MyApplication.setTagList(data.`object`.pageContent)
                            floatWindow!!.checkDataSetLogo()
                            updateFloatWindow()
                        } else if (data.code == 401) {
                            // A 401 refreshes the token and gives LoginRefreshCallback this
                            // activity.
                            RequestWorksUtils.refreshToken(this@WebViewActivity, compositeDisposable, false, LoginRefreshCallback(this@WebViewActivity))
                        }
                    }

                    override fun onBaseError(why: String?) {
                        ApiConfig.loginState = 0
                    }
                })
    }

    /**
     * Shows the floating window while any bookmarks exist and hides it otherwise;
     * MyApplication.getTagList must not return null here.
     */
    fun updateFloatWindow() {
        val tagModels = MyApplication.getTagList()
        if (tagModels!!.size > 0) {
            floatWindow!!.show()
        } else {
            floatWindow!!.dismiss()
        }
    }

    /**
     * On every resume the page's homePageNeedRefresh runs, a pending script queued by another
     * screen runs once, and the floating window is re-checked unless tagShow was set.
     */
    override fun onResume() {
        super.onResume()
        refreshHomePage()
        if (ApiConfig.pendingJsFlag == 1) {
            // The flag is reset after the script is handed to the web view, so each pending script
            // runs once.
            findViewById<X5WebView>(R.id.webView).evaluateJavascript(ApiConfig.pendingJs) {}
            ApiConfig.pendingJsFlag = 0
        }
        if (!tagVisible) {
            updateFloatWindow()
        }
    }

    /**
     * Compresses the image with Luban, then uploads it with org, app and member ids from
     * preferences; LubanUploadObserver handles the reply for this activity.
     */
    fun compressAndUpload(lang: String, cameraPath: String?) {
        val im_fileList = ArrayList<String>()
        Luban.with(this)
                .load(cameraPath)
                .ignoreBy(100)
                .setCompressListener(object : top.zibin.luban.OnCompressListener {
                    override fun onStart() {
                        findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.VISIBLE
                    }

                    override fun onSuccess(file: File) {
                        if (NetworkUtils.isConnected()) {
                            // The file is sent as the "multipartFile" part with an image/png media
                            // type, whatever its real format.
                            val requestBody = file.asRequestBody("image/png".toMediaTypeOrNull())
                            val mMultipartPart = MultipartBody.Part.createFormData("multipartFile", file.name, requestBody)
                            val uploadDisposable = CompositeDisposable()
                            ApiConfig.loginState = 1
                            // The ids are read inside concatMap, so they come from preferences
                            // when the stream is subscribed, not when compressAndUpload was
                            // called.
                            Observable.just(HashMap<String, String>())
                                    .concatMap { params ->
                                        params["orgId"] = SpHelper.getString("orgIdImg")
                                        params["appCode"] = SpHelper.getString("appCodeImg")
                                        params["memberId"] = SpHelper.getString("memberIdImg")
                                        ApiConfig.getInstance().apiService.uploadImage(lang, ApiConfig.uploadImageUrl, mMultipartPart, params)
                                    }
                                    .compose(RxSchedulers.schedulerTransformer(this@WebViewActivity))
                                    // the upload answers the page's callback (ApiConfig.photoUploadCallback)
                                    .subscribe(LubanUploadObserver(kotlin.jvm.internal.Ref.ObjectRef<CompositeDisposable>().apply { element = uploadDisposable }, this@WebViewActivity))
                        } else {
                            // With no connection the compressed file is not sent; the bar is
                            // hidden and a long toast is shown.
                            findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.GONE
                            ToastUtils.showLongText("网路状况太差，请检查网络后重试\n上传失败")
                        }
                    }

                    override fun onError(e: Throwable) {
                    }
                }).launch()
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    /**
     * Tears down in a fixed order: the web view is detached from its parent before destroy, then
     * all three timers are cancelled and the float window dismissed, and EventBus is unregistered
     * to match initView.
     */
    override fun onDestroy() {
        val webView = findViewById<X5WebView>(R.id.webView)
        if (webView != null) {
            val parent = webView.parent
            (parent as ViewGroup).removeView(webView)
            webView.removeAllViews()
            webView.destroy()
        }
        if (countTimer != null) {
            countTimer!!.cancel()
            countTimer = null
        }
        if (pointTimer != null) {
            pointTimer!!.cancel()
            pointTimer = null
        }

        if (awardTimer != null) {
            awardTimer!!.cancel()
            awardTimer = null
        }
        if (floatWindow != null) {
            floatWindow!!.dismiss()
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The back key is handled here only while the web view has history; then the page's back
     * function or goBack runs. Otherwise the default back handling closes the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && findViewById<X5WebView>(R.id.webView).canGoBack()) {
            if (backJsFunc.isNotEmpty()) {
                findViewById<X5WebView>(R.id.webView).evaluateJavascript("javascript:$backJsFunc()") { }
            } else {
                if (findViewById<X5WebView>(R.id.webView).canGoBack()) {
                    findViewById<X5WebView>(R.id.webView).goBack()   //后退
                } else {
                    CrowView.backTarget = backTarget
                    finish()
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * On a ready engine the language is set to Chinese and, if that is missing or unsupported, to
     * US English; nothing is set if the engine failed.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val result = tts!!.setLanguage(Locale.CHINESE)
            if (result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
                tts!!.setLanguage(Locale.US)
            } else {
                Log.i("文本转语音", "没成功")
            }
        }
    }

    private var tts: TextToSpeech? = null
    /**
     * Pitch is set from gender before speaking, with any other value than "male" using the higher
     * pitch; QUEUE_FLUSH drops anything still being spoken.
     */
    fun speak(gender: String, words: String) {
        if (gender == "male") {
            tts!!.setPitch(0.005.toFloat())
        } else {
            tts!!.setPitch(0.1.toFloat())
        }
        tts!!.speak(words, TextToSpeech.QUEUE_FLUSH, null, "utterance")
        tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {}

            override fun onDone(utteranceId: String?) {}

            override fun onError(utteranceId: String?) {}
        })
    }

    /**
     * Shows the points banner with the given value; a call while the banner is up changes the text
     * but does not extend its two seconds.
     */
    fun showPointView(point: Int) {
        findViewById<ConstraintLayout>(R.id.point_view).visibility = View.VISIBLE
        findViewById<TextView>(R.id.point_title).text = "B+$point"
        if (pointTimer == null) {
            // Interval equals duration, so only onFinish does work; it hides the banner and frees
            // the field so the next call can start a timer.
            pointTimer = object : CountDownTimer(2000L, 2000L) {
                override fun onFinish() {
                    findViewById<ConstraintLayout>(R.id.point_view).visibility = View.GONE
                    pointTimer = null
                }

                override fun onTick(millisUntilFinished: Long) {}
            }.start()
        }
    }

    /**
     * 网页刷新
     */
    private fun refreshHomePage() {
        // Runs the page's homePageNeedRefresh, passing homeRefreshParam once when set and then
        // clearing it.
        if (findViewById<X5WebView>(R.id.webView) != null) {
            if (homeRefreshParam != "") {
                findViewById<X5WebView>(R.id.webView).evaluateJavascript("javascript:homePageNeedRefresh('$homeRefreshParam')") {}
                homeRefreshParam = ""
            } else {
                findViewById<X5WebView>(R.id.webView).evaluateJavascript("javascript:homePageNeedRefresh()") {}
            }
        }
    }

    /**
     * Builds a JSON string from the static location model, stops location updates once a longitude
     * exists, and returns either that string or a serialized LocationModel.
     */
    private fun buildLocationJson(buffer: StringBuffer, locationHelper: LocationHelper): String {
        buffer.append("{")
        // Example: success true, longitude "120.1", latitude "30.2" and no address give
        // {"success":true,"longitude":120.1,"latitude":30.2}; coordinates are inserted unquoted,
        // so they must be numeric text.
        buffer.append("\"success\":" + GoogleMapInfoLocationModel.success)
        if (GoogleMapInfoLocationModel.longitude != "") {
            buffer.append(",\"longitude\":" + GoogleMapInfoLocationModel.longitude)
            buffer.append(",\"latitude\":" + GoogleMapInfoLocationModel.latitude)
        }
        // Country is added only together with an address; an address alone is added without a
        // country.
        if (JsBridge.isNotEmpty(GoogleMapInfoLocationModel.country) && JsBridge.isNotEmpty(GoogleMapInfoLocationModel.address)) {
            buffer.append(",\"country\":\"" + GoogleMapInfoLocationModel.country + "\"")
            buffer.append(",\"address\":\"" + GoogleMapInfoLocationModel.address + "\"")
        } else if (JsBridge.isNotEmpty(GoogleMapInfoLocationModel.address)) {
            buffer.append(",\"address\":\"" + GoogleMapInfoLocationModel.address + "\"")
        }
        buffer.append("}")
        if (GoogleMapInfoLocationModel.longitude != "") {
            locationHelper.stopLocationUpdates()
        }
        // A successful fix with no address returns early, and the closing brace is replaced so an
        // address string holding the coordinates is added.
        if (GoogleMapInfoLocationModel.address == "") {
            if (GoogleMapInfoLocationModel.success) {
                return buffer.toString().replace("}",
                        ",\"address\":\"\u89e3\u6790\u5730\u5740\u5931\u8d25\uff0c\u7ecf\u5ea6:" +
                                GoogleMapInfoLocationModel.longitude + "\u7eac\u5ea6:" +
                                GoogleMapInfoLocationModel.latitude + "\"}")
            }
        }
        val model = LocationModel()
        model.locationName = GoogleMapInfoLocationModel.address
        model.latitude = GoogleMapInfoLocationModel.latitude.toDoubleOrNull() ?: return buffer.toString() // no fix: {"success":false}
        model.longitude = GoogleMapInfoLocationModel.longitude.toDouble()
        return JsonUtils.toJson(model)
    }

    /**
     * 定位完成后把位置信息回调给H5
     */
    fun initLocationHelper() {
        if (locationHelper == null) {
            locationHelper = LocationHelper()
        }
        locationHelper!!.checkSettings(this)
        locationHelper!!.setCallback(object : Action {
            override fun execute() {
                val locationBuf = StringBuffer()
                val location = buildLocationJson(locationBuf, locationHelper!!)
                // Example: callbackFunc "onLoc" gives the script onLoc({...}).
                val javascript = callbackFunc + "(" + location + ")"
                findViewById<X5WebView>(R.id.webView)!!.evaluateJavascript(javascript) {}
            }
        })

    }

    /**
     * Called by X5WebView; applies the same filter as onPageStarted, so titles starting with
     * "http" or containing "example." are dropped, and a null title throws.
     */
    override fun setWebTitle(title: String?) {
        if (!title!!.startsWith("http") && !title.contains("example.")) {
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    /**
     * Sticky subscriber on the main thread, so a PageChangeEvent posted before registration is
     * still delivered once initView registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPageChange(pageChange: PageChangeEvent) {
        println("我进入下一个页面了，倒计时结束。。。, Title = ")

    }

    /**
     * Bottom share sheet: with an image all four targets are offered, without one only entries 0
     * and 2; every tap or cancel reports "true" to the page callback and closes the sheet.
     */
    fun showShareDialog(title: String?, shareText: String?, imageUrl: String?, targetUrl: String?, callback: String?) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.gl_share, null)
        // The dialog is created once and reused; its theme comes from the first call's imageUrl
        // and is kept for later calls, including showWeChatShareDialog.
        if (shareDialog == null) {
            if (imageUrl == null) {
                shareDialog = Dialog(this, R.style.DialogTheme0)
            } else {
                shareDialog = Dialog(this, R.style.DialogTheme)
            }
        }
        // A share sheet already on screen is left as is and the new request is dropped without a
        // callback.
        if (shareDialog!!.isShowing) {
            return
        }
        shareDialog!!.setContentView(contentView)
        if (imageUrl == null) {
            // Without an image the sheet cannot be dismissed by back or outside taps, so it closes
            // only through cancel or a target.
            shareDialog!!.setCancelable(false)
        }
        shareGrid = contentView.findViewById<GridView>(R.id.share_gride)
        val shareCancel = contentView.findViewById<TextView>(R.id.share_cancel)
        shareItems.clear()
        for (i in shareIcons.indices) {
            val shareImgId = resources.getIdentifier(
                shareIcons[i], "drawable",
                packageName)
            val shareDrawable = resources.getDrawable(shareImgId)
            shareDrawable.setBounds(0, 0, shareDrawable.minimumWidth, shareDrawable.minimumHeight)
            val tmpBean = RightItemModel(shareLabels[i], shareDrawable)
            if (imageUrl == null) {
                // Keeps the first and third icons when there is no image, so grid positions 0 and
                // 1 then mean the first and third targets.
                if (i == 0 || i == 2) {
                    shareItems.add(tmpBean)
                }
            } else {
                shareItems.add(tmpBean)
            }
        }
        shareGridAdapter = GridItemAdapter(this, shareItems)
        shareGrid!!.adapter = shareGridAdapter
        shareCancel.setOnClickListener {
            val javascript = callback + "(\"true\")"
            findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) { }
            shareDialog!!.dismiss()
        }
        shareGrid!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            when (position) {
                0 ->
                    if (imageUrl == null) {
                        // Without an image, storage read and write permissions are requested
                        // before sharing; each permission result is handled on its own, so sharing
                        // can run once per granted permission.
                        RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { permission ->
                            if (permission.granted) {
                                ShareUtils.share(this, "YOUR_QQ_APP_ID", imageUrl, title, shareText, targetUrl, 0)
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                ToastUtils.showShortText("拒绝权限申请,照片无法正常写入")
                            } else {
                                PermissionUtils.openSettings(this)
                            }
                        }
                    } else {
                        ShareUtils.share(this, "YOUR_QQ_APP_ID", imageUrl, title, shareText, targetUrl, 0)
                    }
                // 没有图片时只显示两项,第二项是微信好友
                1 ->
                    if (imageUrl == null) {
                        RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { permission ->
                            if (permission.granted) {
                                WxShareUtils.shareWebPage(this, "YOUR_WECHAT_APP_ID", imageUrl, title, shareText, targetUrl, 0)
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                ToastUtils.showShortText("拒绝权限申请,照片无法正常写入")
                            } else {
                                PermissionUtils.openSettings(this)
                            }
                        }
                    } else {
                        // With an image, position 1 is the second QQ-style target, passed type 1
                        // instead of 0.
                        ShareUtils.share(this, "YOUR_QQ_APP_ID", imageUrl, title, shareText, targetUrl, 1)
                    }
                2 -> WxShareUtils.shareWebPage(this, "YOUR_WECHAT_APP_ID", imageUrl, title, shareText, targetUrl, 0)
                3 -> WxShareUtils.shareWebPage(this, "YOUR_WECHAT_APP_ID", imageUrl, title, shareText, targetUrl, 1)
            }
            // The page callback runs right after the tap, before any permission result or share
            // completes.
            val javascript = callback + "(\"true\")"
            findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) { }
            shareDialog!!.dismiss()
        }
        val window = shareDialog!!.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.BOTTOM
            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = layoutParams
            shareDialog!!.show()
        }
    }

    /**
     * Share sheet with one entry, the third icon, which shares a mini program with user and path;
     * tapping it or cancel reports "true" to the page callback.
     */
    fun showWeChatShareDialog(title: String?, shareText: String?, imageUrl: String?, targetUrl: String?,
                              shareUser: String?, sharePath: String?, callback: String?) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.gl_share, null)
        if (shareDialog == null) {
            // Reuses the shared dialog field, so an earlier showShareDialog decides the theme and
            // a showing sheet blocks this one.
            shareDialog = Dialog(this, R.style.DialogTheme1)
        }
        if (shareDialog!!.isShowing) {
            return
        }
        shareDialog!!.setContentView(contentView)
        if (imageUrl == null) {
            shareDialog!!.setCancelable(false)
        }
        shareGrid = contentView.findViewById<GridView>(R.id.share_gride)
        val shareCancel = contentView.findViewById<TextView>(R.id.share_cancel)
        shareItems.clear()
        for (i in shareIcons.indices) {
            val shareImgId = resources.getIdentifier(
                shareIcons[i], "drawable",
                packageName)
            val shareDrawable = resources.getDrawable(shareImgId)
            shareDrawable.setBounds(0, 0, shareDrawable.minimumWidth, shareDrawable.minimumHeight)
            val tmpBean = RightItemModel(shareLabels[i], shareDrawable)
            // 只保留微信好友
            if (i == 2) {
                shareItems.add(tmpBean)
            }
        }
        shareGridAdapter = GridItemAdapter(this, shareItems)
        shareGrid!!.adapter = shareGridAdapter
        shareCancel.setOnClickListener {
            val javascript = callback + "(\"true\")"
            findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) { }
            shareDialog!!.dismiss()
        }
        shareGrid!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                WxShareUtils.shareMiniProgram(this, "YOUR_WECHAT_APP_ID", imageUrl, title, shareText, targetUrl, shareUser, sharePath)
            }
            val javascript = callback + "(\"true\")"
            findViewById<X5WebView>(R.id.webView).evaluateJavascript(javascript) { }
            shareDialog!!.dismiss()
        }
        val window = shareDialog!!.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.BOTTOM
            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = layoutParams
            shareDialog!!.show()
        }
    }

    /**
     * Turns a Uri into a file path: file and scheme-less Uris use their path, content Uris query
     * the "_data" column, and if that gives nothing the name is looked up in the Pictures
     * directories.
     */
    fun getFilePathFromUri(context: Context, uri: Uri?): String? {
        var path: String? = null
        if (uri == null) {
            return null
        }
        val scheme = uri.scheme
        if (scheme == null) {
            path = uri.path
        } else if ("file" == scheme) {
            path = uri.path
        } else if ("content" == scheme) {
            // Content providers without a "_data" column give index -1, leaving the path null so
            // the fallback runs.
            val cursor = context.contentResolver.query(uri, arrayOf("_data"), null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex("_data")
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex)
                    }
                }
                cursor.close()
            }
        }
        if (TextUtils.isEmpty(path)) {
            // 查不到路径时按文件名在图片目录中查找
            val uriString = uri.toString()
            // The name keeps its leading slash, for example "/abc.jpg" from ".../images/abc.jpg";
            // File joins it under the directory as a child.
            val fileName = uriString.substring(uriString.lastIndexOf("/"))
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName)
            // The public Pictures directory is preferred when the file exists there; otherwise the
            // app's private Pictures path is returned without checking it exists.
            path = if (file.exists()) {
                file.absolutePath
            } else {
                File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName).absolutePath
            }
        }
        return path
    }

    private fun getMoreLang(): String {
        // The stored "morelang" value is resolved by LocaleUtils into the language tag sent with
        // uploads.
        return LocaleUtils.resolveLocaleTag(this, SpHelper.getString("morelang"))
    }

    /**
     * Holds the upload used by the face certification screen; it needs no WebViewActivity
     * instance, only an Activity and its progress bar.
     */
    class Static {
        companion object {
            /**
             * Uploads a face image like compressAndUpload but without compression, and on code 200
             * passes the reply data as JSON to FaceCertificateActivity.onFaceUploaded when context
             * is that activity.
             */
            fun faceupload(lang: String, file: File, context: Activity, uploadProgressBar: ProgressBar) {
                if (NetworkUtils.isConnected()) {
                    val requestBody = file.asRequestBody("image/png".toMediaTypeOrNull())
                    val mMultipartPart = MultipartBody.Part.createFormData("multipartFile", file.name, requestBody)
                    // A fresh CompositeDisposable owns this one subscription, so the upload does
                    // not depend on any activity's disposables.
                    val uploadDisposable = CompositeDisposable()
                    ApiConfig.loginState = 1
                    Observable.just(HashMap<String, String>())
                            .concatMap { params ->
                                params["orgId"] = SpHelper.getString("orgIdImg")
                                params["appCode"] = SpHelper.getString("appCodeImg")
                                params["memberId"] = SpHelper.getString("memberIdImg")
                                ApiConfig.getInstance().apiService.uploadImage(lang, ApiConfig.uploadImageUrl, mMultipartPart, params)
                            }
                            .compose(RxSchedulers.schedulerTransformer(context))
                            .subscribe(object : BaseObserver<BaseModels<PictureModel>>(uploadDisposable) {
                                override fun onBaseNext(data: BaseModels<PictureModel>) {
                                    ApiConfig.loginState = 0
                                    uploadProgressBar.visibility = View.GONE
                                    // Other Activity types get no success callback; only the
                                    // progress bar is hidden.
                                    if (200 == data.code) (context as? com.meltatec.android.facecertification.FaceCertificateActivity)?.onFaceUploaded(JsonUtils.toJson(data.datas))
                                    if (200 != data.code) {
                                        ToastUtils.showShortText(data.message)
                                    }
                                }

                                override fun onBaseError(why: String?) {
                                    ApiConfig.loginState = 0
                                    uploadProgressBar.visibility = View.GONE
                                }
                            })
                } else {
                    // With no connection nothing is sent; the bar is hidden and a long toast is
                    // shown.
                    uploadProgressBar.visibility = View.GONE
                    ToastUtils.showLongText("网路状况太差，请检查网络后重试\n上传失败")
                }
            }
        }
    }
}
