/*
 * Holds back app start until the user accepts the service agreement and privacy policy, then hands
 * off to StartActivity. onCreate keeps any "click2url" extra and any data URI starting with
 * "mpmjfz"; initData then reads the stored flag, and initView either shows the agreement dialog or
 * starts StartActivity with the kept link and finishes. Accepting stores the flag and runs
 * initData and initView again, which now take the StartActivity path. Refusing shows a second
 * dialog that either brings the agreement back or kills the process. The agreement text has two
 * coloured, tappable ranges, each opening WebviewAgreementActivity on its page.
 */
package com.meltatec.android.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.resource.AppStatus
import com.meltatec.android.R
import com.meltatec.android.utlis.ActivityJumper
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.LanguageUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StringUtil
import dialog.CommonDialog
import network.ApiConfig

class ShowAgreementActivity : AppCompatActivity() {
    private var clickUrl: String? = null
    /**
     * Kept only when the launching data string starts with "mpmjfz"; it is passed on to
     * StartActivity and takes precedence over clickUrl.
     */
    private var dataUri: Uri? = null
    /**
     * True until the user accepts. It mirrors the stored isAgreeAgreementKey, where a stored false
     * means accepted and the default true covers a first launch.
     */
    private var agreementPending = true
    private fun reshowAgreementDialog() {//重新显示协议
        showAgreementDialog()
    }

    private fun onAgreementRefused() {// 用户按了不同意
        showNotAgreeDialog()
    }
    fun initData() {
        agreementPending = SpHelper.getBoolean(AppKeys.isAgreeAgreementKey, true)
    }

    fun initView() {
        if (agreementPending) {
            showAgreementDialog()
        } else {
            // Replaces this activity's own intent with the StartActivity one; at most one of the
            // data URI and click2url is carried, the URI first.
            intent = Intent(this, StartActivity::class.java)
            if (dataUri != null) {
                intent.data = dataUri
            } else if (clickUrl != null) {
                intent.putExtra("click2url", clickUrl)
            }
            startActivity(intent)
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.requireInstance().pushActivity(this)
        setContentView(setLayoutId())
        if (intent.getStringExtra("click2url") != null) {
            clickUrl = intent.getStringExtra("click2url") // 点击链接之后的url
        }
        if (intent.dataString != null) {
            val action = intent.dataString
            if (action!!.startsWith("mpmjfz")) {
                dataUri = intent.data
            }
        }
        initData()
        initView()
        AppStatus.getInstance().setState(1)
    }

    fun setLayoutId(): Int {
        return R.layout.activity_open_click
    }

    private fun buildAgreementText(): SpannableStringBuilder {
        val mMsg = resources.getString(R.string.dialog_message)
        // The language comes from the stored "morelang" setting. When that is empty, the device
        // language decides: any code containing "zh" counts as chinese and all others as english.
        // Only "english" changes the span offsets below.
        var lang = SpHelper.getString("morelang")
        if (StringUtil.isEmpty(lang)) {
            lang = LanguageUtils.getLanguage(this)!!
            lang = if (lang.contains("zh")) {
                "chinese"
            } else {
                "english"
            }
        }
        val serviceBundle = Bundle()
        val privacyBundle = Bundle()
        // Both pages sit under ApiConfig.ucUrl. Each bundle gives WebviewAgreementActivity a URL,
        // a title and show=true, and the titles are the same Chinese strings in either language.
        val ucUrl: String = ApiConfig.ucUrl
        serviceBundle.putString("webUrl", "$ucUrl/agreement.html")
        serviceBundle.putString("title", "服务协议")


        privacyBundle.putString("webUrl", "$ucUrl/privacyPolicy.html")
        privacyBundle.putString("title", "隐私政策")

        serviceBundle.putBoolean("show", true)
        privacyBundle.putBoolean("show", true)

        val ssb: SpannableStringBuilder = SpannableStringBuilder()
        ssb.append(mMsg)
        val serviceSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                //点击事件处理
                ActivityJumper.startActivityWithBundle(
                    this@ShowAgreementActivity,
                    WebviewAgreementActivity::class.java,
                    serviceBundle
                )
            }
        }
        val privacySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                //点击事件处理
                ActivityJumper.startActivityWithBundle(
                    this@ShowAgreementActivity,
                    WebviewAgreementActivity::class.java,
                    privacyBundle
                )
            }
        }
        // 两段协议文字在提示语中的起止位置
        var serviceSW = 55
        // These are fixed character positions in R.string.dialog_message and must match each
        // translation's text. For example, the Chinese service range runs from 55 up to, but not
        // including, 66, which is 11 characters. If the string is shorter than an end offset,
        // setSpan throws IndexOutOfBoundsException.
        var serviceEW = 66
        var privateSW = 67
        var privateEW = 78
        if ("english" == lang) {
            serviceSW = 144
            serviceEW = 174
            privateSW = 178
            privateEW = 206
        }
        // The click span and the colour span cover the same range; EXCLUSIVE_EXCLUSIVE keeps both
        // from growing when text is inserted at their edges.
        ssb.setSpan(serviceSpan, serviceSW, serviceEW, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //服务协议点击事件
        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#580EFF")),
            serviceSW,
            serviceEW,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(privacySpan, privateSW, privateEW, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //隐私政策点击事件
        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#580EFF")),
            privateSW,
            privateEW,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return ssb
    }

    private fun showNotAgreeDialog() {
        val mTitle = resources.getString(R.string.dialog_notAgreetitle)
        val mMsg = resources.getString(R.string.dialog_notAgree)
        val positiveButtonText = resources.getString(R.string.dialog_notAgreeyesbutton)
        val negativeButtonText = resources.getString(R.string.dialog_notAgreenobutton)
        val commonDialog = CommonDialog()
        commonDialog.showDialog(this, mTitle, mMsg, positiveButtonText, negativeButtonText,
            object : CommonDialog.ButtonCallback {
                override fun onPositiveClick() {
                    // Reconsidering shows the agreement dialog again, and this cycle can repeat
                    // any number of times.
                    reshowAgreementDialog()
                }

                override fun onNegativeClick() {
                    // Declining a second time kills the app's process outright, without finishing
                    // the activity first.
                    Process.killProcess(Process.myPid())
                }

            })
    }

    private fun showAgreementDialog() {
        val mTitle = resources.getString(R.string.dialog_title)
        val mMsg = buildAgreementText()
        val commonDialog = CommonDialog()
        val positiveButtonText = resources.getString(R.string.dialog_yesbutton)
        val negativeButtonText = resources.getString(R.string.dialog_nobutton)
        commonDialog.showSpannableDialog(this, mTitle, mMsg, positiveButtonText, negativeButtonText,
            object : CommonDialog.ButtonCallback {
                override fun onPositiveClick() {
                    // 用户点击确认，将相应信息保存在本地
                    // 1.修改协议是否同意状态为同意
                    Toast.makeText(
                        this@ShowAgreementActivity,
                        R.string.dialog_agreetext,
                        Toast.LENGTH_LONG
                    ).show()
                    // A stored false means accepted, because the flag's default true stands for
                    // not yet agreed. It must be written before initData reads it below, or the
                    // dialog would be shown again.
                    SpHelper.putBoolean(AppKeys.isAgreeAgreementKey, false)
                    // on to StartActivity, with the kept deep link / notification URL
                    initData()
                    initView()
                }

                override fun onNegativeClick() {
                    onAgreementRefused()
                }

            })
    }
}
