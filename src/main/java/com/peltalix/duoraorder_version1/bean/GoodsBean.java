/*
 * Mutable record of one product as held in the cart and in orders, with one getter and one setter
 * per field and no checks. Most fields are strings, including price, max_price, boxin and barcode,
 * so callers must parse them before doing any arithmetic. num is the only int field.
 */
package com.peltalix.duoraorder_version1.bean;

import java.util.List;

/**
 * 商品（购物车、订单中的商品），字段名即订单json的key
 */
public class GoodsBean {
    private String id;
    private String parent_id;
    private String name;
    private String logo;
    private String code;
    /**
     * A price is a String; parsing a null or non-numeric price fails at the caller.
     */
    private String price;
    private String unit;
    private String specify;
    private String boxin;
    private String barcode;
    /**
     * Defaults to 0 for a new bean until setNum is called.
     */
    private int num;
    private String ccid;
    private String batch;
    private String phone;
    /**
     * Null until set; the getter returns the same list object, not a copy.
     */
    private List<String> pictures;
    private String max_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSpecify() {
        return specify;
    }

    public void setSpecify(String specify) {
        this.specify = specify;
    }

    public String getBoxin() {
        return boxin;
    }

    public void setBoxin(String boxin) {
        this.boxin = boxin;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        // No range check, so zero or negative counts are stored as given.
        this.num = num;
    }

    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        // Stores the list reference it is given, so later changes the caller makes to that list
        // show here.
        this.pictures = pictures;
    }

    public String getMax_price() {
        return max_price;
    }

    public void setMax_price(String max_price) {
        // Stored as text like price, with no comparison against price.
        this.max_price = max_price;
    }
}
