// Stand-in for Meizu push's com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus (not served); see BasicPushStatus.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
}
