/*
 * Every check goes through missing, which lists the permissions not yet granted. hasPermissions
 * also starts the system request when its context is an activity. getStorageAllPermissions picks
 * the storage set by SDK level, and openSettings starts the system's app details screen.
 */
package com.meltatec.android.utlis;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks, the storage permissions of this Android version, and the way to the
 * app's settings page where a denied permission can be granted.
 */
public class PermissionUtils {

    /** Request code of the permission request hasPermissions makes. */
    private static final int REQUEST_CODE = 0x5e;

    /** True when the app holds the network-state permission (it may then tell the user to go online). */
    public static boolean isGranted(Context context) {
        // Goes through missing, so a null context counts as not granted.
        return missing(context, Manifest.permission.ACCESS_NETWORK_STATE).isEmpty();
    }

    /**
     * True when every one of the permissions is granted. Otherwise, from an activity, the missing
     * ones are requested (the user acts again once they are granted) and the answer is false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        List<String> missing = missing(context, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        // Only an activity can show the system request dialog. From any other context the missing
        // permissions are simply reported as false, and nothing is requested.
        if (context instanceof Activity) {
            // The user's answer arrives later in that activity's onRequestPermissionsResult with
            // REQUEST_CODE. This method returns false without waiting for it.
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
        return false;
    }

    /**
     * Keeps the given order. With a null context every permission is missing; with no permissions
     * the list is empty, which callers read as all granted.
     */
    private static List<String> missing(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context == null
                    || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Media read permissions from Android 13, external storage read/write before. */
    public static String[] getStorageAllPermissions() {
        // 33 is the Android 13 SDK level. For example, on SDK 32 the two external storage
        // permissions come back instead of the three media ones.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_AUDIO"};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** Opens this app's details page in the system settings. */
    public static void openSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openPermissionSettings(Context context) {
        openSettings(context);
    }
}
