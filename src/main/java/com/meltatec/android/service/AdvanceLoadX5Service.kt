/*
 * Starts the X5 web engine setup through QbSdk when the service is created, passing the
 * application context and a callback whose finished-hooks do nothing.
 */
package com.meltatec.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.meltatec.android.MyApplication
import com.tencent.smtt.sdk.QbSdk

class AdvanceLoadX5Service : Service() {
    class X5PreInitCallback : QbSdk.PreInitCallback {
        override fun onViewInitFinished(initialized: Boolean) {}
        override fun onCoreInitFinished() {}
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("not implemented")
    }
    /**
     * Runs once per service instance; the !! on the application context throws if it is still
     * null.
     */
    override fun onCreate() {
        super.onCreate()

        //第一个参数：应用的上下文对象context
        //第二个参数：通知初始化结束的回调接口
        QbSdk.initX5Environment(
            MyApplication.getContext()!!,
            X5PreInitCallback()
        )
    }
}
