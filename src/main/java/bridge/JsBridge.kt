/*
 * Turns page calls into native work in two ways. Values the page hands over are written at once to
 * shared stores (SpHelper, ApiConfig, HomeState and the companion fields), where other screens
 * pick them up later. View changes and screen launches go through onUi to the current host
 * instead. Most of those blocks check the host's type and do nothing when it does not match, so
 * the same call can have no effect on another screen. postMessage parses a {func, callback,
 * params} message, offers it to the cached JsProcess handlers and then switches on func; the
 * upload funcs first record where files go through saveUploadParams.
 */
package bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import com.google.gson.Gson
import com.huantansheng.easyphotos.EasyPhotos
import com.meltatec.android.MainActivity
import com.meltatec.android.MyApplication
import com.meltatec.android.R
import com.meltatec.android.activity.ChangeNewPasswordActivity
import com.meltatec.android.activity.ChangePasswordActivity
import com.meltatec.android.activity.HomeActivity
import com.meltatec.android.activity.MapGoogleActivity
import com.meltatec.android.activity.MoreLanguageActivity
import com.meltatec.android.activity.SelectOrganizationActivity
import com.meltatec.android.activity.ValidatePasswordActivity
import com.meltatec.android.activity.WebViewActivity
import com.meltatec.android.facecertification.FaceCertificateActivity
import com.meltatec.android.jswebview.CropResultHandler
import com.meltatec.android.jswebview.LoginObserver
import com.meltatec.android.jswebview.PhotoResultHandler
import com.meltatec.android.jswebview.processpick.JsPickFileProcess
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.GlideEngineModel
import com.meltatec.android.model.WebModel
import com.meltatec.android.model.WebPerfBean
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.CrashHandler
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.UserInfoCache
import com.meltatec.android.utlis.float_window_utils.TagModel
import com.meltatec.android.view.X5WebView
import com.meltatec.android.zxing.CaptureActivity
import com.meltatec.android.zxing.VoucherVerificationActivity
import event.ThirdPartyAppEvent
import home.HomeState
import io.reactivex.Observable
import network.ApiConfig
import network.RxSchedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * A handler for page messages posted through [JsBridge.postMessage]: it takes the message when it
 * knows its func and says so by returning true. Handlers follow their activity's lifecycle.
 */
interface JsProcess : LifecycleObserver {
    /**
     * Returning false passes the message on to the next handler and, after the last one, to the
     * bridge's own funcs.
     */
    fun handleMessage(webModel: WebModel): Boolean

    fun postMessage(msg: String)
}

/**
 * The `app` object the H5 pages call (`window.app.xxx(...)`), registered with
 * addJavascriptInterface by WebViewActivity, HomeActivity's three tabs, MainActivity and
 * SelectOrganizationActivity; the same class serves as `NativeApis(webView)` for the handlers of
 * `postMessage` messages.
 *
 * Its host is the activity of the context (or web view) it was made with; with no context, the
 * activity on top of the stack. Page calls arrive on the JS thread: UI work is posted to the
 * host's main thread, and JS callbacks go back through evaluateJavascript on the host's web view.
 */
