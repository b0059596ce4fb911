package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's reverse-geocode query (served versions answer through an
 * unreachable web service and report success as 1000): the point to look up. Android's Geocoder
 * takes no radius or coordinate type, so those are not used.
 */
public class RegeocodeQuery {

    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
