/*
 * Writes to android.util.Log at debug, info or error level, each guarded by one static on/off
 * flag. Every message gets a tag built from the caller's stack frame, holding class simple name,
 * method and line, prefixed by logTag when that is non-empty.
 */
package com.meltatec.android.utlis;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

/**
 * 全局的android打印日志的类 自由控制log信息开关
 *
 */
public class LogUtils {

    public static String logTag;

    static {
        logTag = "示例日志";
    }

    public static boolean logEnabled = true;

    public static void logDebug(String logInfo) {
        if (!logEnabled) {
            return;
        }
        Log.d(buildLogTag(), logInfo);
    }

    @SuppressLint("DefaultLocale")
    public static String buildLogTag() {
        Throwable exception = new Throwable();
        // Frame 0 is buildLogTag, 1 is the logDebug/logInfo/logError wrapper, and 2 is its caller.
        // Calling buildLogTag directly therefore reports one frame further up.
        StackTraceElement stackElement = exception.getStackTrace()[2];

        String fileName = stackElement.getClassName();
        fileName = fileName.substring(fileName.lastIndexOf(".") + 1);


        String tag = String.format("%s.%s(L:%d)", fileName, stackElement.getMethodName(), stackElement.getLineNumber());
        // With logTag empty a tag looks like "HomeActivity.onCreate(L:42)"; otherwise it is logTag
        // followed by ":" and that text.
        if (TextUtils.isEmpty(logTag)) return tag;
        tag = logTag + ":" + tag;
        return tag;
    }

    public static void logError(String logInfo) {
        if (!logEnabled) {
            return;
        }
        Log.e(buildLogTag(), logInfo);
    }

    public static void logInfo(String logInfo) {
        if (!logEnabled) {
            return;
        }
        Log.i(buildLogTag(), logInfo);
    }

    /**
     * 是否开启日志开关,默认开启
     */
    public static void setLogEnabled(boolean isLog) {
        logEnabled = isLog;
    }
}
