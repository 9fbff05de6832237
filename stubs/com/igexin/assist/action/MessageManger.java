// Stand-in for Getui's com.igexin.assist.action.MessageManger (not served; the SDK's own spelling).
// It records each MessageBean; a "token" is kept as the vendor token; "actions" (a message that came
// through the vendor channel) is handed on as a pass-through message to the app's GTIntentService
// via PushManager.deliverTransmitMessage.
package com.igexin.assist.action;

import com.igexin.assist.MessageBean;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

public class MessageManger {
    private static final MessageManger INSTANCE = new MessageManger();
    private final List<MessageBean> messages = new ArrayList<>();
    private String vendorToken;

    public static MessageManger getInstance() { return INSTANCE; }

    public void addMessage(MessageBean bean) {
        if (bean == null) return;
        messages.add(bean);
        if ("token".equals(bean.getMessageType())) vendorToken = bean.getStringMessage();
        else if ("actions".equals(bean.getMessageType()) && bean.getStringMessage() != null && bean.getContext() != null)
            PushManager.getInstance().deliverTransmitMessage(bean.getContext(), bean.getStringMessage().getBytes());
    }

    public List<MessageBean> getMessages() { return messages; }
    public String getVendorToken() { return vendorToken; }
}
