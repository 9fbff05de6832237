/*
 * Runs a face-photo capture screen: once the camera permission is granted a CameraPreviewMpm is
 * added to the preview layout, each capture is checked with android.media.FaceDetector, and a
 * picture with exactly one face is shown for review, then compressed with Luban and uploaded. The
 * take-photo button works in two phases linked by cameraReady: the first tap captures, and the
 * capture callback clicks the button again so the second phase checks the picture. The accepted
 * path and the upload's answer travel through static fields of ApiConfig (faceDetected,
 * facePhotoPath, faceResult). Cancel, remake and the rejected-capture path each restore the
 * live-preview arrangement of views, and onPause/onResume forward to the preview once it exists.
 */
package com.meltatec.android.facecertification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.meltatec.android.R;
import com.meltatec.android.activity.PhotoSelectActivity;
import com.meltatec.android.activity.WebViewActivity;
import com.meltatec.android.base.BaseActivity;
import com.meltatec.android.model.GlideEngineModel;
import com.meltatec.android.utlis.PermissionUtils;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.StatusBarUtil;
import com.meltatec.android.utlis.ToastUtils;
import com.meltatec.android.utlis.LocaleUtils;

import java.io.File;

import camera.CameraChecker;
import camera.CaptureCallback;
import network.ApiConfig;
import image.BitmapUtils;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
public class FaceCertificateActivity extends BaseActivity {

    /**
     * Created only once the camera permission is granted and null until then, so handlers that can
     * run earlier check it first.
     */
    public CameraPreviewMpm cameraPreview;
    public FrameLayout previewLayout;
    public ImageView takePhotoButton;
    public ImageView maskImage;
    public ImageView switchButton;
    public ImageView flashButton;
    /**
     * Set true only by the capture callback or the rejected-picture path, both of which run after
     * cameraPreview exists, so branches taken while it is true use cameraPreview without a null
     * check.
     */
    public Boolean cameraReady = false;
    public Button cancelButton;
    public PhotoView photoView;
    public Button remakeButton;
    public Uri imageUri = Uri.parse("");
    public ProgressBar uploadProgress;
    public Button uploadButton;
    /** Compression rounds of the current upload; Luban may stop shrinking, so they are capped. */
    public int compressRounds = 0;


    @Override
    public void initData() {


    }

    @Override
    public int setLayoutId() {
        return R.layout.facecertificate;
    }

