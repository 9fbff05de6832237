/*
 * Both constructors run init, so every instance gets the same settings and default clients. The
 * default WebChromeClient forwards each received title to showTitle. showTitle fills the TextView
 * given to setTvTitle and notifies the CallBack given to setCallBack, and skips either one while
 * it is null.
 */
package com.meltatec.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's H5 container on the X5 SDK WebView. It turns on what the H5 pages need (JavaScript,
 * DOM storage, file access, wide viewport), keeps link navigation inside the view, and by default
 * shows each page title in the screen's title TextView and hands it to the {@link CallBack}.
 * Screens that set their own WebChromeClient replace the title handling.
 */
public class X5WebView extends WebView {

    /**
     * What a screen hosting an X5WebView may react to; both methods do nothing unless overridden.
     */
    public interface CallBack {
        /** A page title arrived (raw: it may still be a URL). */
        default void setWebTitle(String title) {
        }

        /** The network changed; 1 connected, 0 not connected (see NetBroadcastReceiver). */
        default void notifyNetworkChanged(int state) {
        }
    }

    /**
     * Optional; while null, titles go only to the TextView.
     */
    private CallBack callBack;
    private TextView tvTitle;

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The clients set at the end of this method are defaults that a screen may replace afterwards.
     */
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets page script open new windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        // Wide viewport with overview mode lays pages out at their declared viewport width and
        // zooms out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        // Zoom is off, so pinch gestures do not scale the page.
        settings.setSupportZoom(false);
        // LOAD_DEFAULT follows the pages' HTTP cache headers.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) links stay in this view; other schemes go to the SDK's default handling.
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                showTitle(title);
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /** The TextView that shows the page title. */
    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    /**
     * Puts a title in the title view unless it is empty or a URL (the engine reports the URL
     * before the document's own title), and passes every non-null title to the CallBack.
     */
    void showTitle(String title) {
        if (title == null) {
            return;
        }
        if (tvTitle != null && !title.isEmpty() && !title.startsWith("http")) {
            tvTitle.setText(title);
        }
        if (callBack != null) {
            callBack.setWebTitle(title);
        }
    }
}
