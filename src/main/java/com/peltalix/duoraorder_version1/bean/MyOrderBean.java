/*
 * Holds one in-progress order as plain text fields plus a list of GoodsBean items. Each setter
 * stores its value as given and each getter returns it unchanged, with no checking or conversion,
 * so every field stays null until it is set.
 */
package com.peltalix.duoraorder_version1.bean;

import java.util.List;

/**
 * 订单（进行中的订单列表）
 */
public class MyOrderBean {
    private List<GoodsBean> goodsBeanList;
    private String begin_time;
    private String state;
    private String appraisal;
    private String id;
    /**
     * goods is kept apart from goodsBeanList, and the class does not link the two, so setting one
     * leaves the other as it was.
     */
    private String goods;

    public List<GoodsBean> getGoodsBeanList() {
        return goodsBeanList;
    }

    public void setGoodsBeanList(List<GoodsBean> goodsBeanList) {
        this.goodsBeanList = goodsBeanList;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAppraisal() {
        return appraisal;
    }

    public void setAppraisal(String appraisal) {
        this.appraisal = appraisal;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }
}
