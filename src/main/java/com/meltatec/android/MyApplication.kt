/*
 * Gives the rest of the app static access to process state once onCreate has run. instance and
 * appContext are set there, and getCurrentContext falls back from the topmost unfinished activity
 * in ActivityStack to the app context. onCreate sets the statics first, before the lifecycle
 * callbacks, the crash handler or the service can need them.
 */
package com.meltatec.android

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.android.service.AdvanceLoadX5Service
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.CrashHandler
import com.meltatec.android.utlis.WindowUtils.ApplicationLifecycle
import com.meltatec.android.utlis.float_window_utils.TagModel

/**
 * The app's Application: holds the app context, the bookmark list of the float window and whether an
 * activity is in the foreground. On start it registers ApplicationLifecycle (banner refresh when the app
 * goes to the background), hands uncaught exceptions to CrashHandler (report, then the platform's
 * handler) and starts AdvanceLoadX5Service, which pre-loads the X5 web engine.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // instance is lateinit, so getApp throws if it is called before this line has run.
        instance = this
        appContext = applicationContext
        registerActivityLifecycleCallbacks(ApplicationLifecycle())
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            CrashHandler.getInstance().handleException(throwable, this)
            CrashHandler.getInstance().awaitReport(3) // the report goes out before the process ends
            // When no earlier handler was captured, nothing else runs after the report.
            platformHandler?.uncaughtException(thread, throwable)
        }
        startService(Intent(this, AdvanceLoadX5Service::class.java))
    }

    companion object {
        lateinit var instance: MyApplication
        /** The handler in place before the app's (kept once, so a new Application never wraps ours). */
        private val platformHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
        var appContext: Context? = null
        private var tagList = ArrayList<TagModel>()
        private var activityIsCreate = false

        /**
         * Returns null until onCreate has run, unlike getApp, which throws in that case.
         */
        fun getContext(): Context? = appContext

        fun getApp(): Application = instance

        /** The activity on top of the stack, else the app context. */
        fun getCurrentContext(): Context? =
            getCurrentActivity() ?: appContext

        /** The activity on top of the stack, null when no screen is open (e.g. a push woke the app). */
        fun getCurrentActivity(): AppCompatActivity? =
            ActivityStack.peekInstance()?.getActivityStack()?.lastOrNull { !it.isFinishing }

        fun getTagList(): ArrayList<TagModel> = tagList

        fun setTagList(tags: ArrayList<TagModel>) {
            // Replaces the list reference, so a caller that kept the old list from getTagList no
            // longer sees updates.
            tagList = tags
        }

        fun setActivityIsCreate(created: Boolean) {
            activityIsCreate = created
        }
    }
}
