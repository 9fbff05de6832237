// Stand-in for Getui's vendor-channel helper com.igexin.assist.MessageBean (not served): a token or
// message a vendor channel (FCM here) hands to Getui through MessageManger.
package com.igexin.assist;

import android.content.Context;

public class MessageBean {
    private final Context context;
    private final String messageType;
    private final Object messageContent;
    private String messageSource = "";

    public MessageBean(Context context, String messageType, Object messageContent) {
        this.context = context;
        this.messageType = messageType;
        this.messageContent = messageContent;
    }

    public Context getContext() { return context; }
    public String getMessageType() { return messageType; }
    public Object getMessageContent() { return messageContent; }
    public String getStringMessage() { return messageContent == null ? null : String.valueOf(messageContent); }
    public String getMessageSource() { return messageSource; }
    public void setMessageSource(String messageSource) { this.messageSource = messageSource; }
}
