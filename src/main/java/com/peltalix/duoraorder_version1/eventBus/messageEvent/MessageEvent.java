/*
 * Immutable event object holding a single message string, fixed at construction and read back
 * through getMessage.
 */
package com.peltalix.duoraorder_version1.eventBus.messageEvent;

/**
 * 消息事件
 */
public class MessageEvent {
    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
