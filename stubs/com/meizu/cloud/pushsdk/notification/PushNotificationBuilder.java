// Stand-in for Meizu push's com.meizu.cloud.pushsdk.notification.PushNotificationBuilder (not
// served): holds the status bar icon a receiver may set in onUpdateNotificationBuilder.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int statusBarIcon;

    public int getStatusBarIcon() { return statusBarIcon; }
    public void setStatusBarIcon(int statusBarIcon) { this.statusBarIcon = statusBarIcon; }
}
