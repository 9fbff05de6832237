// Stand-in for Meizu push's com.meizu.cloud.pushsdk.platform.message status classes (not served):
// the common code/message pair ("200" = success) of the *Status results.
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {
    public static final String SUCCESS_CODE = "200";
    private String code = SUCCESS_CODE;
    private String message;
    private String pushId;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getPushId() { return pushId; }
    public void setPushId(String pushId) { this.pushId = pushId; }

    @Override
    public String toString() { return getClass().getSimpleName() + "{code=" + code + ", message=" + message + ", pushId=" + pushId + "}"; }
}
