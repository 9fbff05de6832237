package com.meltatec.android

import android.app.Application
import android.content.Context
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.float_window_utils.TagModel

/**
 * The app's Application: holds the app context, the bookmark list of the float window and whether an
 * activity is in the foreground.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
    }

    companion object {
        lateinit var instance: MyApplication
        var appContext: Context? = null
        private var tagList = ArrayList<TagModel>()
        private var activityIsCreate = false

        fun getContext(): Context? = appContext

        fun getApp(): Application = instance

        /** The activity on top of the stack, else the app context. */
        fun getCurrentContext(): Context? =
            ActivityStack.peekInstance()?.getActivityStack()?.lastOrNull() ?: appContext

        fun getTagList(): ArrayList<TagModel> = tagList

        fun setTagList(tags: ArrayList<TagModel>) {
            tagList = tags
        }

        fun setActivityIsCreate(created: Boolean) {
            activityIsCreate = created
        }
    }
}
