// Stand-in for JPush's cn.jpush.android.service.JPushMessageReceiver (not served): a manifest receiver
// for ACTION_RECEIVE_MESSAGE that turns what JPushInterface sends into the SDK callbacks (onRegister,
// onAliasOperatorResult, onCommandResult). The defaults do nothing.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String KEY_OP = "jpush.op", KEY_SEQ = "jpush.seq", KEY_VALUE = "jpush.value";
    public static final String OP_REGISTER = "register", OP_ALIAS = "alias", OP_COMMAND = "command";

    @Override
    public void onReceive(Context context, Intent intent) {
        // This stub builds every result with error code 0, and a command's msg is null; in JPush
        // these carry the server's outcome.
        String op = intent.getStringExtra(KEY_OP);
        int seq = intent.getIntExtra(KEY_SEQ, 0);
        if (OP_REGISTER.equals(op)) onRegister(context, intent.getStringExtra(KEY_VALUE));
        else if (OP_ALIAS.equals(op)) onAliasOperatorResult(context, new JPushMessage(seq, 0, intent.getStringExtra(KEY_VALUE)));
        else if (OP_COMMAND.equals(op)) onCommandResult(context, new CmdMessage(seq, 0, null, intent.getBundleExtra(KEY_VALUE)));
    }

    public void onRegister(Context context, String registrationId) {}
    public void onTagOperatorResult(Context context, JPushMessage message) {}
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {}
    public void onAliasOperatorResult(Context context, JPushMessage message) {}
    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {}
    public void onCommandResult(Context context, CmdMessage message) {}
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {}
}
