/*
 * Converts a dp length to whole pixels with the system display density, rounding to the nearest
 * pixel.
 */
package com.meltatec.android.utlis;

import android.content.res.Resources;

public class DensityUtil {
    /**
     * dp to px
     */
    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
