/*
 * An event object holding one message string, set once in the constructor and read back unchanged.
 */
package com.peltalix.duoraorder_version1.eventBus.messageEvent;

/**
 * 订单状态改变事件
 */
public class ChangeOrderStateMessage {
    private String message;

    public ChangeOrderStateMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
