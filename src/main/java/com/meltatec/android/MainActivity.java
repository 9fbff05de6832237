/*
 * Hosts the app's web page in an X5WebView and links it to native features, loading the URL stored
 * under AppKeys.webUrlKey. When the page asks for a file, the WebChromeClient set up in onCreate
 * stores the page's callback in uploadMsg or uploadMsgLarge and starts a chooser. onActivityResult
 * later answers that stored callback once and then clears it. The network receiver is registered
 * in onResume and unregistered in onPause, and network changes come back through
 * notifyNetworkChanged, which runs JavaScript in the page. The back key walks web history first,
 * then needs a second press within two seconds to exit.
 */
package com.meltatec.android;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.meltatec.android.broadcast.NetBroadcastReceiver;
import com.meltatec.android.model.LoginModel;
import com.meltatec.android.utlis.ActivityStack;
import com.meltatec.android.utlis.AliasPushHelper;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.JsonUtils;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.StringUtil;
import com.meltatec.android.utlis.ToastUtils;
import com.meltatec.android.utlis.UriPathUtils;
import com.meltatec.android.view.X5WebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import bridge.JsBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, X5WebView.CallBack {
    public X5WebView webView;
    public TextView tvTitle;
    public ImageView ivBack;
    public View view3;
    public long exitTime=0;
    public boolean companyCode=false;
    public NetBroadcastReceiver receiver;

    // 上传文件用的回调
    public ValueCallback<Uri> uploadMsg;
    /**
     * Only one of the two callbacks is expected per chooser; whichever is non-null when the result
     * returns is answered and reset to null.
     */
    public ValueCallback<Uri[]> uploadMsgLarge;
    /**
     * Every chooser uses this same code, so onActivityResult tells the paths apart by which
     * callback is set, not by the code.
     */
    public int chooserRequest = 1;  // 选择文件响应码
    /**
     * The file URI the camera apps write to; it is kept so a camera result that carries no data
     * can still be reported.
     */
    public Uri imageUri;

    /**
     * Static entry points used by the chrome client; they only forward to the instance methods.
     */
    public static void launchImageChooser(MainActivity act) {
        act.openImageChooser();
    }

    public static void launchFileChooser(MainActivity act, WebChromeClient.FileChooserParams fileChooserParams) {
        act.openCameraChooser(fileChooserParams);
    }

    /**
     * Receive the value returned by the JavaScript run in notifyNetworkChanged; the value is
     * dropped.
     */
    public static void onNetworkStateResult(String result) {

    }

    public static void onNetworkListenResult(String result) {

    }

    /**
     * Bound to the title bar back icon; when the page has no history it does nothing, unlike the
     * hardware back key, which also handles exit.
     */
    private void onBackButtonClick(View view) {
        // 检查WebView是否可以返回上一页
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @TargetApi(Build.VERSION_CODES.BASE)
    public final void onChooserActivityResult(int requestCode, int resultCode, Intent intent) {
        // Skips results for other request codes and results the page did not ask for through
        // onShowFileChooser.
        if (requestCode != chooserRequest || uploadMsgLarge == null) {
            return;
        }

        Uri[] resultUris = null;
        if (resultCode == RESULT_OK) {
            if (intent == null || (intent.getData() == null && intent.getClipData() == null)) { // a camera answers without data
                // The camera saved its picture to imageUri, set in openCameraChooser, so that URI
                // is reported.
                resultUris = new Uri[]{imageUri};
            } else {
                String data = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive as ClipData with one URI per item, so three picked images
                // give an array of three.
                if (clipData != null) {
                    resultUris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        resultUris[i] = item.getUri();
                    }
                }

                // When the intent also carries a single data string, it replaces the clip list
                // built above.
                if (data != null) {
                    resultUris = new Uri[]{Uri.parse(data)};
                }
            }
        }

        // Both branches pass the result on, null on cancel, so the page's file input is released,
        // then clear the callback so it is answered only once.
        if (resultUris != null) {
            uploadMsgLarge.onReceiveValue(resultUris);
            uploadMsgLarge = null;
        } else {
            uploadMsgLarge.onReceiveValue(resultUris);
            uploadMsgLarge = null;
        }
    }

    /**
     * Used by the single-URI path; it offers only image types through a system chooser.
     */
    public final void openImageChooser() {
        Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        imageIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(imageIntent, "Image Chooser");
        startActivityForResult(chooserIntent, chooserRequest);
    }


    /**
     * Called from onResume; receiver is created in onCreate, which runs first, so it is non-null
     * here.
     */
    public final void registerNetworkReceiver() {
        // 注册网络状态广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    public final void openCameraChooser(WebChromeClient.FileChooserParams fileChooserParams) {
        // The picture goes into a MyApp folder under the public Pictures directory; mkdirs also
        // creates missing parents.
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        // The millisecond timestamp gives each capture its own file name, IMG_<millis>.jpg.
        File file = new File(imageStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(file); // 保存Uri的地方
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // One explicit intent is built per installed camera app, each told to write to imageUri,
        // so they can appear next to the file picker.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }



        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Uses the page's first accept type, such as image/png, and falls back to any type when
        // none is given or the first one is empty.
        if(fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length>0 && !"".equals(fileChooserParams.getAcceptTypes()[0])) {
            galleryIntent.setType(fileChooserParams.getAcceptTypes()[0]);
        } else {
            galleryIntent.setType("*/*");
        }

        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "选择操作");
        // EXTRA_INITIAL_INTENTS adds the camera intents as extra entries in the same chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, chooserRequest);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == chooserRequest) {
            // Nothing to answer when no page callback is waiting.
            if (uploadMsg == null && uploadMsgLarge == null) return;

            Uri result = null;

            if (intent != null && resultCode == RESULT_OK) {
                // 获取返回的Uri
                result = intent.getData();
            } else {
                result = null; // 重置为null
            }

            // The multi-URI path reads the intent again itself; result is used only by the
            // single-URI path.
            if (uploadMsgLarge != null) {
                onChooserActivityResult(requestCode, resultCode, intent);
            } else if (uploadMsg != null) {
                if (result != null) {
                    // The content URI is resolved to a file path and handed back as a file URI.
                    String filePath = UriPathUtils.getFilePath(this.getApplicationContext(), result);
                    Uri fileUri = Uri.fromFile(new File(filePath));
                    uploadMsg.onReceiveValue(fileUri);
                } else {
                    uploadMsg.onReceiveValue(null);
                }
                uploadMsg = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize keeps page inputs visible above the keyboard, and the keyboard stays hidden when
        // the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_main);
        // Pushed onto ActivityStack here and removed from it in onDestroy.
        ActivityStack.Companion.requireInstance().pushActivity(this);
        webView = findViewById(R.id.webView);
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        view3 = findViewById(R.id.view3);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonClick(view); // 调用返回按钮的响应方法
            }
        });
        webView.setTvTitle(tvTitle);
        webView.setCallBack(this);


        // companyCode records whether the stored start URL contains the text company_code.
        if(SpHelper.getString(AppKeys.webUrlKey).contains("company_code")) {
            companyCode = true;
        } else {
            companyCode = false;
        }

        webView.loadUrl(SpHelper.getString(AppKeys.webUrlKey));
        LoginModel saveLan = JsonUtils.fromJson(SpHelper.getString(AppKeys.loginModelKey), LoginModel.class);

        initPush();

        receiver = new NetBroadcastReceiver();

        // JsBridge is exposed to page scripts under the name app.
        webView.addJavascriptInterface(new JsBridge(this),"app");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                super.openFileChooser(uploadMsg, acceptType, capture);
                MainActivity.this.uploadMsg = uploadMsg;
                openChooserWithType(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMsgLarge = filePathCallback;
                launchFileChooser(MainActivity.this, fileChooserParams);
                return true;
            }

            public void openChooser(ValueCallback<Uri> uploadMsg) {
                MainActivity.this.uploadMsg = uploadMsg;
                launchImageChooser(MainActivity.this);
            }

            public void openChooserWithType(ValueCallback<Uri> uploadMsg, String acceptType) {
                MainActivity.this.uploadMsg = uploadMsg;
                openChooser(uploadMsg);
            }



        });

    }
    @Override
    public void onDestroy() {
        // The web view is emptied and destroyed before super, and the field is nulled so later
        // calls can see it is gone.
        ActivityStack.Companion.requireInstance().finishActivity(this);
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            // The first press only shows a toast, and a second press within 2000 ms exits: presses
            // at 10000 and 11500 ms are 1500 apart, so the process ends, while presses at 10000
            // and 12500 only show the toast again. exitTime starts at 0, so the first press always
            // shows the toast.
            long curTime = System.currentTimeMillis();
            if (curTime - exitTime > 2000) {
                ToastUtils.showShortText(String.format(StringUtil.getStringRes(R.string.press_again_to_exit),StringUtil.getStringRes(R.string.app_name)));
                exitTime = curTime;
            } else {
                // System.exit ends the whole process, not just this activity.
                System.exit(0);//完全退出
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPause() {
        super.onPause();
        // 活动暂停时注销接收器
        if (receiver!=null) {
            // Paired with registerNetworkReceiver in onResume, so the receiver is registered only
            // while the activity is in front.
            unregisterReceiver(receiver);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // 活动恢复时重新注册接收器

        registerNetworkReceiver();
    }

    public final void initPush() {
        new AliasPushHelper().initPush(this);
    }
    @Override
    public void notifyNetworkChanged(int state) {

        // A function name stored under AppKeys.callbackKey replaces the default listenInternet,
        // and state is passed as a quoted string: with callback onNet and state 1 the page runs
        // onNet("1").
        String callback = SpHelper.getString(AppKeys.callbackKey);

        if (!StringUtil.isEmpty(callback)) {
            webView.evaluateJavascript(callback+ "(\"" + state + "\")", s -> onNetworkStateResult(s));
        } else {
            webView.evaluateJavascript("listenInternet(\"" + state + "\")", s -> onNetworkListenResult(s));

        }


    }

}
