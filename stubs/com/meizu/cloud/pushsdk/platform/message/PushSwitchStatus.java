// Stand-in for Meizu push's com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus (not served).
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
}
