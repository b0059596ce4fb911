/*
 * Holds one entry of the order list as text fields for the order, its wholesaler and its goods,
 * plus a list of GoodsBean items. Each setter stores its value as given and each getter returns it
 * unchanged, with no checking or conversion. A field stays null until set, so callers that compare
 * states or add up prices must handle null and parse the text themselves.
 */
package com.peltalix.duoraorder_version1.bean;

import java.util.List;

/**
 * 订单（订单列表）
 */
public class OrderBean_main {
    private String code;
    private String state;
    private String price;
    /**
     * time is free text; nothing here fixes its format or time zone.
     */
    private String time;
    private List<GoodsBean> goodsBeanList;
    private String appraisal;
    private String goods;
    /**
     * order_id is kept alongside code, and the class does not tie one to the other.
     */
    private String order_id;
    private String wholesaler_id;
    private String wholesaler_phone;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<GoodsBean> getGoodsBeanList() {
        return goodsBeanList;
    }

    /**
     * The list reference is stored as passed, not copied, so later changes the caller makes
     * through that list show here too.
     */
    public void setGoodsBeanList(List<GoodsBean> goodsBeanList) {
        this.goodsBeanList = goodsBeanList;
    }

    public String getAppraisal() {
        return appraisal;
    }

    public void setAppraisal(String appraisal) {
        this.appraisal = appraisal;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getWholesaler_id() {
        return wholesaler_id;
    }

    public void setWholesaler_id(String wholesaler_id) {
        this.wholesaler_id = wholesaler_id;
    }

    public String getWholesaler_phone() {
        return wholesaler_phone;
    }

    public void setWholesaler_phone(String wholesaler_phone) {
        this.wholesaler_phone = wholesaler_phone;
    }
}
