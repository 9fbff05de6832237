/*
 * Hosts an X5 WebView that shows a web page built from stored session values, and keeps the page
 * in step with network state and the page's own scripts. onActivityCreated does all the wiring. It
 * registers JsBridge and installs a WebViewClient whose finish and error callbacks toggle the
 * no-network panel and state text. The same client routes resource requests through a shared cache
 * interceptor, and onActivityCreated also sets up the retry button and long-press image saving.
 * buildUrl feeds reloadPage and the retry path, and both that path and reloadPage load the URL and
 * then ask the page to reload itself. Page scripts are called back through notifyNetworkState and
 * refreshHomePage.
 */
package app.message

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import bridge.JsBridge
import com.meltatec.android.R
import com.meltatec.android.activity.HomeActivity
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.ImageUtils
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.PermissionUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StringUtil
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.utlis.WebViewStateHelper
import com.meltatec.android.view.StateButton
import com.meltatec.android.view.X5WebView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import io.reactivex.functions.Consumer
import loading.LoadingManager
import ui.WebResourceRequestWrapper
import ui.WebResourceResponseWrapper
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
class MessageFragment : Fragment() {
    /**
     * True from onActivityCreated until setUserVisibleHint reloads the page once while visible;
     * after that, visibility changes no longer reload.
     */
    private var pageLoaded: Boolean = false
    /**
     * Set to 1 once the WebView is wired and to 2 when a page finishes with the bridge ready.
     */
    private var loadState: Int = 0
    /**
     * Latches true once JsBridge.getSource returns a non-empty value; checkJsReady never sets it
     * back to false.
     */
    private var jsReady = false
    /**
     * Last URL handed to loadMyUrl or built by the retry button.
     */
    private var currentUrl: String = ""
    private var jsBridge: JsBridge = JsBridge()

    /**
     * Shows the no-network panel and returns false when NetworkUtils reports no network, and hides
     * it and returns true otherwise. With no view (before onCreateView or after onDestroyView)
     * nothing changes and it returns true, so callers treat a missing view as online.
     */
    fun updateNetworkView(): Boolean {
        val llNotNetwork = view?.findViewById<LinearLayout>(R.id.ll_not_network);
        if (llNotNetwork != null) {
            if (NetworkUtils.isNetworkAvailable()) {
                llNotNetwork.visibility = View.GONE
                return true
            } else {
                llNotNetwork.visibility = View.VISIBLE
                return false
            }
        }
        return true
    }

    fun newInstance(context: AppCompatActivity): MessageFragment {
        return MessageFragment()
    }

    /**
     * Starts from the stored page URL and substitutes the stored access and refresh tokens through
     * StringUtil.replaceParam. Defaults are then appended with a leading '&'.
     */
    fun buildUrl(): String {
        var url = StringUtil.replaceParam(
            StringUtil.replaceParam(
                SpHelper.getString(AppKeys.wapMyKey),
                "access_token",
                SpHelper.getString(AppKeys.accessTokenKey)
            ), "refresh_token", SpHelper.getString(AppKeys.refreshTokenKey)
        )
        // Defaults are added only when the key is absent: a stored URL carrying appOrgType=x keeps
        // x, while one without it gets appOrgType=group_1.
        if (!url.contains("appOrgType=")) {
            url += "&appOrgType=group_1"
        }
        if (!url.contains("apptype=")) {
            url += "&apptype=mpm"
        }
        // appTypeCode is always appended: 2 when the stored code is exactly "2", and 1 for
        // anything else, including nothing stored.
        if (SpHelper.getString(AppKeys.appTypeCodeKey).equals("2")) {
            url += "&appTypeCode=2"
        } else {
            url += "&appTypeCode=1"
        }
        // The language parameter is added last, using this fragment's context.
        return StringUtil.addLangParam(url, context)
    }

