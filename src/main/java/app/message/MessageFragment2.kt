/*
 * Hosts a message page inside an X5 web view and keeps a "no network" banner, a loading indicator
 * and a JavaScript bridge in step with the page's lifecycle. onActivityCreated must run first,
 * because it registers the "app" bridge, the page client, the retry button and the long-press
 * image saving on the inflated layout. The page loads once, on the first time the fragment becomes
 * visible, and buildMessageUrl supplies the address from stored settings and session tokens. The
 * page client and the public calls share the flags needsLoad, loadState and hasSource, and each
 * callback looks its views up again through ResourceIds.
 */
package app.message

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.resource.ResourceIds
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
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import network.ApiConfig
import bridge.JsBridge
import ui.WebResourceRequestWrapper
import ui.WebResourceResponseWrapper
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import loading.LoadingManager

class MessageFragment2 : Fragment() {

    /**
     * Set in onActivityCreated and cleared after the first visible load, so setUserVisibleHint
     * loads the page only once.
     */
    private var needsLoad = false
    /**
     * Becomes 1 once the web view is set up and 2 when a page finishes with the source id
     * available.
     */
    private var loadState = 0
    private var currentUrl: String = ""
    /**
     * Latches: once true it is never reset in this class, so checkSourceReady stops querying the
     * page.
     */
    private var hasSource = false

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * When the banner view exists, shows the loading indicator before loading path; onPageFinished
     * dismisses it only when the device is connected. With isNeedReload, a reload script is loaded
     * right after the URL.
     */
    fun loadMessageUrl(path: String, isNeedReload: Boolean) {
        currentUrl = path
        if (view?.findViewById<LinearLayout>(ResourceIds.ll_not_network) != null) {
            LoadingManager.getInstance().show(view?.findViewById<LinearLayout>(ResourceIds.ll_not_network)!!.context)
        }
        if (view?.findViewById<X5WebView>(ResourceIds.webView) != null) {
            view?.findViewById<X5WebView>(ResourceIds.webView)!!.loadUrl(path)
            if (isNeedReload) {
                view?.findViewById<X5WebView>(ResourceIds.webView)!!
                        .loadUrl("javascript:window.location.reload( true )")
            }
        }
    }

    /**
     * 检查网络
     *
     */
    fun checkNetwork(): Boolean {
        // Returns true when the banner is missing (no view yet), so callers treat a missing layout
        // as connected; otherwise the banner's visibility is switched to match the connection and
        // the result is returned.
        if (view?.findViewById<LinearLayout>(ResourceIds.ll_not_network) != null) {
            if (NetworkUtils.isConnected()) {
                view?.findViewById<LinearLayout>(ResourceIds.ll_not_network)!!.setVisibility(View.GONE)
                return true
            }
            view?.findViewById<LinearLayout>(ResourceIds.ll_not_network)!!.setVisibility(View.VISIBLE)
            return false
        }
        return true
    }

    /**
     * 拼接跳转路径
     *
     */

    fun buildMessageUrl(): String? {
        // Throws at the !! below if the stored URL and its replacements give null, so a message
        // URL must have been saved first.
        var wapMessageURL = SpHelper.getString(AppKeys.wapMessageKey)
        wapMessageURL = StringUtil.replaceParam(wapMessageURL, "access_token", SpHelper.getString(AppKeys.accessTokenKey))
        wapMessageURL = StringUtil.replaceParam(wapMessageURL, "refresh_token", SpHelper.getString(AppKeys.refreshTokenKey))

        // The type parameters are appended only when absent, but appTypeCode is always appended.
        // For example a stored "base?x=1" with appTypeCode "2" becomes
        // "base?x=1&appOrgType=group_1&apptype=mpm&appTypeCode=2" before the language parameter is
        // set.
        if (!wapMessageURL!!.contains("appOrgType=")) {
            wapMessageURL += "&appOrgType=group_1"
        }
        if (!wapMessageURL.contains("apptype=")) {
            wapMessageURL += "&apptype=mpm"
        }

        // Any stored value other than "2", including an empty one, yields appTypeCode=1.
        wapMessageURL = if (SpHelper.getString(AppKeys.appTypeCodeKey).equals("2")) {
            "$wapMessageURL&appTypeCode=2"
        } else {
            "$wapMessageURL&appTypeCode=1"
        }
        wapMessageURL = StringUtil.setLangParam(wapMessageURL, context, true)

        return wapMessageURL
    }

