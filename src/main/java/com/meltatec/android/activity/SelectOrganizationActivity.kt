/*
 * Hosts a web page, given by the "webUrl" extra, on which the user picks an organization, and
 * routes the results of QR scans. initView sets up the X5 web view: a JsBridge that page script
 * can reach as "app", a client that keeps the title bar and the no-network panel in step with page
 * loads, and cache interception on every request. Scan results arrive in onActivityResult under
 * request code 1. Each result goes to another screen, to page script through evaluateJavascript,
 * or to a server call whose reply is routed in turn. The title-bar back item walks web history
 * before opening LoginActivity, while the hardware back key opens LoginActivity at once.
 */
package com.meltatec.android.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import bridge.JsBridge
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.utlis.ActivityJumper
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.NetworkUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.StringUtil
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.view.X5WebView
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import loading.LoadingManager
import kotlinx.android.synthetic.main.activity_select_organization.*
import network.ApiConfig
import network.RxSchedulers
import org.json.JSONObject
import ui.WebResourceRequestWrapper
import ui.WebResourceResponseWrapper
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import java.util.Locale

class SelectOrganizationActivity : BaseActivity(),X5WebView.CallBack {
    /**
     * Set once in initView from the launch intent; it is the address of the first page loaded.
     */
    private var currentUrl: String = ""
    private fun onCallbackResult(callbackString: String) {
        Log.e("222", "callbackString")
    }
    override fun setLayoutId(): Int {
        return R.layout.activity_select_organization
    }

    override fun initData() {



    }

