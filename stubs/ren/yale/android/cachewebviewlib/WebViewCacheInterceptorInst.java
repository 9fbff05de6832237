// Stand-in for CacheWebView's ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst (not
// served). Pass-through: nothing is cached, interceptRequest answers null (the WebView loads the
// resource itself), loadUrl hands the URL to the WebView.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private WebViewCacheInterceptor.Builder settings;

    public static WebViewCacheInterceptorInst getInstance() { return INSTANCE; }

    public void init(WebViewCacheInterceptor.Builder builder) { settings = builder; }

    /**
     * Both interceptRequest overloads always give null here, unlike CacheWebView, which can answer
     * from its cache.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) { return null; }

    public WebResourceResponse interceptRequest(String url) { return null; }

    public void loadUrl(WebView webView, String url) { webView.loadUrl(url); }

    public void enableForce(boolean force) {}

    public void clearCache() {}
}