    /**
     * On the first visible call after onActivityCreated, the page is reloaded and pageLoaded is
     * cleared, so only that one call reloads. Every call, visible or not, reports network state to
     * the page as 1 or 0.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (pageLoaded && this.userVisibleHint) {
            reloadPage()
            pageLoaded = false
        }
        this.notifyNetworkState(if (NetworkUtils.isNetworkAvailable()) 1 else 0);
    }

    /**
     * requireView throws if this runs before onCreateView or after onDestroyView. A fresh URL is
     * built each time, so current tokens are used.
     */
    fun reloadPage() {
        val myUrl = buildUrl();
        var webView = requireView().findViewById<X5WebView>(R.id.webView);
        webView.loadUrl(myUrl);
        // After loading the URL, the page is told to reload itself, as loadMyUrl does when force
        // is true.
        webView.loadUrl("javascript:window.location.reload( true )");
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arms the one-time reload in setUserVisibleHint.
        pageLoaded = true
        loadState = 1
        val webView = requireView().findViewById<X5WebView>(R.id.webView);
        // The bridge is registered before any page is loaded, so scripts can reach it as
        // window.app from the first load.
        webView.addJavascriptInterface(jsBridge, "app")
        webView.webViewClient = object : WebViewClient() {
            // If the bridge is ready, the state moves to 2; if not, only the network panel is
            // refreshed, and checkJsReady tries again on the next finished page. The state text is
            // updated in both cases.
            override fun onPageFinished(webView: WebView?, url: String?) {
                if (checkJsReady()) {
                    loadState = 2
                } else {
                    updateNetworkView();
                }
                WebViewStateHelper.onPageFinishedStats(
                    view?.findViewById<X5WebView>(R.id.webView),
                    view?.findViewById<TextView>(R.id.tv_state)
                )
                val llNotNetwork = view?.findViewById<LinearLayout>(R.id.ll_not_network);
                if (llNotNetwork != null && NetworkUtils.isNetworkAvailable()) {
                    // Hides the loading indicator that loadMyUrl shows, but only when the network
                    // is up.
                    LoadingManager.getInstance().hide();
                    llNotNetwork.visibility = View.GONE
                }
            }

            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
            }

            // The state helper runs only when updateNetworkView returns true, that is, when the
            // network is up or there is no view; offline, the panel is shown instead.
            override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                var res = updateNetworkView();
                if (res) {
                    WebViewStateHelper.onPageStartedStats(
                        view?.findViewById<X5WebView>(R.id.webView),
                        view?.findViewById<TextView>(R.id.tv_state)
                    )
                }
                // Tags Bugly crash reports with a scene id for this page.
                CrashReport.setUserSceneTag(activity, 160484);
            }

            override fun onReceivedHttpError(
                webView: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                errorResponse!!.statusCode;
                CrashReport.setUserSceneTag(activity, 160484);
                // Here the state helper runs only when updateNetworkView returns false, right
                // after the no-network panel has been shown.
                var res = updateNetworkView();
                if (!res) {
                    WebViewStateHelper.onPageStartedStats(
                        view?.findViewById<X5WebView>(R.id.webView),
                        view?.findViewById<TextView>(R.id.tv_state)
                    )
                }
            }

            override fun onReceivedSslError(
                webView: WebView?,
                handler: SslErrorHandler?,
                sslError: SslError?
            ) {
                super.onReceivedSslError(webView, handler, sslError)
                // Cancelling the handler stops the load, so a page with a certificate error is not
                // shown.
                handler!!.cancel();
                updateNetworkView();
                CrashReport.setUserSceneTag(activity, 160484);
            }

