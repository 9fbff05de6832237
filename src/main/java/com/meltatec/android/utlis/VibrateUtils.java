/*
 * Vibrates the device with a fixed pattern.
 */
package com.meltatec.android.utlis;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

    public static void vibratePattern(Context cx, int loop) {
        Vibrator vibrator = (Vibrator) cx.getSystemService(Context.VIBRATOR_SERVICE);
        // Per the Android API, the array alternates wait and vibrate durations in milliseconds.
        // loop is the index to repeat from, or -1 for once.
        vibrator.vibrate(new long[]{500, 1000, 500, 1000}, loop);
    }

}
