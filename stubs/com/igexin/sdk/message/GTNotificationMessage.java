// Stand-in for Getui's com.igexin.sdk.message.GTNotificationMessage (not served): a notification
// handed to GTIntentService.onNotificationMessageArrived / onNotificationMessageClicked.
package com.igexin.sdk.message;

public class GTNotificationMessage extends GTPushMessage {
    private final String taskId, messageId, title, content;

    public GTNotificationMessage(String taskId, String messageId, String title, String content) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getTaskId() { return taskId; }
    public String getMessageId() { return messageId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }

    @Override
    public String toString() { return "GTNotificationMessage{taskId=" + taskId + ", messageId=" + messageId + ", title=" + title + ", content=" + content + "}"; }
}
