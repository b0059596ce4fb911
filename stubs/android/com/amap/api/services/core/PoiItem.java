package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's place (served versions answer through an unreachable web
 * service): a named place near a reverse-geocoded point, made from one of Android Geocoder's
 * addresses.
 */
public class PoiItem {

    private LatLonPoint latLonPoint;
    private String title;
    private String snippet;

    public PoiItem(LatLonPoint latLonPoint, String title, String snippet) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    @Override
    public String toString() {
        return title;
    }
}
