// Stand-in for uCrop's com.yalantis.ucrop.view.GestureCropImageView (not served): shows the image
// with a frame of the target aspect ratio (0 = the source image's own ratio) centred on it;
// getCropRect gives that frame in bitmap pixels. No gestures.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureCropImageView extends ImageView {
    public static final float SOURCE_IMAGE_ASPECT_RATIO = 0f;
    private final Paint framePaint = new Paint();
    private float targetAspectRatio = SOURCE_IMAGE_ASPECT_RATIO;
    private Bitmap bitmap;

    public GestureCropImageView(Context context) { this(context, null); }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3f);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getViewBitmap() { return bitmap; }

    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        invalidate();
    }

    /** The ratio in use: the source image's own when it was set to SOURCE_IMAGE_ASPECT_RATIO. */
    public float getTargetAspectRatio() {
        if (targetAspectRatio > 0 || bitmap == null || bitmap.getHeight() == 0) return targetAspectRatio;
        return bitmap.getWidth() / (float) bitmap.getHeight();
    }

    public void setImageToWrapCropBounds() { invalidate(); }

    /** The largest rectangle of the target ratio centred on the bitmap, in bitmap pixels. */
    public Rect getCropRect() {
        if (bitmap == null) return new Rect();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float ratio = getTargetAspectRatio();
        int cw = w, ch = h;
        if (ratio > 0) {
            if (w / (float) h > ratio) cw = Math.max(1, Math.round(h * ratio));
            else ch = Math.max(1, Math.round(w / ratio));
        }
        int left = (w - cw) / 2, top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF frame = new RectF(getCropRect());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }
}
