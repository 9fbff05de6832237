// Stand-in for JPush's cn.jpush.android.service.JPushMessageReceiver (not served): a manifest
// receiver for ACTION_RECEIVE_MESSAGE that turns what JPushInterface sends into the SDK's
// callbacks (onRegister, on*OperatorResult, onCommandResult). The defaults do nothing.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    // extras of ACTION_RECEIVE_MESSAGE (stand-in's own format)
    public static final String KEY_OP = "jpush.op", KEY_SEQ = "jpush.sequence", KEY_CODE = "jpush.errorCode",
            KEY_ALIAS = "jpush.alias", KEY_TAGS = "jpush.tags", KEY_CHECK_TAG = "jpush.checkTag",
            KEY_CHECK_RESULT = "jpush.checkResult", KEY_MOBILE = "jpush.mobile", KEY_REG_ID = "jpush.regId",
            KEY_CMD = "jpush.cmd", KEY_MSG = "jpush.msg", KEY_CMD_EXTRA = "jpush.cmdExtra";
    public static final String OP_REGISTER = "register", OP_ALIAS = "alias", OP_TAGS = "tags",
            OP_CHECK_TAG = "checkTag", OP_MOBILE = "mobile", OP_COMMAND = "command";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction()) || b == null) return;
        String op = b.getString(KEY_OP, "");
        if (OP_REGISTER.equals(op)) { onRegister(context, b.getString(KEY_REG_ID)); return; }
        if (OP_COMMAND.equals(op)) {
            onCommandResult(context, new CmdMessage(b.getInt(KEY_CMD), b.getInt(KEY_CODE), b.getString(KEY_MSG), b.getBundle(KEY_CMD_EXTRA)));
            return;
        }
        JPushMessage m = new JPushMessage();
        m.setSequence(b.getInt(KEY_SEQ));
        m.setErrorCode(b.getInt(KEY_CODE));
        m.setAlias(b.getString(KEY_ALIAS));
        ArrayList<String> tags = b.getStringArrayList(KEY_TAGS);
        if (tags != null) m.setTags(new LinkedHashSet<>(tags));
        m.setCheckTag(b.getString(KEY_CHECK_TAG));
        m.setTagCheckStateResult(b.getBoolean(KEY_CHECK_RESULT));
        m.setMobileNumber(b.getString(KEY_MOBILE));
        switch (op) {
            case OP_ALIAS: onAliasOperatorResult(context, m); break;
            case OP_TAGS: onTagOperatorResult(context, m); break;
            case OP_CHECK_TAG: onCheckTagOperatorResult(context, m); break;
            case OP_MOBILE: onMobileNumberOperatorResult(context, m); break;
            default: break;
        }
    }

    public void onRegister(Context context, String registrationId) {}
    public void onTagOperatorResult(Context context, JPushMessage message) {}
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {}
    public void onAliasOperatorResult(Context context, JPushMessage message) {}
    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {}
    public void onCommandResult(Context context, CmdMessage message) {}
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {}
}
