// Stand-in for Getui's com.igexin.sdk.message.GTCmdMessage (not served): a command result
// (PushManager.BIND_ALIAS_RESULT / UNBIND_ALIAS_RESULT, code "0").
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;
    private final String code;

    public GTCmdMessage(int action, String code) {
        this.action = action;
        this.code = code;
    }

    public int getAction() { return action; }
    public String getCode() { return code; }

    @Override
    public String toString() { return "GTCmdMessage{action=" + action + ", code=" + code + "}"; }
}
