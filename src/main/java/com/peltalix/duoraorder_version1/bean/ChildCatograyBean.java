/*
 * Mutable pair of a child category's kind text and its id, both strings and null until set.
 */
package com.peltalix.duoraorder_version1.bean;

/**
 * 子分类
 */
public class ChildCatograyBean {
    private String kind;
    private String id;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
