// Stand-in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (not served).
// Pass-through: no local proxy and no cache; getProxyUrl returns the URL it is given, so the player
// streams from the original address.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {}

    /**
     * Returns url itself; the library gives back a local proxy URL.
     */
    public String getProxyUrl(String url) { return url; }
    public String getProxyUrl(String url, boolean allowCachedFileUri) { return url; }
    public boolean isCached(String url) { return false; }
    public void shutdown() {}
}
