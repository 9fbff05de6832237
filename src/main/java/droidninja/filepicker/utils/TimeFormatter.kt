package droidninja.filepicker.utils

import java.util.Locale

object TimeFormatter {
    /** Seconds as HH:mm:ss, e.g. 75 -> "00:01:15". */
    fun formatSeconds(seconds: Int): String =
        String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
}
