// Stand-in for Getui's com.igexin.assist.action.MessageManger (the SDK's spelling; not served): a
// "token" is kept as the vendor token; "actions" (a message from the vendor channel) goes to the app's
// GTIntentService as a pass-through message (PushManager.deliverTransmitMessage).
package com.igexin.assist.action;

import com.igexin.assist.MessageBean;
import com.igexin.sdk.PushManager;

public class MessageManger {
    private static final MessageManger INSTANCE = new MessageManger();
    public String vendorToken;

    public static MessageManger getInstance() { return INSTANCE; }

    public void addMessage(MessageBean bean) {
        if ("token".equals(bean.messageType)) vendorToken = String.valueOf(bean.content);
        else if ("actions".equals(bean.messageType))
            PushManager.getInstance().deliverTransmitMessage(bean.context, String.valueOf(bean.content).getBytes());
    }
}
