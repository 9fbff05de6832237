package com.meltatec.android.utlis;

import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

public class WebViewStateHelper {
    /**
     * Page script reporting timing, URL, paint and navigation entries as JSON to
     * app.setH5Performance.
     */
    public static String performanceScript = "javascript:app.setH5Performance(JSON.stringify(window.performance.timing),  window.location.href , JSON.stringify(window.performance.getEntriesByType('paint')),JSON.stringify(window.performance.getEntriesByType('navigation')))";

    /**
     * Both hooks currently do nothing.
     */
    public static void onPageFinishedStats(WebView view, TextView tv) {
    }

    public static void onPageStartedStats(WebView view, TextView tv) {
    }
}
