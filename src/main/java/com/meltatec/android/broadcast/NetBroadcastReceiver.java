/*
 * Turns each connectivity broadcast into 1 or 0 by asking NetworkUtils at receive time, not by
 * reading the intent.
 */
package com.meltatec.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltatec.android.activity.HomeActivity;
import com.meltatec.android.utlis.NetworkUtils;
import com.meltatec.android.view.X5WebView;

/**
 * Connectivity changes (Wi-Fi state, network state, connectivity), registered in code by the
 * screen that shows H5 pages. It passes the new state, 1 connected or 0 not, to that screen:
 * HomeActivity hands it to its tabs, any other X5WebView.CallBack gets notifyNetworkChanged.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = NetworkUtils.isConnected() ? 1 : 0;
        // HomeActivity is tested first, so it gets updateNetworkState even if it also implements
        // X5WebView.CallBack. Any other context is ignored.
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).updateNetworkState(state);
        } else if (context instanceof X5WebView.CallBack) {
            ((X5WebView.CallBack) context).notifyNetworkChanged(state);
        }
    }
}
