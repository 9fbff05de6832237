/*
 * Reuses CrowView's paint, sizing and click listener, switches the paint to fill, and replaces
 * onDraw with three dots.
 */
package com.meltatec.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The "more" button at the right of the title bar: a CrowView that draws three dots instead of the
 * chevron and reports a tap to its OnItemSelectListener (the screens open their menu there).
 */
public class RightCornerView extends CrowView {

    public RightCornerView(Context context) {
        this(context, null);
    }

    public RightCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill makes each dot solid; the colour stays as CrowView set it.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float r = 2 * density;
        float gap = 6 * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Dots sit at the centre and 6dp on either side, each with a 2dp radius. super.onDraw is
        // not called, so no chevron appears.
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(cx + i * gap, cy, r, paint);
        }
    }
}
