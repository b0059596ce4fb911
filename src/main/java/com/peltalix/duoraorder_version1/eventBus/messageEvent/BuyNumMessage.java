/*
 * Holds one string message, set once by the constructor and only read back.
 */
package com.peltalix.duoraorder_version1.eventBus.messageEvent;

public class BuyNumMessage {
    private String message;
    public BuyNumMessage(String message){
        this.message=message;
    }
    public String getMessage(){
        return message;
    }
}
