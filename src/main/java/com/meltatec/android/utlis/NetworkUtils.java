package com.meltatec.android.utlis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltatec.android.MyApplication;

/** Whether the device has a connected network (the app context's ConnectivityManager). */
public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        Context c = MyApplication.Companion.getContext();
        if (c == null) return false;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }
}
