/*
 * Shares content to WeChat through its open SDK. Each share method builds its own small thread
 * pool and runs one task on it. That task creates the API object, stops with a toast when WeChat
 * is not installed, downloads the thumbnail, builds the message and sends the request.
 * bitmapToJpegBytes turns the mini-program thumbnail into the byte array the message needs.
 */
package com.meltatec.android.utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WxShareUtils {
    /**
     * Gives every thread it makes the same fixed name and leaves all other thread settings at
     * their defaults.
     */
    public static class NamedThreadFactory implements ThreadFactory {

        public final String threadName;

        public NamedThreadFactory(String name) {
            threadName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, threadName);
        }

    }

    /**
     * @param bitmap
     * @return 将Bitmap转换成Jpeg类型的byte[]–微信分享小程序WXMiniProgramObject的thumbData参数
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        // Stays null when the bitmap is null or compression throws, so the caller's thumbData ends
        // up null.
        byte[] result = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // ByteArrayOutputStream.close has no effect, so reading the bytes after closing
                // still returns everything written.
                result = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static void shareMiniProgram(final Context context, final String appId, final String thumbUrl, final String title, final String description, final String webpageUrl, final String userName, final String path) {
        // With an unbounded queue a ThreadPoolExecutor never grows past its core size. Here one
        // task is submitted, so one thread runs.
        ThreadPoolExecutor executors = new ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("shareMiniProgram"));

        executors.execute(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                if (webpageUrl != null) {
                    try {
                        url = new URL(thumbUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }

                IWXAPI api = WXAPIFactory.createWXAPI(context, appId);

                if (!api.isWXAppInstalled()) {
                    // Works from this worker thread because showToast posts to the main looper.
                    ToastUtils.showShortText("您还没有安装微信");
                    return;
                }

                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = webpageUrl;//兼容低版本的网页链接
                miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = userName;     // 小程序原始id
                miniProgramObj.path = path;            //小程序页面路径
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = title;                    // 小程序消息title
                msg.description = description;               // 小程序消息desc
                // The thumbnail is fetched again on this worker thread; a failed download gives
                // null thumbData.
                msg.thumbData = bitmapToJpegBytes(BitmapUtils.getBitmap(thumbUrl)); // 小程序消息封面图片

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "miniProgram";//唯一标识一个请求
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;//目前支持分享好友SendMessageToWX.Req.WXSceneSession(微信)和朋友圈SendMessageToWX.Req.WXSceneTimeline
                // Shares always go to a chat (session); this method has no timeline option.
                api.sendReq(req);
            }


        });
        // Accepts no more tasks but lets the submitted one finish; it does not wait for it.
        executors.shutdown();
    }

    /**
     * With webpageUrl null, thumbUrl is shared as an image from its local path; otherwise a
     * webpage card with title, description and scaled thumbnail is sent. shareType 0 targets a
     * chat, and every other value, e.g. 1 or -1, targets the timeline.
     */
    public static void shareWebPage(final Context context, final String appId, final String thumbUrl, final String title, final String description, final String webpageUrl, final int shareType) {

        ThreadPoolExecutor executors = new ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>()
                , new NamedThreadFactory("shareWeb"));

        executors.execute(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                if (webpageUrl != null) {
                    try {
                        url = new URL(thumbUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }

                InputStream is = null;
                IWXAPI wxapi;
                Bitmap bitmap;
                // Only RuntimeException is caught; it is printed and the share is dropped without
                // telling the user.
                try {
                    wxapi = WXAPIFactory.createWXAPI(context, appId);
                    if (!wxapi.isWXAppInstalled()) {

                        ToastUtils.showShortText("您还没有安装微信");
                        return;
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    if (webpageUrl == null) {
                        //分享网络图片原始图
                        String thumbPath = ImageUtils.Companion.getLocalPath(thumbUrl);
                        WXImageObject imageObject = new WXImageObject();
                        imageObject.imagePath = thumbPath;
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imageObject;

                        req.transaction = "image";
                        req.message = msg;
                    } else {
                        // Downloads the card thumbnail from thumbUrl, not from webpageUrl.
                        // No (or a bad) thumbnail URL gives a card without a picture.
                        bitmap = BitmapUtils.getBitmap(thumbUrl);
                        //创建WXWebpageObject对象，这里的URL就是分享网页所在的地址
                        WXWebpageObject webPage = new WXWebpageObject();
                        webPage.webpageUrl = webpageUrl;
                        //创建WXMediaMessage对象
                        WXMediaMessage msg = new WXMediaMessage(webPage);
                        msg.title = title;
                        msg.description = description;
                        if (bitmap != null) msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true)); // WeChat takes a thumb under 32 KB
                        //transaction用于唯一标识发送的内容，message是微信分享信息的实例
                        req.transaction = "webpage";
                        req.message = msg;
                    }
                    if (shareType == 0) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    //利用该api对象调用其sendReq函数，传入上面创建的Req对象，即可分享到微信
                    wxapi.sendReq(req);
                } catch (RuntimeException e) {
                    e.printStackTrace();

                }
            }
        });
        // Same as above: the one task still runs, and the pool's thread ends once it is done.
        executors.shutdown();
    }
}
