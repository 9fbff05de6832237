// Stand-in for CacheWebView's ren.yale.android.cachewebviewlib.WebViewCacheInterceptor (not served):
// only its Builder, whose settings the pass-through WebViewCacheInterceptorInst keeps.
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

public class WebViewCacheInterceptor {
    public static class Builder {
        File cachePath;
        long cacheSize = 100L << 20;

        public Builder(Context context) { cachePath = new File(context.getCacheDir(), "CacheWebViewCache"); }

        public Builder setCachePath(File file) { cachePath = file; return this; }
        public Builder setCacheSize(long size) { cacheSize = size; return this; }
        /**
         * The debug flag is ignored here, whereas the library turns its logging on or off by it.
         */
        public Builder setDebug(boolean debug) { return this; }
    }
}
