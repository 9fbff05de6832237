/*
 * Presents a platform WebResourceResponse as the com.tencent.smtt SDK's WebResourceResponse, whose
 * getters are overridden here to read from the wrapped platform object. wrap is the entry point
 * and passes a missing response through as null.
 */
package ui;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

public class WebResourceResponseWrapper extends WebResourceResponse {
    public android.webkit.WebResourceResponse wrapped;

    public WebResourceResponseWrapper(android.webkit.WebResourceResponse wrapped) {
        this.wrapped = wrapped;
    }

    public static WebResourceResponseWrapper wrap(android.webkit.WebResourceResponse response) {
        // A null platform response becomes null rather than a wrapper, so having no response still
        // reads as no response on the SDK side.
        if (response == null) {
            return null;
        }
        return new WebResourceResponseWrapper(response);
    }

    @Override
    public InputStream getData() {
        return wrapped.getData();
    }

    @Override
    public String getEncoding() {
        return wrapped.getEncoding();
    }

    @Override
    public String getMimeType() {
        return wrapped.getMimeType();
    }

    @Override
    public String getReasonPhrase() {
        return wrapped.getReasonPhrase();
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return wrapped.getResponseHeaders();
    }

    @Override
    public int getStatusCode() {
        return wrapped.getStatusCode();
    }
}
