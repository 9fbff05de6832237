// Stand-in for Getui's com.igexin.sdk.message.GTCmdMessage (not served): a command result
// (e.g. PushManager.BIND_ALIAS_RESULT with sn and code "0") handed to onReceiveCommandResult.
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {
    private int action;
    private String sn, code;

    public GTCmdMessage(int action, String sn, String code) {
        this.action = action;
        this.sn = sn;
        this.code = code;
    }

    public int getAction() { return action; }
    public String getSn() { return sn; }
    public String getCode() { return code; }

    @Override
    public String toString() { return "GTCmdMessage{action=" + action + ", sn=" + sn + ", code=" + code + ", clientId=" + getClientId() + "}"; }
}
