// Stand-in for Meizu push's com.meizu.cloud.pushsdk.platform.message.SubAliasStatus (not served).
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
