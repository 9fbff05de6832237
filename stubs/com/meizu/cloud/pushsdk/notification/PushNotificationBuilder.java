// Stand-in for Meizu push's com.meizu.cloud.pushsdk.notification.PushNotificationBuilder (not served).
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
