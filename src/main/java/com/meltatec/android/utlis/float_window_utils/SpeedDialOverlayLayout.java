/*
 * The mask is clickable from construction, so while visible it consumes every touch before the
 * views below see it. show fades it in, and hide removes it at once.
 */
package com.meltatec.android.utlis.float_window_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The dimming mask behind the expanded float-window menu. Hidden until show(); while shown it
 * takes every touch, and the screens close the menu on its click.
 */
public class SpeedDialOverlayLayout extends FrameLayout {
    private static final int OVERLAY_COLOR = 0x66000000;
    private static final long FADE_MS = 150;

    public SpeedDialOverlayLayout(Context context) {
        this(context, null);
    }

    public SpeedDialOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(OVERLAY_COLOR);
        setClickable(true);
        setVisibility(GONE);
    }

    public void show() {
        // Cancels a fade still running from an earlier show, so the fade always restarts from 0.
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(FADE_MS);
    }

    public void hide() {
        // Cancels a running fade so it cannot go on animating a view that is gone.
        animate().cancel();
        setVisibility(GONE);
    }
}
