// Stand-in for CacheWebView's ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst (the
// app-wide interceptor, not served). Pass-through: interceptRequest answers null (no cached
// response; also before init), loadUrl delegates to the WebView.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

public class WebViewCacheInterceptorInst implements WebViewRequestInterceptor {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private WebViewRequestInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() { return INSTANCE; }

    public void init(WebViewCacheInterceptor.Builder builder) { if (builder != null) interceptor = builder.build(); }

    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptor == null ? null : interceptor.interceptRequest(request);
    }

    @Override
    public WebResourceResponse interceptRequest(String url) { return interceptor == null ? null : interceptor.interceptRequest(url); }

    @Override
    public void loadUrl(WebView webView, String url) { webView.loadUrl(url); }

    @Override
    public void loadUrl(WebView webView, String url, Map<String, String> headers) { webView.loadUrl(url, headers); }

    @Override
    public void clearCache() { if (interceptor != null) interceptor.clearCache(); }

    @Override
    public void enableForce(boolean force) { if (interceptor != null) interceptor.enableForce(force); }
}
