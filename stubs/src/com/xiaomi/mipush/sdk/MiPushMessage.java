package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for a Xiaomi push message: its id and content.
 */
public class MiPushMessage implements Serializable {

    private final String messageId;
    private final String content;

    public MiPushMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }
}
