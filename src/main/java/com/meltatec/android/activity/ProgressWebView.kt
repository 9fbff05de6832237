/*
 * Shows a WebView with a thin horizontal progress bar laid over its top edge. The constructor adds
 * the bar as a child view and installs a chrome client that drives it from page-load progress. The
 * scroll override moves the bar to the scroll offset so it stays in view. All three work through
 * the one progressBar field.
 */
package com.meltatec.android.activity

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ProgressBar
import com.meltatec.android.R

class ProgressWebView : WebView {
    private val progressBar: ProgressBar

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply{
            // Absolute params: full width, 10 px tall, starting at x=0, y=0 in content
            // coordinates; onScrollChanged later rewrites x and y.
            layoutParams = AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                10, 0, 0
            )
            progressDrawable = context.resources.getDrawable(R.drawable.progress_bar_states)
        }
        addView(progressBar)
        webChromeClient = ProgressChromeClient()
    settings.apply {
        this.setSupportZoom(true)
        this.builtInZoomControls = true
    }

    }

    inner class ProgressChromeClient : WebChromeClient() {
        public  override fun onProgressChanged(
            view: WebView,
            newProgress: Int
        ) {
            // At 100 the bar is hidden; any lower value shows it again, so a new load after a
            // finished one brings it back.
            if(newProgress == 100){
                progressBar.visibility = View.GONE
            }
            else{
                if (progressBar.visibility == View.GONE) {
                    progressBar.visibility = View.VISIBLE
                }
                progressBar.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    // Keeps the progress bar pinned to the visible top edge while scrolling
    public override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        val lp = progressBar.layoutParams as AbsoluteLayout.LayoutParams
        lp.x = l
        lp.y = t
        // Reassigning the params makes the bar lay out again; for example a scroll to t=300 puts
        // it at y=300, the visible top.
        progressBar.layoutParams = lp
        super.onScrollChanged(l, t, oldl, oldt)
    }



}
