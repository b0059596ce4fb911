package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's reverse-geocode result (served versions answer through an
 * unreachable web service): the address found, or null when Android's Geocoder found none.
 */
public class RegeocodeResult {

    private RegeocodeAddress regeocodeAddress;

    RegeocodeResult(RegeocodeAddress regeocodeAddress) {
        this.regeocodeAddress = regeocodeAddress;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }
}
