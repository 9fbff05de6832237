/*
 * Shows one toast at a time, always on the main thread, with optional styling taken from static
 * fields. Each public show method resolves its text (resource, format or plain) and ends in
 * showToast. showToast posts a task that cancels the previous toast, makes a new one, finds its
 * first TextView child and applies colour, size, gravity and background before showing it. The
 * style fields are read when that task runs, not when the call is made.
 */
package com.meltatec.android.utlis;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import config.ProfileConfig;
import com.meltatec.android.MyApplication;
import com.meltatec.android.networks.Profile;

/**
 * 展示吐司
 */
public final class ToastUtils {
    /**
     * Marks "not set" for backgroundRes, textSize, gravity and the offsets.
     */
    private static final int TOAST_TYPE_UNDEF = -1;
    /**
     * Marks "not set" for the two colour fields.
     */
    private static final int TRANSPARENT_COLOR = -16777217;
    /**
     * The last toast made by showToast. cancelToast and applyBackgroundStyle act on it, so it must
     * be non-null before styling.
     */
    public static Toast currentToast;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * If any of gravity, xOffset or yOffset is set, all three go to setGravity. For example,
     * gravity set with both offsets left unset passes (gravity, -1, -1).
     */
    public static int gravity = -1;
    public static int xOffset = -1;
    public static int yOffset = -1;
    public static int backgroundColor = TRANSPARENT_COLOR;
    public static int backgroundRes = TOAST_TYPE_UNDEF;
    public static int textColor = TRANSPARENT_COLOR;
    public static int textSize = -1;

    public static Toast getToast() {
        return currentToast;
    }

    public static Toast setToast(Toast toast) {
        currentToast = toast;
        return toast;
    }

    public static int getTextColor() {
        return textColor;
    }

    public static int getTextSize() {
        return textSize;
    }

    public static int getGravity() {
        return gravity;
    }

    public static int getXOffset() {
        return xOffset;
    }

    public static int getYOffset() {
        return yOffset;
    }

    public static void applyStyle(TextView textView) {
        applyBackgroundStyle(textView);
    }

    public static void cancelToast() {
        if (currentToast != null) {
            getToast().cancel();
        }
    }

    /**
     * A background resource wins over a colour. With a colour, whichever of the toast view's and
     * the text view's backgrounds exist get tinted. When both exist only the outer one is tinted
     * and the text view's is cleared; when neither exists the toast view gets a flat colour.
     */
    public static void applyBackgroundStyle(TextView textView) {
        if (backgroundRes != TOAST_TYPE_UNDEF) {
            getToast().getView().setBackgroundResource(backgroundRes);
            textView.setBackgroundColor(Color.TRANSPARENT);
        } else if (backgroundColor != TRANSPARENT_COLOR) {
            View toastView = getToast().getView();
            Drawable toastViewBackground = toastView.getBackground();
            Drawable textBackground = textView.getBackground();

            if (toastViewBackground != null && textBackground != null) {
                toastViewBackground.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
                textView.setBackgroundColor(Color.TRANSPARENT);
            } else if (toastViewBackground != null) {
                toastViewBackground.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
            } else if (textBackground != null) {
                textBackground.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
            } else {
                toastView.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * Any failure, such as an unknown resource id, shows the id number itself as text.
     */
    public static void showResourceText(final int id, final int length) {
        try {
            showToast(MyApplication.Companion.getAppContext().getResources().getText(id), length);
        } catch (Exception ignored) {
            showToast(String.valueOf(id), length);
        }
    }

    /**
     * A bad format string or a missing resource both end in showing the numeric id.
     */
    public static void showFormattedResource(int id, int length, Object... args) {
        try {
            showToast(String.format(MyApplication.Companion.getAppContext().getResources().getText(id).toString(), args), length);
        } catch (Exception ignored) {
            showToast(String.valueOf(id), length);
        }
    }

    public static void showToast(final CharSequence text, final int duration) {
        // Posting to the main looper lets callers use this from any thread.
        mainHandler.post(new Runnable() {
            @SuppressLint("ShowToast")
            @Override
            public void run() {
                // Cancelling first keeps toasts from queueing behind one another.
                cancelToast();
                setToast(Toast.makeText(MyApplication.Companion.getAppContext(), text, duration));
                TextView textView;
                View view = getToast().getView();

                // Styling is applied only when the toast's view is a ViewGroup with a direct
                // TextView child; otherwise the toast is shown unstyled.
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    int count = group.getChildCount();
                    View temp;
                    textView = null;
                    for (int i = 0; i < count; i++) {
                        temp = group.getChildAt(i);
                        if (temp instanceof TextView) {
                            textView = (TextView) temp;
                            break;
                        }
                    }
                } else {
                    textView = null;
                }

                if (textView != null) {
                    if (getTextColor() != TRANSPARENT_COLOR) {
                        textView.setTextColor(getTextColor());
                    }

                    if (getTextSize() != TOAST_TYPE_UNDEF) {
                        textView.setTextSize(getTextSize());
                    }

                    if (getGravity() != TOAST_TYPE_UNDEF || getXOffset() != TOAST_TYPE_UNDEF || getYOffset() != TOAST_TYPE_UNDEF) {
                        getToast().setGravity(getGravity(), getXOffset(), getYOffset());
                    }
                    applyStyle(textView);
                }
                getToast().show();
            }
        });
    }

    public static void showFormattedText(final String format, final int length, final Object... args) {
        String text;
        // A null format yields the "null" literal, and the check below then shows nothing.
        text = (format == null || (text = String.format(format, args)) == null) ? "null" : text;
        if (text != "null") {
            showToast(text, length);
        }
    }

    public static void showLongResource(final int id) {
        showResourceText(id, Toast.LENGTH_LONG);
    }

    public static void showLongText(final CharSequence text) {
        // A null text is shown as the word "null".
        showToast(text == null ? "null" : text, Toast.LENGTH_LONG);
    }

    public static void showLongFormatted(String format, Object... args) {
        showFormattedText(format, Toast.LENGTH_LONG, args);
    }

    public static void showShortResource(final int id) {
        showResourceText(id, Toast.LENGTH_SHORT);
    }

    public static void showShortFormattedResource(int id, Object... args) {
        showFormattedResource(id, Toast.LENGTH_SHORT, args);
    }

    public static void showShortText(final CharSequence text) {
        showToast(text == null ? "null" : text, Toast.LENGTH_SHORT);
    }

    public static void showShortFormatted(String format, Object... args) {
        showFormattedText(format, Toast.LENGTH_SHORT, args);
    }

    public static void showDebugFormatted(String format, Object... args) {
        // Shown only when the current profile is not prod.
        if (ProfileConfig.currentProfile != Profile.prod) {
            showFormattedText(format, Toast.LENGTH_SHORT, args);
        }
    }
}
