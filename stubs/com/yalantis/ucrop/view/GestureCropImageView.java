// Stand-in for uCrop's com.yalantis.ucrop.view.GestureCropImageView (not served): shows the image and
// a frame of the target aspect ratio (0 = the image's own) centred on it; getCropRect gives that frame
// in bitmap pixels. No gestures.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

public class GestureCropImageView extends ImageView {
    private final Paint paint = new Paint();
    private float targetAspectRatio;
    private Bitmap bitmap;

    public GestureCropImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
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

    public float getTargetAspectRatio() {
        return targetAspectRatio > 0 || bitmap == null ? targetAspectRatio : bitmap.getWidth() / (float) bitmap.getHeight();
    }

    /**
     * This only redraws here, whereas the library moves and scales the image so that it fills the
     * crop frame.
     */
    public void setImageToWrapCropBounds() { invalidate(); }

    public Rect getCropRect() {
        if (bitmap == null) return new Rect();
        int w = bitmap.getWidth(), h = bitmap.getHeight(), cw = w, ch = h;
        float ratio = getTargetAspectRatio();
        if (w / (float) h > ratio) cw = Math.max(1, Math.round(h * ratio));
        else ch = Math.max(1, Math.round(w / ratio));
        return new Rect((w - cw) / 2, (h - ch) / 2, (w - cw) / 2 + cw, (h - ch) / 2 + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = new RectF(getCropRect());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, paint);
    }
}
