/*
 * Paints a chevron with one shared stroke Paint and turns a plain click into
 * OnItemSelectListener.onItemSelect. A subclass such as RightCornerView changes the paint and
 * onDraw while reusing the click handling and the 44dp default size. backTarget is static, so
 * every screen reads and writes the same value.
 */
package com.meltatec.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The back arrow of the title bars: draws a "<" chevron and reports a tap to its
 * OnItemSelectListener.
 */
public class CrowView extends View {

    /** Tapped. */
    public interface OnItemSelectListener {
        void onItemSelect();
    }

    /**
     * A back target that outlives one WebViewActivity: an opening screen takes it (and clears it)
     * and the closing screen puts its own back.
     */
    public static String backTarget = "";

    /**
     * Protected so subclasses draw with the same colour and can switch its style.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CrowView(Context context) {
        this(context, null);
    }

    public CrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 2dp scaled by density, so the line has the same physical width on every screen.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF333333);
    }

    public void setOnItemSelectListener(final OnItemSelectListener listener) {
        // A null listener removes the click listener instead of installing one that would call
        // null.
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelect();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 44dp is the wanted size. resolveSize takes the smaller of it and an AT_MOST limit, uses
        // it as is when unspecified, and yields to an EXACTLY size.
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // arm is a fifth of the shorter side, so the chevron scales with the view. On a 44px
        // square, arm is 8.8 and the tip sits 4.4px left of centre.
        float arm = Math.min(getWidth(), getHeight()) / 5f;
        // The path is reused across frames and must be reset, or each draw would add another
        // chevron to it.
        path.reset();
        path.moveTo(cx + arm / 2, cy - arm);
        path.lineTo(cx - arm / 2, cy);
        path.lineTo(cx + arm / 2, cy + arm);
        canvas.drawPath(path, paint);
    }
}
