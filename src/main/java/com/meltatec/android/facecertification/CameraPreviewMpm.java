/*
 * Keeps one android.hardware.Camera open at a time behind a SurfaceView. open picks the wanted
 * facing (else camera 0), sets the picture size and display rotation, and starts the preview. The
 * preview gets the holder only once surfaceCreated has run. Callers pair pause and resume with
 * their lifecycle, call restartPreview after a capture, and read getPicturePath once takePicture
 * reports "true".
 */
package com.meltatec.android.facecertification;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meltatec.android.facecertification.base.AspectRatio;
import com.meltatec.android.facecertification.base.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import camera.CaptureCallback;

/**
 * The face certification camera: a preview over android.hardware.Camera (front camera first) that
 * captures one picture to a JPEG file in the app's own picture folder, turned upright by the sensor's
 * orientation so the face check finds the face.
 */
@SuppressWarnings("deprecation")
public class CameraPreviewMpm extends SurfaceView implements SurfaceHolder.Callback {
    /** Whether the flash (torch) is on; the screen reads it after toggleFlash for its icon. */
    public static boolean flashOn = false;

    private final Activity activity;
    private Camera camera;
    /**
     * The wanted facing. open falls back to camera 0 without changing it, so info(), not this
     * field, gives the open camera's real facing.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * -1 until open finds a camera; info(), displayRotation and save read it.
     */
    private int cameraId = -1;
    /**
     * True between surfaceCreated and surfaceDestroyed; startPreview attaches the holder only
     * while it is set.
     */
    private boolean surfaceReady;
    private String picturePath = "";

    public CameraPreviewMpm(Activity activity) {
        super(activity);
        this.activity = activity;
        // The field is static, so a new preview resets the flag left by an earlier one; open sets
        // no flash mode.
        flashOn = false;
        // The callback is added before open, so surfaceCreated attaches the holder to the camera
        // opened here.
        getHolder().addCallback(this);
        open();
    }

    /** The file of the last capture ("" before one succeeded). */
    public String getPicturePath() {
        return picturePath;
    }

    /** Captures a picture; the callback gets "true" once the file is written, else "false". */
    public void takePicture(final CaptureCallback callback) {
        // With no open camera (none found, open failed, or paused) the result is "false" at once.
        if (camera == null) {
            callback.onResult("false");
            return;
        }
        try {
            // Only the JPEG callback is given, and its result comes from save. A RuntimeException
            // from takePicture itself is caught below.
            camera.takePicture(null, null, (data, cam) -> callback.onResult(save(data) ? "true" : "false"));
        } catch (RuntimeException e) {
            Log.w("CameraPreviewMpm", "takePicture: " + e);
            callback.onResult("false");
        }
    }

    /**
     * The platform stops the preview after a capture; this starts it again, or reopens the camera
     * if it was released.
     */
    public void restartPreview() {
        if (camera == null) open();
        else startPreview();
    }

    /** Front to back and back again (when the device has both). */
    public void switchCamera() {
        int other = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Does nothing when the device lacks the other facing, so a single-camera device keeps its
        // camera.
        if (findCamera(other) < 0) return;
        // The current camera is released before the other is opened, since many devices allow only
        // one open camera.
        release();
        facing = other;
        open();
    }

    public void toggleFlash() {
        // The flag flips even with no camera or an unsupported mode, so it records the request,
        // not the hardware state.
        flashOn = !flashOn;
        if (camera == null) return;
        try {
            Camera.Parameters p = camera.getParameters();
            List<String> modes = p.getSupportedFlashModes();
            String mode = flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            // A null list, or one without the mode, leaves the parameters untouched.
            if (modes != null && modes.contains(mode)) {
                p.setFlashMode(mode);
                camera.setParameters(p);
            }
        } catch (RuntimeException e) {
            Log.w("CameraPreviewMpm", "flash: " + e);
        }
    }

    public void pause() {
        // Frees the camera while the screen is paused; resume opens it again.
        release();
    }

    public void resume() {
        // Opens only when released, so repeated resumes keep the same camera.
        if (camera == null) open();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera stays open without a surface; the next surfaceCreated attaches the new
        // holder.
        if (camera != null) camera.stopPreview();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The camera is freed once the view leaves its window.
        release();
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first id with the wanted facing, or -1 when none matches, including on a
        // device with no cameras.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return -1;
    }

    private void open() {
        cameraId = findCamera(facing);
        // Example: with only a back camera there is no front id, so camera 0 is used while facing
        // stays front.
        if (cameraId < 0 && Camera.getNumberOfCameras() > 0) cameraId = 0;
        if (cameraId < 0) return;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters p = camera.getParameters();
            Camera.Size best = bestPictureSize(p.getSupportedPictureSizes());
            if (best != null) p.setPictureSize(best.width, best.height);
            camera.setParameters(p);
            camera.setDisplayOrientation(displayRotation());
            startPreview();
        } catch (RuntimeException e) {
            Log.w("CameraPreviewMpm", "open: " + e);
            // Camera.open throws when the camera is busy or unavailable. camera stays null, so the
            // other methods skip it and takePicture reports "false".
            camera = null;
        }
    }

    /** The largest 4:3 picture size up to 1600 px wide (a face check needs no more), else the first. */
    private static Camera.Size bestPictureSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) return null;
        Camera.Size best = null;
        for (Camera.Size s : sizes)
            if (AspectRatio.of(4, 3).matches(new Size(s.width, s.height)) && s.width <= 1600 && (best == null || s.width > best.width)) best = s;
        return best != null ? best : sizes.get(0);
    }

    private void startPreview() {
        if (camera == null) return;
        try {
            // Before surfaceCreated the preview starts without a display; surfaceCreated calls
            // this again with the holder.
            if (surfaceReady) camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w("CameraPreviewMpm", "preview: " + e);
        }
    }

    private void release() {
        if (camera == null) return;
        // Preview stops before release. camera is nulled so open and restartPreview know to
        // reopen.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private Camera.CameraInfo info() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reads the info of cameraId on each call, so it is used only after open found a camera.
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    private int displayRotation() {
        // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        Camera.CameraInfo info = info();
        // Worked: a front sensor at 270 with rotation 0 gives (360 - 270) % 360 = 90. A back
        // sensor at 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0. The front result is
        // negated because its preview is mirrored.
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
    }

    private boolean save(byte[] jpeg) {
        Bitmap bitmap = jpeg == null || jpeg.length == 0 ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) return false;
        Camera.CameraInfo info = info();
        Matrix m = new Matrix();
        // Turns the picture by the sensor orientation alone, not the display rotation. For
        // example, 270 turns it 270 degrees clockwise, while 0 leaves the identity and makes no
        // copy.
        m.postRotate(info.orientation);
        if (!m.isIdentity()) bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when shared storage is unavailable; the internal
        // files/face folder is used then.
        if (dir == null) dir = new File(activity.getFilesDir(), "face");
        // An existing folder is used as is; a folder that cannot be created fails the capture.
        if (!dir.isDirectory() && !dir.mkdirs()) return false;
        // Each capture gets a new millisecond-stamped name, so earlier files are kept.
        File file = new File(dir, "face_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // A false from compress or an IOException fails the capture and leaves picturePath at
            // the previous file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return false;
        } catch (IOException e) {
            return false;
        }
        // Set only after a full write, so getPicturePath names a complete file.
        picturePath = file.getAbsolutePath();
        return true;
    }
}
