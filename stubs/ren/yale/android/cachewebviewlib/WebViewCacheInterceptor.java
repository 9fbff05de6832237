// Stand-in for CacheWebView's ren.yale.android.cachewebviewlib.WebViewCacheInterceptor (not served).
// Pass-through: nothing is cached, so interceptRequest always answers null (the WebView loads the
// resource itself) and loadUrl hands the URL to the WebView. The Builder only keeps its settings.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.util.Map;

public class WebViewCacheInterceptor implements WebViewRequestInterceptor {
    private final Builder builder;
    private boolean force;

    public WebViewCacheInterceptor(Builder builder) { this.builder = builder; }

    @Override public WebResourceResponse interceptRequest(WebResourceRequest request) { return null; }
    @Override public WebResourceResponse interceptRequest(String url) { return null; }
    @Override public void loadUrl(WebView webView, String url) { webView.loadUrl(url); }
    @Override public void loadUrl(WebView webView, String url, Map<String, String> headers) { webView.loadUrl(url, headers); }
    @Override public void clearCache() {}
    @Override public void enableForce(boolean force) { this.force = force; }

    public File getCachePath() { return builder.cachePath; }

    public static class Builder {
        private final Context context;
        private File cachePath;
        private long cacheSize = 100L * 1024 * 1024;
        private long connectTimeoutSecond = 20, readTimeoutSecond = 20;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
            cachePath = new File(context.getCacheDir(), "CacheWebViewCache");
        }

        public Builder setCachePath(File file) { cachePath = file; return this; }
        public Builder setCacheSize(long size) { cacheSize = size; return this; }
        public Builder setConnectTimeoutSecond(long s) { connectTimeoutSecond = s; return this; }
        public Builder setReadTimeoutSecond(long s) { readTimeoutSecond = s; return this; }
        public Builder setDebug(boolean debug) { this.debug = debug; return this; }
        public Context getContext() { return context; }
        public WebViewRequestInterceptor build() { return new WebViewCacheInterceptor(this); }
    }
}
