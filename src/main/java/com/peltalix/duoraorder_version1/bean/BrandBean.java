/*
 * Has no setters or constructor, so both fields stay null unless set by reflection.
 */
package com.peltalix.duoraorder_version1.bean;

import java.util.List;

/**
 * 推荐品牌：分类及其品牌
 */
public class BrandBean {
    private String category;
    private List<String> items;

    public String getCategory() {
        return category;
    }

    public List<String> getItems() {
        return items;
    }
}
