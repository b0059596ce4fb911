/*
 * Immutable event object carrying one message string, set in the constructor and returned
 * unchanged by its getter.
 */
package com.peltalix.duoraorder_version1.eventBus.messageEvent;

/**
 * 退出事件
 */
public class ExitMessage {
    private String message;

    public ExitMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
