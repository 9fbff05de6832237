package com.meltatec.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "more" button at the right of the title bar: draws three dots and reports a tap to its
 * OnItemSelectListener (the screens open their menu there).
 */
public class RightCornerView extends View {

    /** Tapped. */
    public interface OnItemSelectListener {
        void onItemSelect();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RightCornerView(Context context) {
        this(context, null);
    }

    public RightCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF333333);
    }

    public void setOnItemSelectListener(final OnItemSelectListener listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelect();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float r = 2 * density;
        float gap = 6 * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(cx + i * gap, cy, r, paint);
        }
    }
}
