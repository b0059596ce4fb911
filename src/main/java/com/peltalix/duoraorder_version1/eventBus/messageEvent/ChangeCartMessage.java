/*
 * An event posted on EventBus to say the cart changed, carrying a short text such as "changed".
 */
package com.peltalix.duoraorder_version1.eventBus.messageEvent;

/**
 * 购物车改变事件
 */
public class ChangeCartMessage {
    private String message;

    public ChangeCartMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
