// Stand-in for CacheWebView's ren.yale.android.cachewebviewlib.WebViewRequestInterceptor (not
// served): what the WebView's shouldInterceptRequest hands its requests to.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

public interface WebViewRequestInterceptor {
    WebResourceResponse interceptRequest(WebResourceRequest request);
    WebResourceResponse interceptRequest(String url);
    void loadUrl(WebView webView, String url);
    void loadUrl(WebView webView, String url, Map<String, String> additionalHttpHeaders);
    void clearCache();
    void enableForce(boolean force);
}
