// Stand-in for JPush's cn.jpush.android.api.CmdMessage (not served): a command result for
// onCommandResult (cmd 10000 = vendor channel token, extra "token" and "platform").
package cn.jpush.android.api;

import android.os.Bundle;

public class CmdMessage {
    public int cmd, errorCode;
    public String msg;
    public Bundle extra;

    public CmdMessage(int cmd, int errorCode, String msg, Bundle extra) {
        this.cmd = cmd;
        this.errorCode = errorCode;
        this.msg = msg;
        this.extra = extra;
    }
}
