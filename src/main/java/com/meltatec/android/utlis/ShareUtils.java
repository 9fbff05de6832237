/*
 * Shares to QQ or Qzone through the Tencent SDK. share builds a Bundle of share parameters and
 * stores a new Tencent instance and a toast listener in static fields. It then calls shareToQQ for
 * shareType 0, or shareToQzone for any other value. A type-0 share without targetUrl first
 * resolves the image to a local path on a background thread, then posts the QQ call back to the
 * main thread. The listener's callbacks only show a toast for finish, failure or cancel.
 */
package com.meltatec.android.utlis;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meltatec.android.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareUtils {
    /**
     * 描述: QQ分享
     */
    public static Tencent tencent;
    public static ShareListener shareListener;

    /** Callers pass the page's (imageUrl, title, text, targetUrl); no targetUrl shares the image alone. */
    public static void share(Context context, String appId, String imageUrl, String title, String summary, String targetUrl, int shareType) {
        Bundle bundle = new Bundle();
        // Each call replaces both static fields, so only the latest share's listener is kept.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        ShareUtils.shareListener = new ShareListener(context, AppUtils.getAppName());
        // In the SDK's request types, req_type 5 is an image-only QQ share and 1 is the default
        // share with title, summary and link.
        if (shareType == 0) {

            // 单图
            if (targetUrl == null) {
                // The picture is fetched off the main thread, then handed to QQ on it.
                new Thread(() -> { String localPath = ImageUtils.Companion.getLocalPath(imageUrl); new Handler(Looper.getMainLooper()).post(() -> {
                // The bundle is filled inside the posted task, after getLocalPath has returned, so
                // the SDK sees a path that is already resolved.
                bundle.putString("imageLocalUrl", localPath);// 图片路径(imgUrl)
                bundle.putString("appName", AppUtils.getAppName());
                bundle.putInt("req_type", 5);
                // context must be an Activity; any other Context makes this cast throw
                // ClassCastException.
                tencent.shareToQQ((Activity) context, bundle, shareListener);
                }); }, "shareQQ").start();
            } else {
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);// 标题(title)
                bundle.putString("summary", summary);// 摘要(text)
                bundle.putString("targetUrl", targetUrl);// 跳转URL(url)
                bundle.putString("imageUrl", imageUrl);// 图片路径(imgUrl)
                bundle.putString("appName", AppUtils.getAppName());
                tencent.shareToQQ((Activity) context, bundle, shareListener);
            }

        } else {

            // 多图
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(imageUrl);
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);// 标题(title)
            bundle.putString("summary", summary);// 摘要(text)
            bundle.putString("targetUrl", targetUrl);// 跳转URL(url)
            // Qzone takes images as a list, so the single URL is wrapped in a one-element
            // ArrayList.
            bundle.putStringArrayList("imageUrl", imageUrls);
            tencent.shareToQzone((Activity) context, bundle, shareListener);
        }
    }

    public static class ShareListener implements IUiListener {
        public Context context;
        public String appName;

        public ShareListener(Context context, String appName) {
            this.context = context;
            this.appName = appName;
        }


        @Override
        public void onComplete(Object result) {
            // Messages come from string resources, so they follow the app's language.
            ToastUtils.showShortResource(R.string.share_finish);
        }

        @Override
        public void onError(UiError error) {
            ToastUtils.showShortResource(R.string.share_fail);
        }

        @Override
        public void onCancel() {
            ToastUtils.showShortResource(R.string.share_cancel);
        }

        @Override
        public void onWarning(int code) {

        }
    }
}
