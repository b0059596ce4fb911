/*
 * Plain holder for one picked map place: its LatLonPoint coordinates, place title and address
 * text. MyListAdapter shows the title and describle in each row. Every field is null until its
 * setter is called.
 */
package com.peltalix.duoraorder_version1.bean;

import com.amap.api.services.core.LatLonPoint;

/**
 * 地图选点的地址
 */
public class AddressBean {
    private LatLonPoint latLonPoint;
    private String poiTitle;
    private String describle;

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public String getPoiTitle() {
        return poiTitle;
    }

    public void setPoiTitle(String poiTitle) {
        this.poiTitle = poiTitle;
    }

    public String getDescrible() {
        return describle;
    }

    public void setDescrible(String describle) {
        this.describle = describle;
    }
}
