/*
 * Order group setting holding cid, name, gt and the category ids in cate. There are no setters, so
 * the fields keep 0 or null unless set by reflection.
 */
package com.peltalix.duoraorder_version1.bean;

import java.util.List;

/**
 * 下单配置：分组id、名称、起送金额、包含的分类
 */
public class ConfigOrderBean {
    private int cid;
    private String name;
    private int gt;
    private List<Integer> cate;

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public int getGt() {
        return gt;
    }

    public List<Integer> getCate() {
        return cate;
    }
}
