// Stand-in for Meizu push's com.meizu.cloud.pushsdk.platform.message.RegisterStatus (not served); see BasicPushStatus.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {
}
