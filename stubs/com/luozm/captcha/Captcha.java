// Stand-in for the luozm slider captcha com.luozm.captcha.Captcha (not served). Real check, plain
// UI built in code: an image with a gap at a random position (a new one on each setBitmap) and a
// slider below it. Releasing the slider (or calling slideTo(position), the stand-in entry point;
// positions are fractions 0..1 of the travel, getGapPosition gives the gap's) passes when the piece
// is within TOLERANCE of the gap: onAccess(ms since the slide began); otherwise the failure count
// grows and the listener hears onFailed(count), or onMaxFailed() once the count reaches
// maxFailedCount. The listener's answer is shown under the slider. reset(clearFailed) moves the
// slider back (and, with true, clears the count). MODE_NONBAR hides the slider.
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

public class Captcha extends LinearLayout {
    public interface CaptchaListener {
        String onAccess(long time);
        String onFailed(int failCount);
        String onMaxFailed();
    }

    public static final int MODE_BAR = 1;
    public static final int MODE_NONBAR = 2;
    public static final float TOLERANCE = 0.04f;
    private static final int MAX = 1000;

    private final Random random = new Random();
    private final Paint gapPaint = new Paint(), piecePaint = new Paint();
    private final ImageView image;
    private final SeekBar seekBar;
    private final TextView hint;
    private CaptchaListener listener;
    private int maxFailedCount = 3, failCount, mode = MODE_BAR;
    private float gap;
    private long startTime;
    private boolean passed;

    public Captcha(Context context) { this(context, null); }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gapPaint.setColor(0x99000000);
        piecePaint.setColor(Color.WHITE);
        piecePaint.setStyle(Paint.Style.STROKE);
        piecePaint.setStrokeWidth(4f);
        image = new ImageView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                float block = Math.min(getWidth(), getHeight()) / 4f, top = (getHeight() - block) / 2f, travel = getWidth() - block;
                canvas.drawRect(gap * travel, top, gap * travel + block, top + block, gapPaint);
                float x = seekBar.getProgress() / (float) MAX * travel;
                canvas.drawRect(x, top, x + block, top + block, piecePaint);
            }
        };
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setAdjustViewBounds(true);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) { image.invalidate(); }
            @Override public void onStartTrackingTouch(SeekBar s) { startTime = System.currentTimeMillis(); }
            @Override public void onStopTrackingTouch(SeekBar s) { check(s.getProgress() / (float) MAX); }
        });
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hint = new TextView(context);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        newGap();
    }

    public void setCaptchaListener(CaptchaListener listener) { this.listener = listener; }
    public void setMaxFailedCount(int count) { maxFailedCount = count; }
    public int getMaxFailedCount() { return maxFailedCount; }
    public int getFailCount() { return failCount; }

    public void setMode(int mode) {
        this.mode = mode;
        seekBar.setVisibility(mode == MODE_NONBAR ? GONE : VISIBLE);
    }

    public int getMode() { return mode; }

    public void setBitmap(int drawableId) {
        image.setImageResource(drawableId);
        newGap();
    }

    public void setBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
        newGap();
    }

    /** Stand-in: where the gap is, as a fraction 0..1 of the slider's travel. */
    public float getGapPosition() { return gap; }

    /** Stand-in entry point: slides the piece to position (0..1) and checks it, as releasing the slider does. */
    public void slideTo(float position) {
        seekBar.setProgress(Math.round(Math.max(0f, Math.min(1f, position)) * MAX));
        check(position);
    }

    public void reset(boolean clearFailed) {
        if (clearFailed) failCount = 0;
        passed = false;
        seekBar.setEnabled(true);
        seekBar.setProgress(0);
        startTime = System.currentTimeMillis();
        image.invalidate();
    }

    private void newGap() {
        gap = 0.2f + random.nextFloat() * 0.7f;
        startTime = System.currentTimeMillis();
        image.invalidate();
    }

    private void check(float position) {
        if (passed || failCount >= maxFailedCount) return;
        String answer;
        if (Math.abs(position - gap) <= TOLERANCE) {
            passed = true;
            seekBar.setEnabled(false);
            answer = listener == null ? null : listener.onAccess(System.currentTimeMillis() - startTime);
        } else {
            failCount++;
            answer = listener == null ? null : failCount >= maxFailedCount ? listener.onMaxFailed() : listener.onFailed(failCount);
        }
        hint.setText(answer);
    }
}
