/*
 * Reads the app's label and manifest version name through the application object, so callers need
 * no Context.
 */
package com.meltatec.android.utlis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meltatec.android.MyApplication;

/**
 * This app's name and version name, read from the package manager.
 */
public class AppUtils {

    public static String getAppName() {
        Context context = MyApplication.Companion.getApp();
        ApplicationInfo info = context.getApplicationInfo();
        // loadLabel falls back to the package name when no label is set; a null result still
        // becomes "".
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /** The versionName of the manifest, "" when it cannot be read. */
    public static String getAppVersionName() {
        Context context = MyApplication.Companion.getApp();
        try {
            // Looks up this app's own package; NameNotFoundException is checked, so it must be
            // caught here.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Same result as getAppVersionName under another name.
     */
    public static String getVersionName() {
        return getAppVersionName();
    }
}
