/*
 * Carries one string message, fixed at construction, since the class offers no way to change it.
 */
package com.peltalix.duoraorder_version1.eventBus.messageEvent;

/**
 * 更改名称事件
 */
public class ChangeNameMessage {
    private String message;

    public ChangeNameMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
