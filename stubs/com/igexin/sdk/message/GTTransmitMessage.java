// Stand-in for Getui's com.igexin.sdk.message.GTTransmitMessage (not served): a pass-through
// message (payload bytes) handed to GTIntentService.onReceiveMessageData.
package com.igexin.sdk.message;

public class GTTransmitMessage extends GTPushMessage {
    private final String taskId, messageId, payloadId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, String payloadId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payloadId = payloadId;
        this.payload = payload;
    }

    public String getTaskId() { return taskId; }
    public String getMessageId() { return messageId; }
    public String getPayloadId() { return payloadId; }
    public byte[] getPayload() { return payload; }

    @Override
    public String toString() { return "GTTransmitMessage{taskId=" + taskId + ", messageId=" + messageId + ", payload=" + (payload == null ? null : new String(payload)) + "}"; }
}
