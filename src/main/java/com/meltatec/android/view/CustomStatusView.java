/*
 * Four int states drive onDraw. The public load methods all go through setState, which stops any
 * spinner, stores the new state and redraws. Loading also starts a ValueAnimator whose values
 * become the arc's start angle. onDraw fits a square inside the view, insets it by the stroke
 * width, and picks the colour and shape from the state.
 */
package com.meltatec.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round status mark of the pay result screen: a plain ring until told otherwise, then a spinning
 * arc while loading, a ring with a tick on success, or a red ring with a cross on failure.
 */
public class CustomStatusView extends View {
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAILURE = 3;

    private static final int COLOR_PROGRESS = 0xFF2D8CF0;
    private static final int COLOR_FAILURE = 0xFFE64340;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int state = STATE_IDLE;
    /**
     * Degrees from 0 to 360, written by the spinner and only read while loading.
     */
    private float startAngle;
    /**
     * Non-null only while loading, because setState clears it.
     */
    private ValueAnimator spinner;

    public CustomStatusView(Context context) {
        this(context, null);
    }

    public CustomStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void loadLoading() {
        // setState runs first, so a spinner from an earlier loadLoading call is cancelled before a
        // new one replaces it.
        setState(STATE_LOADING);
        spinner = ValueAnimator.ofFloat(0f, 360f);
        // One full turn per second, repeated until cancelled. The linear interpolator keeps the
        // speed even.
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                // Redraws on every animation frame so the arc turns.
                invalidate();
            }
        });
        spinner.start();
    }

    public void loadSuccess() {
        setState(STATE_SUCCESS);
    }

    public void loadFailure() {
        setState(STATE_FAILURE);
    }

    private void setState(int newState) {
        if (spinner != null) {
            // Cancelling stops further update callbacks, so startAngle freezes and the next draw
            // uses the new state.
            spinner.cancel();
            spinner = null;
        }
        state = newState;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A running ValueAnimator keeps calling its listener, so it is cancelled here to stop
        // redraws of a detached view.
        if (spinner != null) {
            spinner.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 64dp default, resolved against the parent's spec the same way as in CrowView.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square is inset by the full stroke width on every side, so the centred stroke stays
        // inside the view. For example, a 128px view with a 6px stroke gives an oval from 6 to 122
        // and r 58.
        float half = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        float cx = oval.centerX();
        float cy = oval.centerY();
        float r = oval.width() / 2f;
        // Red only for failure; idle, loading and success share the progress colour.
        paint.setColor(state == STATE_FAILURE ? COLOR_FAILURE : COLOR_PROGRESS);
        if (state == STATE_LOADING) {
            // A 270-degree arc leaves a quarter gap, which makes the rotation visible.
            canvas.drawArc(oval, startAngle, 270, false, paint);
            return;
        }
        canvas.drawCircle(cx, cy, r, paint);
        if (state == STATE_SUCCESS) {
            // With r 58 the tick runs from (cx−29, cy) down to (cx−7.25, cy+19.3), then up to
            // (cx+29, cy−19.3).
            canvas.drawLine(cx - r / 2, cy, cx - r / 8, cy + r / 3, paint);
            canvas.drawLine(cx - r / 8, cy + r / 3, cx + r / 2, cy - r / 3, paint);
        } else if (state == STATE_FAILURE) {
            // Each stroke of the cross reaches a third of the radius from centre in both
            // directions.
            float d = r / 3;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx + d, cy - d, cx - d, cy + d, paint);
        }
    }
}
