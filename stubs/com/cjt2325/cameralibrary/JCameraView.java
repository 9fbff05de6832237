// Stand-in for CJT CameraView's com.cjt2325.cameralibrary.JCameraView (not served). A camera is a
// device: this plain view opens none. It keeps its settings and reports what it is given, as the camera
// would: takePicture(bitmap) -> captureSuccess when features allow pictures (257, 259); recordVideo(path)
// -> recordSuccess(path, null) when they allow video (258, 259). performLeftClick/performRightClick
// stand for its two side buttons.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 257, BUTTON_STATE_ONLY_RECORDER = 258, BUTTON_STATE_BOTH = 259;
    private JCameraListener listener;
    private ClickListener left, right;
    private int features = BUTTON_STATE_BOTH;
    private String saveVideoPath;

    public JCameraView(Context context, AttributeSet attrs) { super(context, attrs); }

    public JCameraView(Context context) { this(context, null); }

    public void setJCameraLisenter(JCameraListener listener) { this.listener = listener; }
    public void setLeftClickListener(ClickListener l) { left = l; }
    public void setRightClickListener(ClickListener l) { right = l; }
    public void setSaveVideoPath(String path) { saveVideoPath = path; }
    public String getSaveVideoPath() { return saveVideoPath; }
    public void setFeatures(int state) { features = state; }
    public void setMediaQuality(int quality) {}
    /**
     * Empty in this stub, while the library opens and releases the camera in onResume and onPause.
     */
    public void onResume() {}
    public void onPause() {}
    public void performLeftClick() { if (left != null) left.onClick(); }
    public void performRightClick() { if (right != null) right.onClick(); }

    public void takePicture(Bitmap bitmap) {
        if (listener != null && features != BUTTON_STATE_ONLY_RECORDER) listener.captureSuccess(bitmap);
    }

    public void recordVideo(String path) {
        // This stub always passes null as the second argument, where the library passes the
        // recording's first frame.
        if (listener != null && features != BUTTON_STATE_ONLY_CAPTURE) listener.recordSuccess(path, null);
    }
}
