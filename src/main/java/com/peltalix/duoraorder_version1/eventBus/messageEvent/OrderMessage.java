/*
 * Wraps one extras string supplied at construction; getExtras returns it unchanged.
 */
package com.peltalix.duoraorder_version1.eventBus.messageEvent;

public class OrderMessage {
    private String extras;
    public OrderMessage(String extras){
        this.extras=extras;
    }

    public String getExtras() {
        return extras;
    }
}