    override fun initView() {
        webView.setCallBack(this)
        webView.setTvTitle(tv_title)
        tv_title.visibility = View.VISIBLE
        // The launching intent must carry a "webUrl" string; if it is missing, the !! throws
        // NullPointerException and the screen fails to open.
        currentUrl = intent.extras?.getString("webUrl")!!
        // Clearing the web view's own cache, disk files included, means the first page is fetched
        // afresh each time this screen opens.
        webView.clearCache(true)
        // The bridge is added before loadUrl so that the first page can already call it under the
        // name "app".
        webView.addJavascriptInterface(JsBridge(this), "app")
        webView.loadUrl(currentUrl)
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)
        // Title-bar back goes back through web history first, and opens LoginActivity only from
        // the first page.
        iv_back.setOnItemSelectListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                ActivityJumper.startActivity(this, LoginActivity::class.java)
            }
        }
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // Takes the page title only when it looks like a real title: one that contains the
                // URL, or begins with "http" in any letter case, leaves the old text in place.
                if (!webView!!.title.contains(webView.url) && !webView.title!!.lowercase(Locale.getDefault()).startsWith("http")) {
                    tv_title.text = webView.title
                }
                // Connectivity is checked again at the end of each load, as in onPageStarted, so
                // the panel shows the state after the load as well.
                if (NetworkUtils.isConnected()) {
                    ll_not_network.visibility = View.GONE
                } else {
                    ll_not_network.visibility = View.VISIBLE
                    if (tv_state != null) {
                        tv_state.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0)
                    }
                }
                LoadingManager.getInstance().dismiss()
                // A title such as "a.b/c" passes the check at the top of this method but is
                // cleared here; "Home.page" has no slash and is kept.
                if (tv_title.text.contains(".") && tv_title.text!!.contains("/")) {  //标题像网址（带.且带/）时清空
                    tv_title.text = ""
                }
            }

            // The same connectivity check as in onPageFinished, so a lost connection shows the
            // panel as soon as navigation begins.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (NetworkUtils.isConnected()) {
                    ll_not_network.visibility = View.GONE
                } else {
                    ll_not_network.visibility = View.VISIBLE
                    if (tv_state != null) {
                        tv_state.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0)
                    }
                }
            }

            override fun onReceivedError(webView: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                // -15..-1 为加载失败的错误码
                if (errorCode > -16 && errorCode < 0) {
                    // For example, errorCode -2 lies in -15..-1 and shows the panel; any other
                    // code, such as -16 or a positive one, hides it even if an earlier callback
                    // showed it.
                    ll_not_network.visibility = View.VISIBLE
                } else {
                    ll_not_network.visibility = View.GONE
                }
                println("errorCode = $errorCode")
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only a 404 changes the panel image, to the 404 picture; visibility is left as it
                // was, and any other status does nothing.
                if (errorResponse!!.statusCode == 404) {
                    if (tv_state != null) {
                        tv_state.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
                    }
                }
            }

            // Both overloads go through WebViewCacheInterceptorInst, so requests get the same cache
            // handling whichever callback the engine calls.
            override fun shouldInterceptRequest(webView: WebView, webResourceRequest: WebResourceRequest): WebResourceResponse? {
                // The X5 request is wrapped into the cache library's type, and the library's reply
                // is wrapped back into an X5 response.
                val response = WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestWrapper.wrap(webResourceRequest))
                return WebResourceResponseWrapper.wrap(response)
            }

            override fun shouldInterceptRequest(webView: WebView, url: String): WebResourceResponse? {
                val response = WebViewCacheInterceptorInst.getInstance().interceptRequest(url)
                return WebResourceResponseWrapper.wrap(response)
            }
        })
        // Retry reloads the current page only when online; offline it just shows a toast and
        // leaves the panel up.
        stb_retry.setOnClickListener {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShortResource(R.string.please_open_the_network)
            } else {
                webView.reload();
            }
        }
    }


    /**
     * Only request code 1 with a non-null Intent is read, and its "result" extra picks the route.
     * The checks run in order, so a scan holding both "loginType=" and "joinOrg" goes to
     * QRLoginActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && data != null) {
            val mResultData = data.getStringExtra("result")
            // Shared by the branches below that launch a screen.
            val bundle = Bundle()
            if (mResultData != null) {
                if (mResultData.contains("loginType=")) {//拉起二维码扫码登录界面回调
                    val intent = Intent(this, QRLoginActivity::class.java)
                    intent.putExtra(AppKeys.qrCodeResultKey, mResultData)
                    startActivity(intent)
                } else if (mResultData.contains("joinOrgInfo") || mResultData.contains("joinOrg")) {//组织加入
                    // JSONObject.quote turns the scan into a quoted, escaped string literal, so a
                    // quote in the text cannot break the script; for example, a"b becomes
                    // QRJoinOrg("a\"b").
                    val callbackString = "QRJoinOrg(${JSONObject.quote(mResultData)})"
                    webView.evaluateJavascript(callbackString) { callbackString -> onCallbackResult(callbackString) }
                } else {//长链接摘要网页
                    if (StringUtil.isQrcodeUrl(mResultData)) {
                        // The stored postfix follows a "?": for example, scan h/p with postfix k=v
                        // gives h/p?k=v.
                        bundle.putString("webUrl", "$mResultData?${SpHelper.getString(AppKeys.qrCodePostfixKey)}")
                        // Each branch that opens WebViewActivity from a scan first sets the global
                        // ApiConfig.fromScan to 1.
                        ApiConfig.fromScan = 1
                        ActivityJumper.startActivityWithBundle(this, WebViewActivity::class.java, bundle)
                    } else if (StringUtil.isIotPlatformUrl(mResultData)) {//物联网
                        // loginState stays 8 while the call runs; onBaseNext, onBaseError and
                        // onError set it back to 0.
                        ApiConfig.loginState = 8
                        // Sends the stored organization id together with the raw scan text; the
                        // reply is routed in onBaseNext.
                        ApiConfig.getInstance().apiService.scanQrCode(SpHelper.getString(AppKeys.orgIdViewKey), mResultData)
                                .compose(RxSchedulers.schedulerTransformer(this))
                                .subscribe(object : BaseObserver<String>(compositeDisposable) {
                                    override fun onBaseNext(mResponse: String) {
                                        ApiConfig.loginState = 0
                                        // A reply starting with "mpmsell" is read as '#'-separated
                                        // fields, with index 1 the status and index 2 the message.
                                        // So "mpmsell#200#..." is handed to the page's
                                        // ticketMachineFun (with a fourth field, the pay id, it opens
                                        // PayStatusActivity), and any other status shows field 2 in
                                        // a dialog.
                                        if (!StringUtil.isEmpty(mResponse) && mResponse.startsWith("mpmsell")) {
                                            val mResponseData = mResponse.split("#")
                                            if (mResponseData[1] == "200" && mResponseData.size == 4) { // a pay code: ?#code#message#payId
                                                // The whole reply is saved under qrIoCodeResultKey
                                                // before PayStatusActivity opens.
                                                SpHelper.putString(AppKeys.qrIoCodeResultKey, mResponse)
                                                ActivityJumper.startActivityWithBundle(this@SelectOrganizationActivity, PayStatusActivity::class.java, bundle)
                                            } else if (mResponseData[1] == "200") {//获取票机信息成功
                                                val callbackString = "ticketMachineFun(${JSONObject.quote(mResponse)})"
                                                webView.evaluateJavascript(callbackString) { }
                                            } else {//获取票机信息失败
                                                // The failure dialog can only be closed with its
                                                // button, because setCancelable(false) ignores back
                                                // presses and outside taps.
                                                AlertDialog.Builder(this@SelectOrganizationActivity)
                                                        .setTitle(R.string.warm_prompt)
                                                        .setMessage(mResponseData[2])
                                                        .setPositiveButton(R.string.iknow, null)
                                                        .setCancelable(false)
                                                        .create()
                                                        .show()
                                            }
                                        } else {
                                            // A reply that does not start with "mpmsell" is
                                            // treated as a page address and opened like a QR URL,
                                            // with the stored postfix appended.
                                            bundle.putString("webUrl", "$mResponse?${SpHelper.getString(AppKeys.qrCodePostfixKey)}")
                                            ApiConfig.fromScan = 1
                                            ActivityJumper.startActivityWithBundle(this@SelectOrganizationActivity, WebViewActivity::class.java, bundle)
                                        }
                                    }

                                    override fun onException(reason: BaseObserver.ExceptionReason) {
                                        ToastUtils.showShortText(AppKeys.retryMessage)
                                    }

                                    override fun onBaseError(message: String?) {
                                        ApiConfig.loginState = 0
                                        // A null message ends the call with no toast, though
                                        // loginState has already been reset.
                                        if (message != null) {
                                            ToastUtils.showShortText(AppKeys.retryMessage)
                                        }
                                    }

                                    override fun onError(e: Throwable) {
                                        ApiConfig.loginState = 0
                                        ToastUtils.showShortText(AppKeys.retryMessage)
                                    }
                                })
                    } else {//打不开的地址
                        // Text that matches neither URL check opens a page built by
                        // StringUtil.buildErrorPage around the scanned text.
                        bundle.putString("webUrl", StringUtil.buildErrorPage(mResultData))
                        ApiConfig.fromScan = 1
                        ActivityJumper.startActivityWithBundle(this, WebViewActivity::class.java, bundle)
                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The hardware back key never walks web history: it always opens LoginActivity and
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityJumper.startActivity(this, LoginActivity::class.java)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
