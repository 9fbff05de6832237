/*
 * Keeps a process-wide record of open activities, reached through the companion's lazily created
 * instance. Callers push each activity as it starts, and the last one pushed is the current one.
 * The finish methods call finish and drop entries from the record. The stack is only created on
 * the first push, so the methods that use it with !! throw before then.
 */
package com.meltatec.android.utlis

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import java.util.Stack

class ActivityStack {

    private var activityStack: Stack<AppCompatActivity>? = null

    fun pushActivity(activity: AppCompatActivity) {
        if (activityStack == null) {
            activityStack = Stack<AppCompatActivity>()
        }
        activityStack!!.add(activity)
    }

    fun getActivityStack(): Stack<AppCompatActivity>? {
        return activityStack;
    }

    fun currentActivity(): AppCompatActivity {
        return activityStack!!.lastElement()
    }

    fun finishActivity(activity: AppCompatActivity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    fun finishOthers() {
        // Starts just below the top element so the current activity survives. It walks downward
        // because finishActivity removes entries, which would shift the indices still ahead of an
        // upward loop.
        var i = activityStack!!.size - 2
        while (i >= 0) {
            finishActivity(activityStack!![i])
            i--
        }
    }

    fun finishAll() {
        val len = activityStack!!.size
        for (i in 0 until len) {
            if (null != activityStack!![i]) {
                activityStack!![i].finish()
            }
        }
        activityStack!!.clear()
    }

    fun findActivity(cls: Class<*>): Activity? {
        if (activityStack != null) {
            for (activity in activityStack!!) {
                // This is an exact class match, so a subclass of cls is not found, and the
                // earliest pushed match wins.
                if (activity::class.java == cls) {
                    return activity
                }
            }
        }
        return null
    }

    companion object {
        private var instance: ActivityStack? = null

        fun requireInstance(): ActivityStack {
            if (peekInstance() == null) {
                putInstance(ActivityStack())
            }
            return peekInstance()!!
        }

        fun peekInstance(): ActivityStack? {
            return instance
        }

        fun putInstance(stack: ActivityStack?) {
            instance = stack
        }
    }
}