class JsBridge private constructor(
    private val hostContext: Context?,
    private val boundWebView: X5WebView?
) {
    /**
     * With no context, each lookup falls back to the top activity at the moment of the call, so
     * the host can differ from one call to the next.
     */
    constructor() : this(null, null)

    constructor(context: Context?) : this(context, null)

    /**
     * A bridge bound to a web view always calls back into that view, whatever tab or screen is
     * shown.
     */
    constructor(webView: X5WebView) : this(webView.context, webView)

    /** What the page last handed to [showSource]. */
    @Volatile
    private var source: String = ""

    /**
     * Filled by the first dispatch and reused from then on, even when that first list came out
     * empty.
     */
    private var processes: List<JsProcess>? = null

    /**
     * Recomputed on every read. The bridge's own context wins, else the top activity, so a bridge
     * made from the application context follows whichever screen is on top.
     */
    private val activity: Activity?
        get() = findActivity(hostContext) ?: findActivity(MyApplication.getCurrentContext())

    /**
     * Prefers the activity, then the raw context, then the app's current context, and throws only
     * when all three are null.
     */
    fun getContext(): Context =
        activity ?: hostContext ?: MyApplication.getCurrentContext() ?: error("no context for the JS bridge")

    /**
     * The web view the page runs in: the one this bridge was made for, else the host's `webView`
     * (on the home screen, the one of the tab shown).
     */
    fun getWebView(): X5WebView? = boundWebView ?: (activity as? HomeActivity)?.let { home ->
        runCatching { home.bottomAdapter.fragments.getOrNull(home.currentViewPagerItem()) }.getOrNull()
            ?.view?.findViewById<X5WebView>(R.id.webView)
    } ?: activity?.findViewById<X5WebView>(R.id.webView)

    fun getSource(): String = source

    // ---- page state ----

    /** The page hands over a value from its sessionStorage (outputValue / odmb_base_operate_id). */
    @JavascriptInterface
    fun showSource(value: String?) {
        // Empty input and the literal text "null" are ignored, so a page without the value never
        // wipes one stored earlier.
        if (value.isNullOrEmpty() || value == "null") return
        // One value goes to all three fields, so getSource and both companion fields agree right
        // after the call.
        source = value
        sourceId = value
        outputValue = value
    }

    /** Timing of the page (WebViewStateHelper.performanceScript), reported as an H5Performance log. */
    @JavascriptInterface
    fun setH5Performance(timing: String?, url: String?, paint: String?, navigation: String?) {
        // Missing arguments are read as empty JSON, so a call without data still reports zeros
        // instead of failing.
        val perf = WebPerfBean()
        try {
            val t = JSONObject(timing ?: "{}")
            // prep is the DNS lookup time: an end of 120 minus a start of 100 gives 20.
            perf.prep = t.optLong("domainLookupEnd") - t.optLong("domainLookupStart")
            val paints = JSONArray(paint ?: "[]")
            for (i in 0 until paints.length()) {
                val entry = paints.getJSONObject(i)
                // Only the two paint entries are kept and other names fall through; startTime is
                // fractional and is truncated to Long, so 153.7 becomes 153.
                when (entry.optString("name")) {
                    "first-paint" -> perf.fp = entry.optDouble("startTime", 0.0).toLong()
                    "first-contentful-paint" -> perf.fcp = entry.optDouble("startTime", 0.0).toLong()
                }
            }
            val navs = JSONArray(navigation ?: "[]")
            // The first navigation entry's duration wins. With no entry, the load time comes from
            // the timing fields instead: loadEventEnd 2500 minus navigationStart 1000 gives 1500.
            perf.du = if (navs.length() > 0) navs.getJSONObject(0).optDouble("duration", 0.0).toLong()
            else t.optLong("loadEventEnd") - t.optLong("navigationStart")
        } catch (e: Exception) {
            Log.w(TAG, "setH5Performance: $e")
            // Malformed JSON in any argument drops the whole report, and nothing is uploaded.
            return
        }
        CrashHandler.getInstance().uploadCrashLog("$url $perf", "H5Performance")
    }

    /** Name of the page function that hears of network changes (the tabs and MainActivity call it). */
    @JavascriptInterface
    fun listenInternet(callback: String?) {
        // The name goes to preferences rather than the bridge, so it outlives this instance and is
        // shared by every page; a null callback stores an empty name.
        SpHelper.putString(AppKeys.callbackKey, callback ?: "")
    }

    // ---- title bar, menu and back (WebViewActivity; the title bar also on MainActivity) ----

    @JavascriptInterface
    fun setTitleBarVisibility(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        onUi { a ->
            when (a) {
                is WebViewActivity -> a.setTitleBarVisibility(visibility)
                is MainActivity -> {
                    // MainActivity has no setter for this, so its three title views are switched
                    // one by one; views that are still null are skipped.
                    a.view3?.visibility = visibility
                    a.tvTitle?.visibility = visibility
                    a.ivBack?.visibility = visibility
                }
            }
        }
    }

    /** Page function run by the back arrow and the back key instead of going back. */
    @JavascriptInterface
    fun setBackJsFunc(func: String?) {
        // A null func is stored as an empty string, which clears any earlier function.
        onUi { a -> if (a is WebViewActivity) a.backJsFunc = func ?: "" }
    }

    /** 1 shows the close button once the page has history. */
    @JavascriptInterface
    fun setExitBtnMode(mode: Int) {
        onUi { a ->
            if (a is WebViewActivity) {
                a.exitBtnMode = mode
                val webView = getWebView()
                // The button is touched only when the page has history (current index above 0); on
                // the first page only exitBtnMode is recorded.
                if (webView != null && webView.copyBackForwardList().currentIndex > 0) {
                    a.findViewById<TextView>(R.id.btn_back)?.visibility = if (mode == 1) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Items of the right-corner menu: a JSON array of {title, icon, func}; icon names a drawable
     * ("" for the default), func is the message (object or JSON text with a "func") the item posts.
     */
    @JavascriptInterface
    fun setRightMenu(menus: String?) {
        // Three parallel lists with one entry per item. They are filled on the calling thread and
        // copied into the activity only after the whole array has parsed.
        val titles = ArrayList<String>()
        val icons = ArrayList<String>()
        val funcs = ArrayList<String>()
        try {
            val array = JSONArray(menus ?: "[]")
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                titles.add(item.optString("title"))
                icons.add(item.optString("icon"))
                // func may be an object or a string, and toString gives JSON text either way; a
                // missing func becomes an empty string so the lists stay aligned.
                funcs.add(item.opt("func")?.toString() ?: "")
            }
        } catch (e: Exception) {
            Log.w(TAG, "setRightMenu: $e")
            // A parse failure returns before the UI step and leaves the current menu as it was.
            return
        }
        onUi { a ->
            if (a is WebViewActivity) {
                // showMenuDialog puts close and reload before the page's items; menuFuncs holds the page's alone
                a.menuTitles.clear(); a.menuTitles.addAll(listOf(a.getString(R.string.text_close), a.getString(R.string.text_retry)) + titles)
                // Icons line up with titles: close gets "ic_close" and reload the empty default.
                // Dialog row 2 (0-based) is therefore the page's first item and uses menuFuncs
                // index 0.
                a.menuIcons.clear(); a.menuIcons.addAll(listOf("ic_close", "") + icons)
                a.menuFuncs.clear(); a.menuFuncs.addAll(funcs)
            }
        }
    }

    /**
     * The page's bookmark (TagModel JSON: listId, listTypeBId, name, iconUrl, jumpUrl, appCode,
     * bookMarkFlag, callBackJS); it adds the add/delete item to the menu. Empty clears it.
     */
    @JavascriptInterface
    fun setBookmarkTag(tag: String?) {
        // Empty, null or the text "null" give a null model, which clears the tag. A parse error
        // returns before the UI step and keeps the old tag.
        val model = if (tag.isNullOrEmpty() || tag == "null") null else try {
            Gson().fromJson(tag, TagModel::class.java)
        } catch (e: Exception) {
            Log.w(TAG, "setBookmarkTag: $e")
            return
        }
        onUi { a -> if (a is WebViewActivity) a.bookmarkTag = model }
    }

    /** Image or text button at the right (WebModel.ParamsBean JSON: imageBtn, text, webString1 {callback}). */
    @JavascriptInterface
    fun setRightButton(params: String?) {
        // Gson yields null for null input and the catch yields null for bad JSON; either way the
        // call returns without touching the screen.
        val param = try {
            Gson().fromJson(params, WebModel.ParamsBean::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        onUi { a ->
            if (a is WebViewActivity) {
                a.setRightButton(param)
                // the button's click runs the callback named in webModel.params.webString1
                val model = a.webModel ?: WebModel().also { a.webModel = it }
                // An existing params object keeps its other fields and only takes the new
                // callback; a model without params adopts the parsed one whole.
                if (model.params == null) model.params = param else model.params.webString1 = param.webString1
            }
        }
    }

    /** Text at the right of the title; tapping it runs the script [js] (e.g. "save()"). */
    @JavascriptInterface
    fun setRightTitle(title: String?, js: String?) {
        // The script is stored before the UI step, so it is set even when the host is not a
        // WebViewActivity.
        ApiConfig.rightTitleJs = js ?: ""
        onUi { a ->
            if (a is WebViewActivity) {
                a.findViewById<TextView>(R.id.tv_title_right)?.apply {
                    text = title ?: ""
                    // An empty or null title hides the view instead of leaving a blank area.
                    visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /** Script run by the next WebViewActivity that comes back to the front (the page below this one). */
    @JavascriptInterface
    fun setPendingJs(js: String?) {
        // The flag mirrors the script: 1 with a script and 0 when it is cleared, so a reader can
        // test the flag alone.
        ApiConfig.pendingJs = js ?: ""
        ApiConfig.pendingJsFlag = if (js.isNullOrEmpty()) 0 else 1
    }

    /** Value handed to the page's homePageNeedRefresh(value) when its screen comes back. */
    @JavascriptInterface
    fun setHomeRefreshParam(value: String?) {
        // Each host type keeps the value in its own field; other hosts drop it.
        onUi { a ->
            when (a) {
                is WebViewActivity -> a.homeRefreshParam = value ?: ""
                is HomeActivity -> a.pendingValue = value ?: ""
            }
        }
    }

    // ---- home screen ----

    @JavascriptInterface
    fun updateBadgeCount(count: Int) {
        // home() also finds a home screen lower in the stack, so badge, tabs and page selection
        // work from any screen while one exists.
        onUi { home()?.updateBadgeCount(count) }
    }

    @JavascriptInterface
    fun reloadTabs() {
        onUi { home()?.reloadTabs() }
    }

    @JavascriptInterface
    fun selectViewPagerItem(position: Int) {
        onUi { home()?.selectViewPagerItem(position) }
    }

    /** Index of the home tab shown (0 message, 1 home, 2 mine), -1 without a home screen. */
    @JavascriptInterface
    fun currentViewPagerItem(): Int = home()?.currentViewPagerItem() ?: -1

    /** The Message tab runs its passPramToLastView() when it next resumes. */
    @JavascriptInterface
    fun passPramToLastView() {
        // Only a pending flag is set here, and nothing runs until the Message tab acts on it.
        ApiConfig.passParamPending = 1
    }

    /** The Home tab loads the default home page (wap_home) when its next page starts. */
    @JavascriptInterface
    fun reloadHome() {
        HomeState.reloadHome = 1
    }

    /** Script for the Message tab (HomeActivity.setRefreshMessage), which also refreshes the tab shown. */
    @JavascriptInterface
    fun setRefreshMessage(js: String?) {
        if (js.isNullOrEmpty()) return
        // The event is posted sticky, so a subscriber that registers later still receives the
        // script; an empty script posts nothing.
        EventBus.getDefault().postSticky(js)
    }

    /** Opens [url] in the app [packageName] (HomeActivity.openThirdPartyApp), or says it is not installed. */
    @JavascriptInterface
    fun thirdSelect(packageName: String?, url: String?) {
        // The package is stored before the event goes out, so a receiver of the event can read
        // both together.
        ApiConfig.thirdPartyPackage = packageName ?: ""
        EventBus.getDefault().postSticky(ThirdPartyAppEvent(url ?: ""))
    }

    /** Language for the app (zh_CN, en_US, ms_MY ...): the home screen reloads its tabs and applies it. */
    @JavascriptInterface
    fun applyLanguageChange(lang: String?) {
        if (lang.isNullOrEmpty()) return
        ApiConfig.lang = lang
        // The pending flag is set whatever the host is, but only a HomeActivity host applies the
        // change at once.
        ApiConfig.languageChangePending = 1
        onUi { a -> if (a is HomeActivity) a.applyLanguageChange(true) }
    }

    /**
     * The organization chosen on the organization page: [url] is its home URL with the userInfo={...}
     * part. It is kept (save_url_cache / save_url_cache_value), its user info stored, and the home
     * screen opened anew.
     */
    @JavascriptInterface
    fun parseUserInfo(url: String?) {
        if (url.isNullOrEmpty()) return
        // The URL is stored and the user info parsed before the home screen starts, so the new
        // home screen can read both.
        SpHelper.putString(AppKeys.saveUrlCacheKey, url)
        SpHelper.putString(AppKeys.saveUrlCacheValueKey, url)
        UserInfoCache.parseUserInfo(url)
        onUi { a ->
            a.startActivity(Intent(a, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            // Only the organization picker finishes itself explicitly.
            if (a is SelectOrganizationActivity) a.finish()
        }
    }

    // ---- location, share, speech ----

    /** Current location, answered as callback({success, longitude, latitude, address ...}). */
    @JavascriptInterface
    fun initLocationHelper(callback: String?) {
        onUi { a ->
            when (a) {
                is WebViewActivity -> {
                    // Each host keeps the callback in its own field before it starts locating;
                    // other hosts ignore the call.
                    a.callbackFunc = callback ?: ""
                    a.initLocationHelper()
                }
                is HomeActivity -> {
                    a.jsCallback = callback ?: ""
                    a.initLocationHelper()
                }
            }
        }
    }

    /** Share to QQ / Qzone / WeChat; callback("true") when the dialog closes. */
    @JavascriptInterface
    fun showShareDialog(title: String?, text: String?, imageUrl: String?, targetUrl: String?, callback: String?) {
        onUi { a -> if (a is WebViewActivity) a.showShareDialog(title, text, imageUrl, targetUrl, callback) }
    }

    /** Share to a WeChat mini program ([userName], [path]); callback("true") when the dialog closes. */
    @JavascriptInterface
    fun showWeChatShareDialog(
        title: String?, text: String?, imageUrl: String?, targetUrl: String?,
        userName: String?, path: String?, callback: String?
    ) {
        onUi { a ->
            when (a) {
                is WebViewActivity -> a.showWeChatShareDialog(title, text, imageUrl, targetUrl, userName, path, callback)
                is HomeActivity -> a.showWeChatShareDialog(title, text, imageUrl, targetUrl, userName, path, callback)
            }
        }
    }

    /** Reads [words] aloud ([gender] "male" or "female"). */
    @JavascriptInterface
    fun speak(gender: String?, words: String?) {
        // Missing values default to a female voice and empty text.
        onUi { a -> if (a is WebViewActivity) a.speak(gender ?: "female", words ?: "") }
    }

    // ---- native screens ----

    /** The scanner; its text comes back to the host's onActivityResult (code 1, extra "result"). */
    @JavascriptInterface
    fun openCapture(callBack: String?) {
        onUi { a ->
            if (a is MainActivity) return@onUi // request code 1 is MainActivity's file chooser
            val intent = Intent(a, CaptureActivity::class.java)
            if (!callBack.isNullOrEmpty()) intent.putExtra("callBack", callBack)
            a.startActivityForResult(intent, SCAN_REQUEST_CODE)
        }
    }

    /** Map place picker; WebViewActivity runs the callback it returns (code 666). */
    @JavascriptInterface
    fun openMapGoogle(callback: String?) {
        // The picker starts from any host type.
        onUi { a ->
            a.startActivityForResult(
                Intent(a, MapGoogleActivity::class.java).putExtra("callback", callback ?: ""), MAP_REQUEST_CODE
            )
        }
    }

    /**
     * Face certification; WebViewActivity answers callback([result]) (code 777). [params] (JSON:
     * orgId, appCode, memberId) go with the face image upload.
     */
    @JavascriptInterface
    fun openFaceCertificate(callback: String?, params: String?) {
        // Upload parameters and the callback are stored and the previous result emptied before the
        // screen starts, so the screen begins from an empty result.
        saveUploadParams(parseParams(params))
        ApiConfig.faceCallback = callback ?: ""
        ApiConfig.faceResult = ""
        onUi { a -> a.startActivityForResult(Intent(a, FaceCertificateActivity::class.java), FACE_REQUEST_CODE) }
    }

    /** Voucher scanner; [params] is its VoucherVerificationBean JSON. */
    @JavascriptInterface
    fun openVoucherVerification(params: String?) {
        onUi { a -> a.startActivity(Intent(a, VoucherVerificationActivity::class.java).putExtra("params", params ?: "")) }
    }

    @JavascriptInterface
    fun openMoreLanguage() {
        onUi { a -> a.startActivity(Intent(a, MoreLanguageActivity::class.java)) }
    }

    @JavascriptInterface
    fun openChangePassword(phone: String?) {
        onUi { a -> a.startActivity(Intent(a, ChangePasswordActivity::class.java).putExtra("phone", phone ?: "")) }
    }

    @JavascriptInterface
    fun openChangeNewPassword() {
        onUi { a -> a.startActivity(Intent(a, ChangeNewPasswordActivity::class.java)) }
    }

    /** Password check, then the change of the bound phone. */
    @JavascriptInterface
    fun openValidatePassword() {
        onUi { a -> a.startActivity(Intent(a, ValidatePasswordActivity::class.java)) }
    }

    // ---- messages {func, callback, params} ----

    /**
     * A message from the page (or a menu item): JSON {func, callback, params}. The handlers in
     * [processes] take it first (getPhotoVideo, pickFile, takePhotoVideo, recordAudio, previewAudio,
     * previewVideo, previewFile), then the funcs below; for any other func the page's callback() runs.
     */
    @JavascriptInterface
    fun postMessage(json: String?) {
        // Gson yields null for null input and throws on malformed JSON, and both cases end as a
        // null model.
        val model = try {
            Gson().fromJson(json, WebModel::class.java)
        } catch (e: Exception) {
            Log.w(TAG, "postMessage: $e")
            null
        }
        // A message without func is dropped without running any callback.
        if (model == null || model.func.isNullOrEmpty()) return
        // Everything after parsing runs on the UI thread, including handler creation and screen
        // launches.
        onUi { a -> dispatch(a, model) }
    }

    private fun dispatch(a: Activity, model: WebModel) {
        // The first handler that returns true owns the message, and the switch below never sees
        // it.
        for (process in processes(a)) {
            if (process.handleMessage(model)) return
        }
        when (model.func) {
            // camera -> crop -> upload (WebViewActivity.takePhoto); the upload answers callback([...])
            "takePhoto" -> if (a is WebViewActivity) {
                saveUploadParams(model.params)
                // The callback goes to ApiConfig because the answer comes only after the camera
                // and crop screens return.
                ApiConfig.photoUploadCallback = model.callback ?: ""
                a.takePhoto()
            }
            // album (params.imgCount photos) -> upload (WebViewActivity.openAlbum)
            "openAlbum" -> if (a is WebViewActivity) {
                saveUploadParams(model.params)
                // count falls back to 9 when imgCount is missing, not a number or not above 0: "3"
                // gives 3, while "0" or "abc" give 9.
                a.openAlbum(count(model, 9), model)
            }
            // album -> PhotoResultHandler: compress and upload (or crop, see ApiConfig.cropPickedPhoto)
            "compressAndUpload" -> if (a is WebViewActivity) {
                saveUploadParams(model.params)
                // PhotoResultHandler receives the message model and this bridge for its later
                // steps.
                EasyPhotos.createAlbum(a, false, false, GlideEngineModel.getInstance())
                    .setFileProviderAuthority(FILE_PROVIDER)
                    .setCount(count(model, 9))
                    .start(PhotoResultHandler(model, this))
            }
            // album -> CropResultHandler: crop the photo, then upload it
            "cropImage" -> if (a is WebViewActivity) {
                saveUploadParams(model.params)
                EasyPhotos.createAlbum(a, false, false, GlideEngineModel.getInstance())
                    .setFileProviderAuthority(FILE_PROVIDER)
                    .setCount(1)
                    .start(CropResultHandler(model, this))
            }
            // a new page: its address, title, colours and exit button, the model for its task countdown and buttons
            "navigation" -> model.params?.let { p ->
                a.startActivity(Intent(a, WebViewActivity::class.java).putExtra("webUrl", p.url ?: "").putExtra("title", p.title ?: "")
                    .putExtra("titleRGB", p.titleRgb ?: "").putExtra("bgRGB", p.bgRgb ?: "")
                    .putExtra("needExitBtn", p.needExitBtn.toString()).putExtra("webModel", model))
            }
            // log in with a WeChat token (params.token) -> LoginObserver answers callback("<access token>")
            "loginWithWeixinToken" -> loginWithWeixinToken(a, model)
            else -> if (!model.callback.isNullOrEmpty()) callJs("${model.callback}()")
        }
    }

    private fun processes(a: Activity): List<JsProcess> {
        // Built once per bridge, so the first call decides the handler list for every later
        // message.
        processes?.let { return it }
        val webView = getWebView()
        // The file-pick handler needs both a FragmentActivity and a web view; without them the
        // list is empty and every message reaches the switch.
        val list = if (a is FragmentActivity && webView != null) listOf<JsProcess>(JsPickFileProcess(a, webView)) else emptyList()
        processes = list
        return list
    }

    /**
     * LoginObserver receives the page callback (empty when missing) and this bridge.
     */
    private fun loginWithWeixinToken(a: Activity, model: WebModel) {
        @Suppress("UNCHECKED_CAST")
        (weixinAutoLogin(model.params?.token ?: "") as Observable<BaseModels<Any?>?>)
            .compose(RxSchedulers.schedulerTransformer(a))
            .subscribe(LoginObserver(model.callback ?: "", this))
    }

    // ---- helpers ----

    private fun count(model: WebModel, default: Int): Int =
        model.params?.imgCount?.toIntOrNull()?.takeIf { it > 0 } ?: default

    /**
     * Returns null for empty or malformed text, so saveUploadParams then falls back to the stored
     * ids.
     */
    private fun parseParams(params: String?): WebModel.ParamsBean? =
        if (params.isNullOrEmpty()) null else try {
            Gson().fromJson(params, WebModel.ParamsBean::class.java)
        } catch (e: Exception) {
            null
        }

    /** Organization, app and member the uploads of this page go to (read as orgIdImg/appCodeImg/memberIdImg). */
    private fun saveUploadParams(params: WebModel.ParamsBean?) {
        val orgId = params?.orgId
        val memberId = params?.memberId
        // Blank ids fall back to the values under orgIdViewKey and memberIdKey, so params without
        // orgId keep the stored organization id. appCode has no fallback and is written empty when
        // absent.
        SpHelper.putString("orgIdImg", if (orgId.isNullOrEmpty()) SpHelper.getString(AppKeys.orgIdViewKey) else orgId)
        SpHelper.putString("appCodeImg", params?.appCode ?: "")
        SpHelper.putString("memberIdImg", if (memberId.isNullOrEmpty()) SpHelper.getString(AppKeys.memberIdKey) else memberId)
    }

    /**
     * Returns the host when it is the home screen, else whatever ActivityStack returns for the
     * HomeActivity class; null when neither exists.
     */
    private fun home(): HomeActivity? =
        activity as? HomeActivity
            ?: ActivityStack.peekInstance()?.findActivity(HomeActivity::class.java) as? HomeActivity

    private fun onUi(block: (Activity) -> Unit) {
        // Without an activity the block is dropped. Otherwise it runs on the activity captured
        // here, even if another screen comes to the top first.
        val a = activity ?: return
        a.runOnUiThread { block(a) }
    }

    private fun callJs(script: String) {
        // The web view is looked up when the block runs, so on the home screen the script goes to
        // the tab shown at that moment; with no web view nothing runs.
        onUi { getWebView()?.evaluateJavascript(script, null) }
    }

    private fun findActivity(context: Context?): Activity? {
        var c = context
        // Walks the wrapper chain until it meets an Activity; an application context or a plain
        // context ends the walk with null.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    companion object {
        private const val TAG = "JsBridge"

        /** WeChat log-in at the backend (autoLogin) with a WeChat access token and the stored openid. */
        @JvmStatic
        fun weixinAutoLogin(token: String): Observable<BaseModels<Any>> {
            val authorization = "Basic " + Base64.encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".toByteArray(), Base64.NO_WRAP)
            val body = JSONObject(
                mapOf(
                    "appId" to "YOUR_WX_APP_ID",
                    "openId" to SpHelper.getString(AppKeys.wxOpenIdKey),
                    "token" to token,
                    "authorization" to authorization,
                    "clientId" to "YOUR_CLIENT_ID"
                )
            ).toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            // This only builds the Observable, and the request goes out once the caller
            // subscribes.
            return ApiConfig.getInstance().apiService.postJson(ApiConfig.apiBaseUrl + "/mpm-open-sub/oauth/autoLogin", body)
        }
        const val SCAN_REQUEST_CODE = 1
        const val MAP_REQUEST_CODE = 666
        const val FACE_REQUEST_CODE = 777
        /**
         * The album uses this authority to share captured files, and it must match a FileProvider
         * declared for the app.
         */
        private const val FILE_PROVIDER = "com.meltatec.android.file.provider"

        /** Set by the message pages' showSource (odmb_base_operate_id). */
        @JvmStatic
        @Volatile
        var sourceId: String = ""

        /** Set by the home page's showSource (outputValue). */
        @JvmStatic
        @Volatile
        var outputValue: String = ""

        /**
         * Null-safe emptiness test exposed as a static method for Java callers.
         */
        @JvmStatic
        fun isNotEmpty(value: String?): Boolean = !value.isNullOrEmpty()
    }
}
