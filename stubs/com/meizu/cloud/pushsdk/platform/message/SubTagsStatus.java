// Stand-in for Meizu push's com.meizu.cloud.pushsdk.platform.message.SubTagsStatus (not served); see BasicPushStatus.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {
}
