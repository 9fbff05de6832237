/*
 * Acts as the base for screens. onCreate registers the activity with ActivityStack, inflates the
 * subclass layout, runs initData and then initView, and applies the saved locale. onDestroy
 * unregisters the activity and disposes its Rx subscriptions. Every pause, resume and stop clears
 * notification badges through several push libraries. onStop saves the class name when the app has
 * left the foreground, and onResume checks it, together with isForeground and lastActiveTime, to
 * decide whether to fetch pending messages.
 */
package com.meltatec.android.base

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import cn.jpush.android.api.JPushInterface

import com.igexin.sdk.PushManager
import com.meltatec.android.activity.ShowAgreementActivity
import com.meltatec.android.activity.StartActivity
import com.meltatec.android.service.MyGTIntentService
import com.meltatec.android.service.MyReceiver
import com.meltatec.android.utlis.ActivityJumper
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.BadgeUtils
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.MessagePopHelper
import com.meltatec.android.utlis.SpHelper

import app.resource.AppStatus
import badge.BadgeCleaner
import io.reactivex.disposables.CompositeDisposable
abstract class BaseActivity : AppCompatActivity() {
    var className = javaClass.simpleName
    /**
     * Disposed in onDestroy; anything added after that is disposed at once.
     */
    var compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Read in onCreate only after super.onCreate, so a subclass must set it in its initializer;
     * setting it in initView is too late.
     */
    var isFullScreen = false
    var lastActiveTime = 0L
    /**
     * Holds the preference key under which the last backgrounded class name is stored, not a class
     * name.
     */
    var lastClassName = "lastClassName"
    var isForeground = false

    /**
     * 动态设置布局id.
     */
    abstract fun setLayoutId(): Int

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 初始化view
     */
    abstract fun initView()

    override fun getResources(): Resources {
        // 禁止app字体大小跟随系统字体大小调节
        val resources = super.getResources()
        // updateConfiguration changes this shared Resources object in place, so once it is reset,
        // later calls see a scale of 1 and skip this block.
        if (resources.configuration.fontScale != 1f) {
            val configuration = Configuration()
            configuration.setToDefaults()
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    open fun isAppOnForeground(): Boolean {
        val activityManager =
            applicationContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val packageName = applicationContext.packageName

        val processes = activityManager.runningAppProcesses ?: return false  // null 时直接返回 false，避免空指针

        for (process in processes) {
            if (process.processName == packageName &&
                process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return true
            }
        }

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Activity全屏显示
        if (isFullScreen) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

        }
        ActivityStack.requireInstance().pushActivity(this@BaseActivity)
        setContentView(setLayoutId())
        initData()
        initView()
        this.setLocale()
        Log.e(className, className)
    }


    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.requireInstance().finishActivity(this@BaseActivity)
        compositeDisposable.dispose()
    }

    override fun onPause() {
        super.onPause()
        clearBadgeCount()

    }

    override fun onResume() {
        super.onResume()
        clearBadgeCount()

        // isForeground starts false and becomes true only when the fetch check passes, so the
        // check repeats on every resume until it passes; onStop sets it back to false once the app
        // is backgrounded.
        if (!isForeground) {
            if (shouldFetchMessages()) {
                isForeground = true
                // Messages are fetched only when AppStatus reports status 1.
                if (AppStatus.getInstance().status == 1) {
                    MessagePopHelper().fetchMessages(this)

                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        BadgeCleaner(this).clear()
        clearBadgeCount()
        // The class name is recorded only when the whole app leaves the foreground, not on moves
        // between its own screens; a paused screen is still in the foreground, a stopped one not.
        if (!isAppOnForeground()) {
            isForeground = false
            SpHelper.putString(lastClassName, className)
        }

    }

    fun setLocale() {
        if (!LocaleUtils.isLocaleApplied(this@BaseActivity)) {
            LocaleUtils.applySavedLocale(this@BaseActivity)
        }
    }

    fun startSkipActivity(context: Context, cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    fun startSkipsActivity(context: Context, cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    private fun shouldFetchMessages(): Boolean {
        val currentTime = System.currentTimeMillis()
        val className = this.className
        val previousClass = SpHelper.getString(lastClassName)

        // Integer division truncates: last active at 10000 ms and now 30500 ms gives 20 s, which
        // passes; lastActiveTime starts at 0, so a new instance always passes the time test the
        // first time.
        val diffSeconds = (currentTime - lastActiveTime) / 1000


        // Also requires this screen to be the one saved in onStop, so coming back to a different
        // screen fetches nothing.
        if ((diffSeconds > 15) && previousClass == className) {
            lastActiveTime = currentTime
            return true
        }

        return false
    }

    private fun protectApp() {
        ActivityJumper.jump(
            this,
            StartActivity::class.java
        )
        finish()
    }

    private fun validateAppStatus() {
        val appStatus: Int = AppStatus.getInstance().status
        if (appStatus == -1) {
            val activity = this@BaseActivity

            // Handler() uses the calling thread's looper, so this must be called on a thread that
            // has one; after 2000 ms the agreement screen opens and this one finishes.
            Handler().postDelayed(Runnable {
                ActivityJumper.jump(
                    activity,
                    ShowAgreementActivity::class.java
                )
                activity.finish()
            }, 2000)
        }
    }

    /**
     * Resets the counters kept by MyReceiver and MyGTIntentService as well as the launcher badge.
     */
    private fun clearBadgeCount() {
        // 清除通知数量
        MyReceiver.setCount(0)
        MyGTIntentService.badgeCount = 0
        // 清除 JPush 通知
        JPushInterface.clearAllNotifications(this)

        //个推
        PushManager.getInstance().setHwBadgeNum(this, 0)

        BadgeCleaner(this).clear()

        BadgeUtils.setBadgeCount(0, this)

    }
}
