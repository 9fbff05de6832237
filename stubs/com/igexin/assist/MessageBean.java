// Stand-in for Getui's vendor-channel com.igexin.assist.MessageBean (not served).
package com.igexin.assist;

import android.content.Context;

public class MessageBean {
    public final Context context;
    public final String messageType;
    public final Object content;
    public String source = "";

    public MessageBean(Context context, String messageType, Object content) {
        this.context = context;
        this.messageType = messageType;
        this.content = content;
    }

    public void setMessageSource(String source) { this.source = source; }
}
