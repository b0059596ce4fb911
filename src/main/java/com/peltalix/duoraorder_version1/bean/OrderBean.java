/*
 * Carries one order's detail as code, id and price strings, each stored unchanged by its setter;
 * price is text, so any arithmetic must parse it first.
 */
package com.peltalix.duoraorder_version1.bean;

/**
 * 订单（订单详情）
 */
public class OrderBean {
    private String code;
    private String id;
    private String price;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
