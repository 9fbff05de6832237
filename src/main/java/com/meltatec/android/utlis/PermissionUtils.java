package com.meltatec.android.utlis;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Runtime permission checks. */
public class PermissionUtils {
    /** True when the app holds the network-state permission (it may then tell the user to go online). */
    public static boolean isGranted(Context context) {
        return context != null && context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
