// Stand-in for Meizu push's com.meizu.cloud.pushsdk.handler.MzPushMessage (not served): a
// notification as MzPushMessageReceiver callbacks see it.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
    private String title, content, selfDefineContentString, taskId;
    private int notifyId;

    public MzPushMessage() {}

    public MzPushMessage(String title, String content, String selfDefineContentString) {
        this.title = title;
        this.content = content;
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getSelfDefineContentString() { return selfDefineContentString; }
    public void setSelfDefineContentString(String s) { this.selfDefineContentString = s; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public int getNotifyId() { return notifyId; }
    public void setNotifyId(int notifyId) { this.notifyId = notifyId; }

    @Override
    public String toString() { return "MzPushMessage{title=" + title + ", content=" + content + ", selfDefineContentString=" + selfDefineContentString + ", taskId=" + taskId + "}"; }
}
