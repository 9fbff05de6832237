/*
 * Shows a notice screen whose text comes from the launch intent's extras. The screen holds both a
 * Chinese and an English version of a time and a date. It picks one by the stored "morelang"
 * preference, or by the system language when that preference is "system" or empty. It then builds
 * HTML with the time in bold between two string resources. The OK button hands off to
 * AliasPushHelper.logout. The back key finishes every activity that ActivityStack tracks.
 */
package com.meltatec.android.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.View
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.AliasPushHelper
import com.meltatec.android.utlis.LanguageUtils
import com.meltatec.android.utlis.SpHelper
import kotlinx.android.synthetic.main.activity_down_time.*

class DownTimeActvity : BaseActivity() {

    // times and date feed the Chinese display, and enTimes and enDate feed the English one. Each
    // keeps "" unless its extra key is present, so a missing extra leaves a blank gap in the text.
    private var times: String? = ""
    private var date: String? = ""
    private var enTimes: String? = ""
    private var enDate: String? = ""
    private var error: String? = "未知错误"

    override fun setLayoutId(): Int {
        return R.layout.activity_down_time
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        // Dark status bar icons on the white background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices keep
            // light icons on the white bar.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val extras = this.intent.extras
        if (extras != null) {
            // Keys other than the five listed are ignored. A key that is present overwrites the
            // field's default even when its value is null.
            for (bundleKey in extras.keySet()) {
                when (bundleKey) {
                    "entimes" -> {
                        enTimes = extras.getString("entimes")
                    }
                    "endate" -> {
                        enDate = extras.getString("endate")
                    }
                    "date" -> {
                        date = extras.getString("date")
                    }
                    "error" -> {
                        error = extras.getString("error")
                    }
                    "times" -> {
                        times = extras.getString("times")
                    }
                }
            }
        }
        okBtn.setOnClickListener(this::onOkClick)

        // "english" and "malaysian" take the English values; "chinese" the Chinese ones; "system"
        // and an empty value go by the system language.
        when (SpHelper.getString("morelang")) {
            "english", "malaysian" -> {
                // The English branch puts a space on both sides inside the bold tags, while the
                // Chinese branches put one only after. For example, enTimes "2 hours" becomes
                // contentOne + "<b> 2 hours </b>" + contentTwo.
                contentTv.text =
                    Html.fromHtml(
                        resources.getString(R.string.system_contentOne) + "<b> " + enTimes + " </b>" +
                                resources.getString(R.string.system_contentTwo))
                timeTv.text = enDate

            }
            "chinese" -> {
                contentTv.text =
                    Html.fromHtml(
                        resources.getString(R.string.system_contentOne) + "<b>" + times + " </b>" +
                                resources.getString(R.string.system_contentTwo))
                timeTv.text = date
            }
            "system", "" -> {

                //系统语言
                val language: String = LanguageUtils.getLanguage(this)
                // Any language string containing "zh" takes the Chinese values, and everything
                // else falls to English.
                if (language.contains("zh")) {
                    contentTv.text =
                        Html.fromHtml(
                            resources.getString(R.string.system_contentOne) + "<b>" + times + " </b>" +
                                    resources.getString(R.string.system_contentTwo))
                    timeTv.text = date
                } else {
                    contentTv.text =
                        Html.fromHtml(
                            resources.getString(R.string.system_contentOne) + "<b> " + enTimes + " </b>" +
                                    resources.getString(R.string.system_contentTwo))
                    timeTv.text = enDate
                }
            }
        }
    }

    override fun initData() {

    }


    // Only the logout call runs here; this activity does not call finish itself.
    private fun onOkClick(view: View) {
        AliasPushHelper.logout(this)
    }

    // Returning true consumes the back press, so the default back handling never runs. Every other
    // key goes to super.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                ActivityStack.requireInstance().finishAll()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
