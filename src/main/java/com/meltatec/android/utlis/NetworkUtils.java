/*
 * Reads the active network from the platform ConnectivityManager through the application context
 * held by MyApplication, so any code can call it without having a Context of its own.
 */
package com.meltatec.android.utlis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltatec.android.MyApplication;

/**
 * Whether the device has a connected network, read from the app context's ConnectivityManager.
 * The screens ask under three names; all give the same answer.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        Context context = MyApplication.Companion.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give false, just as a null
        // context does above.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }
}
