/*
 * Sends the clamped count only when it can name the launcher activity. It sends the broadcast
 * every time, then, on Huawei or Honor brands, also calls the launcher's badge provider. A package
 * without a launch intent gets no badge.
 */
package com.meltatec.android.utlis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * Sets the unread count on the launcher icon. A count below 0 is shown as 0. Launchers that take
 * the common BADGE_COUNT_UPDATE broadcast (Samsung, LG, Sony and others) get it; Huawei and Honor
 * launchers get it through their badge provider.
 */
public class BadgeUtils {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String HUAWEI_BADGE_URI = "content://com.huawei.android.launcher.settings/badge/";

    public static void setBadgeCount(int count, Context context) {
        if (context == null) {
            return;
        }
        // Example: -3 becomes 0, and 5 stays 5.
        int badge = Math.max(0, count);
        String launcherClass = getLauncherClassName(context);
        // Both channels need the launcher activity's class name, so nothing is sent without it.
        if (launcherClass == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", badge);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClass);
        context.sendBroadcast(intent);

        // BRAND is compared in lower case, so "HUAWEI" and "Honor" both match; a null brand
        // becomes "" and matches neither.
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        if (brand.equals("huawei") || brand.equals("honor")) {
            Bundle extras = new Bundle();
            extras.putString("package", context.getPackageName());
            extras.putString("class", launcherClass);
            extras.putInt("badgenumber", badge);
            try {
                // A RuntimeException from the provider call is swallowed, so the broadcast already
                // sent still stands.
                context.getContentResolver().call(Uri.parse(HUAWEI_BADGE_URI), "change_badge", null, extras);
            } catch (RuntimeException e) {
                // Not a Huawei launcher after all: nothing to update.
            }
        }
    }

    private static String getLauncherClassName(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity; its
        // component names the activity whose icon carries the badge.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        return component == null ? null : component.getClassName();
    }
}
