/*
 * Groups cart goods under one name and parent_id along with gt and sum_price. It has plain getters
 * and setters with no checks, so the caller must keep sum_price in step with goodsBeanList.
 */
package com.peltalix.duoraorder_version1.bean;

import java.util.List;

/**
 * 购物车中的一组商品（按供货分组）
 */
public class CartBean {
    private List<GoodsBean> goodsBeanList;
    private int gt;
    /**
     * sum_price is a double, while GoodsBean.price is a String; nothing in this class links the
     * two.
     */
    private double sum_price;
    private String name;
    private String parent_id;

    public List<GoodsBean> getGoodsBeanList() {
        return goodsBeanList;
    }

    public void setGoodsBeanList(List<GoodsBean> goodsBeanList) {
        this.goodsBeanList = goodsBeanList;
    }

    public int getGt() {
        return gt;
    }

    public void setGt(int gt) {
        this.gt = gt;
    }

    public double getSum_price() {
        return sum_price;
    }

    public void setSum_price(double sum_price) {
        this.sum_price = sum_price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }
}
