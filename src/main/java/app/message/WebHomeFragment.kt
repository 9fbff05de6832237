/*
 * Shows a web-based home page in an X5 WebView and keeps a "no network" panel in step with
 * connectivity. onActivityCreated builds the start URL from saved preferences with buildHomeUrl,
 * registers JsBridge under the name "app", loads the URL and installs a WebViewClient. That client
 * hides the loading overlay, advances pageState, updates the network panel and sends every
 * resource request through the cache interceptor. refreshHomePage, notifyNetworkState,
 * evaluateScript and loadHomeUrl push JavaScript or URLs into the same WebView. pageState, created
 * and sourceReady are shared between these methods and the page callbacks, and a long press on an
 * image offers to save it after a storage permission check.
 */
package app.message

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.meltatec.android.R
import com.meltatec.android.activity.HomeActivity
import com.meltatec.android.utlis.UserInfoCache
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
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import app.resource.ResourceIds
import bridge.JsBridge
import home.HomeState
import com.tbruyelle.rxpermissions2.RxPermissions
import loading.LoadingManager
import ui.WebResourceRequestWrapper
import ui.WebResourceResponseWrapper
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import java.util.ArrayList

class WebHomeFragment : Fragment() {
        // 页面加载状态标识
        var pageState: Int = 0

    // 标识Fragment是否已创建（视图创建完成）
    var created: Boolean = false

    // 标识JS源码是否已准备好
    var sourceReady: Boolean = false

    /**
     * Returns true when the panel cannot be found, for example before the view exists, so callers
     * treat a missing view as online. onReceivedError and onReceivedHttpError use the result to
     * decide whether to refresh the state display.
     */
    fun updateNetworkView(): Boolean {
        // 如果“无网络”提示视图存在
        if (view?.findViewById<LinearLayout>(ResourceIds.ll_not_network) != null) {
            // Connectivity is read fresh on every call, so the panel reflects the moment of the
            // call and not the state at page start.
            if (NetworkUtils.isNetworkAvailable()) {
                // 网络可用：隐藏“无网络”提示视图，并返回true（表示当前有网络）
                requireView().findViewById<LinearLayout>(ResourceIds.ll_not_network).setVisibility(View.GONE)
                return true
            } else {
                // 网络不可用：隐藏加载动画，显示“无网络”提示视图，并返回false（表示当前无网络）
                LoadingManager.getInstance().hide()
                requireView().findViewById<LinearLayout>(ResourceIds.ll_not_network).setVisibility(View.VISIBLE)
                return false
            }
        }
        return true
    }

