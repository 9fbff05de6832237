// Stand-in for Meizu push's com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus (not served); see BasicPushStatus.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
}
