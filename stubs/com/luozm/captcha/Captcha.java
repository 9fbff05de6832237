// Stand-in for the luozm slider captcha com.luozm.captcha.Captcha (not served). Real check, plain UI in
// code: an image with a gap at a random spot (new on each setBitmap), a slider and a line for the
// listener's answer. Releasing the slider, or slideTo(position) (stand-in entry point; positions are
// fractions 0..1 of the travel, getGapPosition gives the gap's), passes within TOLERANCE of the gap:
// onAccess(ms since the slide began); otherwise the failure count grows: onFailed(count), or
// onMaxFailed() when it reaches maxFailedCount. reset(true) also clears the count. MODE_NONBAR hides
// the slider.
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

    public static final int MODE_BAR = 1, MODE_NONBAR = 2;
    public static final float TOLERANCE = 0.04f;
    private static final int MAX = 1000;
    private final Paint paint = new Paint();
    private final ImageView image;
    private final SeekBar seekBar;
    private final TextView hint;
    private CaptchaListener listener;
    private int maxFailedCount = 3, failCount, mode = MODE_BAR;
    private float gap;
    private long startTime;
    private boolean passed;

    /**
     * The XML attributes reach only LinearLayout; the library also reads its own attributes from
     * them, such as the mode, the failure limit and the image.
     */
    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        paint.setColor(0x99000000);
        image = new ImageView(context) {
            @Override
            protected void onDraw(Canvas c) {
                super.onDraw(c);
                // Draws plain translucent squares for the gap and the moving block; the library
                // cuts a puzzle piece out of the image.
                float block = Math.min(getWidth(), getHeight()) / 4f, top = (getHeight() - block) / 2f, travel = getWidth() - block;
                c.drawRect(gap * travel, top, gap * travel + block, top + block, paint);
                float x = seekBar.getProgress() / (float) MAX * travel;
                c.drawRect(x, top, x + block, top + block, paint);
            }
        };
        image.setAdjustViewBounds(true);
        addView(image, new LayoutParams(-1, -2));
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) { image.invalidate(); }
            @Override public void onStartTrackingTouch(SeekBar s) { startTime = System.currentTimeMillis(); }
            @Override public void onStopTrackingTouch(SeekBar s) { check(s.getProgress() / (float) MAX); }
        });
        addView(seekBar, new LayoutParams(-1, -2));
        hint = new TextView(context);
        addView(hint);
        newGap();
    }

    public Captcha(Context context) { this(context, null); }

    public void setCaptchaListener(CaptchaListener listener) { this.listener = listener; }
    public void setMaxFailedCount(int count) { maxFailedCount = count; }
    public int getMaxFailedCount() { return maxFailedCount; }

    public void setMode(int mode) {
        this.mode = mode;
        // With the slider hidden, nothing here can be dragged; the library instead lets the user
        // drag the piece on the image itself.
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

    public float getGapPosition() { return gap; }

    public void slideTo(float position) {
        seekBar.setProgress(Math.round(position * MAX));
        check(position);
    }

    public void reset(boolean clearFailed) {
        if (clearFailed) failCount = 0;
        passed = false;
        seekBar.setProgress(0);
        startTime = System.currentTimeMillis();
    }

    private void newGap() {
        gap = 0.2f + new Random().nextFloat() * 0.7f;
        startTime = System.currentTimeMillis();
        image.invalidate();
    }

    private void check(float position) {
        if (passed || failCount >= maxFailedCount || listener == null) return;
        if (Math.abs(position - gap) <= TOLERANCE) {
            passed = true;
            hint.setText(listener.onAccess(System.currentTimeMillis() - startTime));
        } else {
            hint.setText(++failCount >= maxFailedCount ? listener.onMaxFailed() : listener.onFailed(failCount));
        }
    }
}
