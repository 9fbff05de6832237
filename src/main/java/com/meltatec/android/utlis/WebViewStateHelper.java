package com.meltatec.android.utlis;

import android.widget.TextView;

import com.meltatec.android.R;

import com.tencent.smtt.sdk.WebView;

public class WebViewStateHelper {
    /**
     * Page script reporting timing, URL, paint and navigation entries as JSON to
     * app.setH5Performance.
     */
    public static String performanceScript = "javascript:app.setH5Performance(JSON.stringify(window.performance.timing),  window.location.href , JSON.stringify(window.performance.getEntriesByType('paint')),JSON.stringify(window.performance.getEntriesByType('navigation')))";

    /**
     * The page state is normal again: the state text over the page (tv_state of the no-network
     * panel) goes back to the no-network icon and message. Which panel shows stays the caller's.
     */
    public static void onPageFinishedStats(WebView view, TextView tv) {
        if (tv == null) return;
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0);
        tv.setText(R.string.please_open_the_network);
    }

    /** The page failed to load while online: the state text shows the error-page icon and message. */
    public static void onPageStartedStats(WebView view, TextView tv) {
        if (tv == null) return;
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0);
        tv.setText(R.string.connect_error);
    }
}