    /**
     * Uses two sources. If a cached parameter string exists, the cached URL gets fresh tokens and
     * then any missing parameters. Otherwise the stored default home URL is used. Parameters are
     * appended with a leading '&', so the cached URL is expected to already carry a query string.
     */
    fun buildHomeUrl(): String {
        // 优先使用缓存中的URL
        if (!TextUtils.isEmpty(SpHelper.getString(AppKeys.saveUrlCacheValueKey))) {
            // 解析缓存的URL中的用户信息
            UserInfoCache.parseUserInfo(SpHelper.getString(AppKeys.saveUrlCacheValueKey))
            // 使用SpannableStringBuilder拼接URL
            val stringBuilder = SpannableStringBuilder()
            // 从缓存获取基础URL（可能不完整，比如缺少token）
            var homeURL = SpHelper.getString(AppKeys.saveUrlCacheKey)
            val access_token = SpHelper.getString(AppKeys.accessTokenKey)
            val refresh_token = SpHelper.getString(AppKeys.refreshTokenKey)
            // Tokens are replaced first, so the contains checks below run on the token-updated
            // string.
            stringBuilder.append(StringUtil.replaceParam(StringUtil.replaceParam(homeURL, "access_token", access_token), "refresh_token", refresh_token))
            if (!stringBuilder.contains("appOrgType=")) {
                // 追加组织类型
                stringBuilder.append("&appOrgType=").append("group_1")
            }
            // For example, a cached URL that already holds "apptype=mpm" gets no second apptype,
            // but it still gets appTypeCode, which is appended on every call without a presence
            // check.
            if (!stringBuilder.contains("apptype=")) {
                // 追加应用类型
                stringBuilder.append("&apptype=").append("mpm")
            }
            // Any stored value other than exactly "2", including an empty one, results in
            // "&appTypeCode=1".
            if (SpHelper.getString(AppKeys.appTypeCodeKey).equals("2")) {
                stringBuilder.append("&appTypeCode=").append("2")
            } else {
                stringBuilder.append("&appTypeCode=").append("1")
            }
            // These values are read even if they are empty, in which case a key such as "&orgId="
            // is appended with no value.
            val orgId = SpHelper.getString(AppKeys.orgIdViewKey)
            val organizationName = SpHelper.getString(AppKeys.organizationNameKey)
            val unitIds = SpHelper.getString(AppKeys.unitIdsKey)
            val unitNames = SpHelper.getString(AppKeys.unitNamesKey)
            // These four checks include the leading '&', so they only match a parameter that
            // follows another one in the query.
            if (!stringBuilder.contains("&orgId=")) {
                // 追加机构ID（若URL中无此参数）
                stringBuilder.append("&orgId=").append(orgId)
            }
            if (!stringBuilder.contains("&orgName=")) {
                // 追加机构名称（若URL中无此参数）
                stringBuilder.append("&orgName=").append(organizationName)
            }
            if (!stringBuilder.contains("&unitIds=")) {
                // 追加单位IDs（若URL中无此参数）
                stringBuilder.append("&unitIds=").append(unitIds)
            }
            if (!stringBuilder.contains("&unitNames=")) {
                // 追加单位名称（若URL中无此参数）
                stringBuilder.append("&unitNames=").append(unitNames)
            }
            //多语言
            homeURL = stringBuilder.toString()
            // The language parameter is handled last, on the fully assembled string.
            homeURL = StringUtil.addLangParam(homeURL, context)
            return homeURL
        } else {
            // 缓存为空时，使用默认的首页URL
            return SpHelper.getString(AppKeys.wapHomeKey)
        }
    }

    /**
     * Readiness means JsBridge.outputValue holds text. The injected script asks the page to call
     * window.app.showSource, which reaches the JsBridge registered as "app" in onActivityCreated.
     * A value delivered after this call returns is picked up on a later call, such as the next
     * onPageFinished.
     */
    fun isSourceReady(): Boolean {
        // 如果WebView存在
        if (view?.findViewById<X5WebView>(ResourceIds.webView) != null) {
            // 尚未准备好，执行JS脚本获取源码
            if (!sourceReady) {
                // If the bridge already holds a value, no script is injected.
                sourceReady = StringUtil.isNotEmpty(JsBridge.outputValue)
                if (!sourceReady) {
                    // 尚未获取到源码，执行JS脚本，将sessionStorage中的outputValue传递给App（JsBridge会处理）
                    requireView().findViewById<X5WebView>(ResourceIds.webView).loadUrl("javascript:window.app.showSource(sessionStorage.getItem('outputValue'));")
                    // JS执行是异步的，无法在这里立即获取源码，需要JS回调后通过App的方法传递
                    // JsBridge会在收到源码后更新outputValue，这里再次检查是否更新
                    sourceReady = StringUtil.isNotEmpty(JsBridge.outputValue)
                    return sourceReady
                } else {
                    return true
                }
            } else {
                // 已准备好，直接返回true
                return sourceReady
            }
        }
        // WebView不存在时，返回当前准备状态（可能为false）
        return sourceReady
    }

    fun newFragment(appCompatActivity: AppCompatActivity): WebHomeFragment {
        val fragment: WebHomeFragment = WebHomeFragment()
        // 目前固定返回一个新实例
        return fragment
    }