    /**
     * Without a web view the current flag is returned unchanged.
     */
    fun checkSourceReady(): Boolean {
        if (view?.findViewById<X5WebView>(ResourceIds.webView) != null) {
            if (!hasSource) {
                // When the bridge holds no id yet, the page is asked to pass its stored
                // odmb_base_operate_id to window.app.showSource, the "app" interface registered in
                // onActivityCreated, and hasSource is then re-read from JsBridge.sourceId.
                hasSource = StringUtil.isNotEmpty(JsBridge.sourceId)
                if (!hasSource) {
                    //通过js传递 odmb_base_operate_id
                    view?.findViewById<X5WebView>(ResourceIds.webView)!!
                            .loadUrl("javascript:window.app.showSource(sessionStorage.getItem('odmb_base_operate_id'));")
                    hasSource = StringUtil.isNotEmpty(JsBridge.sourceId)
                    return hasSource
                }
            }
        }
        return hasSource
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The deferred first load runs only after onActivityCreated has set needsLoad and the
        // fragment is visible.
        if (needsLoad && userVisibleHint) {
            loadMessage()
            needsLoad = false
        }
        // Every visibility change pushes the current connection state to the page, as 1 for
        // connected and 0 for not.
        notifyNetworkChanged(if (NetworkUtils.isConnected()) 1 else 0)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        needsLoad = true
        loadState = 1
        // Uses !! on the view, so this relies on onCreateView having inflated fragment_message.
        view?.findViewById<X5WebView>(ResourceIds.webView)!!.addJavascriptInterface(JsBridge(context), "app")
        view?.findViewById<X5WebView>(ResourceIds.webView)!!
                .setWebViewClient(object : WebViewClient() {
                    override fun onPageFinished(webView: WebView?, url: String?) {
                        // When the source id is available the network check is skipped and the
                        // page counts as loaded (state 2); otherwise the banner is updated from
                        // the connection.
                        val loadFromLocal =  checkSourceReady()
                        if (loadFromLocal) {
                            loadState = 2
                        }else{
                            checkNetwork()
                        }

                        WebViewStateHelper.onPageFinishedStats(view?.findViewById<X5WebView>(ResourceIds.webView), view?.findViewById<TextView>(ResourceIds.tv_state))

                        // Runs the helper's performance script on every finished page; the result
                        // is ignored.
                        webView!!.evaluateJavascript(WebViewStateHelper.performanceScript, null)

                        // The loading indicator is dismissed only when connected, so offline it
                        // stays visible along with the banner.
                        if (view?.findViewById<LinearLayout>(ResourceIds.ll_not_network) != null) {
                            if (NetworkUtils.isConnected()) {
                                LoadingManager.getInstance().dismiss()
                                //有网络
                                view?.findViewById<LinearLayout>(ResourceIds.ll_not_network)!!.setVisibility(View.GONE)
                            }
                        }
                    }

                    override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
                        super.onPageStarted(webView, url, bitmap)
                        // Offline, the banner is shown as soon as a load starts, before any error
                        // callback.
                        if (!NetworkUtils.isConnected()) {
                            view?.findViewById<LinearLayout>(ResourceIds.ll_not_network)!!.setVisibility(View.VISIBLE)
                        }
                        WebViewStateHelper.onPageFinishedStats(view?.findViewById<X5WebView>(ResourceIds.webView), view?.findViewById<TextView>(ResourceIds.tv_state))
                    }

                    override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                        super.onReceivedError(webView, errorCode, description, failingUrl)
                        // The stats helper runs only while connected; offline, checkNetwork has
                        // already shown the banner.
                        if (checkNetwork()) {
                            WebViewStateHelper.onPageStartedStats(view?.findViewById<X5WebView>(ResourceIds.webView), view?.findViewById<TextView>(ResourceIds.tv_state))
                        }
                        // Tags the crash reporter with the same scene tag that the HTTP and SSL
                        // error callbacks use.
                        CrashReport.setUserSceneTag(activity, 160484)
                    }

                    override fun onReceivedHttpError(webView: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                        CrashReport.setUserSceneTag(activity, 160484)
                        if (checkNetwork()) {
                            WebViewStateHelper.onPageStartedStats(view?.findViewById<X5WebView>(ResourceIds.webView), view?.findViewById<TextView>(ResourceIds.tv_state))
                        }
                    }

                    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                        super.onReceivedSslError(view, handler, error)
                        // Cancels the request on any SSL error, so that page or resource does not
                        // load.
                        handler!!.cancel()
                        CrashReport.setUserSceneTag(activity, 160484)
                    }

