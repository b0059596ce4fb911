/*
 * Immutable event carrying a message and an int position. The test posts one on EventBus with
 * position 2 while the orders tab is already showing.
 */
package com.peltalix.duoraorder_version1.eventBus.messageEvent;

/**
 * 切换到订单页事件
 */
public class Switch2OrderPage {
    private String message;
    private int position;

    public Switch2OrderPage(String message, int position) {
        this.message = message;
        this.position = position;
    }

    public String getMessage() {
        return message;
    }

    public int getPosition() {
        return position;
    }
}
