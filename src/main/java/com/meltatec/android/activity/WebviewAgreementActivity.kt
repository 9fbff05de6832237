/*
 * Shows a web page in a WebView, taking its address, title and header colours from the launching
 * intent's string extras. onCreate registers the activity with ActivityStack, inflates the layout,
 * then runs initView. initView enables JavaScript, copies each extra into a field, and may
 * recolour the header and status bar. It then makes the back view finish the activity and loads
 * webUrl last. The extras loop must run before the colour block and loadUrl, because both read the
 * fields it fills.
 */
package com.meltatec.android.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.resource.ResourceIds
import com.meltatec.android.R
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.view.CrowView
import com.meltatec.android.view.RightCornerView
import com.tencent.smtt.sdk.WebView

class WebviewAgreementActivity : AppCompatActivity() {
    var needExitButton: Int = 0
    var webUrl: String = ""
    var textRGB: String = ""
    var bgRGB: String = ""
    var pageTitle: String = ""
    fun initData() {}
    fun initView() {
        val webView: WebView = findViewById<WebView>(ResourceIds.webView2)
        webView.settings.setJavaScriptEnabled(true)
        // Throws when the intent has no extras at all; keys that match no branch below are
        // skipped.
        val bundle: Bundle = intent.getExtras()!!
        for (key: String? in bundle.keySet()) {
            if (key != null) {
                // Keys are switched on their hash, and each branch re-checks the exact text, so a
                // different key with the same hash does nothing; all other keys fall through to
                // the else branch.
                when (key.hashCode()) {
                    -2096846104 -> if ((key == "needExitBtn")) {
                        // The needExitBtn extra must be a plain integer string, or toInt throws.
                        needExitButton = bundle.getString("needExitBtn")!!.toInt()
                    }

                    -791817861 -> if ((key == "webUrl")) bundle.getString("webUrl")?.let { webUrl = it }
                    else -> {
                        if (key == "title") {
                            pageTitle = bundle.getString("title")!!
                        } else if ((key == "bgRGB")) {
                            bgRGB = bundle.getString("bgRGB")!!
                        } else if ((key == "show")) {
                            // The show extra can only make the header views visible; false leaves
                            // them as the layout defines.
                            if (bundle.getBoolean("show")) {
                                setViewsVisibility(View.VISIBLE)
                            }
                        }
                    }
                }
            }
        }

        // textRGB is not read from the extras, so it has to be set beforehand for this block to run
        if ((textRGB != "" && bgRGB != "")) {

            // Each colour string needs at least three comma parts holding integers, with
            // whitespace removed; for example "255, 128, 0" becomes Color.rgb(255, 128, 0), while
            // fewer parts or non-numbers throw.
            val titleRgbParts: List<String> = textRGB.split(",")

            val titleRed: Int = titleRgbParts[0].replace("\\s".toRegex(), "").toInt()
            val titleGreen: Int = titleRgbParts[1].replace("\\s".toRegex(), "").toInt()
            val titleBlue: Int = titleRgbParts[2].replace("\\s".toRegex(), "").toInt()

            findViewById<TextView>(ResourceIds.tv_title2).setTextColor(Color.rgb(titleRed, titleGreen, titleBlue))

            val bgRgbParts: List<String> = bgRGB.split(",")

            val bgRed: Int = bgRgbParts[0].replace("\\s".toRegex(), "").toInt()
            val bgGreen: Int = bgRgbParts[1].replace("\\s".toRegex(), "").toInt()
            val bgBlue: Int = bgRgbParts[2].replace("\\s".toRegex(), "").toInt()

            // One background colour goes to the status bar and to all four header views.
            getWindow().setStatusBarColor(Color.rgb(bgRed, bgGreen, bgBlue))

            findViewById<TextView>(ResourceIds.tv_title2).setBackgroundColor(Color.rgb(bgRed, bgGreen, bgBlue))
            findViewById<CrowView>(ResourceIds.iv_back2).setBackgroundColor(Color.rgb(bgRed, bgGreen, bgBlue))
            findViewById<RightCornerView>(ResourceIds.aw_tv_right2).setBackgroundColor(Color.rgb(bgRed, bgGreen, bgBlue))
            findViewById<View>(ResourceIds.view32).setBackgroundColor(Color.rgb(bgRed, bgGreen, bgBlue))


            StatusBarUtil.setStatusBarDarkMode(this, false, false)
        }

        findViewById<CrowView>(ResourceIds.iv_back2).setOnItemSelectListener({ closeActivity(this) })
        findViewById<TextView>(ResourceIds.tv_title2).setText(pageTitle)

        // With no webUrl extra this loads the empty string the field starts with.
        findViewById<WebView>(ResourceIds.webView2).loadUrl(webUrl)
    }

    fun setLayoutId(): Int {
        return R.layout.activity_webview_agreement
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.requireInstance().pushActivity(this)
        setContentView(setLayoutId())
        initData()
        initView()
    }

    companion object {
        private fun closeActivity(activity: WebviewAgreementActivity) {
            activity.finish()
        }
    }

    fun setViewsVisibility(visibility: Int) {
        findViewById<View>(ResourceIds.view32).visibility = visibility
        findViewById<TextView>(ResourceIds.tv_title2).visibility = visibility
        findViewById<CrowView>(ResourceIds.iv_back2).visibility = visibility
    }
}