    /**
     * Steps run in order: set the flags, build the URL once, wire the retry button, attach the
     * bridge, start loading, then install the page client and the long-press handler.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fragment的根视图创建完成后调用
        // 标记Fragment已创建
        created = true
        // 初始化页面状态为加载中
        pageState = 1
        // 构建首页URL
        val homeURL = buildHomeUrl()
        // 设置重试按钮的点击事件
        requireView().findViewById<StateButton>(ResourceIds.stb_retry).setOnClickListener(object : View.OnClickListener{
            // homeURL was captured when the view was set up, so a retry reloads that URL even if
            // tokens or parameters were saved since.
            public override fun onClick(v: View?) {
                // 如果当前无网络
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showShortResource(R.string.please_open_the_network)
                    return
                }
                // 重新加载首页URL（带参数true，加载后强制刷新）
                loadHomeUrl(homeURL, true)
            }
        })
        // 获取WebView实例
        val webView: X5WebView = requireView().findViewById<X5WebView>(ResourceIds.webView)
        // 给WebView添加JavaScript接口（通过JsBridge处理JS与App的通信）
        webView.addJavascriptInterface(JsBridge(context), "app")
        // 加载首页URL
        webView.loadUrl(homeURL)
        // 显示加载动画
        LoadingManager.getInstance().show(webView.getContext())
        val runnableList: MutableList<String> = ArrayList<String>()
        webView.setWebViewClient(object : WebViewClient() {
            // The loading overlay is hidden on every finish. pageState becomes 2 only when source
            // text is available, and otherwise it stays at 1 and the network panel is refreshed.
            override fun onPageFinished(view: WebView?, url: String?) {
                // 页面加载完成，隐藏加载动画
                LoadingManager.getInstance().hide()
                if (isSourceReady()) {
                    pageState = 2
                } else {
                    updateNetworkView()
                }
                WebViewStateHelper.onPageFinishedStats(
                    getView()?.findViewById<X5WebView>(ResourceIds.webView),
                    getView()?.findViewById<TextView>(ResourceIds.tv_state)
                )
                // The performance script's result is discarded because no callback is passed.
                view!!.evaluateJavascript(WebViewStateHelper.performanceScript, null)
                // 网络可用时隐藏“无网络”提示视图
                if (getView()?.findViewById<LinearLayout>(ResourceIds.ll_not_network) != null && NetworkUtils.isNetworkAvailable()) {
                    LoadingManager.getInstance().hide()
                    requireView().findViewById<LinearLayout>(ResourceIds.ll_not_network).setVisibility(View.GONE)
                }
            }

            // When offline, the panel and the no-network image are shown before any content
            // arrives. The same onPageFinishedStats helper as in onPageFinished is then called.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // 无网络时显示“无网络”提示视图
                if (!NetworkUtils.isNetworkAvailable()) {
                    LoadingManager.getInstance().hide()
                    requireView().findViewById<LinearLayout>(ResourceIds.ll_not_network).setVisibility(View.VISIBLE)
                    if (getView()?.findViewById<TextView>(ResourceIds.tv_state) != null) {
                        requireView().findViewById<TextView>(ResourceIds.tv_state)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0)
                    }
                }
                WebViewStateHelper.onPageFinishedStats(
                    getView()?.findViewById<X5WebView>(ResourceIds.webView),
                    getView()?.findViewById<TextView>(ResourceIds.tv_state)
                )
                // 需要时改为加载默认首页
                if (HomeState.reloadHome == 1) {
                    // The flag is cleared before loadUrl, so the onPageStarted raised by loading
                    // the default URL does not trigger another reload.
                    HomeState.reloadHome = 0
                    view!!.loadUrl(SpHelper.getString(AppKeys.wapHomeKey))
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // When online, updateNetworkView hides the panel and the state display is
                // refreshed. When offline, it shows the panel and the refresh is skipped.
                if (updateNetworkView()) {
                    WebViewStateHelper.onPageStartedStats(
                        getView()?.findViewById<X5WebView>(ResourceIds.webView),
                        getView()?.findViewById<TextView>(ResourceIds.tv_state)
                    )
                }
                // The scene tag is recorded whether or not the device is online.
                CrashReport.setUserSceneTag(activity, 160484)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, response)
                // The same tag as onReceivedError is recorded, but here it is set before the
                // network check.
                CrashReport.setUserSceneTag(activity, 160484)
                if (updateNetworkView()) {
                    WebViewStateHelper.onPageStartedStats(
                        getView()?.findViewById<X5WebView>(ResourceIds.webView),
                        getView()?.findViewById<TextView>(ResourceIds.tv_state)
                    )
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                // 证书校验失败时不继续加载
                handler!!.cancel()
                // This callback records a different scene tag value than the two error callbacks.
                CrashReport.setUserSceneTag(activity, 1234)
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // Both overloads pass every request to WebViewCacheInterceptorInst.interceptRequest and wrap whatever it returns for
                // the X5 engine. The request form passes the wrapped request and the URL form the URL.
                return WebResourceResponseWrapper.wrap(WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestWrapper.wrap(request)))
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return WebResourceResponseWrapper.wrap(WebViewCacheInterceptorInst.getInstance().interceptRequest(url))
            }
        })
        webView.setOnLongClickListener(object : View.OnLongClickListener {
            @SuppressLint("CheckResult")
            override fun onLongClick(v: View): Boolean {
                // The hit result is read at press time, and the dialog's OK handler later reads
                // its extra from this same object.
                val hitTestResult = requireView().findViewById<X5WebView>(ResourceIds.webView).getHitTestResult()
                // 仅处理图片（5）和带链接的图片（8）
                if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // Returning false for non-image targets leaves the long press to default
                    // handling.
                    return false
                }
                val fragmentActivity = activity
                val rxPermissions: RxPermissions? = if (fragmentActivity != null) RxPermissions(fragmentActivity) else null
                // requestEach emits one result for the single permission. Granted shows the save
                // dialog, denied with rationale shows a toast, and denied otherwise opens the app
                // settings.
                rxPermissions!!.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission ->
                    if (permission.granted) {
                        // 已授权：询问是否保存图片到本地
                        val builder = AlertDialog.Builder(activity)
                        val title = resources.getString(R.string.text_tip)
                        val message = resources.getString(R.string.text_savePicLocal)
                        val okText = resources.getString(R.string.button_ok)
                        val cancelText = resources.getString(R.string.button_cancel)
                        builder.setTitle(title)
                        builder.setMessage(message)
                        builder.setPositiveButton(okText) { _, _ ->
                            val picUrl = hitTestResult.getExtra()
                            // The image is saved on a new thread, so the save does not run on the
                            // main thread.
                            Thread { ImageUtils.saveImage(picUrl) }.start()
                        }
                        builder.setNegativeButton(cancelText) { _, _ -> }
                        builder.create().show()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // 被拒绝但仍可再次申请
                        val rejectText = resources.getString(R.string.text_rejectApply)
                        ToastUtils.showShortText(rejectText)
                    } else {
                        PermissionUtils.openSettings(activity)
                    }
                }
                // The long press is consumed only for image targets.
                return true
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragment创建时调用
        // 可以在这里初始化Fragment的数据（如果需要）
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 加载Fragment的布局文件（fragment_message.xml）
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // 当Fragment的隐藏状态改变时调用
        // 参数hidden为true表示隐藏，false表示显示
    }

    override fun onResume() {
        super.onResume()
        // 当Fragment恢复时调用（与Activity的onResume同步）
        // 可以在这里刷新页面或更新状态
    }

    /**
     * The context is cast to HomeActivity, so this fragment must be hosted by that activity. The
     * call does nothing when the view is gone.
     */
    fun refreshHomePage() {
        // 检查WebView是否存在

        if (view?.findViewById<X5WebView>(ResourceIds.webView) != null) {
            // 检查HomeActivity中是否有待处理的值（pendingValue）

            if ((getContext() as HomeActivity).pendingValue != "") {
                // 存在待处理值，执行JS函数homePageNeedRefresh并传递pendingValue
                // 这是给JS h5的页面传入参数

                requireView().findViewById<X5WebView>(ResourceIds.webView).evaluateJavascript("javascript:homePageNeedRefresh('" + (getContext() as HomeActivity).pendingValue + "')",
                    object : ValueCallback<String?>{
                    override fun onReceiveValue(s: String?) {
                    }
                })
                // 执行JS后，将pendingValue重置为空
                (getContext() as HomeActivity).pendingValue = ""
            } else {
                requireView().findViewById<X5WebView>(ResourceIds.webView).evaluateJavascript("javascript:homePageNeedRefresh()",
                    object : ValueCallback<String?>{
                    public override fun onReceiveValue(value: String?) {
                    }
                })
                // 直接调用JS函数homePageNeedRefresh，不传递参数
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // The hint is raised both when the fragment becomes visible and when it is hidden, so the
        // page is notified in both cases.
        super.setUserVisibleHint(isVisibleToUser)
        // 当Fragment的可见性发生变化时调用（适用于ViewPager中的Fragment）

        notifyNetworkState(if (NetworkUtils.isNetworkAvailable()) 1 else 0)
        // 通知JS当前网络状态（1表示有网络，0表示无网络）
    }

    /**
     * The state is wrapped in double quotes, so the page receives a string. For example, with a
     * stored callback "onNet" and state 1, the script is onNet("1"). Nothing happens when the view
     * is gone.
     */
    fun notifyNetworkState(state: Int) {
        // 检查WebView是否存在
        if (view?.findViewById<X5WebView>(ResourceIds.webView) != null) {
            // 从SharedPreferences获取JS回调函数名（Key：callbackKey）
            val callback = SpHelper.getString(AppKeys.callbackKey)
            // 如果回调函数名为空，使用默认的listenInternet
            if (!StringUtil.isEmpty(callback)) {
                // 执行自定义回调函数，传递网络状态
                requireView().findViewById<X5WebView>(ResourceIds.webView).evaluateJavascript(callback + "(\"" + state + "\")",
                    object : ValueCallback<String?>{
                        public override fun onReceiveValue(value: String?) {
                        }
                    })
            } else {
                // 执行默认的listenInternet函数，传递网络状态
                requireView().findViewById<X5WebView>(ResourceIds.webView)
                    .evaluateJavascript("listenInternet(\"" + state + "\")", object : ValueCallback<String?>{
                        public override fun onReceiveValue(value: String?) {
                        }
                    })
            }
        }
    }

    /**
     * Unlike the other script helpers, this uses requireView without checking, so it must only be
     * called while the view exists or it throws IllegalStateException.
     */
    fun evaluateScript(script: String) {
        // 在WebView中执行JavaScript脚本
        requireView().findViewById<X5WebView>(ResourceIds.webView).evaluateJavascript(script,
            object : ValueCallback<String?>{
                public override fun onReceiveValue(value: String?) {
                    // JS脚本执行结果的回调（通常无需处理）
                }
            })
    }

    /**
     * The loading overlay shown here is hidden again by onPageFinished or when the network panel
     * is shown.
     */
    fun loadHomeUrl(homeURL: String, isReload: Boolean) {

        // The overlay is only shown when the panel exists, because the panel's context is used to
        // display it.
        if (view?.findViewById<LinearLayout>(ResourceIds.ll_not_network) != null) {
            LoadingManager.getInstance()
                .show(requireView().findViewById<LinearLayout>(ResourceIds.ll_not_network).getContext())
        }

        if (view?.findViewById<X5WebView>(ResourceIds.webView) != null) {
            requireView().findViewById<X5WebView>(ResourceIds.webView).loadUrl(homeURL)

            // 如果需要重新加载，执行JS刷新页面
            if (isReload) {
                requireView().findViewById<X5WebView>(ResourceIds.webView).loadUrl("javascript:window.location.reload( true )")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Fragment的视图被销毁时调用
        // 可以在这里释放资源或清除引用
    }
}
