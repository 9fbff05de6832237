// Stand-in for Meizu push's com.meizu.cloud.pushsdk.platform.message.RegisterStatus (not served).
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {
}
