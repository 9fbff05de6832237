// Stand-in for Getui's com.igexin.sdk.message.GTNotificationMessage (not served): a notification.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String taskId, title, content;

    public GTNotificationMessage(String taskId, String title, String content) {
        this.taskId = taskId;
        this.title = title;
        this.content = content;
    }

    public String getTaskId() { return taskId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }

    @Override
    public String toString() { return "GTNotificationMessage{taskId=" + taskId + ", title=" + title + ", content=" + content + "}"; }
}
