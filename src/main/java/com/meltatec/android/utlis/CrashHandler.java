/*
 * Turns an uncaught error into a crash report. handleException logs the error, shows a long toast
 * on a worker thread, splits the printed stack trace into chunks of maxLength characters joined by
 * newlines, and hands the text to uploadCrashLog. uploadCrashLog posts a JSON body to
 * ApiConfig.errorReportUrl and keeps ApiConfig.loginState at 1 until an answer or error arrives.
 * It also swaps in a new reportAnswered latch, so awaitReport can block until that request is
 * done.
 */
package com.meltatec.android.utlis;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.meltatec.android.MyApplication;
import com.meltatec.android.base.BaseObserver;
import com.meltatec.android.model.BaseModels;
import network.ApiConfig;
import network.RxSchedulers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import org.json.JSONObject;

public class CrashHandler {
    public static CrashHandler INSTANCE = new CrashHandler();

    public Context context; // 程序的Context对象

    public Map<String, String> customInfo = new HashMap<>();

    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); // 用于格式化日期

    /**
     * 获取实例
     *
     * @return 返回Crash实例
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 将堆栈信息按最大长度切分
     * @param tr exception
     * @return list
     */
    public List<String> splitStackTrace(Throwable tr) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        tr.printStackTrace(printWriter);
        String stackTrace = stringWriter.getBuffer().toString();
        List<String> stackTraces = new ArrayList<>();
        // With maxLength 500, a 1,200-character trace gives chunks of 500, 500 and 200. Exactly
        // 500 characters stay one chunk, because splitting needs a length above maxLength. An
        // empty trace still gives one empty chunk, since the do-while body runs once.
        do {
            String subStackTrace = null;
            int length = stackTrace.length();
            if (length > maxLength) {
                subStackTrace = stackTrace.substring(0, maxLength);
                stackTraces.add(subStackTrace);
                stackTrace = stackTrace.substring(maxLength, length);
            } else {
                stackTraces.add(stackTrace);
                stackTrace = null;
            }
        } while (stackTrace != null && stackTrace.length() > 0);
        return stackTraces;
    }

    /**
     * 自定义错误处理方法,收集错误信息上传到服务器中
     *
     * @param throwable 错误信息
     * @return 是否处理了该异常信息
     */
    public boolean handleException(Throwable throwable, Context context) {
        // The field is set before the null check, so it changes even when false is returned; the
        // toast below uses the parameter, not this field.
        this.context = context;
        if (throwable == null) {
            return false;
        }
        Log.e("error", "发生异常必须退出", throwable);
        System.out.println(throwable.getStackTrace());
        // A new pool is built on each call; its thread prepares a Looper because Toast needs one,
        // and Looper.loop keeps that thread serving the toast.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                new WxShareUtils.NamedThreadFactory("shareWeb"));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, "很抱歉，程序出现异常，即将退出", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        };
        pool.execute(runnable);
        // Refuses new tasks but still runs the toast already queued.
        pool.shutdown();
        StringBuffer reportContents = new StringBuffer();
        List<String> strings = splitStackTrace(throwable);
        for (String s : strings) {
            reportContents.append(s).append("\n");
        }
        // The upload is asynchronous. true is returned before it finishes (awaitReport waits for it).
        uploadCrashLog(reportContents.toString(), "crash");// crash:类型
        return true;
    }

    public int maxLength = 500;// 以500个字符进行切割
    public String moduleName = "MPM";// app的module标记

    /** Ends when the last report's request has its answer (counted on the request's own thread). */
    private volatile CountDownLatch reportAnswered = new CountDownLatch(0);

    /** Waits for the last report's answer, at most [seconds]; false when the time ran out. */
    public boolean awaitReport(long seconds) {
        try {
            // The latch starts at zero, so before any upload this returns true at once; an
            // interrupt returns false, the same as a timeout.
            return reportAnswered.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    public void uploadCrashLog(String info, String type) {
        Map<String, String> map = new HashMap<>(10);
        // handleException passes crash, so module reads MPM-crash; userId and orgId are read from
        // the default preferences and are empty strings when unset.
        map.put("module", "MPM-" + type);
        map.put("info", info);
        map.put("version", "adr-" + AppUtils.getVersionName());// 版本
        map.put("userId", SpHelper.getString(AppKeys.userIdKey));
        map.put("orgId", SpHelper.getString(AppKeys.orgIdViewKey));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(map)).toString());
        ApiConfig.loginState = 1;
        // Each report replaces the field, so awaitReport waits only for the latest request.
        // doFinally counts down the local copy, so this request always releases its own latch even
        // after a later report has replaced the field.
        CountDownLatch answered = reportAnswered = new CountDownLatch(1);
        ApiConfig.getInstance().apiService.reportError(ApiConfig.errorReportUrl, body)
                .doFinally(answered::countDown)
                .compose(RxSchedulers.schedulerTransformer(MyApplication.Companion.getCurrentContext()))
                .subscribe(new BaseObserver<BaseModels<Object>>() {
            @Override
            public void onBaseNext(BaseModels<Object> s) {
                ApiConfig.loginState = 0;
                // A non-200 code is only shown as a debug toast; the report is not sent again.
                if (s.getCode() != 200) {
                    ToastUtils.showDebugFormatted(s.getMessage());
                }
            }

            @Override
            public void onBaseError(String errorMsg) {
                ApiConfig.loginState = 0;
                ToastUtils.showDebugFormatted(errorMsg);
            }
        });
    }
}
