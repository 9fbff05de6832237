/*
 * Reads system properties by reflection on android.os.SystemProperties. getProperty turns any
 * reflection failure or null into an empty string, and both checks treat that as "not MIUI".
 */
package com.meltatec.android.utlis;

import android.os.Build;

/**
 * Which ROM the device runs, for the status bar's dark-text mode: 1 MIUI, 2 Flyme, 3 any other.
 */
public class RomUtils {

    public static int getRomType() {
        // Any non-empty MIUI version name means MIUI, and it is checked before the Flyme display
        // string.
        if (!getProperty("ro.miui.ui.version.name").isEmpty()) return 1;
        if (Build.DISPLAY.toLowerCase().contains("flyme")) return 2;
        return 3;
    }

    /** MIUI 9 and later use the platform's light-status-bar flag. */
    public static boolean isNewMiui() {
        String name = getProperty("ro.miui.ui.version.name");
        try {
            // Non-digits are stripped first, so a name such as V12 parses as 12. An empty or
            // digit-less name throws and gives false.
            return Integer.parseInt(name.replaceAll("\\D", "")) >= 9;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String getProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
