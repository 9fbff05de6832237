/*
 * Adapts a request from the com.tencent.smtt web SDK to Android's WebResourceRequest, so it can go
 * to code that expects the platform type. Every getter forwards straight to the wrapped request.
 */
package ui;

import android.annotation.TargetApi;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * WebResourceRequest exists only from API level 21, hence the target level.
 */
@TargetApi(21)
public class WebResourceRequestWrapper implements WebResourceRequest {
    public com.tencent.smtt.export.external.interfaces.WebResourceRequest wrapped;

    public WebResourceRequestWrapper(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        wrapped = request;
    }

    public static WebResourceRequestWrapper wrap(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        // Unlike WebResourceResponseWrapper.wrap, a null request is not turned into null; it is
        // wrapped and throws on the first getter call.
        return new WebResourceRequestWrapper(request);
    }

    @Override
    public String getMethod() {
        return wrapped.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return wrapped.getRequestHeaders();
    }

    @Override
    public Uri getUrl() {
        return wrapped.getUrl();
    }

    @Override
    public boolean hasGesture() {
        return wrapped.hasGesture();
    }

    @Override
    public boolean isForMainFrame() {
        return wrapped.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return wrapped.isRedirect();
    }
}
