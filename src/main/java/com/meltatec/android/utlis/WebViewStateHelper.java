package com.meltatec.android.utlis;

import android.view.View;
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
     * Normal state: the page shows, the state text is back to the no-network one (the banner itself is the caller's).
     */
    public static void onPageFinishedStats(WebView view, TextView tv) {
        if (view != null) view.setVisibility(View.VISIBLE);
        if (tv == null) return;
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0);
        tv.setText(R.string.please_open_the_network);
    }

    /** Error state: the page failed to load; the state text and its retry button show over it. */
    public static void onPageStartedStats(WebView view, TextView tv) {
        if (tv == null) return;
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0);
        tv.setText(R.string.connect_error);
        if (tv.getParent() instanceof View) ((View) tv.getParent()).setVisibility(View.VISIBLE);
    }
}
