package com.meltatec.android.utlis;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meltatec.android.R;

import java.util.ArrayList;

public class ShareUtils {
    /**
     * 描述: QQ分享
     */
    public static w5.d_2 tencent;
    public static ShareListener shareListener;

    public static void share(Context context, String text, String targetUrl, String title, String summary, String imageUrl, int shareType) {
        Bundle bundle = new Bundle();
        tencent = w5.d_2.b("YOUR_QQ_APP_ID", context);
        ShareUtils.shareListener = new ShareListener(context, AppUtils.getAppName());
        if (shareType == 0) {

            // 单图
            if (targetUrl == null) {
                bundle.putString("imageLocalUrl", ImageUtils.Companion.getLocalPath(imageUrl));// 图片路径(imgUrl)
                bundle.putString("appName", AppUtils.getAppName());
                bundle.putInt("req_type", 5);
                tencent.j((Activity) context, bundle, shareListener);
            } else {
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);// 标题(title)
                bundle.putString("summary", summary);// 摘要(text)
                bundle.putString("targetUrl", targetUrl);// 跳转URL(url)
                bundle.putString("imageUrl", imageUrl);// 图片路径(imgUrl)
                bundle.putString("appName", AppUtils.getAppName());
                tencent.j((Activity) context, bundle, shareListener);
            }

        } else {

            // 多图
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(imageUrl);
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);// 标题(title)
            bundle.putString("summary", summary);// 摘要(text)
            bundle.putString("targetUrl", targetUrl);// 跳转URL(url)
            bundle.putStringArrayList("imageUrl", imageUrls);
            tencent.k((Activity) context, bundle, shareListener);
        }
    }

    public static class ShareListener implements w5.c_2 {
        public Context context;
        public String appName;

        public ShareListener(Context context, String appName) {
            this.context = context;
            this.appName = appName;
        }


        @Override
        public void a(Object result) {
            ToastUtils.showShortResource(R.string.share_finish);
        }

        @Override
        public void b(w5.e_2 error) {
            ToastUtils.showShortResource(R.string.share_fail);
        }

        @Override
        public void onCancel() {
            ToastUtils.showShortResource(R.string.share_cancel);
        }

        @Override
        public void c(int code) {

        }
    }
}
