/*
 * Holds one voucher as text fields, each stored and returned unchanged by its setter and getter.
 * The class comment says times are in seconds, but nothing here parses or checks them.
 */
package com.peltalix.duoraorder_version1.bean;

/**
 * 代金券，时间为秒
 */
public class VouchersBean {
    private String num;
    private String limit;
    /**
     * validate_time is a string, so comparing it with the current time first means parsing it as a
     * count of seconds.
     */
    private String validate_time;
    private String state;
    private String desc;
    private String id;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getValidate_time() {
        return validate_time;
    }

    public void setValidate_time(String validate_time) {
        this.validate_time = validate_time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
