/*
 * Keeps two GradientDrawables for the button's lifetime and installs them once, in a
 * StateListDrawable, on the first colour change. Later changes only recolour those drawables and
 * redraw. pressedColorSet lets the normal colour stand in for the pressed one until a pressed
 * colour is given. The getters return the last colours set, or 0 before any.
 */
package com.meltatec.android.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button whose background is a rounded colour per state: the normal colour, and the pressed
 * colour while it is pressed. Until a colour is set the background from the layout stays.
 * The disabled look is the normal colour, which callers switch together with isEnabled.
 */
public class StateButton extends AppCompatButton {
    private static final float RADIUS_DP = 4f;

    private final GradientDrawable normalDrawable = new GradientDrawable();
    private final GradientDrawable pressedDrawable = new GradientDrawable();
    private int normalBackgroundColor;
    private int pressedBackgroundColor;
    /**
     * Once true, setNormalBackgroundColor stops overwriting the pressed colour.
     */
    private boolean pressedColorSet;
    /**
     * Guards the one-time building of the state list, so repeated colour changes never replace the
     * background.
     */
    private boolean backgroundApplied;

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getNormalBackgroundColor() {
        return normalBackgroundColor;
    }

    public void setNormalBackgroundColor(int color) {
        normalBackgroundColor = color;
        normalDrawable.setColor(color);
        if (!pressedColorSet) {
            // Until a pressed colour is given, pressing shows the normal colour.
            pressedDrawable.setColor(color);
        }
        applyBackground();
    }

    public int getPressedBackgroundColor() {
        return pressedBackgroundColor;
    }

    public void setPressedBackgroundColor(int color) {
        pressedBackgroundColor = color;
        pressedColorSet = true;
        pressedDrawable.setColor(color);
        applyBackground();
    }

    private void applyBackground() {
        // The drawables are already the background, so a new colour on them only needs a redraw.
        if (backgroundApplied) {
            invalidate();
            return;
        }
        // 4dp corners, for example 12px at density 3.
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        normalDrawable.setCornerRadius(radius);
        pressedDrawable.setCornerRadius(radius);
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so the pressed-and-enabled entry
        // must come before the empty catch-all. A disabled button therefore never shows the
        // pressed colour.
        states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        states.addState(new int[]{}, normalDrawable);
        setBackground(states);
        backgroundApplied = true;
    }
}