    @SuppressLint("CheckResult")
    @Override
    public void initView()
    {
        // Without a camera the activity finishes and returns before any view is wired or
        // permission requested.
        if (!CameraChecker.isCameraAvailable(this)) {
            Toast.makeText(this,"当前设备无法不支持相机！",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        StatusBarUtil.setStatusBarColor(this, R.color.share_text);
        StatusBarUtil.setStatusBarDarkMode(this, false,false);

        takePhotoButton = findViewById(R.id.take_photo_button);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second phase, reached through the performClick in the capture callback below;
                // cameraReady is cleared first so that a later tap starts a new capture.
                if(cameraReady)
                {
                    cameraReady = false;
                    // Cleared so that a picture accepted earlier does not count for this capture.
                    ApiConfig.faceDetected = false;
                    String filePath = cameraPreview.getPicturePath();
                    Log.i("返回路径",filePath);
//识别脸部是否存在
                    ToastUtils.showShortText(getResources().getString(R.string.face_dete));
                    // The same decoded bitmap is both scanned for faces and shown in the PhotoView
                    // if accepted.
                    Bitmap bMap = BitmapUtils.decodeSampledBitmap(GlideEngineModel.getRealFilePath(FaceCertificateActivity.this,Uri.parse(filePath)),600,800);
                    FaceDetector detector = null;
                    if (bMap != null) {
                        // The detector is sized to the bitmap and looks for at most 3 faces;
                        // findFaces fills the array and returns how many it found.
                        detector = new FaceDetector(bMap.getWidth(), bMap.getHeight(), 3);
                        FaceDetector.Face[] face = new FaceDetector.Face[3];
                        int faceNum = detector.findFaces(bMap, face);
                        // Exactly one face is accepted; zero faces, or two or three, fall to the
                        // else branch. Acceptance stores the path in ApiConfig.facePhotoPath,
                        // which the upload button reads later.
                        if (faceNum == 1) {
                            ApiConfig.faceDetected = true;
                            ApiConfig.facePhotoPath = filePath;
                            maskImage.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                            flashButton.setVisibility(View.GONE);
                            ToastUtils.showLongText(getResources().getString(R.string.face_succe));
                            previewLayout.setVisibility(View.GONE);
                            photoView.setVisibility(View.VISIBLE);
                            photoView.setBackgroundColor(getResources().getColor(R.color.black));
                            photoView.setImageBitmap(bMap);
                            photoView.setAdjustViewBounds(true); //调整ImageView的边框适应图片的大小
                            takePhotoButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            remakeButton.setVisibility(View.VISIBLE);
                            uploadButton.setVisibility(View.VISIBLE);
                        }else{
                            ApiConfig.faceDetected = false;
                            maskImage.setImageResource(R.mipmap.im_zhiyinxian);
                            takePhotoButton.setImageResource(R.mipmap.take_button);
                            switchButton.setVisibility(View.VISIBLE);
                            maskImage.setVisibility(View.VISIBLE);
                            flashButton.setVisibility(View.VISIBLE);
                            ToastUtils.showLongText(getResources().getString(R.string.face_nosucce));
                            cameraPreview.restartPreview();
                            // cameraReady is set true just before clicking cancel so that the
                            // cancel handler takes its reset branch, which clears it again and
                            // restarts the preview, instead of finishing the activity.
                            cameraReady = true;
                            cancelButton.performClick();
                        }

                    }
                }else if (cameraPreview != null){ // no preview until the camera is allowed
                    // First phase: capture. Only the result "true" counts as a taken picture; any
                    // other result leaves the screen unchanged.
                    cameraPreview.takePicture(new CaptureCallback()
                    {
                        @Override
                        public void onResult(String result) {
                            if("true".equals(result))
                            {
                                cameraReady = true;
                                switchButton.setVisibility(View.GONE);
                                flashButton.setVisibility(View.GONE);
                                maskImage.setImageResource(0);
                                // Re-enters this same listener with cameraReady now true, so the
                                // new picture is checked at once without a second tap.
                                takePhotoButton.performClick();
                            }
                        }
                    });
                }
            }
        });
        switchButton = findViewById(R.id.switch_button);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraPreview != null) cameraPreview.switchCamera();
            }
        });
        cancelButton = findViewById(R.id.cancle_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a capture is pending or was just rejected, cancel returns to the live
                // preview; otherwise it leaves the screen. After an accepted picture cameraReady
                // is false, but cancel is hidden then.
                if(cameraReady)
                {
                    cameraReady = false;
                    cameraPreview.restartPreview();
                    maskImage.setImageResource(R.mipmap.im_zhiyinxian);
                    takePhotoButton.setImageResource(R.mipmap.take_button);
                    takePhotoButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    switchButton.setVisibility(View.VISIBLE);
                    maskImage.setVisibility(View.VISIBLE);
                    flashButton.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.VISIBLE);
                    remakeButton.setVisibility(View.GONE);
                    uploadButton.setVisibility(View.GONE);
                }else
                {
                    // Resets the shared result before leaving, so the caller does not read one
                    // from an earlier upload.
                    ApiConfig.faceResult = "";
                    finish();
                }

            }
        });
        flashButton = findViewById(R.id.flash_button);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraPreview == null) return;
                cameraPreview.toggleFlash();
                // The static flashOn is read after the toggle, so the icon shows the new state.
                flashButton.setImageResource(CameraPreviewMpm.flashOn ? R.mipmap.flash_open : R.mipmap.flash_close);
            }
        });
        maskImage = findViewById(R.id.mask_img);
        photoView = findViewById(R.id.show);
        photoView.enable();
        uploadProgress = findViewById(R.id.uploadProgressBar);


        remakeButton = findViewById(R.id.remake);
        // 重拍
        remakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the views as cancel does and also hides the progress bar; cameraReady is
                // already false after an accepted picture, so the next tap captures.
                cameraPreview.restartPreview();
                maskImage.setImageResource(R.mipmap.im_zhiyinxian);
                takePhotoButton.setImageResource(R.mipmap.take_button);
                takePhotoButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
                maskImage.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                remakeButton.setVisibility(View.GONE);
                uploadButton.setVisibility(View.GONE);
                uploadProgress.setVisibility(View.GONE);

            }
        });
        // 上传
        uploadButton = findViewById(R.id.upload);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示上传进度条
                uploadProgress.setVisibility(View.VISIBLE);
                // Uses the path stored when detection accepted exactly one face, not the latest
                // capture.
                String newPath = GlideEngineModel.getRealFilePath(FaceCertificateActivity.this,Uri.parse(ApiConfig.facePhotoPath));
                compressFromPath(newPath);
            }
        });

        // Requested last, after every listener is set; the preview itself is only created when the
        // permission answer is granted.
        requestCameraPermission();

    }

    private void onCameraPermission(Permission permission) throws Exception
    {
        if(permission.granted)
        {
            previewLayout = findViewById(R.id.camera_preview_layout);
            // The layout is looked up before the guard, so previewLayout is set on every grant
            // even when the preview already exists.
            if (cameraPreview != null) return; // one preview, however many answers arrive
            cameraPreview = new CameraPreviewMpm(this);
            previewLayout.addView(cameraPreview);
        }else if(permission.shouldShowRequestPermissionRationale)
        {
            ToastUtils.showShortText("拒绝权限申请,照片无法正常写入");
            requestCameraPermission();
        }else{
            // Permanently denied: the request dialog can no longer appear, so the user is sent to
            // the app's settings instead.
            PermissionUtils.openPermissionSettings(this);
        }
    }

    private void onStoragePermission(Permission permission) throws Exception
    {
        // Handled exactly as in onCameraPermission.
        if(permission.granted)
        {
            previewLayout = findViewById(R.id.camera_preview_layout);
            if (cameraPreview != null) return; // one preview, however many answers arrive
            cameraPreview = new CameraPreviewMpm(this);
            previewLayout.addView(cameraPreview);
        }else if(permission.shouldShowRequestPermissionRationale)
        {
            ToastUtils.showShortText("拒绝权限申请,照片无法正常写入");
            requestCameraPermission();
        }else{
            PermissionUtils.openPermissionSettings(this);
        }
    }

    @SuppressLint("CheckResult")
    public final void requestCameraPermission()
    {
        // Both branches request only CAMERA; on API 33 and up the answer goes to
        // onCameraPermission, below it to onStoragePermission.
        if(Build.VERSION.SDK_INT >= 33){
            new RxPermissions(this).requestEach(Manifest.permission.CAMERA)
                .subscribe(permission -> onCameraPermission(permission));
        }else
        {
            new RxPermissions(this).requestEach(
                    Manifest.permission.CAMERA)
                .subscribe(permission -> onStoragePermission(permission));
        }
    }

    public final String readLanguage()
    {
        // The stored "morelang" value is passed through LocaleUtils.resolveLocaleTag; the result
        // is the language argument of the upload.
        String str = SpHelper.getString("morelang");
        return LocaleUtils.resolveLocaleTag(this, str);
    }


    public void compressPhoto(File imageFile)
    {


        // Each pass compresses the given file and, on success, either starts another pass on
        // Luban's output or uploads it; compressRounds must be reset by compressFromPath before
        // the first pass.
        Luban.with(this)
                .load(imageFile)
                .ignoreBy(30)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The size is built as a KB string and parsed back below; for example
                        // 45000 bytes gives 43.945312KB, so fileSize is 43.945312.
                        String photoSize = (file.length() / 1024f) + "KB";
                        if(photoSize.contains("KB"))
                        {
                            Float fileSize = Float.valueOf(photoSize.replace("KB","").trim());
                            // Over 30 KB triggers another pass, with ++compressRounds counting
                            // over-size results: 1, 2 and 3 each recurse, and the fourth over-size
                            // result uploads anyway, so at most four Luban passes run. A small
                            // enough file does not touch the counter.
                            if(fileSize > 30 && ++compressRounds < 4)
                            {
                                compressPhoto(file);
                                return;
                            }
                            // Uploads with the progress bar, which the upload side is given to
                            // manage; its success reply comes back through onFaceUploaded.
                            WebViewActivity.Static.Companion.faceupload(readLanguage(),file,FaceCertificateActivity.this,uploadProgress);
                        }else if(photoSize.contains("MB"))
                        {
                            compressPhoto(file);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the progress bar is hidden; the user can tap upload
                        // again, which resets the round counter.
                        uploadProgress.setVisibility(View.GONE);

                    }
                }).launch();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The preview exists only after the permission was granted, hence the null check here and
        // in onResume.
        if(cameraPreview != null)
            cameraPreview.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(cameraPreview != null)
            cameraPreview.resume();
    }

    public void compressFromPath(String filePath)
    {
        File imageFile = new File(filePath);

        // mkdir creates only the last missing directory level, not a chain of them.
        if(!imageFile.getParentFile().exists())
        {
            imageFile.getParentFile().mkdir();
        }

       // Starts each upload with a fresh round count so that earlier attempts do not shorten the
       // compression limit.
       compressRounds = 0;
       this.compressPhoto(imageFile);
    }

    /**
     * The upload's answer (faceupload calls it on code 200): the uploaded picture's JSON becomes
     * ApiConfig.faceResult, which WebViewActivity hands to the page's callback (request code 777).
     */
    public void onFaceUploaded(String pictureJson)
    {
        ApiConfig.faceResult = pictureJson;
        // The result must be set before finish so that the starting activity receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
