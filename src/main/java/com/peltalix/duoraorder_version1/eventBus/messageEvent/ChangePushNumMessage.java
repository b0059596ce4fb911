/*
 * Mutable pair of a message and a push_num string, each readable and replaceable through its
 * getter and setter.
 */
package com.peltalix.duoraorder_version1.eventBus.messageEvent;

public class ChangePushNumMessage {
    String push_num;
    String message;
    public ChangePushNumMessage(String message,String push_num){
        this.message=message;
        this.push_num=push_num;
    }
    /**
     * Leaves message null until setMessage is called.
     */
    public ChangePushNumMessage(String push_num){
        this.push_num=push_num;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPush_num() {
        return push_num;
    }

    public void setPush_num(String push_num) {
        this.push_num = push_num;
    }
}
