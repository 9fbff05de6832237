// Stand-in for CJT CameraView's com.cjt2325.cameralibrary.JCameraView (not served). A camera is a
// device: this plain view opens no camera. It keeps its settings (features, save path, quality) and
// reports what it is given, as the camera would: takePicture(bitmap) -> captureSuccess(bitmap) when
// the features allow pictures; recordVideo(path) -> recordSuccess(path, first frame or null) when
// they allow video. Its "x" (left) and "ok" (right) labels call the click listeners.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;

    private JCameraListener listener;
    private ClickListener leftClickListener, rightClickListener;
    private int features = BUTTON_STATE_BOTH;
    private String saveVideoPath;
    private int mediaQuality;
    private boolean previewing;

    public JCameraView(Context context) { this(context, null); }

    public JCameraView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        addView(label(context, "\u2715", () -> { if (leftClickListener != null) leftClickListener.onClick(); }),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        addView(label(context, "OK", () -> { if (rightClickListener != null) rightClickListener.onClick(); }),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    private static TextView label(Context context, String text, Runnable onClick) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setTextColor(Color.WHITE);
        v.setTextSize(20);
        v.setPadding(48, 48, 48, 48);
        v.setOnClickListener(x -> onClick.run());
        return v;
    }

    public void setJCameraLisenter(JCameraListener listener) { this.listener = listener; }
    public void setLeftClickListener(ClickListener l) { leftClickListener = l; }
    public void setRightClickListener(ClickListener l) { rightClickListener = l; }
    public void setSaveVideoPath(String path) { saveVideoPath = path; }
    public String getSaveVideoPath() { return saveVideoPath; }
    public void setFeatures(int state) { features = state; }
    public int getFeatures() { return features; }
    public void setMediaQuality(int quality) { mediaQuality = quality; }
    public int getMediaQuality() { return mediaQuality; }
    public void onResume() { previewing = true; }
    public void onPause() { previewing = false; }
    public boolean isPreviewing() { return previewing; }

    /** Stand-in entry point: the camera took this picture. */
    public void takePicture(Bitmap bitmap) {
        if (listener != null && features != BUTTON_STATE_ONLY_RECORDER) listener.captureSuccess(bitmap);
    }

    /** Stand-in entry point: the camera recorded this video file. */
    public void recordVideo(String path) {
        if (listener == null || features == BUTTON_STATE_ONLY_CAPTURE) return;
        Bitmap frame = null;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            frame = r.getFrameAtTime();
        } catch (RuntimeException ignored) {
        } finally {
            try { r.release(); } catch (Exception ignored) { }
        }
        listener.recordSuccess(path, frame);
    }
}