            // Both shouldInterceptRequest overloads go through WebViewCacheInterceptorInst, so requests
            // are served by the same cache whichever form the engine calls.
            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                // The X5 request is wrapped into the type the cache library accepts, and its
                // answer is wrapped back for the engine.
                val wrappedRequest = WebResourceRequestWrapper.wrap(request)
                val interceptedResponse =
                    WebViewCacheInterceptorInst.getInstance().interceptRequest(wrappedRequest)
                return WebResourceResponseWrapper.wrap(interceptedResponse)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                val interceptedResponse =
                    WebViewCacheInterceptorInst.getInstance().interceptRequest(url)
                return WebResourceResponseWrapper.wrap(interceptedResponse)
            }
        }

        // Offline, the retry button only shows a toast, and nothing is loaded.
        requireView().findViewById<StateButton>(R.id.stb_retry).setOnClickListener() {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showShortResource(R.string.please_open_the_network);
            } else {
                // Retry loads the page as reloadPage does, with the session's tokens and the
                // default parameters that buildUrl adds.
                currentUrl = buildUrl();
                loadMyUrl(
                    currentUrl,
                    true
                );
            }
        };

        webView.setOnLongClickListener(object : View.OnLongClickListener {
            @SuppressLint("CheckResult")
            override fun onLongClick(v: View): Boolean {
                val webView = requireView().findViewById<X5WebView>(R.id.webView);
                // For the two image hit types, extra holds the image URL that is saved later.
                val hitTestResult = webView.getHitTestResult()
                // plain image or image inside a link
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    val activity = requireActivity();
                    val rxPermissions = RxPermissions(activity)
                    // requestEach emits one Permission per requested permission, so accept runs
                    // once for this single permission.
                    rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(object : Consumer<Permission> {
                            override fun accept(permission: Permission?) {
                                if (permission!!.granted) {
                                    val builder = AlertDialog.Builder(activity);
                                    builder.setTitle("提示");
                                    builder.setMessage("保存图片到本地");
                                    builder.setPositiveButton("确认") { dialog, which ->
                                        val url = hitTestResult.extra
                                        // The save runs on a new thread, so it does not block the
                                        // dialog's main thread.
                                        Thread(Runnable {
                                            ImageUtils.save(url)
                                        }).start()
                                    }
                                    builder.setNegativeButton("取消") { dialog, which ->
                                    }
                                    builder.create().show()
                                } else if (permission!!.shouldShowRequestPermissionRationale) {
                                    ToastUtils.showShortFormatted("拒绝权限申请");
                                } else {
                                    PermissionUtils.openSettings(activity);
                                }
                            }
                        })
                    // Returning true consumes the long press on an image, while false leaves other
                    // long presses to the WebView.
                    return true
                }
                return false
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * currentUrl is recorded even when there is no view; the loading indicator and the load happen
     * only while the view exists.
     */
    fun loadMyUrl(myUrl: String, force: Boolean) {
        currentUrl = myUrl;
        val llNotNetwork = view?.findViewById<LinearLayout>(R.id.ll_not_network);
        if (llNotNetwork != null) {
            LoadingManager.getInstance().show(llNotNetwork.context);
        }
        val webView = view?.findViewById<X5WebView>(R.id.webView);
        if (webView != null) {
            webView.loadUrl(myUrl)
            if (force) {
                webView.loadUrl("javascript:window.location.reload( true )")
            }
        }
    }

    /**
     * Once jsReady is true, this returns at once. Otherwise the bridge source is read, and if it
     * is empty the page is asked to pass its stored id to the bridge, and the source is read
     * again.
     */
    fun checkJsReady(): Boolean {
        var webView = view?.findViewById<X5WebView>(R.id.webView)
        if (webView != null) {
            if (!jsReady) {
                this.jsReady = StringUtil.isNotEmpty(jsBridge.getSource());
                if (!jsReady) {
                    // ask the page to hand the stored id to the bridge
                    webView.loadUrl("javascript:window.app.showSource(sessionStorage.getItem('odmb_base_operate_id'));");
                    this.jsReady = StringUtil.isNotEmpty(jsBridge.getSource());
                }
            }
        }
        // Returns false while there is no view and the flag has never been set.
        return jsReady
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the view.
        val view = inflater.inflate(R.layout.fragment_message, container, false);
        return view;
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * The host must be HomeActivity, since context is cast to it. A pending value is passed to
     * homePageNeedRefresh once and then cleared, so the next call passes no argument.
     */
    fun refreshHomePage() {
        val webView = view?.findViewById<X5WebView>(R.id.webView);
        if (webView != null) {
            if ((context as HomeActivity).pendingValue != "") {
                webView.evaluateJavascript("javascript:homePageNeedRefresh('" + (context as HomeActivity).pendingValue + "')") {
                }
                (context as HomeActivity).pendingValue = "";
            } else {
                webView.evaluateJavascript("javascript:homePageNeedRefresh()") {
                }
            }
        }
    }

    /**
     * Calls the stored callback name with the state as a string. For example, state 1 with
     * callback onNet runs onNet("1"), and with no stored name it runs listenInternet("1"). The
     * script results are ignored.
     */
    fun notifyNetworkState(state: Int) {
        val webView = view?.findViewById<X5WebView>(R.id.webView);
        if (webView != null) {
            val callback = SpHelper.getString(AppKeys.callbackKey);
            if (!StringUtil.isEmpty(callback)) {
                webView.evaluateJavascript("$callback(\"$state\")") {
                }
            } else {
                webView.evaluateJavascript("listenInternet(\"$state\")") {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