                    // Both overloads route requests through the shared cache interceptor, and the
                    // wrappers convert between the X5 types and the interceptor's types; one form
                    // takes a request object, the other a bare URL.
                    override fun shouldInterceptRequest(webView: WebView, request: WebResourceRequest): WebResourceResponse? {
                        val response = WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestWrapper.wrap(request))
                        return WebResourceResponseWrapper.wrap(response)
                    }

                    override fun shouldInterceptRequest(webView: WebView?, url: String?): WebResourceResponse? {
                        val response = WebViewCacheInterceptorInst.getInstance().interceptRequest(url)
                        return WebResourceResponseWrapper.wrap(response)
                    }
                })

        view?.findViewById<StateButton>(ResourceIds.stb_retry)!!.setOnClickListener { view ->
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShortResource(R.string.please_open_the_network)
            } else {
                // Retry loads the page as loadMessage does, with the session's tokens and the type
                // parameters that buildMessageUrl adds, and then forces a reload.
                currentUrl = buildMessageUrl()!!
                loadMessageUrl(currentUrl, true)
            }
        }
        // Long presses on images ask for the storage permission and then offer to save the image;
        // any other long press returns false and is left to the web view.
        view?.findViewById<X5WebView>(ResourceIds.webView)!!.setOnLongClickListener(object : View.OnLongClickListener {
            @SuppressLint("CheckResult")
            override fun onLongClick(view: View): Boolean {
                val hitTestResult = this@MessageFragment2.view?.findViewById<X5WebView>(ResourceIds.webView)!!.getHitTestResult()
                // 如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存图片的对话框
                    RxPermissions(activity!!)
                            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe { permission ->
                                showLongClickMenu(activity, hitTestResult, permission)
                            }

                    return true
                }
                return false
            }

            // Granted shows a save dialog; denied but still askable shows a toast; denied with no
            // rationale opens the app's permission settings.
            private fun showLongClickMenu(mContext: Context?, hitTestResult: WebView.HitTestResult, permission: Permission) {
                if (permission.granted) {
                    val builder = AlertDialog.Builder(mContext)
                    builder.setTitle("提示")
                    builder.setMessage("保存图片到本地")
                    builder.setPositiveButton("确认") { dialog, which -> onSaveConfirmed(hitTestResult, dialog, which) }
                    builder.setNegativeButton("取消") { dialog, which -> onCancelClicked(dialog, which) }
                    val dialog = builder.create()
                    dialog.show()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    ToastUtils.showShortText("拒绝权限申请")
                } else {
                    PermissionUtils.openPermissionSettings(mContext)
                }
            }

            private fun onSaveConfirmed(hitTestResult: WebView.HitTestResult, dialog: DialogInterface, which: Int) {
                // The image address is the hit test's extra, captured when the long press
                // happened.
                val picUrl = hitTestResult.extra
                // Saving runs on a new thread so the image download and file write stay off the
                // main thread.
                Thread(Runnable { saveImage(picUrl) }).start()
            }

            private fun saveImage(picUrl: String) {
                ImageUtils.saveImage(picUrl)
            }

            private fun onCancelClicked(dialog: DialogInterface, which: Int) {

            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Assumes the host is HomeActivity, since the context is cast to it.
     */
    fun refreshHomePage() {
        if (view?.findViewById<X5WebView>(ResourceIds.webView) != null) {
            val homeActivity = context as HomeActivity
            // A pending value is passed to the page once and then cleared. For example, a
            // pendingValue of "abc" calls homePageNeedRefresh('abc'), and the next refresh calls
            // homePageNeedRefresh() with no argument.
            if ( homeActivity.pendingValue != "") {
                view?.findViewById<X5WebView>(ResourceIds.webView)!!.evaluateJavascript("javascript:homePageNeedRefresh('${(context as HomeActivity).pendingValue}')"
                ) { value -> onRefreshResult(value) }
                (context as HomeActivity).pendingValue = ""
            } else {
                view?.findViewById<X5WebView>(ResourceIds.webView)!!.evaluateJavascript("javascript:homePageNeedRefresh()") { value -> onHomeRefreshResult(value) }
            }
        }
    }

    fun notifyNetworkChanged(status: Int) {
        if (view?.findViewById<X5WebView>(ResourceIds.webView) != null) {
            // A stored callback name takes precedence over listenInternet. For example, with
            // "onNet" stored and status 1 the page runs onNet("1"); the status is always passed as
            // a quoted string.
            val key = SpHelper.getString(AppKeys.callbackKey)
            if (!StringUtil.isEmpty(key)) {
                view?.findViewById<X5WebView>(ResourceIds.webView)!!
                        .evaluateJavascript("$key(\"$status\")") { value -> onNetworkResult(value) }
            } else {
                view?.findViewById<X5WebView>(ResourceIds.webView)!!.evaluateJavascript("listenInternet(\"$status\")") { value -> onNetworkListenResult(value) }
            }
        }
    }

    /**
     * Needs the view to exist, or the !! throws; the script's result goes to a handler that
     * ignores it.
     */
    fun evaluateScript(script: String) {
        view?.findViewById<X5WebView>(ResourceIds.webView)!!.evaluateJavascript(script
        ) { value -> onEvalResult(value) }
    }

    private fun onEvalResult(value: String) {
    }

    private fun onResumeResult(value: String) {
    }

    private fun onRefreshResult(value: String) {
    }

    private fun onHomeRefreshResult(value: String) {
    }

    private fun onNetworkResult(value: String) {
    }

    private fun onNetworkListenResult(value: String) {
    }

    override fun onResume() {
        super.onResume()
        // passParamPending 1 acts as a one-shot flag. It is reset to 0 right after the call, so
        // passPramToLastView runs on a single resume only.
        if (ApiConfig.passParamPending == 1) {
            view?.findViewById<X5WebView>(ResourceIds.webView)!!
                    .evaluateJavascript("passPramToLastView()"
                    ) { value -> onResumeResult(value) }
            ApiConfig.passParamPending = 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun loadMessage() {
        // The null check guards the load, although buildMessageUrl's !! throws earlier on a
        // missing stored URL.
        val wapMessageURL = buildMessageUrl()
        if (wapMessageURL != null) {
            view?.findViewById<X5WebView>(ResourceIds.webView)!!.loadUrl(wapMessageURL)
        }
    }

    /**
     * Ignores its argument and returns a new fragment, so the caller needs an existing instance to
     * call it.
     */
    fun newInstance(context: AppCompatActivity): MessageFragment2 {
        return MessageFragment2()
    }

}
