/*
 * Stores a clamped percentage and paints one filled rectangle from the left edge. setColor and
 * setProgress both invalidate, so either change shows on the next frame.
 */
package com.meltatec.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat progress line: fills its width from the left in proportion to the progress (0 to 100),
 * in the colour set with setColor.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2D8CF0);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Clamped to 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The multiply is done in int and the divide in float, so partial pixels survive. For
        // example, width 300 at progress 33 gives 9900 / 100f = 99.0.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
